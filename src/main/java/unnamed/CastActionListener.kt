package unnamed

import android.app.Dialog
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The cast action dialog's choice for the shown episode: cast it now (the "next" and "queue"
 * rows load it the same way, in place of what plays), or take playback back to the phone.
 */
class CastActionListener(
    @JvmField val fragment: DetailFragment,
    @JvmField val dialog: Dialog,
    @JvmField val remoteClient: RemoteMediaClient
) : CastActionAdapter.Listener {

    override fun onItemClick(data: CastAction) {
        dialog.dismiss()
        when (data) {
            CastAction.PLAY_ON_PHONE -> {
                val position = remoteClient.approximateStreamPosition
                fragment.playbackMode = CastMode.LOCAL
                fragment.castPlayerState = CastPlayerState.PAUSED
                fragment.exoPlayer?.let { player ->
                    player.seekTo(position)
                    player.playWhenReady = true
                }
            }
            else -> remoteClient.load(
                MediaLoadRequestData.Builder()
                    .setMediaInfo(fragment.buildMediaInfo())
                    .setAutoplay(true)
                    .setCurrentTime(fragment.exoPlayer?.currentPosition ?: 0L)
                    .build()
            )
        }
    }
}
