/*
 * Binds each DownloadData in items to a row with a label and a download button, handing the tapped
 * entry to listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.DownloadData

/** The download links of one episode in the download dialog; a link's button downloads it. */
class DownloadAdapter(val context: Context) : RecyclerView.Adapter<DownloadAdapter.LinkViewHolder>() {

    interface Listener {
        fun onDownloadClick(serverDownload: DownloadData)
    }

    class LinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.tv_server_name)
        val download: TextView = view.findViewById(R.id.btn_play)
    }

    var listener: Listener? = null
    /**
     * Assigning items does not redraw the list; the caller must notify the adapter afterwards.
     */
    var items: List<DownloadData> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder =
        LinkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_link, parent, false))

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        val link = items[position]
        // An unlabelled link shows server_name with its 1-based row number, so position 0 gives 1.
        holder.label.text = link.label ?: context.getString(R.string.server_name, position + 1)
        // The click captures the bound entry, not the position; with no listener set it does
        // nothing.
        holder.download.setOnClickListener { listener?.onDownloadClick(link) }
    }
}
