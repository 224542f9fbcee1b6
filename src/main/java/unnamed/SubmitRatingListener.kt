package unnamed

import android.view.View
import android.widget.RatingBar
import android.widget.Toast
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * Sends the chosen stars as the device's vote for the title, in points out of 10 like the title's
 * rating (two a star), and tells the user once the server has it.
 */
class SubmitRatingListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = fragment.rateDialog ?: return
        val point = dialog.findViewById<RatingBar>(R.id.rating_bar)?.rating?.times(2)?.toInt() ?: 0
        val movieId = fragment.detailViewModel.movieDetail.value?.id ?: return
        val context = fragment.requireContext().applicationContext
        fragment.detailViewModel.voteMovie(movieId, point, getDeviceId(context)) {
            Toast.makeText(context, R.string.detail_vote_sent, Toast.LENGTH_SHORT).show()
        }
        dialog.dismiss()
    }
}
