package unnamed

import androidx.media2.player.MediaPlayer
import com.mopub.mobileads.VastVideoViewController
import java.util.concurrent.Executor

/**
 * Sizes the controller's progress and countdown widgets from the prepared player's duration.
 */
class VastVideoPreparedRunnable(
    val mMediaPlayer: MediaPlayer,
    val mVastVideoViewController: VastVideoViewController,
    mainExecutor: Executor?) : Runnable {

  override fun run() {
    mVastVideoViewController.l.onVideoPrepared(mMediaPlayer.duration)
    mVastVideoViewController.adjustSkipOffset()
    // The !! calls throw NullPointerException if the controller's player or c_3 is still null.
    mVastVideoViewController.mediaPlayer!!.setPlayerVolume(1f)
    mVastVideoViewController.c_3!!.onCompanionAdsReady(
        mVastVideoViewController.i,
        mMediaPlayer.duration.toInt())
    mVastVideoViewController.progressBarWidget
        .calibrateAndMakeVisible(mMediaPlayer.duration.toInt(),
            mVastVideoViewController.showCloseButtonDelay)
    mVastVideoViewController.radialCountdownWidget
        .calibrateAndMakeVisible(mVastVideoViewController.showCloseButtonDelay)
    mVastVideoViewController.radialCountdownWidget
        .updateCountdownProgress(mVastVideoViewController.showCloseButtonDelay,
            mMediaPlayer.currentPosition.toInt())
    // Set last, so it stays false if any earlier step throws.
    mVastVideoViewController.calibrationDone = true
  }
}
