package com.soltelix.mainapp.main.detail

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.mopub.mobileads.MoPubRewardedVideos
import com.tapjoy.TJPlacement
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppSettingsViewModel
import unnamed.ConfirmDownloadListener
import unnamed.DownloadEpisodeAdapter
import unnamed.MovieViewModel
import unnamed.RatingChangeListener
import unnamed.ReportSubmitListener
import unnamed.StreamType
import unnamed.SubmitRatingListener
import unnamed.ViewIds
import unnamed.ViewUtils

class DetailFragment : BaseFragment() {

    companion object {
        val TAG: String = DetailFragment::class.java.name

        @JvmStatic
        fun showDownloadConfirmDialog(fragment: DetailFragment) {
            // The dialog is built once and reused. The text, price and click listener below are
            // set again on every call because coinBalance can change between shows.
            if (fragment.downloadDialog == null) {
                val dialog = Dialog(fragment.requireContext())
                fragment.downloadDialog = dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                fragment.downloadDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                fragment.downloadDialog?.setContentView(R.layout.dialog_confirm_dowload_episode)
                // The dialog cannot be cancelled, so it only closes through its own buttons.
                fragment.downloadDialog?.setCancelable(false)
                fragment.downloadDialog?.findViewById<TextView>(ViewIds.btn_download_cancel)
                    ?.setOnClickListener(ConfirmDownloadListener(0, fragment))
            }

            // While playing an episode, the title comes from the selected server. When not
            // playing, it comes from the first selected adapter item. Otherwise it is "this
            // anime".
            val title = when {
                fragment.episodeNumber != null && fragment.playerState.isPlaying ->
                    fragment.playerState.selectedServer?.title ?: "this anime"
                !fragment.playerState.isPlaying ->
                    fragment.downloadEpisodeAdapter?.items?.firstOrNull { it.isSelected }?.server?.title
                        ?: "this anime"
                else -> "this anime"
            }
            val description = "Do you want to spent <b>10</b> coins to download <b>$title</b>?"
            val balance = "*You having <b>${fragment.coinBalance}</b> coins."
            fragment.downloadDialog?.findViewById<TextView>(ViewIds.download_confirm_desc1)
                ?.text = ViewUtils.fromHtml(description)
            fragment.downloadDialog?.findViewById<TextView>(ViewIds.download_confirm_desc2)
                ?.text = ViewUtils.fromHtml(balance)

            // If the coin config has not loaded, the bonus falls back to 30.
            val bonus = fragment.appSettings.coinConfig.value?.superVideoBonus ?: 30
            // With fewer than 10 coins the download is unlocked by a rewarded ad instead of coins.
            if (fragment.coinBalance < 10) {
                fragment.downloadByReward = true
                fragment.downloadDialog?.findViewById<TextView>(ViewIds.tv_price)?.text = "+$bonus"
                fragment.downloadDialog?.findViewById<TextView>(ViewIds.tv_ad_label)
                    ?.let { ViewUtils.show(it) }
                fragment.downloadDialog?.findViewById<RelativeLayout>(ViewIds.btn_download)
                    ?.setOnClickListener(ConfirmDownloadListener(1, fragment))
            } else {
                fragment.downloadByReward = false
                fragment.downloadDialog?.findViewById<TextView>(ViewIds.tv_price)?.text = "-10"
                fragment.downloadDialog?.findViewById<TextView>(ViewIds.tv_ad_label)
                    ?.let { ViewUtils.hide(it) }
                fragment.downloadDialog?.findViewById<RelativeLayout>(ViewIds.btn_download)
                    ?.setOnClickListener(ConfirmDownloadListener(2, fragment))
            }
            // The flag is set before show() so it is already true while the dialog is on screen.
            fragment.isDownloadDialogShown = true
            fragment.downloadDialog?.show()
        }

        @JvmStatic
        fun showRateDialog(fragment: DetailFragment) {
            // The dialog is only offered once movie details with an id have loaded. Otherwise the
            // call does nothing.
            if (fragment.playerState.movieDetail.value?.id != null) {
                if (fragment.rateDialog == null) {
                    val dialog = Dialog(fragment.requireContext())
                    fragment.rateDialog = dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    fragment.rateDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    fragment.rateDialog?.setContentView(R.layout.dialog_rate_anime)
                    fragment.rateDialog?.findViewById<AppCompatRatingBar>(ViewIds.rating_bar)
                        ?.setOnRatingBarChangeListener(RatingChangeListener(fragment))
                    fragment.rateDialog?.findViewById<TextView>(ViewIds.btn_submit)
                        ?.setOnClickListener(SubmitRatingListener(fragment))
                }
                fragment.rateDialog?.show()
            }
        }

        @JvmStatic
        fun showReportDialog(fragment: DetailFragment) {
            if (fragment.playerState.movieDetail.value?.id != null) {
                if (fragment.reportDialog == null) {
                    val dialog = Dialog(fragment.requireContext())
                    fragment.reportDialog = dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    fragment.reportDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    fragment.reportDialog?.setContentView(R.layout.dialog_report_problem)
                    fragment.reportDialog?.findViewById<TextView>(ViewIds.btn_report_problem)
                        ?.setOnClickListener(ReportSubmitListener(fragment))
                }
                // The reused dialog would keep the previous report's text, so both fields are
                // cleared before each show.
                fragment.reportDialog?.findViewById<EditText>(ViewIds.edt_episode_name)?.setText("")
                fragment.reportDialog?.findViewById<EditText>(ViewIds.edt_server_name)?.setText("")
                fragment.reportDialog?.show()
            }
        }
    }

