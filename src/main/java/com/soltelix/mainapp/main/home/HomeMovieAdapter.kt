package com.soltelix.mainapp.main.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.DataMovie
import com.soltelix.base.api.model.HomeMovies
import unnamed.setVisible

/**
 * One list of titles loaded page by page: a home row, the movie event or a show-all grid. Binding
 * the last item asks onLoadMore for the next page, unless a page is loading or the last one was
 * empty.
 */
class HomeMovieAdapter(
    val context: Context,
    private val columnCount: Int,
    private val onMovieClick: (movieId: Int) -> Unit,
    private val onLoadMore: ((page: Int) -> Unit)? = null
) : RecyclerView.Adapter<HomeMovieAdapter.MovieViewHolder>() {

    var movies: List<DataMovie> = emptyList()
    var currentPage = 0
    var isLoading = false
    private var hasMore = true

    /** While false, a click opens nothing. */
    var enabled = true

    class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: CardView = itemView.findViewById(R.id.root)
        val imageLayout: RelativeLayout = itemView.findViewById(R.id.rl_image)
        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        val title: TextView = itemView.findViewById(R.id.anime_name)
        val releaseYear: TextView = itemView.findViewById(R.id.release_year)
        val subType: TextView = itemView.findViewById(R.id.sub_type)
        val rating: TextView = itemView.findViewById(R.id.tv_rate)
    }

    /** Page 1 (or 0 for a failed load) replaces the list; a later page is appended. */
    fun setMovies(list: List<DataMovie>, page: Int) {
        movies = if (page <= 1) list else movies + list
        currentPage = page
        hasMore = list.isNotEmpty()
        isLoading = false
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = movies.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder =
        MovieViewHolder(LayoutInflater.from(context).inflate(R.layout.item_anime, parent, false))

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val movie = movies[position]
        val width = context.resources.displayMetrics.widthPixels / columnCount -
                context.resources.getDimension(R.dimen.space_10)
        holder.root.layoutParams.width = width.toInt()
        holder.imageLayout.layoutParams.height = (width * 1.4166666f).toInt()
        holder.title.text = movie.movieName.orEmpty()
        holder.releaseYear.text = movie.yearReleased?.let { context.getString(R.string.release_year, it) } ?: ""
        holder.rating.text = context.getString(R.string.rate_star, movie.rate ?: 6.5f)
        holder.subType.text = context.getString(
            if (movie.subType.equals(HomeMovies.Companion.SubType.DUB.type, true)) R.string.eng_dub else R.string.eng_sub)
        holder.subType.setVisible(movie.subType == null)
        val placeholder = ContextCompat.getDrawable(context, R.drawable.placeholder_vertical)
        Glide.with(context).load(movie.thumbnail).placeholder(placeholder).error(placeholder).into(holder.thumbnail)
        holder.root.setOnClickListener {
            movie.id?.let { if (enabled) onMovieClick(it) }
        }
        if (position == movies.size - 1 && hasMore && !isLoading && onLoadMore != null) {
            isLoading = true
            onLoadMore.invoke(currentPage + 1)
        }
    }
}
