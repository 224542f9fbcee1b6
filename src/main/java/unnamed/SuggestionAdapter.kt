/*
 * Shows DataMovie items as thumbnail-and-title rows and reports taps to an optional Listener with
 * the movie's id and the row's position. The caller sets items and listener. Nothing here calls
 * notify, so a new items list appears only after the caller notifies the adapter.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.DataMovie

/** The suggested titles under the detail (rcv_movies_suggest); a tap opens the title. */
class SuggestionAdapter(val context: Context) : RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    interface Listener {
        fun onClick(movieId: Int, position: Int)
    }

    class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
        val title: TextView = view.findViewById(R.id.anime_name)
    }

    /**
     * While this is null, taps do nothing.
     */
    var listener: Listener? = null
    var items: List<DataMovie> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder =
        SuggestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_movie_suggest, parent, false))

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val movie = items[position]
        // A null name shows as an empty title.
        holder.title.text = movie.movieName.orEmpty()
        Glide.with(context).load(movie.thumbnail).into(holder.thumbnail)
        holder.itemView.setOnClickListener {
            // A title without an id ignores taps. adapterPosition is read at tap time, so it
            // reflects moves since binding and can be NO_POSITION (-1) while the row is being
            // removed.
            movie.id?.let { id -> listener?.onClick(id, holder.adapterPosition) }
        }
    }
}
