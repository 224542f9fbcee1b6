package unnamed

import android.view.View
import android.widget.RatingBar
import android.widget.Toast
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Sends the chosen stars as the device's vote for the title. */
class SubmitRatingListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = fragment.rateDialog ?: return
        val point = dialog.findViewById<RatingBar>(R.id.rating_bar)?.rating?.toInt() ?: 0
        val movieId = fragment.detailViewModel.movieDetail.value?.id ?: return
        fragment.detailViewModel.voteMovie(movieId, point, getDeviceId(fragment.requireContext()))
        dialog.dismiss()
        Toast.makeText(fragment.requireContext(), R.string.detail_vote_sent, Toast.LENGTH_SHORT).show()
    }
}
