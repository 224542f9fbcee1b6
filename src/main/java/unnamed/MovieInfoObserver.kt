/*
 * Fills the detail screen's views from an observed title, then restarts the comment list at page
 * 1. The type line joins only the non-null parts; for example, type TV, no subType and year 2019
 * give "TV · 2019".
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * Shows a title's detail (name, picture, banner, type and year, rating, description) and loads
 * its first page of comments.
 */
class MovieInfoObserver(@JvmField val fragment: DetailFragment) : Observer<MovieDetailData> {

    /**
     * Updates that arrive while the fragment has no view are skipped, so the view casts below run
     * only while views exist.
     */
    override fun onChanged(detail: MovieDetailData?) {
        if (detail == null || fragment.view == null) return
        (fragment.findCachedViewById(R.id.tv_movie_name) as TextView).text = detail.movieName.orEmpty()
        (fragment.findCachedViewById(R.id.tv_movie_type) as TextView).text =
            listOfNotNull(detail.movieType, detail.subType, detail.yearReleased?.toString()).joinToString(" · ")
        (fragment.findCachedViewById(R.id.tv_rate) as TextView).text =
            detail.rate?.let { fragment.getString(R.string.detail_rating, it.toString()) }.orEmpty()
        (fragment.findCachedViewById(R.id.tv_description) as TextView).text = detail.description.orEmpty()
        // The same thumbnail URL fills both the picture and the banner.
        Glide.with(fragment).load(detail.thumbnail).into(fragment.findCachedViewById(R.id.image_movie) as ImageView)
        Glide.with(fragment).load(detail.thumbnail).into(fragment.findCachedViewById(R.id.image_banner) as ImageView)
        // Without an id, the views are still filled but no comments are requested.
        val movieId = detail.id ?: return
        // Resets the fragment's page counter to match the page 1 request below.
        fragment.currentPage = 1
        fragment.detailViewModel.loadComments(movieId, fragment.userDataViewModel.getSavedUserId(), 1, fragment.pageSize)
    }
}
