/*
 * Renders the home screen's movie event block from each MovieEventData value. The block is hidden
 * unless isShow is true; otherwise the title, title colour, movie list and background are filled
 * in. Each field is applied only when non-null, so a missing field keeps whatever an earlier
 * emission set. The background is either a solid colour or an image loaded with Glide, chosen by
 * bgType.
 */
package unnamed

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.MovieEventBgType
import com.soltelix.base.api.model.MovieEventData
import com.soltelix.mainapp.main.home.HomeFragment

class MovieEventObserver<T>(@JvmField val fragment: HomeFragment) : Observer<Any?> {
	override fun onChanged(o: Any?) {
		val movieEventData = o as MovieEventData?

		if (movieEventData != null) {
			// A null isShow counts as not shown, and a null value does nothing at all.
			if (movieEventData.isShow != true) {
				ViewUtils.hide(fragment.findCachedViewById(R.id.movie_event_content) as ConstraintLayout)
			} else {
				ViewUtils.show(fragment.findCachedViewById(R.id.movie_event_content) as ConstraintLayout)

				movieEventData.title?.let { _title ->
					(fragment.findCachedViewById(R.id.movie_event_title) as TextView).text =
						_title
				}

				movieEventData.titleColor?.let { _titleColor ->
					(fragment.findCachedViewById(R.id.movie_event_title) as TextView)
						.setTextColor(Color.parseColor(_titleColor))
				}

				movieEventData.data?.let { _data ->
					val adapter = fragment.movieEventAdapter
					if (adapter != null) {
						adapter.movies = _data
						// The page is reset to 1 because a new list replaces the old one.
						adapter.currentPage = 1
						adapter.notifyDataSetChanged()
					}
				}

				movieEventData.bgType?.let { _bgType ->
					when (_bgType) {
						MovieEventBgType.COLOR.value -> {
							movieEventData.bgValue?.let { _bgValue ->
								(fragment.findCachedViewById(R.id.movie_event_bg) as ImageView).setImageDrawable(null)
								(fragment.findCachedViewById(R.id.movie_event_bg) as ImageView).setBackgroundColor(Color.parseColor(_bgValue))
							}
						}

						else -> {
							(fragment.findCachedViewById(R.id.movie_event_bg) as ImageView).setBackgroundColor(ContextCompat.getColor(fragment.requireContext(), R.color.transparent))
							// The background is set to transparent first so that only the loaded
							// image shows.
							movieEventData.bgValue?.let { _bgValue ->
								Glide.with(fragment.requireContext()).load(_bgValue).into(fragment.findCachedViewById(R.id.movie_event_bg) as ImageView)
							}
						}
					}
				}
			}
		}
	}
}
