/*
 * Maps the volume bar's progress straight to the media stream's volume index through AudioManager.
 */
package unnamed

import android.content.Context
import android.media.AudioManager
import android.widget.SeekBar
import com.soltelix.mainapp.main.detail.DetailFragment

/** Sets the media volume from the player's volume bar. */
class VolumeSeekListener(@JvmField val fragment: DetailFragment) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set in code rather than by the user is skipped, so it is never written back as
        // a volume.
        if (!fromUser) return
        val audioManager = fragment.context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return
        // Progress is used unchanged as the volume index, e.g. progress 7 sets index 7. Flags 0
        // asks for no volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
