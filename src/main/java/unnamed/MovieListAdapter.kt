/*
 * Shows stored favorite movies as grid cards, sized from the screen width and column count. The
 * owner sets movies, showSubDub and listener. Binding fills the title, year, Glide thumbnail,
 * rating and sub/dub label, and a tap reports the movie id and position. Thumbnails are cleared
 * when a holder is recycled.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.HomeMovies

class MovieListAdapter(
    val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    var listener: OnItemClickListener? = null

    var movies: List<FavoriteEntity> = mutableListOf()

    /**
     * Falls back to 3 columns; init replaces this with the column_number integer resource, and a
     * missing resource is only logged.
     */
    var columnCount = 3

    /**
     * When true, binding leaves the sub/dub label untouched.
     */
    var showSubDub = false

    class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: CardView = itemView.findViewById(R.id.root)
        val imageLayout: RelativeLayout = itemView.findViewById(R.id.rl_image)
        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        val title: TextView = itemView.findViewById(R.id.anime_name)
        val releaseYear: TextView = itemView.findViewById(R.id.release_year)
        val subType: TextView = itemView.findViewById(R.id.sub_type)
        val rating: TextView = itemView.findViewById(R.id.tv_rate)
    }

    interface OnItemClickListener {
        fun onItemClick(id: Int, position: Int)
    }

    init {
        try {
            columnCount = context.resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return movies.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewHolder = holder as MovieViewHolder
        // Positions past the list end bind nothing, so the holder keeps its previous content.
        if (position < movies.size) {
            val screenWidth = context.resources.displayMetrics.widthPixels
            val space = context.resources.getDimension(R.dimen.space_10)
            // Integer division happens before the space is subtracted. A 1080px screen with 3
            // columns gives 360, and a 30px space leaves a 330px card whose image is 467px tall
            // after the 1.4166666 factor.
            val cardViewWidth = (screenWidth.div(columnCount)).toFloat().minus(space)
            viewHolder.root.layoutParams.width = cardViewWidth.toInt()
            viewHolder.imageLayout.layoutParams.height = cardViewWidth.times(1.4166666f).toInt()
            val movie = movies[position]
            // Movie name
            viewHolder.title.text = movie.movieName.orEmpty()
            // Release year
            var releaseYear = ""
            // A null year leaves the text empty instead of formatting the release_year string.
            movie.releaseYear?.also {
                releaseYear = context.getString(R.string.release_year, it)
            }
            viewHolder.releaseYear.text = releaseYear
            // Movie thumbnail
            movie.thumbnail?.also {
                // Null or blank thumbnails skip Glide; the placeholder is used both while loading
                // and on failure.
                if (it.isNotBlank()) {
                    Glide.with(context)
                            .load(it)
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.placeholder_vertical))
                            .error(ContextCompat.getDrawable(context, R.drawable.placeholder_vertical))
                            .into(viewHolder.thumbnail)
                }
            }
            // Movie rating
            val rate = movie.rate ?: 6.5f
            // A null rate is shown as 6.5 through the rate_star format.
            viewHolder.rating.text = context.getString(R.string.rate_star, rate)
            // Movie type
            if (!showSubDub) {
                // A null sub type hides the label. Otherwise the label reads English dub when the
                // value matches the DUB type ignoring case, and English sub for anything else.
                val noSubType = movie.subType == null
                var subtype = context.getString(R.string.eng_sub)
                if (movie.subType?.toLowerCase() == HomeMovies.Companion.SubType.DUB.type.toLowerCase())
                    subtype = context.getString(R.string.eng_dub)
                viewHolder.subType.goneIf(noSubType)
                viewHolder.subType.text = subtype
            }
            // Click listener
            viewHolder.root.setOnClickListener {
                // position is captured at bind time, so it is the index this card had when it was
                // last bound.
                listener?.onItemClick(movie.movieId, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_anime, parent, false)
        return MovieViewHolder(view)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        val viewHolder = holder as MovieViewHolder
        // Cancels any pending thumbnail load before the holder is reused.
        Glide.with(context).clear(viewHolder.thumbnail)
    }
}
