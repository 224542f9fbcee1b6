/*
 * Dispatches clicks on the player's controls by the index the listener was built with. Each branch
 * reads or changes state on the DetailFragment and the views inside its PlayerView. If the
 * exo_player lookup finds nothing, the click does nothing. Full screen is not stored here; it is
 * read back from the activity's requested orientation.
 */
package unnamed

import android.content.Context
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The player's own buttons, by index: 0 volume, 1 and 4 full screen on or off, 2 play,
 * 3 pause, 5 lock, 6 back, 7 download the playing episode.
 */
class PlayerClickListener(@JvmField val index: Int, @JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val playerView = fragment.findCachedViewById(R.id.exo_player) as PlayerView? ?: return
        when (index) {
            0 -> {
                // Shows the volume bar at the current level, or hides it again.
                val seekBar = playerView.findViewById<SeekBar>(R.id.seekbar_change_volume)
                val audioManager = fragment.requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                // The bar's range and level both come from the music stream, so its progress maps
                // one to one to volume steps.
                seekBar.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                seekBar.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                seekBar.goneIf(seekBar.visibility == View.VISIBLE)
            }
            // Both indices toggle: with SENSOR_LANDSCAPE requested it goes back to PORTRAIT, and
            // with PORTRAIT or UNSPECIFIED it goes landscape.
            1, 4 -> fragment.setFullScreen(
                if (isFullScreen()) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            )
            2, 3 -> fragment.onPlayerControlClick()
            5 -> {
                // A locked player keeps only the lock button, so a touch cannot seek or leave.
                fragment.isLocked = !fragment.isLocked
                playerView.findViewById<ImageView>(R.id.btn_lock_screen)
                    .setImageResource(if (fragment.isLocked) R.drawable.ic_lock_24 else R.drawable.ic_lock_open_24)
                for (id in intArrayOf(R.id.ll_player_top, R.id.ll_player_center, R.id.ll_player_bottom)) {
                    // INVISIBLE rather than GONE keeps the rows' space in the layout.
                    playerView.findViewById<View>(id).visibility = if (fragment.isLocked) View.INVISIBLE else View.VISIBLE
                }
            }
            6 -> fragment.onBackPressed()
            // Nothing happens while no episode is current.
            7 -> fragment.detailViewModel.currentEpisode?.let { episode ->
                fragment.downloadEpisodeListener.onExpand(DownloadEpisodeItem(episode))
            }
            else -> throw IllegalArgumentException("No player button $index")
        }
    }

    private fun isFullScreen(): Boolean {
        // A missing activity gives null, which counts as not full screen, so the next toggle asks
        // for landscape.
        val orientation = fragment.mainActivity?.requestedOrientation
        return orientation != null && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
            orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
