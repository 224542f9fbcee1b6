/*
 * Subscribes to or unsubscribes from a per-title messaging topic each time the follow spinner's
 * selection changes.
 */
package unnamed

import android.view.View
import android.widget.AdapterView
import com.google.firebase.messaging.FirebaseMessaging
import com.soltelix.mainapp.main.detail.DetailFragment

/** Follows the title's comment topic (choice 0) or stops following it (choice 1). */
class FollowSpinnerListener(@JvmField val fragment: DetailFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Without arguments no topic can be built, so the selection is ignored.
        val movieId = fragment.arguments?.getInt("movie_id") ?: return
        val topic = "movie-comment-$movieId"
        // Any position other than 0 unsubscribes; for example, movie 42 at position 1 leaves
        // movie-comment-42.
        if (position == 0) FirebaseMessaging.getInstance().subscribeToTopic(topic)
        else FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
