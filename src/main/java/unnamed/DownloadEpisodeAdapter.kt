package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.Server

/** One episode in the download list, with its download links once they are fetched. */
class DownloadEpisodeItem(val episodeData: Server) {
    var isLoaded = false
    var serverDownloads: List<DownloadData>? = null
    var isExpand = false
    var isSelected = false
}

/**
 * The episodes in the download mode list (rcv_download_episode). Tapping a row selects it and
 * asks the listener for its download links; the row shows a progress bar until they arrive.
 */
class DownloadEpisodeAdapter(val context: Context) :
    RecyclerView.Adapter<DownloadEpisodeAdapter.DownloadEpisodeViewHolder>() {

    interface Listener {
        fun onExpand(downloadEpisode: DownloadEpisodeItem)
    }

    class DownloadEpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_episode)
        val progress: ProgressBar = view.findViewById(R.id.pb_loading)
    }

    var listener: Listener? = null
    val items: MutableList<DownloadEpisodeItem> = mutableListOf()
    var currentPage = 0
    var selectedPosition = -1
    /** Set while the selected row's links are being fetched; taps wait until it is cleared. */
    var isLoading = false

    /** Each load is one whole block, which replaces the rows. */
    fun setItems(data: List<Server>, currentPage: Int) {
        items.clear()
        selectedPosition = -1
        data.mapTo(items) { DownloadEpisodeItem(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadEpisodeViewHolder =
        DownloadEpisodeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download_episode, parent, false))

    override fun onBindViewHolder(holder: DownloadEpisodeViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.episodeData.title.orEmpty()
        holder.title.markSelected(item.isSelected)
        holder.progress.goneIf(!(item.isExpand && isLoading))
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (isLoading || index == RecyclerView.NO_POSITION) return@setOnClickListener
            items.forEach { it.isSelected = false; it.isExpand = false }
            selectedPosition = index
            items[index].isSelected = true
            items[index].isExpand = true
            isLoading = true
            notifyDataSetChanged()
            listener?.onExpand(items[index])
        }
    }
}
