package unnamed

import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** When the player's controls show or hide, the skip-intro button and the volume bar follow. */
class ControllerVisibilityListener(@JvmField val fragment: DetailFragment) : PlayerControlView.VisibilityListener {

    override fun onVisibilityChange(visibility: Int) {
        if (fragment.view == null) return
        if (visibility != View.VISIBLE) {
            (fragment.findCachedViewById(R.id.exo_player) as PlayerView?)
                ?.findViewById<SeekBar>(R.id.seekbar_change_volume)?.gone()
        }
        fragment.updateSkipIntroButton()
    }
}
