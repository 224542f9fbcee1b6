package unnamed

import android.view.View
import com.soltelix.mainapp.main.detail.DetailFragment

/** The leave-the-player dialog, by index: 0 stay, 1 stop the video and leave the screen. */
class ConfirmClickListener(@JvmField val index: Int, @JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.exitDialog?.dismiss()
        if (index == 1) {
            // Without a video the screen no longer keeps the back key, so the activity leaves it.
            fragment.releasePlayer()
            fragment.currentVideoUrl = null
            fragment.mainActivity?.onBackPressed()
        }
    }
}
