package unnamed

import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Hides the player's controls, posted a while after a video starts. */
class HideControlsRunnable(@JvmField val fragment: DetailFragment) : Runnable {

    override fun run() {
        if (fragment.isDetached || fragment.destroyed) return
        (fragment.findCachedViewById(R.id.exo_player) as PlayerView?)?.hideController()
    }
}
