/*
 * Forwards clicks to the adapter listener with movieId and position; ignored when the listener is
 * null.
 */
package unnamed

import android.view.View

class MovieClickListener(
    val adapter: MovieAdapter,
    val movie: FavoriteEntity,
    val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        adapter.listener?.let {
            it.onItemClick(movie.movieId, position)
        }
    }

}
