package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.ServerData

/**
 * The servers of the chosen episode in the server dialog. Each row plays its server after an
 * interstitial (onSkip) or, while a rewarded video is ready, after that video with its bonus
 * (onClick).
 */
class ServerSelectAdapter(val context: Context) : RecyclerView.Adapter<ServerSelectAdapter.ServerViewHolder>() {

    interface Listener {
        fun onClick(data: ServerData, pos: Int)
        fun onSkip(data: ServerData, pos: Int)
    }

    class ServerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_server_name)
        val watchAd: TextView = view.findViewById(R.id.btn_watch_ad)
        val play: TextView = view.findViewById(R.id.btn_play)
    }

    var listener: Listener? = null
    var servers: List<ServerData> = emptyList()
    /** The super video bonus, which a video asked for in the download dialog earns; not shown here. */
    var superBonus = 0
    var isAdAvailable = false

    override fun getItemCount(): Int = servers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder =
        ServerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server, parent, false))

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        val server = servers[position]
        holder.name.text = server.name ?: context.getString(R.string.server_name, position + 1)
        holder.watchAd.goneIf(!isAdAvailable)
        holder.watchAd.setOnClickListener { listener?.onClick(server, holder.adapterPosition) }
        holder.play.setOnClickListener { listener?.onSkip(server, holder.adapterPosition) }
    }
}