    /**
     * The player state is scoped to this fragment, while the app settings are shared with the host
     * activity.
     */
    val playerState by viewModel<MovieViewModel>()
    val appSettings by sharedViewModel<AppSettingsViewModel>()

    var exoPlayer: SimpleExoPlayer? = null
    var currentVideoUrl: String? = null
    var mainActivity: MainActivity? = null
    lateinit var handler: Handler
    var dialog: Dialog? = null

    var rateDialog: Dialog? = null
    var reportDialog: Dialog? = null
    var confirmDialog: Dialog? = null
    var downloadDialog: Dialog? = null
    var episodeNumber: Int? = null

    var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null

    var destroyed = false

    var coinBalance = 0
    var isDownloadDialogShown = false
    var downloadByReward = false

    fun buildMediaInfo(): MediaInfo {
        val movieMetadata =
            MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        // The subtitle is empty unless an episode is set. The server title is also empty when no
        // server is selected.
        val subtitle =
            if (episodeNumber == null) "" else playerState.selectedServer?.title ?: ""
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)

        movieMetadata.putString(
            MediaMetadata.KEY_TITLE, playerState.movieDetail.value?.movieName ?: ""
        )

        playerState.movieDetail.value?.thumbnail?.also {
            movieMetadata.addImage(WebImage(Uri.parse(it)))
            movieMetadata.addImage(WebImage(Uri.parse(it)))
        }

        val url = currentVideoUrl ?: ""

        // The cast receiver's content type follows the URL suffix, and anything that is not HLS or
        // DASH is sent as MP4.
        val mimeType = when (getStreamType(url)) {
            StreamType.HLS -> "application/x-mpegurl"
            StreamType.DASH -> "application/dash+xml"
            else -> "video/mp4"
        }
        val mediaInfoBuilder = MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(mimeType)
            .setMetadata(movieMetadata)

