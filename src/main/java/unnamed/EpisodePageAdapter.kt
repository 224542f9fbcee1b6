package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R

/**
 * The episode blocks ("1-50", "51-100" ...) in the rcv_episode_block grid. Tapping a block tells
 * the listener its first episode, so that block is loaded; selectPage only marks a block.
 */
class EpisodePageAdapter(val context: Context) : RecyclerView.Adapter<EpisodePageAdapter.PageViewHolder>() {

    interface Listener {
        fun onClick(page: Int, position: Int)
    }

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_episode)
    }

    var listener: Listener? = null
    val pages: MutableList<EpisodePageRange> = mutableListOf()
    var selectedPosition = -1

    /** Marks the block that holds [episodePosition] (numbered from 1), the one already shown. */
    fun selectPage(episodePosition: Int) {
        selectedPosition = pages.indexOfFirst { episodePosition in it.startEpisode..it.endEpisode }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        holder.title.text = context.getString(R.string.episode_block, page.startEpisode, page.endEpisode)
        holder.title.markSelected(position == selectedPosition)
        holder.itemView.setOnClickListener {
            val index = holder.adapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedPosition = index
            notifyDataSetChanged()
            listener?.onClick(pages[index].startEpisode, index)
        }
    }
}
