package unnamed

import android.view.View
import android.widget.RatingBar
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Lets the rating be sent once at least one star is chosen. */
class RatingChangeListener(@JvmField val fragment: DetailFragment) : RatingBar.OnRatingBarChangeListener {

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        fragment.rateDialog?.findViewById<View>(R.id.btn_submit)?.isEnabled = rating >= 1f
    }
}
