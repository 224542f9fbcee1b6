/*
 * Turns a selection in a spinner backed by a SpeedAdapter into the playback speed of the detail
 * screen's ExoPlayer.
 */
package unnamed

import android.view.View
import android.widget.AdapterView
import com.google.android.exoplayer2.PlaybackParameters
import com.soltelix.mainapp.main.detail.DetailFragment

/** Plays at the speed chosen in the player's speed_spinner. */
class SpeedSpinnerListener(@JvmField val fragment: DetailFragment) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The speed stays as it was if the adapter is not a SpeedAdapter or the position is
        // outside its speeds.
        val speed = (parent?.adapter as? SpeedAdapter)?.speeds?.getOrNull(position) ?: return
        fragment.exoPlayer?.setPlaybackParameters(PlaybackParameters(speed))
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
