/*
 * One observer class serves three LiveData streams of the detail fragment, and the kind fixed at
 * construction decides how each emitted value is read. Kind 2 casts the value to a non-null
 * Boolean and swaps the favourite icon. Kind 1 reads it as a nullable in-review flag, pushes it
 * into the episode adapter and hides content views. Kind 0 reacts only to true: it restores
 * portrait through the fragment and then clears the orientation request in the user data view
 * model.
 */
package unnamed

import android.app.Activity
import android.content.pm.ActivityInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

// kind picks the branch: 0 turns the screen back to portrait, 1 toggles the detail content, 2 updates the favourite icon
class FragmentChangeObserver(@JvmField val kind: Int, @JvmField val fragment: DetailFragment) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    // Any kind other than 0, 1 or 2 ends here with an exception.
                    throw NullPointerException()
                }
                // A null value fails this cast, unlike the nullable cast used for kind 1.
                val favorite = o as Boolean
                if (favorite) {
                    (fragment.findCachedViewById(R.id.btn_favorite) as ImageView).setImageResource(R.drawable.ic_favorite_pink_36)
                } else {
                    (fragment.findCachedViewById(R.id.btn_favorite) as ImageView).setImageResource(R.drawable.ic_favorite_border_white_36)
                }
                return
            }
            // A null flag skips the whole block, leaving the adapter and every view untouched.
            val inReview = o as Boolean?
            if (inReview != null) {
                val adapter = fragment.episodeAdapter
                if (adapter != null) {
                    // notifyDataSetChanged rebinds every row so rows already on screen pick up the
                    // new in-review flag.
                    adapter.inReview = inReview
                    adapter.notifyDataSetChanged()
                }
                ViewUtils.goneIf(fragment.findCachedViewById(R.id.btn_report) as RelativeLayout, inReview)
                // In review (true) the content views are hidden too; false shows the report button
                // and leaves the other views as they were.
                if (inReview) {
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.btn_watch) as TextView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rl_download_movie) as RelativeLayout, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rcv_episode) as RecyclerView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rcv_download_episode) as RecyclerView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rl_switch_episode_mode) as RelativeLayout, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rl_control_episode) as RelativeLayout, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.cv_movie) as CardView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.image_banner) as ImageView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.image_movie) as ImageView, true)
                    (fragment.findCachedViewById(R.id.view_info) as RelativeLayout).apply {
                        // Only the info panel's height is changed here, set from the space_200
                        // dimension truncated to whole pixels.
                        layoutParams.height = fragment.resources.getDimension(R.dimen.space_200).toInt()
                    }
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.tv_suggest) as TextView, true)
                    ViewUtils.goneIf(fragment.findCachedViewById(R.id.rcv_movies_suggest) as RecyclerView, true)
                }
            }
            return
        }
        // Comparing to true means both null and false do nothing.
        if (o == true) {
            val mainActivity: Activity? = fragment.mainActivity
            // Skipped when the activity already requests portrait, but it still runs when there is
            // no activity.
            if (mainActivity == null || mainActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                fragment.setFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
            // Cleared whether or not setFullScreen ran, including when the activity was already in
            // portrait.
            fragment.userDataViewModel.setOrientationRequested(false)
        }
    }
}
