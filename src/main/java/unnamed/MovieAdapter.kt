package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.base.api.model.DataMovie

/**
 * A paged grid of movies. Rows are drawn by MovieListAdapter's item_anime holder; a loading row
 * follows the last movie while a page is on its way, and scrolling down to the end asks the
 * listener for the next page until a page comes back empty.
 */
class MovieAdapter(val context: Context, recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MovieAdapterListener {
        fun onItemClick(id: Int, position: Int)
        fun onLoadMore(page: Int)
    }

    var listener: MovieAdapterListener? = null
        private set

    private val movies = mutableListOf<FavoriteEntity>()
    private val rows = MovieListAdapter(context).also { it.movies = movies }
    private var currentPage = 0
    private var loading = false
    private var lastPage = false

    init {
        (recyclerView.layoutManager as? GridLayoutManager)?.let { grid ->
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (position < movies.size) 1 else grid.spanCount
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !loading && !lastPage && movies.isNotEmpty() && !view.canScrollVertically(1)) {
                    view.post {
                        if (loading || lastPage) return@post
                        showLoading()
                        listener?.onLoadMore(currentPage + 1)
                    }
                }
            }
        })
    }

    fun setListener(listener: MovieAdapterListener) {
        this.listener = listener
    }

    /** Shows a page of results: page 1 (or an unknown page) replaces the list, later pages add to it. */
    fun showMovies(data: List<DataMovie>, page: Int) {
        hideLoading()
        if (page <= 1) movies.clear()
        movies.addAll(data.map {
            FavoriteEntity(it.id ?: 0, it.movieName, it.subType, it.movieType, it.thumbnail, it.yearReleased, it.rate)
        })
        currentPage = page
        lastPage = data.isEmpty()
        notifyDataSetChanged()
    }

    fun showLoading() {
        if (loading) return
        loading = true
        notifyItemInserted(movies.size)
    }

    fun hideLoading() {
        if (!loading) return
        loading = false
        notifyItemRemoved(movies.size)
    }

    fun clearData() {
        movies.clear()
        currentPage = 0
        loading = false
        lastPage = false
        notifyDataSetChanged()
    }

    override fun getItemCount() = movies.size + if (loading) 1 else 0

    override fun getItemViewType(position: Int) = if (position < movies.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) rows.onCreateViewHolder(parent, viewType)
        else object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MovieListAdapter.MovieViewHolder) {
            rows.onBindViewHolder(holder, position)
            holder.root.setOnClickListener(MovieClickListener(this, movies[position], position))
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MovieListAdapter.MovieViewHolder) rows.onViewRecycled(holder)
    }
}

/** The grid adapter of a screen whose grid is rcv_movies. */
fun Fragment.gridAdapter(): MovieAdapter? = view?.findViewById<RecyclerView>(R.id.rcv_movies)?.adapter as? MovieAdapter