        exoPlayer?.also {
            // ExoPlayer reports an unknown duration as a negative value, so the duration is only
            // passed on once it is positive.
            if (it.duration > 0) {
                mediaInfoBuilder.setStreamDuration(it.duration)
            }
        }
        return mediaInfoBuilder.build()
    }

    // Shows the skip-intro button until the intro ends; the runnable re-checks at that moment.
    fun updateSkipIntroButton() {
        if (retryCount <= 0) {
            (findCachedViewById(ViewIds.btn_skip_intro) as TextView).visibility = View.GONE
            return
        }

        // retryCount is read as the intro length in seconds, so this is the time left in the
        // intro. For example, 90 and a position of 30000 ms give a 60000 ms delay.
        val delayTime = retryCount * 1000L - (exoPlayer?.contentPosition ?: 0L)

        if (delayTime <= 0) {
            (findCachedViewById(ViewIds.btn_skip_intro) as TextView).visibility = View.GONE
            return
        }

        val skipIntroButton = findCachedViewById(ViewIds.btn_skip_intro) as TextView
        val exoPlayerView = findCachedViewById(ViewIds.exo_player) as PlayerView

        // The button stays hidden while the player controls are visible, so the two do not
        // overlap.
        ViewUtils.setVisible(skipIntroButton, !exoPlayerView.isControllerVisible())

        // Dropping any pending re-check first keeps only one scheduled at a time. When it fires,
        // delayTime is zero or less and the button is hidden.
        handler.removeCallbacks(castConnectRunnable)
        handler.postDelayed(castConnectRunnable, delayTime)
    }

    fun formatResumeTime(time: Long): String {
        // For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds in the
        // long format. 125000 ms gives 2 minutes and 5 seconds in the short format.
        val seconds = (time / 1000).toInt()
        val hours = seconds / 60 / 60
        val minute = (seconds - hours * 60 * 60) / 60
        val second = seconds % 60
        return if (hours > 0)
            getString(R.string.time_resume_format2, hours, minute, second)
        else
            getString(R.string.time_resume_format1, minute, second)
    }


    fun getStreamType(url: String): StreamType {
        return if (url.endsWith(".m3u8")) StreamType.HLS else if (url.endsWith(".mpd")) StreamType.DASH else StreamType.NORMAL
    }

    fun hasStoragePermission(): Boolean {
        // From Android 10 onward this returns true without checking. Below that, both read and
        // write permissions must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        val hasWritePermission =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) ==
                PackageManager.PERMISSION_GRANTED

        val hasReadPermission =
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) ==
                PackageManager.PERMISSION_GRANTED

        return hasWritePermission && hasReadPermission
    }

    var tapjoyRewarded: TJPlacement? = null
    var rewardedAd: RewardedAd? = null
    var isRewardRequested = false
    var adLoadStartTime: Long = 0
    var isAdLoaded = false
    var retryCount = 0
    var isInForeground = false
    var facebookRetryDelay: Long = 0
    var admobRetryDelay: Long = 0
    var lastAdShowTime: Long = 0

    fun loadRewardedAd() {
        // No load is started once the fragment is detached or destroyed.
        if (isDetached || destroyed) return
        // If there is no ad data or no rewarded id, the call returns without loading.
        val admobData = appSettings.adData.value?.admobData ?: return
        val id = admobData.rewardedId ?: return
        context?.let { ctx ->
            rewardedAd = null
            // Each call replaces the previous rewarded ad with a fresh instance. Nothing happens
            // when the fragment has no context.
            rewardedAd = RewardedAd(ctx, id)
            rewardedAd!!.loadAd(
                AdRequest.Builder().build(),
                adMobRewardedLoadListener
            )
        }
    }

    fun loadFacebookInterstitialAd() {
        if (isDetached || destroyed) return
        // This only reloads an interstitial that already exists. When it is null, the call does
        // nothing.
        facebookInterstitial?.let { ad ->
            ad.loadAd(
                ad.buildLoadAdConfig()
                    ?.withAdListener(facebookInterstitialListener)
                    ?.build()
            )
        }
    }

    fun loadMopubRewarded() {
        val mopubId = appSettings.adData.value?.mopubData?.rewardedId
        // Without a configured MoPub rewarded id, nothing is loaded.
        if (mopubId != null) {
            MoPubRewardedVideos.loadRewardedVideo(mopubId)
        }
    }

    var facebookBanner: AdView? = null
    var facebookInterstitial: InterstitialAd? = null

    /**
     * This reruns updateSkipIntroButton. The skip-intro logic posts it to re-check when the intro
     * should end.
     */
    val castConnectRunnable = Runnable { updateSkipIntroButton() }
    var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    lateinit var facebookInterstitialListener: InterstitialAdListener

    lateinit var adMobRewardedLoadListener: RewardedAdLoadCallback

    lateinit var bufferCheckRunnable: Runnable

    lateinit var delayedTask: Runnable

    lateinit var hideControlsRunnable: Runnable
}
