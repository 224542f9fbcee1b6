/*
 * Mirrors the cast receiver's status into the DetailFragment, as PlayerListener does for the local
 * player.
 */
package unnamed

import android.widget.ImageButton
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Follows the receiver's playback: the playback state and the play and pause buttons track it. */
class RemoteMediaCallback(@JvmField val fragment: DetailFragment, @JvmField val client: RemoteMediaClient) :
    RemoteMediaClient.Callback() {

    override fun onStatusUpdated() {
        val playing = client.isPlaying
        // Any status other than playing, such as buffering or idle, is recorded as PAUSED.
        fragment.castPlayerState = if (playing) CastPlayerState.PLAYING else CastPlayerState.PAUSED
        // The state is updated even when the view is gone; only the buttons need the view.
        val playerView = fragment.findCachedViewById(R.id.exo_player) as PlayerView? ?: return
        playerView.findViewById<ImageButton>(R.id.btn_exo_play)?.goneIf(playing)
        playerView.findViewById<ImageButton>(R.id.btn_exo_pause)?.goneIf(!playing)
    }
}
