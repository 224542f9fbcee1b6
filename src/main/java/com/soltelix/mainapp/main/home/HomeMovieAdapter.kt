package com.soltelix.mainapp.main.home

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.base.api.model.DataMovie
import unnamed.FavoriteEntity
import unnamed.MovieListAdapter

/**
 * One list of titles loaded page by page: a home row, the movie event or a show-all grid. Rows are
 * drawn by MovieListAdapter's item_anime holder. Binding the last title asks onLoadMore for the
 * next page, unless a page is loading or the last one came back empty.
 */
class HomeMovieAdapter(
    context: Context,
    private val onMovieClick: (movieId: Int) -> Unit,
    private val onLoadMore: ((page: Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows = MovieListAdapter(context).also {
        it.listener = object : MovieListAdapter.OnItemClickListener {
            override fun onItemClick(id: Int, position: Int) {
                if (enabled) onMovieClick(id)
            }
        }
    }

    var movies: List<DataMovie> = emptyList()
        set(value) {
            field = value
            rows.movies = value.map {
                FavoriteEntity(it.id ?: 0, it.movieName, it.subType, it.movieType, it.thumbnail, it.yearReleased, it.rate)
            }
        }
    var currentPage = 0
    var isLoading = false
    private var hasMore = true

    /** While false, a click opens nothing. */
    var enabled = true

    /** Page 1 (or 0, for a failed load) replaces the list; a later page is appended. */
    fun setMovies(list: List<DataMovie>, page: Int) {
        movies = if (page <= 1) list else movies + list
        currentPage = page
        hasMore = list.isNotEmpty()
        isLoading = false
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = movies.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = rows.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        rows.onBindViewHolder(holder, position)
        if (position == movies.size - 1 && hasMore && !isLoading && onLoadMore != null) {
            isLoading = true
            onLoadMore.invoke(currentPage + 1)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = rows.onViewRecycled(holder)
}
