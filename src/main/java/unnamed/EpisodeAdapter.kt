package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.Server
import com.soltelix.base.api.model.ServerData

/**
 * The episodes of the shown block in the horizontal rcv_episode list. Rows are numbered from the
 * block's first episode, so a click reports the episode's number in the whole series (from 1) and
 * the episode after it, when that one is loaded too.
 */
class EpisodeAdapter(val context: Context, val recyclerView: RecyclerView) :
    RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    interface Listener {
        fun onClick(episode: Server, servers: List<ServerData>, pos: Int, nextEpisode: Server?)
    }

    class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_episode)
    }

    var listener: Listener? = null
    val items: MutableList<Server> = mutableListOf()

    /** The first episode (from 1) of the block the rows belong to. */
    var blockStart = 1

    var currentPage = 0
    var selectedPosition = -1
    var historyApplied = false
    /** Set while the app is in review: the list is hidden then, and its rows do nothing. */
    var inReview = false

    /** Each load is one whole block, which replaces the rows. */
    fun setItems(data: List<Server>, currentPage: Int) {
        items.clear()
        selectedPosition = -1
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** The episode at a 0-based index of the whole series, when it is in this block. */
    fun getItemAt(index: Int): Server? = items.getOrNull(index - blockStart + 1)

    override fun getItemCount(): Int = items.size

    /** Marks the episode at [index] as the one chosen, and only it. */
    fun select(index: Int) {
        items.forEach { it.isSelected = false }
        selectedPosition = index
        items[index].isSelected = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder =
        EpisodeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false))

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = items[position]
        holder.title.text = episode.title ?: (blockStart + position).toString()
        holder.title.markSelected(episode.isSelected)
        holder.itemView.setOnClickListener {
            if (inReview) return@setOnClickListener
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            select(index)
            listener?.onClick(items[index], items[index].serverData.orEmpty(), blockStart + index, items.getOrNull(index + 1))
        }
    }
}

/** Colours an episode, a block or a mode button as chosen or not. */
fun TextView.markSelected(selected: Boolean) {
    setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.detail_item_selected else R.color.detail_item_background))
    setTextColor(ContextCompat.getColor(context, if (selected) R.color.detail_item_selected_text else R.color.detail_text))
}
