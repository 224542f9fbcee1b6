/*
 * onActivityCreated binds each view to index-based listener and observer classes, then fetches the
 * movie detail and suggestions and refreshes the user's info. Tapping an episode only stores it in
 * the view model. A server's main button then needs a rewarded ad, while its skip button plays
 * after whichever interstitial is ready, or at once if none is. The ad callbacks decide between
 * playServer, downloadEpisode or a coin payout through the shared fields selectedServer,
 * downloadAfterAd, downloadRewardEarned, watchingForSuperBonus and rewardEarned. playServer counts
 * the watch, pays a pending video bonus and starts ExoPlayer or the iframe activity. Lifecycle
 * callbacks release the player with its position and rebuild it, and the cast session listener
 * moves playback to a receiver and back.
 */
package com.soltelix.mainapp.main.detail

import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.soltelix.base.api.model.UserVerifyStatus
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import io.reactivex.Observable
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.DetailViewModel
import unnamed.UserDataViewModel
import android.app.Dialog
import android.media.AudioManager
import android.os.Handler
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.rewarded.RewardedAd
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.tapjoy.TJPlacement
import com.unity3d.services.banners.BannerView
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.ServerData
import com.soltelix.mainapp.main.MainActivity
import unnamed.CastMode
import unnamed.CastPlayerState
import unnamed.CommentAdapter
import unnamed.DownloadAdapter
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.EpisodePageAdapter
import unnamed.FollowSpinnerAdapter
import unnamed.SuggestionAdapter
import unnamed.ServerSelectAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.Window
import android.widget.RelativeLayout
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.InterstitialAdListener
import com.google.android.exoplayer2.C
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.cast.MediaLoadRequestData
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideos
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacementListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.soltelix.R
import com.soltelix.base.api.model.CommentData
import com.soltelix.base.api.model.LikeCommentPushData
import com.soltelix.base.api.model.LikeCommentRequest
import com.soltelix.base.api.model.Server
import unnamed.CancelClickListener
import unnamed.DownloadEpisodeItem
import unnamed.EPISODES_PER_BLOCK
import unnamed.RemoteMediaCallback
import unnamed.ReportClickListener
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.soltelix.base.api.model.CommentRequest
import unnamed.CastAction
import unnamed.CastActionListener
import unnamed.CastManager
import unnamed.CastActionAdapter
import unnamed.CastActionItem
import unnamed.SetUserNameListener
import unnamed.getDeviceId
import unnamed.gone
import unnamed.goneIf
import unnamed.visible
import androidx.core.content.ContextCompat
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdRequest
import com.tapjoy.Tapjoy
import unnamed.EpisodePageRange
import unnamed.EpisodeScrollTask
import unnamed.ViewUtils
import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatRatingBar
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import unnamed.ConfirmDownloadListener
import unnamed.RatingChangeListener
import unnamed.ReportSubmitListener
import unnamed.StreamType
import unnamed.SubmitRatingListener
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.mainapp.main.ifameplayer.IframePlayerActivity
import kotlin.math.roundToInt
import unnamed.HideControlsRunnable
import unnamed.PlayerListener
import unnamed.pageRangeOf
import android.app.DownloadManager
import android.os.Environment
import com.soltelix.base.api.model.UseCoinRequest
import unnamed.AddMovieHistoryObservable
import unnamed.AddSeriesHistoryObservable
import unnamed.ConfirmClickListener
import unnamed.ContentItem
import unnamed.MovieHistory
import unnamed.UpdateMovieHistoryObservable
import unnamed.UpdateSeriesHistoryObservable
import android.content.IntentFilter
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.GridLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import unnamed.CommentTextWatcher
import unnamed.FragmentChangeObserver
import unnamed.ServerListObserver
import unnamed.SuccessObserver
import unnamed.SuggestionObserver
import unnamed.DetailClickListener
import unnamed.CommentClickListener
import unnamed.PlayerClickListener
import unnamed.DialogCloseListener
import unnamed.FollowSpinnerListener
import unnamed.SpeedSpinnerListener
import unnamed.SpeedAdapter
import unnamed.ControllerVisibilityListener
import unnamed.VolumeSeekListener
import unnamed.MovieInfoObserver
import unnamed.MovieStatusObserver
import unnamed.CommentObserver
import unnamed.DetailUserInfoObserver
import unnamed.EpisodeObserver
import unnamed.ProgressObserver
import unnamed.ErrorMessageObserver
import unnamed.FavoriteObserver
import unnamed.FlagObserver
import unnamed.ValueObserver
import unnamed.ProcessObserver
import unnamed.AdNetworkObserver
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Screen for one title: episode and server choice, downloads, comments, casting, and the ads that
 * come before playback or a download. Every ad callback first checks !isDetached && !destroyed,
 * because the SDKs can report after the fragment is gone, and posting work then would act on a
 * dead view.
 *
 * Detail screen fragment. Sets up the views, adapters, dialogs, observers,
 * player controls and cast state once the activity is created.
 */
class DetailFragment : BaseFragment() {

  /**
   * Scoped to the activity through sharedViewModel, so the user info, ad ids and coin settings
   * read here are the same objects other screens see.
   */
  val userDataViewModel: UserDataViewModel by sharedViewModel()

  object NoOpListener : CastStateListener {
    override fun onCastStateChanged(newState: Int) {
      // Intentionally ignores the value
    }
  }

  /**
   * Work posted to run later, chosen by kind: 0 hides the skip-intro button, and 1 to 7 each
   * reload one network's ad. Because it runs after a delay, each branch checks isDetached and
   * destroyed again before touching the fragment.
   */
  class DetailVisibilityRunnable(val kind: Int, val target: DetailFragment) : Runnable {
    override fun run() {
      when (kind) {
        0 -> {
          if (!target.isDetached && !target.destroyed) {
            // The button is looked up through target.view, which is null once the view is gone, so
            // the safe calls turn this into a no-op then.
            val skipTextView = target.view?.findViewById<TextView>(R.id.btn_skip_intro)
            skipTextView?.visibility = View.GONE
          }
        }
        1 -> {
          if (!target.isDetached && !target.destroyed) {
            target.reloadAdmobInterstitial()
          }
        }
        2 -> {
          if (!target.isDetached && !target.destroyed) {
            target.loadRewardedAd()
          }
        }
        3 -> {
          if (!target.isDetached && !target.destroyed) {
            target.loadFacebookInterstitialAd()
          }
        }
        4 -> {
          if (!target.isDetached && !target.destroyed) {
            target.mopubInterstitial?.load()
          }
        }
        5 -> {
          if (!target.isDetached && !target.destroyed) {
            target.loadMopubRewarded()
          }
        }
        6 -> {
          if (!target.isDetached && !target.destroyed) {
            target.requestTapjoyInterstitial()
          }
        }
        7 -> {
          if (!target.isDetached && !target.destroyed) {
            target.requestTapjoyRewarded()
          }
        }
        else -> {
          // A kind outside 0 to 7 ends here and throws while the handler runs it.
          throw NullPointerException()
        }
      }
    }
  }

  /**
   * Work that playServer posts on the handler. Kind 0 counts a watch and may send a verification
   * request, kind 1 pays the video bonus, and any other kind throws.
   */
  class DetailActionRunnable(val kind: Int, val target: DetailFragment) : Runnable {
    override fun run() {

      when (kind) {
        0 -> {
          // Count watches up to five, then ask unverified users to verify from the second watch on
          val detailViewModel = target.detailViewModel
          // The counter sits in app preferences, so it carries across titles and launches. A
          // stored 4 becomes 5; once it reads 5, nothing more is written.
          val currentWatchCount = detailViewModel.appPreferences.preferences.getInt("number_watch_anime", 0)
          if (currentWatchCount <= 4) {
            detailViewModel.appPreferences.preferences.edit()
              .putInt("number_watch_anime", currentWatchCount + 1).apply()
          }
          // Missing user info counts as not verified, so a user whose info has not loaded yet
          // still goes through the check below.
          val userVerifyStatus = target.userDataViewModel.userInfoLiveData.value?.verified
            ?: UserVerifyStatus.NOT_VERIFY.status
          // The counter is read again after the write. A stored 0 becomes 1 and fails the check, a
          // stored 1 becomes 2 and passes, and from then on every play sends the request until the
          // status reads verified.
          if (userVerifyStatus != UserVerifyStatus.VERIFIED.status &&
            detailViewModel.appPreferences.preferences.getInt("number_watch_anime", 0) >= 2
          ) {
            val compositeDisposable = detailViewModel.compositeDisposable
            val appRepository = detailViewModel.movieRepository.appRepository
            // The verify request runs on the io scheduler and reports on the main thread through
            // the view model's UserVerifyObserver.
            val verifyRequest = appRepository.movieApi.verifyUser().retrofitResponseToResult()
              .subscribeOn(appRepository.schedulers.io())
              .observeOn(appRepository.schedulers.androidMainThread())
            val verifyObserver = detailViewModel.UserVerifyObserver()
            verifyRequest.subscribeWith(verifyObserver)
            // The observer doubles as a disposable and is kept in the view model's composite
            // disposable, next to the view model's other requests.
            compositeDisposable.add(verifyObserver)
          }
        }
        1 -> {
          val userDataViewModel = target.userDataViewModel
          val coinConfig = userDataViewModel.coinConfigLiveData.value
          // The video bonus comes from the coin config and falls back to 10 while that config has
          // not loaded.
          val videoBonus = coinConfig?.videoBonus ?: 10
          target.detailViewModel.addCoins(target.userDataViewModel.getSavedUserId(), videoBonus)
          // The local balance rises at once, without waiting for addCoins.
          // showDownloadConfirmDialog reads this field for its balance line and for its
          // fewer-than-10 check.
          target.coins += videoBonus
        }
        else -> {
          throw NullPointerException()
        }
      }

    }
  }

    /**
     * Lists the chosen episode's download links. It is built once in onActivityCreated, cannot be
     * cancelled by tapping outside, and downloadEpisode dismisses it.
     */
    private var downloadServerDialog: Dialog? = null
    /**
     * Built on the first comment report and then reused. Only its OK listener is replaced each
     * time, so it always reports the comment tapped last.
     */
    var commentReportDialog: Dialog? = null

    /**
     * Set by the resume dialog's OK and cleared by an episode tap or the Cancel button.
     * initExoPlayer uses it up on the next fresh start, where it seeks to the saved time.
     */
    private var resumeAccepted: Boolean = false
    private var bonusRetryDelay: Long = 0
    private var lastPlayPosition: Long = 0

    private var isAutoPlay: Boolean = false
    /**
     * The play state captured by releasePlayer and applied again by initExoPlayer. Null means the
     * cast-mode default applies. Fresh starts and onDestroy reset it to null.
     */
    var savedPlayWhenReady: Boolean? = null
    private var isSeeking = false
    private var bufferStartTime: Long = 0
    /**
     * loadEpisodes overwrites this with EPISODES_PER_BLOCK before it is ever passed on.
     */
    private var episodeLimit: Int = 15

    //ExoPlayer

    private var currentWindowIndex: Int = 0
    /**
     * The resume point for the current window, in ms. C.TIME_UNSET means none, as does a
     * currentWindowIndex of -1. releasePlayer stores it, updateProgress copies the cast receiver's
     * position into it, and saveWatchHistory writes it as the resume time.
     */
    private var contentPosition: Long = 0

    //AdMob
    private var bannerLoaded2: Boolean = false
    /**
     * Created by loadAdmobAds. showAdThenPlay and showAd show it, and its close callback either
     * plays selectedServer or starts the pending download.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * The AdMob banner. On its first load the listener places it in rl_ads_banner, unless another
     * network's banner got there first.
     */
    private var adMobBanner: com.google.android.gms.ads.AdView? = null

    //Facebook
    private var facebookInterstitialAd: InterstitialAd? = null
    /**
     * The Facebook banner. Its listener attaches it only when the user is neither premium nor
     * ad-free and no other banner is already in place.
     */
    private var facebookBannerAd: AdView? = null

    /**
     * Built on the first back press during playback in portrait, then reused. Its two buttons go
     * to ConfirmClickListener kinds 0 and 1.
     */
    var exitDialog: Dialog? = null
    private lateinit var delayedTask: Runnable

    private lateinit var adCallback: CastManager

    //MoPub
    private var mopubBanner: MoPubView? = null
    /**
     * Created by loadMopubAds. DetailVisibilityRunnable kind 4 calls load on it directly, while
     * the listener's retries go through reloadMopubInterstitial.
     */
    private var mopubInterstitial: MoPubInterstitial? = null

    private var bufferCheckRunnable: Runnable? = null
    private var retryRunnable: Runnable? = null

    /**
     * Set when a rewarded video shown to unlock playback ends. The next playServer posts the video
     * bonus and clears the flag, so each video pays once.
     */
    var rewardEarned: Boolean = false
    /**
     * Shared by all four banner networks. The first banner to load fills rl_ads_banner, and while
     * this stays set every later banner load is ignored.
     */
    var bannerLoaded: Boolean = false
    /**
     * Null while released. initExoPlayer builds it on demand and releasePlayer releases it and
     * sets it back to null.
     */
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * Placements fetched with their listeners in loadTapjoyAds. requestTapjoyInterstitial and
     * requestTapjoyRewarded ask them for fresh content.
     */
    var tapjoyInterstitial: TJPlacement? = null
    var tapjoyRewarded: TJPlacement? = null
    /**
     * Each retry delay here works the same way: every failure adds 10 s while the delay is under
     * 30 s. So the waits go 10000, 20000, 30000 and then stay at 30000 ms.
     */
    var tapjoyInterstitialRetryDelay: Long = 0L
    /**
     * The current Cast session. onActivityCreated, onResume and the session callback set it, and
     * onPause clears it. setFullScreen, onPlayerControlClick and updateProgress read it.
     */
    var castSession: CastSession? = null
    var tapjoyRewardedRetryDelay: Long = 0L
    /**
     * Created by loadFanAds and reloaded through loadFacebookInterstitialAd. showAdThenPlay and
     * showAd check isAdLoaded on it before showing.
     */
    var facebookInterstitial: InterstitialAd? = null
    var facebookRetryDelay: Long = 0L
    /**
     * This screen's copy of the coin balance. Downloads take 10 off and bonus payouts add to it,
     * alongside the matching server calls. showDownloadConfirmDialog prices the download against
     * it.
     */
    var coins: Int = 0
    /**
     * The Unity banner that unityBannerListener places in rl_ads_banner once it loads.
     */
    var bannerView: BannerView? = null
    /**
     * Marks an ad shown before a download. When that ad closes, downloadEpisode() runs instead of
     * playServer(). The AdMob and MoPub rewarded flows hand this flag over to downloadRewardEarned
     * once the reward lands.
     */
    var downloadAfterAd: Boolean = false
    /**
     * Set by showAd when the download dialog asked for a video. The rewarded callbacks then pay
     * the super bonus instead of playing or downloading, and clear it.
     */
    var watchingForSuperBonus: Boolean = false
    /**
     * Replaced with a new instance on every loadRewardedAd call, so show always uses the most
     * recent one.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * The link chosen in the download server dialog. downloadEpisode reads its downloadUrl, and
     * does nothing with the DownloadManager if that is null.
     */
    var downloadData: DownloadData? = null
    var adMobRetryDelay: Long = 0L
    /**
     * Only the AdMob and MoPub reward callbacks set this, and only when downloadAfterAd was set. The
     * matching close callback then starts the download.
     */
    var downloadRewardEarned: Boolean = false
    var rewardedRetryDelay: Long = 0L
    /**
     * Set from the host activity in onActivityCreated. Unity shows, navigation, window flags and
     * orientation changes all go through it, so before that point they do nothing.
     */
    var mainActivity: MainActivity? = null
    /**
     * Read from the arguments. onHiddenChanged hands it back to the activity when this fragment is
     * shown again.
     */
    var detailTag: String? = null
    /**
     * True from onDestroyView until the next onCreateView. Ad callbacks and posted work check it
     * together with isDetached, because the fragment object can outlive its view.
     */
    var destroyed: Boolean = false
    var errorDialog: Dialog? = null
    var ratingDialog: Dialog? = null
    /**
     * Built once in onActivityCreated around serverAdapter. Server choices and its close button
     * dismiss it, and onDestroyView cancels it.
     */
    var serverDialog: Dialog? = null
    var mopubInterstitialRetryDelay: Long = 0L
    var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null
    var episodeAdapter: EpisodeAdapter? = null
    var mopubRewardedRetryDelay: Long = 0L
    /**
     * The server playing. Must be set before an ad is shown, because the ad's close callback
     * plays this server.
     */
    var selectedServer: ServerData? = null
    var serverPosition: Int? = null
    /**
     * Built once by showReportDialog. Its two text fields are emptied each time it is shown.
     */
    var reportDialog: Dialog? = null

    /**
     * Scoped to this fragment, unlike userDataViewModel, so every DetailFragment has its own
     * movie, episodes and history.
     */
    val detailViewModel: DetailViewModel by viewModel()

    /**
     * Handles a tap that expands a row in the download list. On the first expand the links come
     * from the network through the view model; once they are loaded they come from the row.
     * Without storage permission or a download page, the row collapses again.
     */
    val downloadEpisodeListener = object : DownloadEpisodeAdapter.Listener {
        override fun onExpand(downloadEpisode: DownloadEpisodeItem) {
            // checkStoragePermission also starts the permission request. On the first tap the
            // request appears and the row collapses, so the user has to tap again after granting.
            if (checkStoragePermission()) {
                val downloadPageUrl = downloadEpisode.episodeData.downloadPageUrl
                if (!downloadPageUrl.isNullOrBlank()) {
                    // A loaded row reuses its links. A loaded row whose links are null skips the
                    // dialog and reaches the return, so it stays expanded.
                    if (downloadEpisode.isLoaded) {
                        val serverDownloads = downloadEpisode.serverDownloads
                        if (serverDownloads != null) {
                            showDownloadServerDialog()
                            downloadAdapter?.let { adapter ->
                                adapter.items = serverDownloads
                                adapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // Fetch the episode's download links (episode/download); the view model's observer keeps them on the row
                        val userAgent = userDataViewModel.userAgent
                        // downloadLinkReady, userAgent and the row itself are set on the view
                        // model before the request, for EpisodeDownloadsObserver to use when the
                        // result arrives.
                        detailViewModel.downloadLinkReady = false
                        detailViewModel.userAgent = userAgent
                        detailViewModel.downloadEpisode = downloadEpisode
                        val pageUrl = downloadEpisode.episodeData.downloadPageUrl
                        // downloadPageUrl was already found to be non-blank above. This second
                        // read only satisfies the null check.
                        if (pageUrl != null) {
                            detailViewModel.compositeDisposable.add(
                                detailViewModel.movieRepository.getEpisodeDownloads(pageUrl, userAgent)
                                    .subscribeWith(detailViewModel.EpisodeDownloadsObserver())
                            )
                        }
                    }
                    // Returning here keeps the row expanded. Only a missing permission or a blank
                    // download page reaches the collapse below.
                    return
                }
            }
            // Collapsing also ends the adapter's loading state, so no spinner is left on the row.
            downloadEpisode.isExpand = false
            downloadEpisodeAdapter?.let { adapter ->
                adapter.isLoading = false
                adapter.notifyDataSetChanged()
            }
        }
    }

    val episodeListener = object : EpisodeAdapter.Listener {
        override fun onClick(episode: Server, servers: List<ServerData>, pos: Int, nextEpisode: Server?) {
            // Only records the choice in the view model and the fragment. Nothing is played here.
            // A resume accepted before belongs to the start it was offered for.
            resumeAccepted = false
            // The list position becomes episodeNumber. playServer later checks that pos + 1 is
            // within totalItems before it queues a next episode.
            episodeNumber = pos
            detailViewModel.nextEpisodeData = nextEpisode
            detailViewModel.currentEpisode = episode
            // Set last: the server dialog shows as soon as the servers are, titled with the episode.
            detailViewModel.setServers(servers)
        }
    }

    val episodePageListener = object : EpisodePageAdapter.Listener {
        override fun onClick(page: Int, position: Int) {
            // A block tap clears both episode lists and loads the block that starts at the tapped
            // page's start episode.
            resetAndLoad(page)
        }
    }

    /**
     * onClick unlocks playback with a rewarded video and tries AdMob, MoPub, Unity and Tapjoy in
     * that order. onSkip plays through an interstitial instead, or plays at once.
     */
    val serverAdapterListener = object : ServerSelectAdapter.Listener {
        override fun onClick(data: ServerData, pos: Int) {
            // Playing after an ad is never a download, whatever an earlier ad left set.
            downloadAfterAd = false
            val ad = rewardedAd
            // For every network, selectedServer is recorded before show, because the close or
            // finish callback is what plays it.
            if (ad != null && ad.isLoaded) {
                serverDialog?.dismiss()
                selectedServer = data
                rewardedAd?.show(activity, adMobRewardedListener)
                // Watch history is written as soon as the ad starts, before the episode has
                // actually played.
                saveWatchHistory()
                return
            }
            val mopubRewardedId = userDataViewModel.adDataLiveData.value?.mopubData?.rewardedId
            if (mopubRewardedId != null && MoPubRewardedVideos.hasRewardedVideo(mopubRewardedId)) {
                serverDialog?.dismiss()
                selectedServer = data
                showMopubRewardedAd()
                saveWatchHistory()
                return
            }
            val unityRewardedId = userDataViewModel.adDataLiveData.value?.unityData?.rewardedId
            // Unity needs the activity to show. Without mainActivity the check falls through to
            // Tapjoy.
            if (unityRewardedId != null && UnityAds.isReady(unityRewardedId)) {
                val activity = mainActivity
                if (activity != null) {
                    serverDialog?.dismiss()
                    selectedServer = data
                    UnityAds.show(activity, unityRewardedId)
                    saveWatchHistory()
                    return
                }
            }
            val placement = tapjoyRewarded
            if (placement != null && placement.isContentReady) {
                serverDialog?.dismiss()
                selectedServer = data
                tapjoyRewarded?.showContent()
                saveWatchHistory()
                return
            }
            // With no rewarded ad ready, the server dialog stays open and nothing plays.
            Toast.makeText(context, getString(R.string.toast_reward_not_already), Toast.LENGTH_SHORT).show()
        }

        override fun onSkip(data: ServerData, pos: Int) {
            serverDialog?.dismiss()
            // The dialog is dismissed first. showAdThenPlay then plays right away if no
            // interstitial is ready.
            showAdThenPlay(data)
            saveWatchHistory()
        }
    }

    val movieSuggestionListener = object : SuggestionAdapter.Listener {
        override fun onClick(movieId: Int, position: Int) {
            // createTag stamps the tag with the current time, so opening the same movie again
            // stacks a separate fragment through the activity's navigateWithAd.
            val newTag = createTag(movieId)
            val newFragment = newInstance(movieId, newTag)
            mainActivity?.navigateWithAd(newTag, newFragment)
        }
    }

    /**
     * Chooses which episode list updateEpisodeList shows: the watch list when true, the download
     * list when false.
     */
    var isWatchMode = true
    /**
     * All ad retries, refreshes and player tasks post here. onDestroyView removes every pending
     * one at once.
     */
    val handler: Handler = Handler()

    // Each refresh runnable reloads its ad when a loaded ad has not been shown in time
    val tapjoyInterstitialRefreshRunnable = Runnable { requestTapjoyInterstitial() }
    /**
     * Posted REFRESH_AD_DELAY after content is ready and removed once the ad shows, so a ready ad
     * left unshown for 29 minutes is requested again.
     */
    val tapjoyRewardedRefreshRunnable = Runnable { requestTapjoyRewarded() }

    /**
     * When content is ready, a refresh is scheduled for REFRESH_AD_DELAY later and cancelled when
     * the ad shows. Failed or empty requests retry with the growing delay. On dismiss, the next ad
     * is requested before the pending download or playback starts.
     */
    val tapjoyInterstitialListener = object : TJPlacementListener {
        override fun onContentDismiss(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // The next ad is requested first, so it can load while the download or the episode
                // starts.
                requestTapjoyInterstitial()
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadEpisode()
                    return
                }
                // A null selectedServer leaves nothing to play, and the dismissal ends there.
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onContentReady(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // REFRESH_AD_DELAY is 29 minutes, so an ad that is ready but never shown is
                // requested again after that long.
                handler.postDelayed(tapjoyInterstitialRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onContentShow(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(tapjoyInterstitialRefreshRunnable)
            }
        }

        override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
            if (!isDetached && !destroyed) {
                // The first failure waits 10000 ms, the second 20000, and every later one 30000.
                if (tapjoyInterstitialRetryDelay < 30_000L) {
                    tapjoyInterstitialRetryDelay += 10_000L
                }
                handler.postDelayed({ requestTapjoyInterstitial() }, tapjoyInterstitialRetryDelay)
            }
        }

        override fun onRequestSuccess(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                val interstitial = tapjoyInterstitial
                // A successful request can still bring no content. That case retries with the same
                // growing delay as a failure.
                if (interstitial != null && !interstitial.isContentAvailable) {
                    if (tapjoyInterstitialRetryDelay < 30_000L) {
                        tapjoyInterstitialRetryDelay += 10_000L
                    }
                    handler.postDelayed({ requestTapjoyInterstitial() }, tapjoyInterstitialRetryDelay)
                }
            }
        }

        override fun onClick(placement: TJPlacement?) {}

        override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {}

        override fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int) {}
    }

    /**
     * Tapjoy sends no reward callback here (onRewardRequest is empty), so the dismissal alone
     * decides the outcome: a pending download first, then a super-bonus payout, then playback with
     * the bonus marked.
     */
    val tapjoyRewardedListener = object : TJPlacementListener {
        override fun onContentDismiss(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                requestTapjoyRewarded()
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadEpisode()
                    return
                }
                // A video asked for in the download dialog earns the super bonus it showed; one
                // watched before playing earns the video bonus once the episode plays.
                if (watchingForSuperBonus) {
                    // superVideoBonus falls back to 30 while the coin config has not loaded. Every
                    // super-bonus payout in this class uses the same default.
                    val coinBonus = userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30
                    detailViewModel.addCoins(userDataViewModel.getSavedUserId(), coinBonus)
                    coins += coinBonus
                    watchingForSuperBonus = false
                    return
                }
                // playServer reads rewardEarned and posts the video bonus once the episode starts.
                rewardEarned = true
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onContentReady(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // Scheduled only after content is ready. onContentShow cancels it, so a video that
                // shows in time is not reloaded underneath the viewer.
                handler.postDelayed(tapjoyRewardedRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onContentShow(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(tapjoyRewardedRefreshRunnable)
            }
        }

        override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
            if (!isDetached && !destroyed) {
                if (tapjoyRewardedRetryDelay < 30_000L) {
                    tapjoyRewardedRetryDelay += 10_000L
                }
                // Same growing delay as the interstitial: 10 s, 20 s, then 30 s per retry.
                handler.postDelayed({ requestTapjoyRewarded() }, tapjoyRewardedRetryDelay)
            }
        }

        override fun onRequestSuccess(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                val rewarded = tapjoyRewarded
                if (rewarded != null && !rewarded.isContentAvailable) {
                    if (tapjoyRewardedRetryDelay < 30_000L) {
                        tapjoyRewardedRetryDelay += 10_000L
                    }
                    handler.postDelayed({ requestTapjoyRewarded() }, tapjoyRewardedRetryDelay)
                }
            }
        }

        override fun onClick(placement: TJPlacement?) {}

        override fun onPurchaseRequest(placement: TJPlacement?, request: TJActionRequest?, productId: String?) {}

        override fun onRewardRequest(placement: TJPlacement?, request: TJActionRequest?, itemId: String?, quantity: Int) {}
    }

    /**
     * Reloads the Facebook interstitial if it stays loaded but unshown for REFRESH_AD_DELAY.
     */
    val facebookInterstitialRefreshRunnable = Runnable { loadFacebookInterstitialAd() }

    val facebookInterstitialListener = object : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad?) {
            if (!isDetached && !destroyed) {
                // Each load schedules a refresh, and onInterstitialDisplayed cancels it.
                handler.postDelayed(facebookInterstitialRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onError(ad: Ad?, error: AdError) {
            if (!isDetached && !destroyed) {
                if (facebookRetryDelay < 30_000L) {
                    facebookRetryDelay += 10_000L
                }
                // Retries after facebookRetryDelay, which grows by 10 s per error up to 30 s.
                handler.postDelayed({ loadFacebookInterstitialAd() }, facebookRetryDelay)
            }
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            if (!isDetached && !destroyed) {
                // The next interstitial starts loading before the download or playback that
                // follows.
                loadFacebookInterstitialAd()
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(facebookInterstitialRefreshRunnable)
            }
        }

        override fun onAdClicked(ad: Ad?) {}

        override fun onLoggingImpression(ad: Ad?) {}
    }

    /**
     * Attaches the Facebook banner on its first load, unless the user is premium or ad-free or
     * another network's banner is already in place.
     */
    val facebookBannerListener = object : AdListener {
        override fun onAdLoaded(ad: Ad?) {
            if (!isDetached && !destroyed) {
                if (userDataViewModel.isPremium) return
                if (userDataViewModel.isAdsRemoved) return
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                facebookBannerAd?.let { banner ->
                    (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }

        override fun onAdClicked(ad: Ad?) {}

        override fun onError(ad: Ad?, error: AdError?) {}

        override fun onLoggingImpression(ad: Ad?) {}
    }

    /**
     * Unity reports both its interstitial and its rewarded placement through this one listener, so
     * the finish handler tells them apart by placement id.
     */
    val unityAdsListener = object : IUnityAdsListener {
        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
        }

        override fun onUnityAdsFinish(placementId: String?, state: UnityAds.FinishState?) {
            if (!isDetached && !destroyed) {
                // A null or blank id cannot match either configured placement, so the handler
                // returns early.
                if (placementId.isNullOrBlank()) return
                // interstitialId2 is the placement that showAdThenPlay and showAd show as an
                // interstitial. Its finish leads to a download or playback, with no bonus.
                if (placementId == userDataViewModel.adDataLiveData.value?.unityData?.interstitialId2) {
                    if (downloadAfterAd) {
                        downloadAfterAd = false
                        downloadEpisode()
                        return
                    }
                    selectedServer?.let { playServer(it) }
                } else if (placementId == userDataViewModel.adDataLiveData.value?.unityData?.rewardedId) {
                    if (downloadAfterAd) {
                        downloadAfterAd = false
                        downloadEpisode()
                        return
                    }
                    if (watchingForSuperBonus) {
                        val coinBonus = userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30
                        detailViewModel.addCoins(userDataViewModel.getSavedUserId(), coinBonus)
                        coins += coinBonus
                        watchingForSuperBonus = false
                        return
                    }
                    rewardEarned = true
                    selectedServer?.let { playServer(it) }
                }
            }
        }

        override fun onUnityAdsReady(placementId: String?) {}

        override fun onUnityAdsStart(placementId: String?) {}
    }

    /**
     * Attaches the Unity banner on its first load under the same premium, ad-free and
     * already-loaded checks as the Facebook banner.
     */
    val unityBannerListener = object : BannerView.IListener {
        override fun onBannerLoaded(view: BannerView?) {
            if (!isDetached && !destroyed) {
                if (userDataViewModel.isPremium) return
                if (userDataViewModel.isAdsRemoved) return
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                bannerView?.let { banner ->
                    (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }

        override fun onBannerClick(view: BannerView?) {}

        override fun onBannerFailedToLoad(view: BannerView?, info: BannerErrorInfo?) {}

        override fun onBannerLeftApplication(view: BannerView?) {}
    }

    /**
     * Each runnable reloads its AdMob ad when a loaded ad has gone unshown for REFRESH_AD_DELAY.
     */
    val adMobInterstitialRefreshRunnable = Runnable { reloadAdmobInterstitial() }
    val adMobRewardedRefreshRunnable = Runnable { loadRewardedAd() }

    /**
     * The AdMob interstitial's lifecycle: refresh on load, cancel the refresh when it opens, retry
     * with a growing delay on failure, and download or play on close.
     */
    val adMobInterstitialListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdClosed() {
            if (!isDetached && !destroyed) {
                // A fresh request starts as the ad closes, so the next interstitial can load while
                // the episode plays.
                reloadAdmobInterstitial()
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onAdFailedToLoad(adError: LoadAdError?) {
            if (!isDetached && !destroyed) {
                if (adMobRetryDelay < 30_000L) {
                    adMobRetryDelay += 10_000L
                }
                // A failed load retries after adMobRetryDelay: 10 s, 20 s, then 30 s from then on.
                handler.postDelayed({ reloadAdmobInterstitial() }, adMobRetryDelay)
            }
        }

        override fun onAdLoaded() {
            if (!isDetached && !destroyed) {
                handler.postDelayed(adMobInterstitialRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onAdOpened() {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(adMobInterstitialRefreshRunnable)
            }
        }
    }

    /**
     * Places the AdMob banner on its first load, unless another banner already filled
     * rl_ads_banner.
     */
    val adMobBannerListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() {
            if (!isDetached && !destroyed) {
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                adMobBanner?.let { banner ->
                    (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }
    }

    val adMobRewardedLoadListener = object : RewardedAdLoadCallback() {
        // A failed rewarded load retries after rewardedRetryDelay: 10 s, 20 s, then 30 s each
        // time.
        override fun onRewardedAdFailedToLoad(adError: LoadAdError?) {
            if (!isDetached && !destroyed) {
                if (rewardedRetryDelay < 30_000L) {
                    rewardedRetryDelay += 10_000L
                }
                handler.postDelayed({ loadRewardedAd() }, rewardedRetryDelay)
            }
        }

        override fun onRewardedAdLoaded() {
            if (!isDetached && !destroyed) {
                handler.postDelayed(adMobRewardedRefreshRunnable, REFRESH_AD_DELAY)
            }
        }
    }

    /**
     * AdMob reports the reward in onUserEarnedReward and the close in onRewardedAdClosed. Flags
     * set by the first are acted on by the second.
     */
    val adMobRewardedListener = object : RewardedAdCallback() {
        override fun onRewardedAdClosed() {
            if (!isDetached && !destroyed) {
                // A new RewardedAd is built and loaded at once, because rewardedAd is always
                // replaced rather than reused.
                loadRewardedAd()
                // The order of checks matters. The super bonus flag wins first. Next, if
                // downloadAfterAd is still set, no reward was earned during a download flow, so
                // nothing follows. Then comes a download handed over by onUserEarnedReward, and only
                // after that playback.
                if (watchingForSuperBonus) {
                    watchingForSuperBonus = false
                    return
                }
                // This state, a download flow whose video closed without a reward, leaves
                // downloadAfterAd set until serverAdapterListener, showAdThenPlay or showAd clears
                // it.
                if (downloadAfterAd) return
                if (downloadRewardEarned) {
                    downloadRewardEarned = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        // A failed show only reloads. The server dialog was already dismissed, so nothing plays
        // from here.
        override fun onRewardedAdFailedToShow(adError: com.google.android.gms.ads.AdError?) {
            if (!isDetached && !destroyed) {
                loadRewardedAd()
            }
        }

        override fun onRewardedAdOpened() {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(adMobRewardedRefreshRunnable)
            }
        }

        override fun onUserEarnedReward(rewardItem: RewardItem) {
            if (!isDetached && !destroyed) {
                // A reward during a download flow pays no coins. It swaps downloadAfterAd for
                // downloadRewardEarned, so the close callback starts the download.
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadRewardEarned = true
                    return
                }
                // Only a video asked for in the download dialog pays here; playing pays the video bonus.
                if (watchingForSuperBonus) {
                    val coinBonus = userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30
                    detailViewModel.addCoins(userDataViewModel.getSavedUserId(), coinBonus)
                    coins += coinBonus
                    // watchingForSuperBonus is left set here, and onRewardedAdClosed clears it.
                    return
                }
                rewardEarned = true
            }
        }
    }

    val mopubBannerListener = object : MoPubView.BannerAdListener {
        override fun onBannerLoaded(banner: MoPubView) {
            if (!isDetached && !destroyed) {
                if (userDataViewModel.isPremium) return
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                mopubBanner?.let { adView ->
                    (findCachedViewById(R.id.rl_ads_banner) as RelativeLayout?)?.addView(adView)
                }
            }
        }

        override fun onBannerClicked(banner: MoPubView?) {}

        override fun onBannerCollapsed(banner: MoPubView?) {}

        override fun onBannerExpanded(banner: MoPubView?) {}

        override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {}
    }

    val mopubInterstitialRefreshRunnable = Runnable { reloadMopubInterstitial() }

    val mopubInterstitialListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            if (!isDetached && !destroyed) {
                reloadMopubInterstitial()
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            if (!isDetached && !destroyed) {
                if (mopubInterstitialRetryDelay < 30_000L) {
                    mopubInterstitialRetryDelay += 10_000L
                }
                handler.postDelayed({ reloadMopubInterstitial() }, mopubInterstitialRetryDelay)
            }
        }

        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            if (!isDetached && !destroyed) {
                handler.postDelayed(mopubInterstitialRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(mopubInterstitialRefreshRunnable)
            }
        }

        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {}
    }

    val mopubRewardedRefreshRunnable = Runnable { loadMopubRewarded() }

    /**
     * MoPub rewarded events arrive here through the activity, which holds this listener from
     * loadMopubAds or onHiddenChanged until the fragment is hidden or its view is destroyed.
     */
    val mopubRewardedListener = object : MoPubRewardedVideoListener {
        override fun onRewardedVideoClosed(adUnitId: String) {
            if (!isDetached && !destroyed) {
                // Same ordering as the AdMob rewarded close handler: super bonus flag, then
                // pending download, then handed-over download, then playback.
                loadMopubRewarded()
                if (watchingForSuperBonus) {
                    watchingForSuperBonus = false
                    return
                }
                if (downloadAfterAd) return
                if (downloadRewardEarned) {
                    downloadRewardEarned = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        // As in the AdMob handler, a reward during a download flow becomes downloadRewardEarned,
        // and watchingForSuperBonus stays set after the payout for the close handler to clear.
        override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
            if (!isDetached && !destroyed) {
                if (downloadAfterAd) {
                    downloadAfterAd = false
                    downloadRewardEarned = true
                    return
                }
                if (watchingForSuperBonus) {
                    val coinBonus = userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30
                    detailViewModel.addCoins(userDataViewModel.getSavedUserId(), coinBonus)
                    coins += coinBonus
                    return
                }
                rewardEarned = true
            }
        }

        // A failed load retries after mopubRewardedRetryDelay: 10 s, 20 s, then 30 s.
        override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
            if (!isDetached && !destroyed) {
                if (mopubRewardedRetryDelay < 30_000L) {
                    mopubRewardedRetryDelay += 10_000L
                }
                handler.postDelayed({ loadMopubRewarded() }, mopubRewardedRetryDelay)
            }
        }

        override fun onRewardedVideoLoadSuccess(adUnitId: String) {
            if (!isDetached && !destroyed) {
                handler.postDelayed(mopubRewardedRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        // A playback error only reloads, and nothing plays from this callback.
        override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
            if (!isDetached && !destroyed) {
                loadMopubRewarded()
            }
        }

        override fun onRewardedVideoStarted(adUnitId: String) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(mopubRewardedRefreshRunnable)
            }
        }

        override fun onRewardedVideoClicked(adUnitId: String) {}
    }

    /**
     * Set back to 1 by loadEpisodes and passed to detailViewModel.loadEpisodes as the page number.
     */
    var currentPage = 1
    var pageSize = 40

    val commentListener = object : CommentAdapter.Listener {
        override fun onLike(comment: CommentData) {
            val userId = userDataViewModel.getSavedUserId()
            // Without a loaded movie, the request carries -1 as the movie id.
            val movieId = detailViewModel.movieDetail.value?.id ?: -1
            // true marks a like and false a dislike. Both go through the same likeComment call,
            // keyed by the comment id as a Long, and a comment without an id sends nothing.
            val request = LikeCommentRequest(userId, movieId, true)
            comment.id?.let { id ->
                detailViewModel.likeComment(id.toLong(), request)
            }
        }

        override fun onDislike(comment: CommentData) {
            val userId = userDataViewModel.getSavedUserId()
            val movieId = detailViewModel.movieDetail.value?.id ?: -1
            val request = LikeCommentRequest(userId, movieId, false)
            comment.id?.let { id ->
                detailViewModel.likeComment(id.toLong(), request)
            }
        }

        // The dialog and its title, texts and cancel button are built once. The OK listener is
        // replaced on every call, so it reports the comment tapped last.
        override fun onReport(comment: CommentData) {
            if (commentReportDialog == null) {
                commentReportDialog = Dialog(requireContext()).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
                commentReportDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                commentReportDialog?.setContentView(R.layout.dialog_confirm)
                commentReportDialog?.findViewById<TextView>(R.id.title)?.text =
                    getString(R.string.dialog_report_comment_title)
                commentReportDialog?.findViewById<TextView>(R.id.description)?.text =
                    getString(R.string.dialog_report_comment_desc)
                commentReportDialog?.findViewById<TextView>(R.id.btn_ok)?.text =
                    getString(R.string.dialog_report_comment_button_report)
                commentReportDialog?.findViewById<TextView>(R.id.btn_cancel)
                    ?.setOnClickListener(CancelClickListener(this@DetailFragment))
            }
            commentReportDialog?.findViewById<TextView>(R.id.btn_ok)
                ?.setOnClickListener(ReportClickListener(this@DetailFragment, comment))
            commentReportDialog?.show()
        }
    }

    /**
     * Registered with LocalBroadcastManager in onActivityCreated for the two actions added to the
     * filter there, and unregistered in onDestroyView.
     */
    val commentReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    "receiver.like.comment.data.action" -> {
                        val likeComment = intent.getParcelableExtra<LikeCommentPushData>("push_like_comment")
                        if (likeComment != null) {
                            val adapter = commentAdapter
                            if (adapter != null && likeComment.id != null) {
                                // Finds the first comment with the pushed id, and indexOf gives
                                // its row for a single-item refresh. A push without a total leaves
                                // the comment unchanged.
                                val matches = adapter.comments.filter { it.id == likeComment.id }
                                if (matches.isNotEmpty()) {
                                    val data = matches[0]
                                    val index = adapter.comments.indexOf(data)
                                    if (index != -1) {
                                        likeComment.totalLike?.let { totalLike ->
                                            data.totalLike = totalLike
                                            adapter.notifyItemChanged(index)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    "receiver.new.comment.action" -> {
                        // A pushed new comment goes straight to the adapter's addComment. This
                        // receiver does not filter out duplicates itself.
                        intent.getParcelableExtra<CommentData>("push_comment_data")?.let { comment ->
                            commentAdapter?.addComment(comment)
                        }
                    }
                }
            }
        }
    }

    /**
     * The local player state that onPlayerControlClick dispatches on. onActivityCreated resets it
     * to IDLE and a cast disconnect sets PAUSED.
     */
    var castPlayerState: CastPlayerState = CastPlayerState.IDLE
    /**
     * LOCAL or REMOTE. It decides whether the play button drives ExoPlayer or opens the cast
     * action dialog, and whether onPause and onHiddenChanged pause local playback.
     */
    var playbackMode: CastMode = CastMode.LOCAL
    var currentWindow = -1
    var playbackPosition: Long = C.TIME_UNSET
    /**
     * Added to the cast manager in onResume and removed in onPause. The lambda does nothing with
     * the state.
     */
    var castStateListener: CastStateListener = CastStateListener { }

    /**
     * A started or resumed session moves playback to the receiver, and an ended or failed one
     * returns it to local mode. Added to the session manager in onResume and removed in onPause.
     */
    val castCallback = object : SessionManagerListener<CastSession> {
        private fun onApplicationConnected(session: CastSession?) {
            castSession = session
            playbackMode = CastMode.REMOTE

            // Local playback pauses before the receiver loads, and the receiver starts from the
            // phone's position at that moment.
            exoPlayer?.playWhenReady = false
            val startPosition = exoPlayer?.currentPosition ?: 0L

            castSession?.remoteMediaClient?.let { client ->
                client.registerCallback(RemoteMediaCallback(this@DetailFragment, client))
                // Autoplay is on and the start time is the local position in ms. For example,
                // 125000 resumes on the receiver at 2:05.
                client.load(
                    MediaLoadRequestData.Builder()
                        .setMediaInfo(buildMediaInfo())
                        .setAutoplay(true)
                        .setCurrentTime(startPosition)
                        .build()
                )
            }
        }

        private fun onApplicationDisconnected() {
            // A disconnect sets PAUSED, so the next local play tap toggles playWhenReady instead
            // of restarting from 0.
            castPlayerState = CastPlayerState.PAUSED
            playbackMode = CastMode.LOCAL
        }

        override fun onSessionSuspended(session: CastSession?, reason: Int) {}

        override fun onSessionResuming(session: CastSession?, sessionId: String?) {}

        override fun onSessionEnded(session: CastSession?, error: Int) {
            onApplicationDisconnected()
        }

        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            onApplicationConnected(session)
        }

        override fun onSessionResumeFailed(session: CastSession?, error: Int) {
            onApplicationDisconnected()
        }

        override fun onSessionResumed(session: CastSession?, wasSuspended: Boolean) {
            onApplicationConnected(session)
        }

        override fun onSessionStartFailed(session: CastSession?, error: Int) {
            onApplicationDisconnected()
        }

        override fun onSessionEnding(session: CastSession?) {}

        override fun onSessionStarting(session: CastSession?) {}
    }

    /**
     * Each post copies the receiver's position once through updateProgress.
     */
    val progressRunnable = Runnable { updateProgress() }

    val downloadListener = object : DownloadAdapter.Listener {
        override fun onDownloadClick(serverDownload: DownloadData) {
            // The confirm dialog takes no link, so downloadData must be set first.
            downloadData = serverDownload
            // The dialog's button passes no link, so downloadData has to be set before the dialog
            // shows.
            showDownloadConfirmDialog(this@DetailFragment)
        }
    }

    /**
     * Built once by submitComment when the user has no saved name. It cannot be cancelled, so only
     * its set button closes the flow.
     */
    var userNameDialog: Dialog? = null
    /**
     * Set when a comment was tried before any user id existed and submitComment had to fetch user
     * info first.
     */
    var commentWaitsForUser: Boolean = false
    var downloadDialog: Dialog? = null
    /**
     * True when the download dialog last offered a video because the balance was under 10. showAd
     * then treats the rewarded video as a super-bonus video.
     */
    var isRewardRequested: Boolean = false

    /**
     * Tries rewarded AdMob, MoPub, Unity and Tapjoy in order. With isRewardRequested set, the
     * video becomes a super-bonus video and the download dialog closes; otherwise the video plays
     * with whatever flags are already set. If no rewarded ad is ready, a requested video only
     * shows a toast. Otherwise the interstitials are tried in order, and if none is ready the
     * download runs at once.
     */
    fun showAd() {
        if (rewardedAd != null && rewardedAd!!.isLoaded) {
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                downloadAfterAd = false
                // downloadAfterAd is cleared so the rewarded callbacks take the super-bonus path
                // instead of handing over a download.
                watchingForSuperBonus = true
            }
            rewardedAd?.show(activity, adMobRewardedListener)
        } else if (userDataViewModel.adDataLiveData.value?.mopubData?.rewardedId != null && MoPubRewardedVideos.hasRewardedVideo(userDataViewModel.adDataLiveData.value!!.mopubData!!.rewardedId!!)) {
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                downloadAfterAd = false
                watchingForSuperBonus = true
            }
            showMopubRewardedAd()
        } else if (userDataViewModel.adDataLiveData.value?.unityData?.rewardedId != null && UnityAds.isReady(userDataViewModel.adDataLiveData.value!!.unityData!!.rewardedId!!) && mainActivity != null) {
            mainActivity?.let {
                if (isRewardRequested) {
                    downloadDialog?.dismiss()
                    downloadAfterAd = false
                    watchingForSuperBonus = true
                }
                UnityAds.show(it, userDataViewModel.adDataLiveData.value!!.unityData!!.rewardedId!!)
            }
        } else if (tapjoyRewarded != null && tapjoyRewarded!!.isContentReady) {
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                downloadAfterAd = false
                watchingForSuperBonus = true
            }
            tapjoyRewarded?.showContent()
        } else {
            if (isRewardRequested) {
                Toast.makeText(
                    context,
                    getString(R.string.toast_reward_not_already),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // These interstitials close through their listeners, which start the download only
                // if downloadAfterAd is set by then.
                if (adMobInterstitial != null && adMobInterstitial!!.isLoaded) {
                    adMobInterstitial?.show()
                } else if (mopubInterstitial != null && mopubInterstitial!!.isReady) {
                    mopubInterstitial?.show()
                } else if (facebookInterstitial != null && facebookInterstitial!!.isAdLoaded) {
                    facebookInterstitial?.show()
                } else if (userDataViewModel.adDataLiveData.value?.unityData?.interstitialId2 != null && UnityAds.isReady(
                        userDataViewModel.adDataLiveData.value!!.unityData!!.interstitialId2!!
                    ) && mainActivity != null
                ) {
                    mainActivity?.let {
                        UnityAds.show(
                            it,
                            userDataViewModel.adDataLiveData.value!!.unityData!!.interstitialId2!!
                        )
                    }
                } else if (tapjoyInterstitial != null && tapjoyInterstitial!!.isContentReady) {
                    tapjoyInterstitial?.showContent()
                } else {
                    // With no ad ready at all, downloadEpisode runs now and still spends 10 coins.
                    downloadAfterAd = false
                    downloadEpisode()
                }
            }
        }
    }

    /**
     * A comment needs a user id and a saved name. Without an id, user info is fetched and
     * commentWaitsForUser is set. Without a name, the name dialog shows. Otherwise the input is
     * disabled and the comment is posted.
     */
    fun submitComment() {
        val userId = userDataViewModel.getSavedUserId()
        // A saved id of -1 means no user has been stored yet.
        if (userId == -1) {
            commentWaitsForUser = true
            userDataViewModel.fetchUserInfo(getDeviceId(requireContext()))
        } else if (userDataViewModel.getSavedUserName().isNullOrBlank()) {
            if (userNameDialog == null) {
                userNameDialog = Dialog(requireContext())
                userNameDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                userNameDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                userNameDialog?.setContentView(R.layout.dialog_set_user_name)
                userNameDialog?.setCancelable(false)
                userNameDialog?.findViewById<RelativeLayout>(R.id.btn_set)?.setOnClickListener(
                    SetUserNameListener(
                        this
                    )
                )
                userNameDialog?.findViewById<TextView>(R.id.tv_set)?.visible()
                userNameDialog?.findViewById<LinearLayout>(R.id.ll_price)?.gone()
            }
            userNameDialog?.show()
        } else {
            // The comment input is disabled before the request goes out. This method never enables
            // it again.
            setCommentEnabled(false)
            // The fallback name applies only if the saved name turns null between the check above
            // and this read.
            val userName = userDataViewModel.getSavedUserName() ?: "Anonymous User"
            val avatarUrl = userDataViewModel.userInfoLiveData.value?.avatarUrl
            val avatarFrameUrl = userDataViewModel.userInfoLiveData.value?.avatarFrameUrl
            val content = (findCachedViewById(R.id.edt_comment) as EditText).text.toString()
            val commentRequest = CommentRequest(userId, userName, avatarUrl, avatarFrameUrl, content)
            // Sends the comment for the movie currently shown and keeps the subscription in the view model
            val movieId = detailViewModel.movieDetail.value?.id
            if (movieId != null) {
                val appRepository = detailViewModel.movieRepository.appRepository
                val postCommentObserver = appRepository.movieApi.postComment(movieId, commentRequest)
                    .retrofitResponseToResult()
                    .subscribeOn(appRepository.schedulers.io())
                    .observeOn(appRepository.schedulers.androidMainThread())
                    .subscribeWith(detailViewModel.PostCommentObserver())
                detailViewModel.compositeDisposable.add(postCommentObserver)
            }
        }
    }

    /**
     * Dispatches on playbackMode, then, while playing locally, on castPlayerState.
     */
    fun onPlayerControlClick() {
        when (playbackMode) {
            CastMode.LOCAL -> {
                when (castPlayerState) {
                    // IDLE and PAUSED toggle playWhenReady. The play button is hidden while playing
                    // and the pause button while paused, so only one shows at a time.
                    CastPlayerState.IDLE, CastPlayerState.PAUSED -> {
                        // For example, if the player was playing (playWhenReady true), this yields
                        // false: playback pauses, the pause button hides and the play button
                        // shows.
                        val playWhenReady = exoPlayer?.playWhenReady != true
                        exoPlayer?.playWhenReady = playWhenReady
                        (findCachedViewById(R.id.exo_player) as PlayerView)
                            .findViewById<ImageButton>(R.id.btn_exo_play).goneIf(playWhenReady)
                        (findCachedViewById(R.id.exo_player) as PlayerView)
                            .findViewById<ImageButton>(R.id.btn_exo_pause).goneIf(!playWhenReady)
                    }
                    // ENDED restarts from position 0 and shows the pause button. Any other state
                    // is ignored.
                    CastPlayerState.ENDED -> {
                        (findCachedViewById(R.id.exo_player) as PlayerView)
                            .findViewById<ImageButton>(R.id.btn_exo_play).gone()
                        (findCachedViewById(R.id.exo_player) as PlayerView)
                            .findViewById<ImageButton>(R.id.btn_exo_pause).visible()
                        // Seeking to 0 with playWhenReady true replays the video from the start.
                        exoPlayer?.seekTo(0)
                        exoPlayer?.playWhenReady = true
                    }
                    else -> {}
                }
            }
            CastMode.REMOTE -> {
                val castActions: MutableList<CastActionItem?>
                // Nothing happens if the session has dropped or has no remote client.
                if (castSession?.isConnected == true) {
                    castSession?.let { session ->
                        val remoteClient = session.remoteMediaClient
                        if (remoteClient != null) {
                            // A new dialog and adapter are built on every tap, unlike the dialogs
                            // this class reuses.
                            val castManager: CastManager = CastManager.getInstance(requireContext())
                            val dialog = Dialog(requireContext())
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                            dialog.setContentView(R.layout.dialog_cast_action)
                            dialog.findViewById<RecyclerView>(R.id.rcv_cast_action).layoutManager =
                                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            dialog.findViewById<RecyclerView>(R.id.rcv_cast_action).addItemDecoration(
                                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                            )
                            val castActionAdapter = CastActionAdapter(requireContext())
                            // "Cast next" is only offered while the queue has items and it is enabled
                            castActions = if (castManager.castNextDisabled || castManager.queueCount() == 0) {
                                mutableListOf(
                                    CastActionItem(getString(R.string.cast_now_item), CastAction.CAST_NOW),
                                    CastActionItem(getString(R.string.add_to_queue_item), CastAction.ADD_TO_QUEUE),
                                    CastActionItem(getString(R.string.play_on_phone_item), CastAction.PLAY_ON_PHONE)
                                )
                            } else {
                                mutableListOf(
                                    CastActionItem(getString(R.string.cast_now_item), CastAction.CAST_NOW),
                                    CastActionItem(getString(R.string.cast_next_item), CastAction.CAST_NEXT),
                                    CastActionItem(getString(R.string.add_to_queue_item), CastAction.ADD_TO_QUEUE),
                                    CastActionItem(getString(R.string.play_on_phone_item), CastAction.PLAY_ON_PHONE)
                                )
                            }
                            castActionAdapter.actions = castActions
                            castActionAdapter.notifyDataSetChanged()
                            castActionAdapter.listener = CastActionListener(this, dialog, remoteClient)
                            dialog.findViewById<RecyclerView>(R.id.rcv_cast_action).adapter =
                                castActionAdapter
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the block picker. Returns at once once the view is gone or while the movie id is
     * unknown.
     */
    private fun resetAndLoad(startEpisode: Int) {
        if (isDetached || destroyed) {
            return
        }
        val movieId = detailViewModel.movieDetail.value?.id ?: return
        // The block start is set before the lists are cleared and reloaded.
        episodeAdapter?.blockStart = startEpisode
        episodeAdapter?.let {
            // Both lists lose their items, page and selection, so rows from the old block do not
            // mix with the new one.
            it.items.clear()
            it.currentPage = 0
            it.selectedPosition = -1
            it.notifyDataSetChanged()
        }
        downloadEpisodeAdapter?.let {
            it.items.clear()
            it.currentPage = 0
            it.selectedPosition = -1
            it.notifyDataSetChanged()
        }
        // Requests page 1 of the block that starts at startEpisode, one block per page.
        detailViewModel.loadEpisodes(movieId, EPISODES_PER_BLOCK, 1, startEpisode)
        // The view model's paging state starts over for the new block.
        detailViewModel.hasNextPageMutableLiveData = null
        detailViewModel.totalPageLiveData = null
        detailViewModel.currentPage = 0
    }

    companion object {
        @JvmField
        val TAG: String = DetailFragment::class.java.name
        /**
         * 29 minutes. A loaded ad that has not been shown by then is requested again through the
         * refresh runnables.
         */
        private const val REFRESH_AD_DELAY = 29 * 60 * 1000L // 29 phút
        /**
         * Two minutes. After each playServer, ActionRunnable kind 1 sets isAdShowing again once
         * this much time has passed.
         */
        private const val INITIAL_AD_DELAY = 2 * 60 * 1000L // 2 phút

        @JvmStatic
        fun createTag(movieId: Int): String {
            // For example, movie 42 gives the class name, " 42 " and the current millis, so calls
            // made in different milliseconds get distinct tags.
            return TAG + " " + movieId + " " + System.currentTimeMillis()
        }

        @JvmStatic
        fun newInstance(movieId: Int, detailTag: String): DetailFragment {
            val bundle = Bundle()
            // The movie id and tag travel in the arguments, so they survive recreation;
            // onActivityCreated reads both back.
            bundle.putInt("movie_id", movieId)
            bundle.putString("detail_tag", detailTag)
            val fragment = DetailFragment()
            fragment.arguments = bundle
            return fragment
        }

        @JvmStatic
        fun showDownloadConfirmDialog(fragment: DetailFragment) {
            // The dialog is built once and reused. The text, price and click listener below are
            // set again on every call because coins can change between shows.
            if (fragment.downloadDialog == null) {
                val dialog = Dialog(fragment.requireContext())
                fragment.downloadDialog = dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                fragment.downloadDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                fragment.downloadDialog?.setContentView(R.layout.dialog_confirm_dowload_episode)
                fragment.downloadDialog?.setCancelable(false)
                fragment.downloadDialog?.findViewById<TextView>(R.id.btn_download_cancel)
                    ?.setOnClickListener(ConfirmDownloadListener(0, fragment))
            }

            // The title is the playing episode's when something plays and episodeNumber is set.
            // When nothing plays, it is the selected row in the download list. Otherwise it is the
            // fixed text.
            val title = when {
                fragment.episodeNumber != null && fragment.detailViewModel.isPlaying ->
                    fragment.detailViewModel.playingEpisode?.title ?: "this anime"
                !fragment.detailViewModel.isPlaying ->
                    fragment.downloadEpisodeAdapter?.items?.firstOrNull { it.isSelected }?.episodeData?.title
                        ?: "this anime"
                else -> "this anime"
            }
            // The price shown is fixed at 10, the same 10 that downloadEpisode subtracts and sends
            // to the server.
            val description = "Do you want to spent <b>10</b> coins to download <b>$title</b>?"
            val balance = "*You having <b>${fragment.coins}</b> coins."
            fragment.downloadDialog?.findViewById<TextView>(R.id.download_confirm_desc1)
                ?.text = ViewUtils.fromHtml(description)
            fragment.downloadDialog?.findViewById<TextView>(R.id.download_confirm_desc2)
                ?.text = ViewUtils.fromHtml(balance)

            val bonus = fragment.userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30
            // With fewer than 10 coins the download is unlocked by a rewarded ad instead of coins.
            if (fragment.coins < 10) {
                // For example, 7 coins and a superVideoBonus of 30 show "+30" with the ad label,
                // and the button runs ConfirmDownloadListener kind 1. With 12 coins it shows "-10"
                // and kind 2.
                fragment.isRewardRequested = true
                fragment.downloadDialog?.findViewById<TextView>(R.id.tv_price)?.text = "+$bonus"
                fragment.downloadDialog?.findViewById<TextView>(R.id.tv_ad_label)
                    ?.let { ViewUtils.show(it) }
                fragment.downloadDialog?.findViewById<RelativeLayout>(R.id.btn_download)
                    ?.setOnClickListener(ConfirmDownloadListener(1, fragment))
            } else {
                fragment.isRewardRequested = false
                fragment.downloadDialog?.findViewById<TextView>(R.id.tv_price)?.text = "-10"
                fragment.downloadDialog?.findViewById<TextView>(R.id.tv_ad_label)
                    ?.let { ViewUtils.hide(it) }
                fragment.downloadDialog?.findViewById<RelativeLayout>(R.id.btn_download)
                    ?.setOnClickListener(ConfirmDownloadListener(2, fragment))
            }
            // Marks that the dialog has been shown at least once. Its Cancel button is
            // ConfirmDownloadListener kind 0.
            fragment.isDownloadDialogShown = true
            fragment.downloadDialog?.show()
        }

        @JvmStatic
        fun showRateDialog(fragment: DetailFragment) {
            // Shows only once the movie id is known. The dialog and its rating and submit
            // listeners are built on the first call and reused.
            if (fragment.detailViewModel.movieDetail.value?.id != null) {
                if (fragment.rateDialog == null) {
                    val dialog = Dialog(fragment.requireContext())
                    fragment.rateDialog = dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    fragment.rateDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    fragment.rateDialog?.setContentView(R.layout.dialog_rate_anime)
                    fragment.rateDialog?.findViewById<AppCompatRatingBar>(R.id.rating_bar)
                        ?.setOnRatingBarChangeListener(RatingChangeListener(fragment))
                    fragment.rateDialog?.findViewById<TextView>(R.id.btn_submit)
                        ?.setOnClickListener(SubmitRatingListener(fragment))
                }
                fragment.rateDialog?.show()
            }
        }

        @JvmStatic
        fun showReportDialog(fragment: DetailFragment) {
            // Shows only once the movie id is known. The dialog is built once, and its two text
            // fields are emptied on every show.
            if (fragment.detailViewModel.movieDetail.value?.id != null) {
                if (fragment.reportDialog == null) {
                    val dialog = Dialog(fragment.requireContext())
                    fragment.reportDialog = dialog
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    fragment.reportDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    fragment.reportDialog?.setContentView(R.layout.dialog_report_problem)
                    fragment.reportDialog?.findViewById<TextView>(R.id.btn_report_problem)
                        ?.setOnClickListener(ReportSubmitListener(fragment))
                }
                fragment.reportDialog?.findViewById<EditText>(R.id.edt_episode_name)?.setText("")
                fragment.reportDialog?.findViewById<EditText>(R.id.edt_server_name)?.setText("")
                fragment.reportDialog?.show()
            }
        }
    }
    /**
     * Makes updateEpisodeList select the history page only on its first full run. The adapter
     * keeps its own flag for the row selection.
     */
    private var historyApplied = false

    /**
     * Creates each AdMob unit whose id is configured. From there the listeners handle retries and
     * refreshes. Nothing happens if AdMob data has not arrived.
     */
    fun loadAdmobAds() {
        userDataViewModel.adDataLiveData.value?.admobData?.let {
            val interstitialId = it.interstitialId
            if (interstitialId != null) {
                adMobInterstitial = com.google.android.gms.ads.InterstitialAd(context)
                adMobInterstitial?.adUnitId = interstitialId
                adMobInterstitial?.adListener = adMobInterstitialListener
                adMobInterstitial?.loadAd(AdRequest.Builder().build())
            }
            val bannerId = it.bannerId
            if (bannerId != null) {
                adMobBanner = com.google.android.gms.ads.AdView(context)
                adMobBanner?.adUnitId = bannerId
                // The adaptive size needs the activity. Without it, the banner gets a null size.
                adMobBanner?.adSize = mainActivity?.let { mainActivity -> ViewUtils.getAdaptiveAdSize(mainActivity) }
                adMobBanner?.adListener = adMobBannerListener
                adMobBanner?.loadAd(AdRequest.Builder().build())
            }
            if (it.rewardedId != null) {
                loadRewardedAd()
            }
        }
    }

    /**
     * Creates the Facebook banner and interstitial from the configured ids. A blank interstitial
     * id creates no interstitial.
     */
    fun loadFanAds() {
        userDataViewModel.adDataLiveData.value?.fanData?.let {
            val bannerId = userDataViewModel.adDataLiveData.value?.fanData?.bannerId
            if (bannerId != null) {
                val bannerAd = AdView(context, bannerId, AdSize.BANNER_HEIGHT_90)
                facebookBannerAd = bannerAd
                val loadAdConfig = bannerAd.buildLoadAdConfig()?.withAdListener(facebookBannerListener)?.build()
                bannerAd.loadAd(loadAdConfig)
            }
            val interstitialId = it.interstitialId
            if (!interstitialId.isNullOrBlank()) {
                facebookInterstitial = InterstitialAd(context, interstitialId)
                loadFacebookInterstitialAd()
            }
        }
    }

    /**
     * Creates the MoPub banner, interstitial and rewarded video from the configured ids. The
     * rewarded listener is handed to the activity, and onDestroyView and onHiddenChanged take it
     * back.
     */
    fun loadMopubAds() {
        userDataViewModel.adDataLiveData.value?.mopubData?.let {
            val bannerId = it.bannerId
            if (bannerId != null) {
                mopubBanner = MoPubView(context)
                mopubBanner?.adUnitId = bannerId
                mopubBanner?.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90)
                mopubBanner?.bannerAdListener = mopubBannerListener
                mopubBanner?.loadAd()
            }
            val interstitialId = it.interstitialId
            if (interstitialId != null) {
                // Unlike the other units here, the interstitial needs an activity, so
                // requireActivity throws if the fragment has none.
                mopubInterstitial = MoPubInterstitial(requireActivity(), interstitialId)
                mopubInterstitial?.interstitialAdListener = mopubInterstitialListener
                mopubInterstitial?.load()
            }
            if (it.rewardedId != null) {
                mainActivity?.mopubRewardedListener = mopubRewardedListener
                loadMopubRewarded()
            }
        }
    }

    /**
     * Gets both Tapjoy placements with their listeners and requests content only while the
     * fragment is attached and its view exists.
     */
    fun loadTapjoyAds() {
        userDataViewModel.adDataLiveData.value?.tapjoyData?.let {
            val interstitialId2 = it.interstitialId2
            if (interstitialId2 != null) {
                tapjoyInterstitial = Tapjoy.getPlacement(interstitialId2, tapjoyInterstitialListener)
                if (!isDetached && !destroyed) {
                    tapjoyInterstitial?.requestContent()
                }
            }
            val rewardedId = it.rewardedId
            if (rewardedId != null) {
                tapjoyRewarded = Tapjoy.getPlacement(rewardedId, tapjoyRewardedListener)
                if (!isDetached && !destroyed) {
                    tapjoyRewarded?.requestContent()
                }
            }
        }
    }

    // Asks for storage permissions when they are not granted yet.
    private fun checkStoragePermission(): Boolean {
        val granted = hasStoragePermission()
        if (!granted) {
            // The request code 1001 is what onRequestPermissionsResult checks for.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                1001
            )
        }
        // Returns the state from before the request, so the caller sees false until the user
        // grants and tries again.
        return granted
    }

    private fun reloadAdmobInterstitial() {
        // Reuses the same InterstitialAd object with a fresh request.
        adMobInterstitial?.loadAd(AdRequest.Builder().build())
    }

    private fun reloadMopubInterstitial() {
        mopubInterstitial?.load()
    }

    private fun requestTapjoyInterstitial() {
        if (!isDetached && !destroyed) {
            tapjoyInterstitial?.requestContent()
        }
    }

    private fun requestTapjoyRewarded() {
        if (!isDetached && !destroyed) {
            tapjoyRewarded?.requestContent()
        }
    }

    fun loadEpisodes() {
        // This always restarts from page 1, passing one block of episodes as episodeLimit.
        currentPage = 1
        episodeLimit = EPISODES_PER_BLOCK
        // The first block shown is the one that holds the saved episode.
        val start = detailViewModel.seriesHistory?.let { pageRangeOf(it.totalEpisode, it.currentEpisode).startEpisode } ?: 1
        episodeAdapter?.blockStart = start
        // Returns without loading if the movie id is unknown, after blockStart has already been
        // set.
        detailViewModel.loadEpisodes(detailViewModel.movieDetail.value?.id ?: return, episodeLimit, currentPage, start)
    }

    /**
     * Runs only when the movie detail and the episode list have both loaded and user data is not
     * loading. A single-episode Movie gets the watch button and possibly a resume offer. Anything
     * else gets the episode lists, the block picker and the history selection.
     */
    fun updateEpisodeList() {
        if (userDataViewModel.loadingLiveData.value == true) return
        if (detailViewModel.movieDetail.value == null || detailViewModel.episodeListData.value == null) return

        val movieDetail = detailViewModel.movieDetail.value ?: return
        val episodeList = detailViewModel.episodeListData.value
        val movieType = movieDetail.movieType ?: return

        // A Movie with exactly one item is treated as a single film. A Movie type with more items
        // takes the series path below.
        if (movieType.equals("Movie", ignoreCase = true) && episodeList?.totalItems == 1) {
            ViewUtils.goneIf(findCachedViewById(R.id.btn_watch) as TextView, false)
            val data = episodeList.data
            if (data != null) {
                if (data.size > 0) {
                    val downloadPageUrl = data[0].downloadPageUrl
                    if (!downloadPageUrl.isNullOrBlank()) {
                        val view = findCachedViewById(R.id.btn_watch) as TextView
                        view.background = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.btn_watch_with_download_bg
                        )
                        ViewUtils.show(findCachedViewById(R.id.rl_download_movie) as RelativeLayout)
                    }
                }
                if (data.size > 0) {
                    val serverData = data[0].serverData
                    if (serverData != null) {
                        // For a single film, the resume dialog offers the only item at position 0
                        // with no next episode.
                        showResumeDialog(data[0], serverData, 0, null)
                    }
                }
            }
            ViewUtils.goneIf(findCachedViewById(R.id.rcv_episode) as RecyclerView, true)
            ViewUtils.goneIf(findCachedViewById(R.id.rcv_download_episode) as RecyclerView, true)
            ViewUtils.goneIf(findCachedViewById(R.id.rl_switch_episode_mode) as RelativeLayout, true)
            ViewUtils.goneIf(findCachedViewById(R.id.rl_control_episode) as RelativeLayout, true)
            return
        }

        ViewUtils.goneIf(findCachedViewById(R.id.btn_watch) as TextView, true)
        ViewUtils.goneIf(findCachedViewById(R.id.rl_download_movie) as RelativeLayout, true)
        // The isWatchMode flag picks which of the two episode lists is visible. One is always
        // shown and the other hidden.
        ViewUtils.goneIf(findCachedViewById(R.id.rcv_episode) as RecyclerView, !isWatchMode)
        ViewUtils.goneIf(findCachedViewById(R.id.rcv_download_episode) as RecyclerView, isWatchMode)
        ViewUtils.goneIf(findCachedViewById(R.id.rl_switch_episode_mode) as RelativeLayout, false)
        ViewUtils.goneIf(findCachedViewById(R.id.line_top_episode)!!, false)
        ViewUtils.goneIf(findCachedViewById(R.id.line_bottom_episode)!!, false)
        ViewUtils.goneIf(findCachedViewById(R.id.rl_control_episode) as RelativeLayout, false)

        episodeList?.data?.let { data ->
            episodeAdapter?.setItems(data, episodeList.currentPage ?: 0)

            val history = detailViewModel.seriesHistory
            if (history != null) {
                // Selects the episode stored in the watch history once per adapter
                var historyIndex: Int? = null
                val episodeAdapter = episodeAdapter
                if (episodeAdapter != null && !episodeAdapter.historyApplied) {
                    episodeAdapter.historyApplied = true
                    val position = history.currentEpisode
                    episodeAdapter.blockStart = pageRangeOf(history.totalEpisode, position).startEpisode
                    // The history position is made relative to the block start. The bounds
                    // check stops indexing outside the loaded items when the saved position falls
                    // on another page.
                    val itemPosition = position - episodeAdapter.blockStart
                    // For example, with a block starting at 51 and saved episode 63, the row is
                    // 12. A saved episode before 51 gives a negative row and nothing is selected.
                    if (itemPosition >= 0 && itemPosition < episodeAdapter.items.size) {
                        // The list scrolls to the selected item's row.
                        if (itemPosition < episodeAdapter.itemCount) {
                            // The scroll runs 200 ms later on the list's own queue. The earlier
                            // selection is cleared first, so only one row is marked.
                            episodeAdapter.recyclerView.postDelayed(EpisodeScrollTask(episodeAdapter, itemPosition), 200L)
                            val previousIndex = episodeAdapter.selectedPosition
                            if (previousIndex != -1 && previousIndex != itemPosition) {
                                episodeAdapter.items[previousIndex].setSelected(false)
                            }
                            episodeAdapter.selectedPosition = itemPosition
                            episodeAdapter.items[itemPosition].setSelected(true)
                            episodeAdapter.notifyDataSetChanged()
                            historyIndex = episodeAdapter.selectedPosition
                        }
                    }
                }

                // The history label shows whenever history exists, even if its episode is not in
                // the loaded block.
                ViewUtils.show(findCachedViewById(R.id.tv_history_position) as TextView)
                (findCachedViewById(R.id.tv_history_position) as TextView).text =
                    getString(R.string.history_position_desc, history.currentEpisode)

                if (historyIndex != null) {
                    // historyIndex is a row in this block, so data[historyIndex] is the saved
                    // episode.
                    val server = data[historyIndex]
                    val blockStart = episodeAdapter?.blockStart ?: 0
                    val nextEpisode = episodeAdapter?.getItemAt(historyIndex + blockStart)
                    val serverData = server.serverData
                    if (serverData != null) {
                        // historyIndex + blockStart is the absolute position the resume dialog
                        // passes on, through the episode listener, as episodeNumber.
                        showResumeDialog(server, serverData, historyIndex + blockStart, nextEpisode)
                    }
                }
            }

            // The download list gets the same items and page as the watch list.
            downloadEpisodeAdapter?.setItems(data, episodeList.currentPage ?: 0)
        }

        episodeList?.totalItems?.let { total ->
            episodePageAdapter?.let { adapter ->
                if (adapter.pages.isEmpty()) {
                    // Blocks of EPISODES_PER_BLOCK episodes each
                    val numPages = if (total % EPISODES_PER_BLOCK > 0) total / EPISODES_PER_BLOCK + 1 else total / EPISODES_PER_BLOCK
                    // The pages are built only while the adapter has none. For example, a block
                    // size of 50 and 120 episodes give three pages: 1-50, 51-100 and 101-120.
                    for (i in 0 until numPages) {
                        val start = i * EPISODES_PER_BLOCK
                        val end = i * EPISODES_PER_BLOCK + EPISODES_PER_BLOCK
                        adapter.pages.add(EpisodePageRange(start + 1, if (end > total) total else end))
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

        if (!historyApplied) {
            historyApplied = true
            var historyPosition = 1
            val history = detailViewModel.seriesHistory
            if (history != null) {
                historyPosition = history.currentEpisode
            }
            // selectPage gets the saved episode number, or 1 without history, once per fragment.
            episodePageAdapter?.selectPage(historyPosition)
        }
    }

    var currentVideoUrl: String? = null

    var rateDialog: Dialog? = null
    var confirmDialog: Dialog? = null
    /**
     * The absolute index of the chosen episode, null until one is chosen. buildMediaInfo,
     * initExoPlayer, the download dialog and downloadEpisode branch on whether it is null.
     */
    var episodeNumber: Int? = null

    var isDownloadDialogShown = false

    /**
     * Describes the current video for the receiver. The movie name is the title, the playing
     * episode's title is the subtitle when an episode is set, the thumbnail is the image, the MIME
     * type comes from the URL's ending, and the duration is included when the player knows it.
     */
    fun buildMediaInfo(): MediaInfo {
        val movieMetadata =
            MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        val subtitle =
            if (episodeNumber == null) "" else detailViewModel.playingEpisode?.title ?: ""
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)

        movieMetadata.putString(
            MediaMetadata.KEY_TITLE, detailViewModel.movieDetail.value?.movieName ?: ""
        )

        detailViewModel.movieDetail.value?.thumbnail?.also {
            // The thumbnail is added twice, so CastImagePicker finds an image at index 1 as well
            // as at 0.
            movieMetadata.addImage(WebImage(Uri.parse(it)))
            movieMetadata.addImage(WebImage(Uri.parse(it)))
        }

        val url = currentVideoUrl ?: ""

        // For example, ".../index.m3u8" gives application/x-mpegurl. A URL with anything after the
        // extension, such as a query string, falls through to video/mp4.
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
            // Before the player knows the duration it reports C.TIME_UNSET, which is negative, so
            // the check leaves the duration out.
            if (it.duration > 0) {
                mediaInfoBuilder.setStreamDuration(it.duration)
            }
        }
        return mediaInfoBuilder.build()
    }

    // Shows the skip-intro button until the intro ends; the runnable re-checks at that moment.
    fun updateSkipIntroButton() {
        // Zero means the video has no intro, so the button hides and no check is scheduled.
        if (introTimeSeconds <= 0) {
            (findCachedViewById(R.id.btn_skip_intro) as TextView).visibility = View.GONE
            return
        }

        // The time left in the intro. For example, 90 and a position of 30000 ms give a 60000 ms
        // delay.
        val delayTime = introTimeSeconds * 1000L - (exoPlayer?.contentPosition ?: 0L)

        if (delayTime <= 0) {
            (findCachedViewById(R.id.btn_skip_intro) as TextView).visibility = View.GONE
            return
        }

        val skipIntroButton = findCachedViewById(R.id.btn_skip_intro) as TextView
        val exoPlayerView = findCachedViewById(R.id.exo_player) as PlayerView

        // The button shows only while the player controls are visible, together with them.
        ViewUtils.goneIf(skipIntroButton, !exoPlayerView.isControllerVisible())

        // Any earlier pending check is removed, so only one is queued. If playback paused in the
        // meantime, that check finds time left and schedules itself again.
        handler.removeCallbacks(skipIntroRunnable)
        handler.postDelayed(skipIntroRunnable, delayTime)
    }

    fun formatResumeTime(time: Long): String {
        // For example, 3725000 ms is 3725 s: 1 hour, 2 minutes, 5 seconds, in the long format.
        // 125000 ms gives 2 and 5 in the short format.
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
        // Decided only by how the URL ends. Anything not ending in .m3u8 or .mpd is NORMAL and
        // plays as a progressive file.
        return if (url.endsWith(".m3u8")) StreamType.HLS else if (url.endsWith(".mpd")) StreamType.DASH else StreamType.NORMAL
    }

    fun hasStoragePermission(): Boolean {
        // From Android 10 (Q) on, this always reports granted. Before that, both read and write
        // storage must be granted.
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

    var adLoadStartTime: Long = 0
    var isAdLoaded = false
    /**
     * The intro length in seconds for the current video. 0 hides the skip button, and a fresh
     * start in initExoPlayer resets it before reading the new value.
     */
    var introTimeSeconds = 0
    var isInForeground = false
    var admobRetryDelay: Long = 0
    var lastAdShowTime: Long = 0

    /**
     * Each call replaces rewardedAd with a new instance and loads it. A missing id or context
     * leaves the old instance in place.
     */
    fun loadRewardedAd() {
        if (isDetached || destroyed) return
        val admobData = userDataViewModel.adDataLiveData.value?.admobData ?: return
        val id = admobData.rewardedId ?: return
        context?.let { ctx ->
            rewardedAd = null
            rewardedAd = RewardedAd(ctx, id)
            rewardedAd!!.loadAd(
                AdRequest.Builder().build(),
                adMobRewardedLoadListener
            )
        }
    }

    fun loadFacebookInterstitialAd() {
        if (isDetached || destroyed) return
        // The same InterstitialAd object is loaded again, with its listener attached to each load
        // config.
        facebookInterstitial?.let { ad ->
            ad.loadAd(
                ad.buildLoadAdConfig()
                    ?.withAdListener(facebookInterstitialListener)
                    ?.build()
            )
        }
    }

    fun loadMopubRewarded() {
        // Loads by the configured MoPub id. Without one, nothing happens.
        val mopubId = userDataViewModel.adDataLiveData.value?.mopubData?.rewardedId
        if (mopubId != null) {
            MoPubRewardedVideos.loadRewardedVideo(mopubId)
        }
    }

    var facebookBanner: AdView? = null

    /**
     * Runs updateSkipIntroButton again when the intro should be over, and hides or reschedules the
     * button.
     */
    val skipIntroRunnable = Runnable { updateSkipIntroButton() }

    lateinit var hideControlsRunnable: Runnable

    /**
     * playServer clears this and ActionRunnable kind 1 sets it again after INITIAL_AD_DELAY.
     */
    private var isAdShowing: Boolean = false

    /**
     * Kind 0 runs 60 s after each playServer and dims and disables the comment box. Kind 1 sets
     * isAdShowing. Other kinds do nothing.
     */
    class ActionRunnable(
        private val type: Int,
        private val detailFragment: DetailFragment?,
    ) : Runnable {
        override fun run() {
            // With a null fragment, isDetached is null rather than true, and the let below then
            // does nothing.
            if (detailFragment?.isDetached != true) {
                detailFragment?.let { fragment ->
                    when (type) {
                        0 -> {
                            (fragment.view?.findViewById<ConstraintLayout>(R.id.cl_comment))?.alpha = 0.5f
                            fragment.setCommentEnabled(false)
                        }

                        // Raised once INITIAL_AD_DELAY has passed since playServer cleared it.
                        1 -> {
                            fragment.isAdShowing = true
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun playServer(data: ServerData) {

        // Only detachment stops it here. selectedServer is recorded even if the server turns out
        // to have no type below.
        if (isDetached) return
        selectedServer = data
        // Keeps the screen on during playback. onDestroyView clears the flag.
        mainActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Posted again on every call, so each play schedules its own comment lock a minute later.
        handler.postDelayed(ActionRunnable(0, this), 60 * 1000L)
        // Every episode played counts as a watch.
        handler.post(DetailActionRunnable(0, this))
        // A rewarded video watched to unlock this episode earns the video bonus, once.
        if (rewardEarned) {
            rewardEarned = false
            handler.post(DetailActionRunnable(1, this))
        }
        if (isAdShowing) {
            isAdShowing = false
        }

        handler.postDelayed(ActionRunnable(1, this), INITIAL_AD_DELAY)

        // A server without a type returns here, after the counters and timers above have already
        // been posted.
        val typeServer = data.typeServer ?: return
        // Type names are compared case-insensitively. Every type other than iframe plays in
        // ExoPlayer.
        if (typeServer.toLowerCase() != MovieDetailData.Companion.ServerType.IFRAME.type.toLowerCase()) {
            FirebaseAnalytics.getInstance(requireContext()).logEvent(
                "detail_play_episode_exo",
                Bundle().apply { putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown") })
            data.url?.let {
                // playingEpisode follows currentEpisode only for ExoPlayer playback.
                // buildMediaInfo and the download dialog read it.
                detailViewModel.playingEpisode = detailViewModel.currentEpisode
                // isStartPlayer is true, so any saved resume position and play state are dropped, unless the resume dialog was accepted.
                initExoPlayer(it, true)
            }
            episodeNumber?.let {
                detailViewModel.apply {
                    matchingCombinedId = null
                    // For example, episode index 9 of 10 total sets nextEpisode to 10, while index
                    // 10 of 10 leaves the next episode alone.
                    if (data.typeServer?.toLowerCase() != MovieDetailData.Companion.ServerType.IFRAME.type.toLowerCase() && (it + 1 <= (episodeListData.value?.totalItems ?: 0))) {
                        nextEpisode = it + 1
                        if (nextEpisodeData?.serverData == null) {
                            // The next episode is not in the block shown, so the block that
                            // holds nextEpisode is shown and fetched first.
                            val pageRange = pageRangeOf(episodeListData.value?.totalItems ?: 0, nextEpisode)
                            // blockStart moves to the next episode's block before the fetch, so
                            // the list shows that block when the data arrives.
                            episodeAdapter?.blockStart = pageRange.startEpisode
                            movieDetail.value?.id?.let { movieId ->
                                compositeDisposable.add(
                                    movieRepository.fetchListEpisode(
                                        movieId, EPISODES_PER_BLOCK, 1, pageRange.startEpisode
                                    ).subscribeWith(ListEpisodeDataObserver())
                                )
                            }
                        } else {
                            prepareNextServers(playingEpisode?.serverData!!)
                        }
                    }
                }
            }
        } else {
            FirebaseAnalytics.getInstance(requireContext()).logEvent(
                "detail_play_episode_iframe",
                Bundle().apply { putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown") })
            // Iframe servers leave this screen's player as it is and open a separate activity with
            // the URL and movie type.
            startActivity(Intent(context, IframePlayerActivity::class.java).apply {
                putExtra("key_movie_url", data.url)
                putExtra("key_movie_type", detailViewModel.movieDetail.value?.movieType)
            })
        }
    }

    /**
     * Builds the player once, resets or restores the resume point, refreshes the titles and the
     * skip-intro button, then prepares a media source that matches the URL's ending. isStartPlayer
     * is true for a new episode and false when restoring after a release.
     */
    fun initExoPlayer(
        url: String,
        isStartPlayer: Boolean,
    ) {

        // The player and its PlayerListener are created only when it was released or never built.
        // Otherwise the existing player is prepared again with the new source.
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
            // While casting, the local player starts paused.
            exoPlayer?.playWhenReady = (playbackMode == CastMode.LOCAL)
            exoPlayer?.addListener(PlayerListener(this))
            (findCachedViewById(R.id.exo_player) as PlayerView).player = exoPlayer
        }

        if (isStartPlayer) {
            introTimeSeconds = 0
            savedPlayWhenReady = null
            // An index of -1 with C.TIME_UNSET means no resume point, so prepare below starts from
            // the beginning.
            currentWindowIndex = -1
            contentPosition = C.TIME_UNSET
        }
        // A resume accepted in the resume dialog starts the video at the saved position.
        if (isStartPlayer && resumeAccepted) {
            resumeAccepted = false
            detailViewModel.movieHistory?.lastTimeWatched?.let {
                // For example, a lastTimeWatched of 125000 makes the player start window 0 at
                // 2:05.
                currentWindowIndex = 0
                contentPosition = it
            }
        }

        // A new HideControlsRunnable is posted ten minutes out on every call, including lifecycle
        // restores.
        handler.postDelayed(HideControlsRunnable(this), 10 * 60 * 1000L)
        // The slide and fade animations run only for the first video on this screen, while no URL
        // is set yet.
        if (currentVideoUrl == null) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.translate_right)
            (findCachedViewById(R.id.info_right_layout) as RelativeLayout).startAnimation(animation)

            val animationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_left)
            (findCachedViewById(R.id.info_left_layout) as RelativeLayout).startAnimation(animationLeft)

            val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_1500)
            (findCachedViewById(R.id.rl_player) as RelativeLayout).visible()
            (findCachedViewById(R.id.rl_player) as RelativeLayout).startAnimation(fadeInAnimation)
        }

        // Set before prepare, so buildMediaInfo and later lifecycle restores use the new URL.
        currentVideoUrl = url

        (findCachedViewById(R.id.exo_player) as PlayerView).visible()
        (findCachedViewById(R.id.tv_error_load_video) as TextView).gone()
        // For an episode: "<episode title> - <movie name>", or only the episode title when the movie name is blank
        val movieName = detailViewModel.movieDetail.value?.movieName ?: ""
        val formatTitle = if (episodeNumber != null) {
            detailViewModel.currentEpisode?.title?.let { title ->
                if (movieName.isBlank()) title else "$title - $movieName"
            } ?: ""
        } else movieName
        // display formatTitle to episodeTitle
        (findCachedViewById(R.id.exo_player) as PlayerView).findViewById<TextView>(R.id.episode_title).apply {
            text = formatTitle
        }
        (findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ProgressBar>(R.id.download_progressing).gone()
        // The download button hides when the current episode has no download page.
        detailViewModel.currentEpisode?.downloadPageUrl.isNullOrBlank().let {
            (findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_download).goneIf(it)
        }

        // The cast-mode default is set first, and savedPlayWhenReady then overrides it if present.
        exoPlayer?.playWhenReady = (playbackMode == CastMode.LOCAL)

        // Restore the play state saved by releasePlayer
        savedPlayWhenReady?.let {
            exoPlayer?.playWhenReady = it
        }

        val userAgent = userDataViewModel.userAgent
        val mediaType: StreamType = getStreamType(url)
        // haveResumePosition drives both the seek and prepare's resetPosition flag. With a resume
        // point the seek is kept (resetPosition false); without one, the player starts from 0.
        val haveResumePosition = (currentWindowIndex != -1)
        if (haveResumePosition) exoPlayer?.seekTo(currentWindowIndex, contentPosition)
        // A single-item Movie reads the intro time from its only item. Everything else reads it
        // from currentEpisode.
        val introTime = if (detailViewModel.movieDetail.value?.movieType?.toLowerCase() == "Movie".toLowerCase() && detailViewModel.episodeListData.value?.totalItems == 1 && detailViewModel.episodeListData.value?.data?.size == 1) {
            detailViewModel.episodeListData.value?.data?.get(0)?.introTime ?: 0
        } else {
            detailViewModel.currentEpisode?.introTime ?: 0
        }
        // The skip button reads introTimeSeconds when clicked, so a later call changes where it
        // seeks (e.g. 85 seeks to 85000 ms).
        introTimeSeconds = introTime
        updateSkipIntroButton()
        (findCachedViewById(R.id.btn_skip_intro) as TextView).setOnClickListener {
            (findCachedViewById(R.id.btn_skip_intro) as TextView).visibility = View.GONE
            exoPlayer?.seekTo(introTimeSeconds * 1000L)
        }

        when (mediaType) {
            StreamType.HLS -> {
                // HLS and DASH fetch over HTTP with the app's user agent. Chunkless preparation
                // lets HLS start from the playlist without loading segments first.
                val dataSourceFactory: DataSource.Factory = DefaultHttpDataSourceFactory(userAgent)
                val mediaSource: MediaSource =
                    HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource, !haveResumePosition, false)

            }

            StreamType.DASH -> {
                val dataSourceFactory: DataSource.Factory = DefaultHttpDataSourceFactory(userAgent)
                val mediaSource: MediaSource =
                    DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource, !haveResumePosition, false)
            }

            else -> {
                // Progressive files use DefaultDataSourceFactory with the same user agent for HTTP
                // links.
                val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(requireContext(), userAgent)
                val mediaSource: MediaSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource, !haveResumePosition, false)
            }
        }

    }

    /**
     * Saves the play state, window and position before releasing, so a later initExoPlayer(url,
     * false) resumes there.
     */
    fun releasePlayer() {
        exoPlayer?.let { currentPlayer ->
            savedPlayWhenReady = currentPlayer.playWhenReady
            currentWindowIndex = currentPlayer.currentWindowIndex
            // maxOf(0, ...) turns an unknown negative position into 0, which still counts as a
            // resume point at the start.
            contentPosition = maxOf(0, currentPlayer.contentPosition)
            currentPlayer.release()
            exoPlayer = null
        }
    }

    fun setCommentEnabled(state: Boolean) {
        (findCachedViewById(R.id.cl_comment) as ConstraintLayout).isEnabled = state
        (findCachedViewById(R.id.edt_comment) as EditText).isEnabled = state
        (findCachedViewById(R.id.btn_send_comment) as ImageView).isEnabled = state
    }

    /**
     * Portrait restores the 330dp player height, visible system UI and the cast mini control. Any
     * other orientation fills the screen, hides the system UI, shows the lock button and hides the
     * cast control. The activity's orientation is requested last.
     */
    fun setFullScreen(orientation: Int) {
        mainActivity?.apply {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((this@DetailFragment.findCachedViewById(R.id.rl_player) as RelativeLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = this@DetailFragment.resources.getDimension(R.dimen.space_330).roundToInt()
                }

                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                (this@DetailFragment.findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_switch_full_screen).setImageResource(
                    R.drawable.ic_fullscreen_24
                )
                (this@DetailFragment.findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).gone()
                // The cast mini control changes only while a session exists.
                if (castSession != null) (findCachedView(R.id.rl_cast_mine_control) as RelativeLayout).goneIf(false)

            } else {

                ((this@DetailFragment.findCachedViewById(R.id.rl_player) as RelativeLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                }

                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

                (this@DetailFragment.findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_switch_full_screen).setImageResource(
                    R.drawable.ic_fullscreen_exit_24
                )
                (this@DetailFragment.findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).setImageResource(
                    R.drawable.ic_lock_open_24
                )
                (this@DetailFragment.findCachedViewById(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).visible()
                if (castSession != null) (findCachedView(R.id.rl_cast_mine_control) as RelativeLayout).goneIf(true)
            }
            requestedOrientation = orientation
        }
    }

    private var isLandscape: Boolean = false
    var isLocked: Boolean = false
    private var isFullscreen = false

    private var playerTag = ""

    fun showMopubRewardedAd() {
        // Shows by the configured MoPub id. The listener set in loadMopubAds handles what follows.
        userDataViewModel.adDataLiveData.value?.mopubData?.rewardedId?.let {
            MoPubRewardedVideos.showRewardedVideo(it)
        }
    }

    /**
     * Offers to resume only when the movie history has a positive lastTimeWatched. OK stages the
     * episode as a tap would and sets resumeAccepted, so the next fresh initExoPlayer seeks to
     * that time; Cancel clears it. Nothing plays until a server is picked.
     */
    fun showResumeDialog(server: Server, servers: List<ServerData>, position: Int, nextEpisode: Server?) {

        val history = detailViewModel.movieHistory ?: return
        val resume = history.lastTimeWatched ?: return
        if (resume <= 0) return

        // A new dialog is built on every call.
        val resumeDialog = Dialog(requireContext())
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resumeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        resumeDialog.setContentView(R.layout.dialog_confirm)
        resumeDialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            resumeDialog.dismiss()
            resumeAccepted = false
        }
        resumeDialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            resumeDialog.dismiss()
            // If the history has no movie type, OK just closes the dialog and leaves
            // resumeAccepted unchanged.
            history.movieType?.let { movieType ->
                // For a movie, its servers are offered and it is staged as the episode; anything else is chosen as a tap on it would be.
                if (movieType.equals("Movie", true)) {
                    detailViewModel.setServers(servers)
                    detailViewModel.currentEpisode = server

                } else {
                    episodeListener.onClick(server, servers, position, nextEpisode)
                }
                // Set after episodeListener.onClick, which itself clears resumeAccepted, so the
                // clear does not undo it.
                resumeAccepted = true
            }
        }
        // A null movie type gives an empty description.
        val description = history.movieType?.let { movieType ->
            if (movieType.equals("Movie", true)) {
                // For example, a movie stopped at 125000 ms reads "You were watching at 02:05".
                // The exact digits depend on the time format strings.
                StringBuilder("You were watching at <b>")
                        .append(formatResumeTime(resume)).append("</b>. Do you want to continue?").toString()
            } else {
                StringBuilder("You were watching <b>").append(history.lastEpisodeWatched ?: "")
                        .append("</b> <b>").append(formatResumeTime(resume))
                        .append("</b>. Do you want to continue?").toString()
            }
        } ?: ""

        resumeDialog.findViewById<TextView>(R.id.title).text = getString(R.string.dialog_resume_title)
        resumeDialog.findViewById<TextView>(R.id.description).text = ViewUtils.fromHtml(description)
        resumeDialog.findViewById<TextView>(R.id.btn_ok).text = getString(R.string.dialog_resume_btn_resume)

        resumeDialog.show()
    }

    /**
     * Tries the AdMob, MoPub, Facebook, Unity and Tapjoy interstitials in that order. With none
     * ready, the server plays at once.
     */
    fun showAdThenPlay(server: ServerData) {
        // Playing after an ad is never a download, whatever an earlier ad left set.
        downloadAfterAd = false

        when {
            adMobInterstitial?.isLoaded == true -> {
                // selectedServer is recorded before an ad is shown, so the server to play stays
                // available after the ad.
                selectedServer = server
                adMobInterstitial?.show()
                return
            }
            mopubInterstitial?.isReady == true -> {
                selectedServer = server
                mopubInterstitial?.show()
                return
            }
            facebookInterstitial?.isAdLoaded == true -> {
                selectedServer = server
                facebookInterstitial?.show()
                return
            }
            else -> {
                userDataViewModel.adDataLiveData.value?.unityData?.interstitialId2?.let { interstitialId ->
                    if (UnityAds.isReady(interstitialId)) {
                        mainActivity?.let {
                            // For Unity, selectedServer is set right after show but before the
                            // finish callback reads it.
                            UnityAds.show(it, interstitialId)
                            selectedServer = server
                            return
                        }
                    }
                }
                if (tapjoyInterstitial?.isContentReady == true) {
                    selectedServer = server
                    tapjoyInterstitial?.showContent()
                    return
                }
                playServer(server)
            }
        }
    }

    /**
     * Spends 10 coins locally and on the server, then queues the chosen link in the system
     * DownloadManager under Downloads with a generated file name.
     */
    fun downloadEpisode() {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("download_episode", Bundle().apply {
            putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown")
        })
        // The download server dialog closes before the toast and the coin charge.
        downloadServerDialog?.dismiss()

        context?.let {
            Toast.makeText(it, "Downloading...", Toast.LENGTH_SHORT).show()
        }

        // The local balance drops even when there is no user id or no link below.
        coins -= 10

        userDataViewModel.userInfoLiveData.value?.userId?.let { userId ->
            val disposables = detailViewModel.compositeDisposable
            val request = UseCoinRequest(userId, 10)
            val appRepository = detailViewModel.movieRepository.appRepository
            // Runs on the io scheduler, with UseCoinObserver kept in the view model's disposables.
            val observable = appRepository.movieApi.useCoin(request).retrofitResponseToResult()
                    .subscribeOn(appRepository.schedulers.io())
                    .observeOn(appRepository.schedulers.androidMainThread())
            val observer = detailViewModel.UseCoinObserver()
            observable.subscribeWith(observer)
            disposables.add(observer)
        }

        downloadData?.downloadUrl?.let { downloadUrl ->
            (mainActivity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?)
                    ?.let { downloadManager ->

                        val uri = Uri.parse(downloadUrl)
                        // For example, a series "My Show" with downloading episode "Ep 3" gives
                        // My_Show_Ep_3 followed by the millis and .mp4. Spaces always become
                        // underscores.
                        var name = detailViewModel.movieDetail.value?.movieName?.replace(" ", "_") ?: "wiwitv_anime"
                        // With an episode number, a series names the file after downloadingEpisode
                        // and any other type after the selected download row. Without one, only a
                        // non-series adds the selected row's title.
                        if (episodeNumber != null) {
                            if (detailViewModel.isSeries) {
                                detailViewModel.downloadingEpisode?.title?.let { title ->
                                    name += "_" + title.replace(" ", "_")
                                }
                            } else {
                                downloadEpisodeAdapter?.items?.firstOrNull { item -> item.isSelected }
                                        ?.episodeData?.title?.let {
                                            name += "_" + it.replace(" ", "_")
                                        }
                            }
                        } else if (!detailViewModel.isSeries) {
                            downloadEpisodeAdapter?.items?.firstOrNull { item -> item.isSelected }
                                    ?.episodeData?.title?.let {
                                        name += "_" + it.replace(" ", "_")
                                    }
                        }
                        // The millisecond suffix keeps repeated downloads of the same episode from
                        // sharing a file name.
                        name += "_" + System.currentTimeMillis()

                        val request = DownloadManager.Request(uri)
                        // Sends the same user agent as playback.
                        request.addRequestHeader("User-Agent", userDataViewModel.userAgent)
                        request.setMimeType("video/*")
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WiWiTV/$name.mp4")
                        request.setTitle("$name.mp4")
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        downloadManager.enqueue(request)

                    }
        }
    }

    /**
     * Writes up to two records. A series record with the episode index and total is written when
     * an episode is set, and a movie record with the resume position is always written. Each is
     * added when the view model holds no history yet and updated otherwise, on the io scheduler.
     */
    fun saveWatchHistory() {
        episodeNumber?.let { currentEpisode ->

            val episodeItemData = detailViewModel.episodeListData
            // A list that has not loaded gives a total of 0.
            val totalEpisodes = episodeItemData.value?.totalItems ?: 0

            if (detailViewModel.seriesHistory == null) {
                // Series Item
                detailViewModel.movieDetail.value?.let { movieDetailData ->
                    movieDetailData.id?.let { id ->
                        val item = ContentItem(id,
                                movieDetailData.movieName,
                                currentEpisode, totalEpisodes,
                                movieDetailData.thumbnail,
                                System.currentTimeMillis())

                        val disposables = detailViewModel.compositeDisposable
                        val db = detailViewModel.db
                        // AddSeriesHistoryObservable runs the insert on the database's io
                        // scheduler, and its observer goes into the view model's disposables.
                        val observable = Observable.create(AddSeriesHistoryObservable(db, item))
                                .subscribeOn(db.schedulers.io())
                                .observeOn(db.schedulers.androidMainThread())
                        val observer = detailViewModel.AddSeriesHistoryObserver()
                        observable.subscribeWith(observer)
                        disposables.add(observer)
                    }
                }

            } else {
                // Series Item
                detailViewModel.movieDetail.value?.let { movieDetailData ->
                    movieDetailData.id?.let { id ->
                        val item = ContentItem(id,
                                movieDetailData.movieName,
                                currentEpisode, totalEpisodes,
                                movieDetailData.thumbnail,
                                System.currentTimeMillis())

                        val disposables = detailViewModel.compositeDisposable
                        val db = detailViewModel.db
                        // The update uses the same item shape as the insert, with a new timestamp.
                        val observable = Observable.create(UpdateSeriesHistoryObservable(db, item))
                                .subscribeOn(db.schedulers.io())
                                .observeOn(db.schedulers.androidMainThread())
                        val observer = detailViewModel.UpdateSeriesHistoryObserver()
                        observable.subscribeWith(observer)
                        disposables.add(observer)
                    }
                }
            }
        }

        // An unset playback position is stored as no resume point
        val resume = if (contentPosition == C.TIME_UNSET) null else contentPosition

        // An absent movie history takes the insert path. Otherwise the record is updated.
        if (detailViewModel.movieHistory == null) {
            detailViewModel.movieDetail.value?.let { movieDetailData ->
                movieDetailData.id?.let { id ->
                    val item = MovieHistory(id,
                            movieDetailData.movieName,
                            movieDetailData.subType,
                            movieDetailData.movieType,
                            movieDetailData.thumbnail,
                            movieDetailData.yearReleased,
                            episodeNumber?.let { "Episode $it" },
                            movieDetailData.rate,
                            System.currentTimeMillis(),
                            resume
                    )

                    // Stored before the insert finishes, so the next call takes the update path.
                    detailViewModel.movieHistory = item

                    val disposables = detailViewModel.compositeDisposable
                    val db = detailViewModel.db
                    val observable = Observable.create(AddMovieHistoryObservable(db, item))
                            .subscribeOn(db.schedulers.io())
                            .observeOn(db.schedulers.androidMainThread())
                    val observer = detailViewModel.AddMovieHistoryObserver()
                    observable.subscribeWith(observer)
                    disposables.add(observer)
                }
            }

        } else {
            detailViewModel.movieDetail.value?.let { movieDetailData ->
                movieDetailData.id?.let { id ->
                    val item = MovieHistory(id,
                            movieDetailData.movieName,
                            movieDetailData.subType,
                            movieDetailData.movieType,
                            movieDetailData.thumbnail,
                            movieDetailData.yearReleased,
                            episodeNumber?.let { "Episode $it" },
                            movieDetailData.rate,
                            System.currentTimeMillis(),
                            resume)

                    val disposables = detailViewModel.compositeDisposable
                    val db = detailViewModel.db
                    // The update carries the latest resume position and the current episode label.
                    val observable = Observable.create(UpdateMovieHistoryObservable(db, item))
                            .subscribeOn(db.schedulers.io())
                            .observeOn(db.schedulers.androidMainThread())
                    val observer = detailViewModel.UpdateMovieHistoryObserver()
                    observable.subscribeWith(observer)
                    disposables.add(observer)
                }
            }
        }
    }

    /**
     * Consumes back only while a video is loaded. In portrait it asks whether to leave; otherwise
     * it first returns to portrait. With no video, false leaves back to the activity.
     */
    override fun onBackPressed(): Boolean {

        if (currentVideoUrl != null) {
            if (mainActivity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                // The exit dialog is built once and reused.
                if (exitDialog == null) {
                    exitDialog = Dialog(requireContext())
                    exitDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    exitDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    exitDialog?.setContentView(R.layout.dialog_confirm)
                    exitDialog?.findViewById<TextView>(R.id.title)?.text = getString(R.string.confirm_title)
                    exitDialog?.findViewById<TextView>(R.id.description)?.text = getString(R.string.confirm_out_description)
                    exitDialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(ConfirmClickListener(0, this))
                    exitDialog?.findViewById<TextView>(R.id.btn_ok)?.setOnClickListener(ConfirmClickListener(1, this))
                }

                exitDialog?.show()

            } else {
                setFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
            return true
        } else {
            return false
        }
    }

    var downloadAdapter: DownloadAdapter? = null

    private var audioManager: AudioManager? = null

    var serverAdapter: ServerSelectAdapter? = null

    var episodePageAdapter: EpisodePageAdapter? = null

    var suggestionAdapter: SuggestionAdapter? = null

    lateinit var hideControlsRunnable2: Runnable

    var commentAdapter: CommentAdapter? = null

    var followSpinnerAdapter: FollowSpinnerAdapter? = null

    /**
     * Sets everything up once the activity exists: the host's UI state, click listeners, the four
     * lists, the server dialog, comment input, all live-data observers, the first network
     * requests, cast state, player controls, the download server dialog and the comment receiver.
     * Observers are bound to viewLifecycleOwner, so they stop with the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("open_detail", null)

        // The cast throws if the host is not a MainActivity.
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavHidden(true)
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        this.detailTag = arguments?.getString("detail_tag")

        // Click handlers are indexed branches of one shared listener class.
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener(
            DetailClickListener(0, this)
        )

        requireView().findViewById<ImageView>(R.id.btn_favorite).setOnClickListener(
            DetailClickListener(1, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_share).setOnClickListener(
            DetailClickListener(2, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_rate).setOnClickListener(
            DetailClickListener(3, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_report).setOnClickListener(
            DetailClickListener(4, this)
        )

        requireView().findViewById<TextView>(R.id.btn_watch).setOnClickListener(
            DetailClickListener(5, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.rl_download_movie).setOnClickListener(
            DetailClickListener(6, this)
        )

        requireView().findViewById<TextView>(R.id.btn_watch_mode).setOnClickListener(
            DetailClickListener(7, this)
        )

        requireView().findViewById<TextView>(R.id.btn_download_mode).setOnClickListener(
            DetailClickListener(8, this)
        )

        requireView().findViewById<RecyclerView>(R.id.rcv_episode).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // EpisodeAdapter also receives its RecyclerView, which updateEpisodeList uses to post the
        // scroll.
        this.episodeAdapter = EpisodeAdapter(requireContext(), requireView().findViewById(R.id.rcv_episode))
        this.episodeAdapter?.listener = episodeListener
        requireView().findViewById<RecyclerView>(R.id.rcv_episode).adapter = this.episodeAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_download_episode).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        downloadEpisodeAdapter = DownloadEpisodeAdapter(requireContext())
        this.downloadEpisodeAdapter?.listener = downloadEpisodeListener
        requireView().findViewById<RecyclerView>(R.id.rcv_download_episode).adapter =
            downloadEpisodeAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_episode_block).layoutManager =
            GridLayoutManager(context, resources.getInteger(R.integer.episodes_column_number))
        this.episodePageAdapter = EpisodePageAdapter(requireContext())
        this.episodePageAdapter?.listener = episodePageListener
        requireView().findViewById<RecyclerView>(R.id.rcv_episode_block).adapter = episodePageAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).isNestedScrollingEnabled =
            false
        this.suggestionAdapter = SuggestionAdapter(requireContext())
        this.suggestionAdapter?.listener = movieSuggestionListener
        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).adapter = suggestionAdapter

        // The server dialog is built once. Its bonus texts use the coin config as loaded at that
        // moment, or 10 and 30 if it has not loaded.
        if (serverDialog == null) {
            serverDialog = Dialog(requireContext())
            serverDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            serverDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            serverDialog?.setContentView(R.layout.dialog_choose_server)
            serverDialog?.findViewById<TextView>(R.id.tv_title_dialog)?.text =
                getString(R.string.choose_server)

            val videoBonus = userDataViewModel.coinConfigLiveData.value?.videoBonus ?: 10
            val superVideoBonus = userDataViewModel.coinConfigLiveData.value?.superVideoBonus ?: 30

            serverDialog?.findViewById<TextView>(R.id.more_desc)?.text =
                getString(R.string.more_desc_choose_server, videoBonus)

            serverAdapter = ServerSelectAdapter(requireContext())
            serverAdapter?.listener = serverAdapterListener
            serverAdapter?.superBonus = superVideoBonus
            serverDialog?.findViewById<RecyclerView>(R.id.rcv_server)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            serverDialog?.findViewById<RecyclerView>(R.id.rcv_server)?.adapter = serverAdapter

            serverDialog?.findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(
                DialogCloseListener(this)
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rcv_comments).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.commentAdapter = CommentAdapter(requireContext())
        this.commentAdapter?.listener = commentListener
        requireView().findViewById<RecyclerView>(R.id.rcv_comments).adapter = commentAdapter

        requireView().findViewById<EditText>(R.id.edt_comment).setOnClickListener(
            CommentClickListener(
                0,
                this
            )
        )

        requireView().findViewById<EditText>(R.id.edt_comment).addTextChangedListener(
            CommentTextWatcher(this)
        )

        requireView().findViewById<ImageView>(R.id.btn_send_comment).setOnClickListener(
            CommentClickListener(1, this)
        )

        this.followSpinnerAdapter = FollowSpinnerAdapter(requireContext())

        requireView().findViewById<AppCompatSpinner>(R.id.follow_spinner)
            .adapter = this.followSpinnerAdapter
        requireView().findViewById<AppCompatSpinner>(R.id.follow_spinner).onItemSelectedListener =
            FollowSpinnerListener(this)
        requireView().findViewById<TextView>(R.id.btn_refresh_comment).setOnClickListener(
            CommentClickListener(2, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_load_more_comment).setOnClickListener(
            CommentClickListener(3, this)
        )

        // Observer classes take an index where one class serves several sources, such as
        // FragmentChangeObserver 0 to 2 and FlagObserver 0 and 1.
        userDataViewModel.inReviewLiveData.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(1, this)
        )
        detailViewModel.movieDetail.observe(
            viewLifecycleOwner,
            MovieInfoObserver(this)
        )
        detailViewModel.movieStatus.observe(
            viewLifecycleOwner,
            MovieStatusObserver(this)
        )
        detailViewModel.loadingFlag.observe(
            viewLifecycleOwner,
            FlagObserver(1, this)
        )
        detailViewModel.servers.observe(
            viewLifecycleOwner,
            ServerListObserver(this)
        )
        detailViewModel.commentTotal.observe(
            viewLifecycleOwner,
            ValueObserver(0, this)
        )
        detailViewModel.suggestions.observe(
            viewLifecycleOwner,
            SuggestionObserver(this)
        )
        // favorite has two observers, this one and FavoriteObserver below, and both run on each
        // change.
        detailViewModel.favorite.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(2, this)
        )
        detailViewModel.episodeTotal.observe(
            viewLifecycleOwner,
            ValueObserver(1, this)
        )
        userDataViewModel.playerEvent.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(0, this)
        )
        detailViewModel.comments.observe(
            viewLifecycleOwner,
            CommentObserver(this)
        )
        detailViewModel.commentFlag.observe(
            viewLifecycleOwner,
            FlagObserver(0, this)
        )
        detailViewModel.success.observe(
            viewLifecycleOwner,
            SuccessObserver(this)
        )
        userDataViewModel.userInfoLiveData.observe(
            viewLifecycleOwner,
            DetailUserInfoObserver(this)
        )
        userDataViewModel.userInfoErrorLiveData.observe(
            viewLifecycleOwner,
            ProcessObserver(0, this)
        )
        detailViewModel.episodeListData.observe(
            viewLifecycleOwner,
            EpisodeObserver(this)
        )
        detailViewModel.progress.observe(
            viewLifecycleOwner,
            ProgressObserver(this)
        )
        detailViewModel.errorMessage.observe(
            viewLifecycleOwner,
            ErrorMessageObserver(this)
        )
        detailViewModel.processState.observe(
            viewLifecycleOwner,
            ProcessObserver(1, this)
        )
        detailViewModel.favorite.observe(
            viewLifecycleOwner,
            FavoriteObserver(this)
        )
        // Each ad network's initialized flag gets AdNetworkObserver with its own index from 0 to
        // 4.
        userDataViewModel.admobInitialized.observe(
            viewLifecycleOwner,
            AdNetworkObserver(0, this)
        )
        userDataViewModel.fanInitialized.observe(
            viewLifecycleOwner,
            AdNetworkObserver(1, this)
        )
        userDataViewModel.mopubInitialized.observe(
            viewLifecycleOwner,
            AdNetworkObserver(2, this)
        )
        userDataViewModel.tapjoyInitialized.observe(
            viewLifecycleOwner,
            AdNetworkObserver(3, this)
        )
        userDataViewModel.unityInitialized.observe(
            viewLifecycleOwner,
            AdNetworkObserver(4, this)
        )

        // getInt returns 0 when the key is missing, so with arguments present this block always
        // runs.
        arguments?.getInt("movie_id")?.let { movieId ->
            val appRepository = detailViewModel.movieRepository.appRepository
            val movieDetailSource = appRepository.movieApi.getMovieDetail(movieId)
                .retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
            val movieDetailObserver = detailViewModel.MovieDetailObserver()
            // The observer is also a disposable and is kept in the view model's set, next to the
            // suggestions request.
            movieDetailSource.subscribe(movieDetailObserver)
            detailViewModel.compositeDisposable.add(movieDetailObserver)

            val movieSuggestionSource = appRepository.movieApi.getMovieSuggestions(movieId)
                .retrofitResponseToResult()
                .subscribeOn(appRepository.schedulers.io())
                .observeOn(appRepository.schedulers.androidMainThread())
            val movieSuggestionObserver = detailViewModel.MovieSuggestionDataObserver()
            movieSuggestionSource.subscribe(movieSuggestionObserver)
            detailViewModel.compositeDisposable.add(movieSuggestionObserver)

            // The open movie id is saved in preferences. onDestroyView writes -10 there when the
            // screen closes.
            userDataViewModel.appPreferences.preferences.edit().putInt(
                "current_detail_open_key",
                movieId
            ).apply()

            // Follow this movie's comment topic for push messages.
            FirebaseMessaging.getInstance().subscribeToTopic("movie-comment-$movieId")
            // The user's coins pay for downloads and take the video bonus, so they are read now.
            userDataViewModel.fetchUserInfo(getDeviceId(requireContext()))
        }

        // If any step here throws, the route button is hidden and playbackMode and castPlayerState keep their values (LOCAL and IDLE at first).
        try {
            // The cast manager is fetched with the activity, and any current session decides the
            // starting mode.
            castManager = CastManager.getInstance(requireActivity())
            castSession = castManager?.getSessionManager()?.currentCastSession

            playbackMode =
                if (castSession != null && castSession!!.isConnected) CastMode.REMOTE else CastMode.LOCAL
            castPlayerState = CastPlayerState.IDLE
        } catch (ex: Exception) {
            ex.printStackTrace()
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<MediaRouteButton>(R.id.btn_media_route).gone()
        }

        // Runs even after a failed try, on a button that may now be hidden.
        CastButtonFactory.setUpMediaRouteButton(
            context,
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<MediaRouteButton>(R.id.btn_media_route)
        )

        // A fresh CookieManager is never the current default, so every call installs a new
        // accept-all default handler.
        val cookieManager = CookieManager()
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL)

        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_volume).setOnClickListener(
                PlayerClickListener(0, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.exo_fullscreen_button).setOnClickListener(
                PlayerClickListener(1, this)
            )

        // Fast-forward and rewind each step 10 s.
        requireView().findViewById<PlayerView>(R.id.exo_player)
            .setFastForwardIncrementMs(10000)
        requireView().findViewById<PlayerView>(R.id.exo_player).setRewindIncrementMs(10000)

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<SeekBar>(R.id.seekbar_change_volume)
            .setOnSeekBarChangeListener(
                VolumeSeekListener(
                    this
                )
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageButton>(R.id.btn_exo_play).setOnClickListener(
                PlayerClickListener(2, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageButton>(R.id.btn_exo_pause).setOnClickListener(
                PlayerClickListener(3, this)
            )

        // When already casting, the play button shows, so the first tap opens the cast action
        // dialog.
        if (playbackMode == CastMode.REMOTE) {
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<ImageButton>(R.id.btn_exo_play).visible()
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<ImageButton>(R.id.btn_exo_pause).gone()
        }

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_switch_full_screen).setOnClickListener(
                PlayerClickListener(4, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_lock_screen).setOnClickListener(
                PlayerClickListener(5, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_back).setOnClickListener(
                PlayerClickListener(6, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_download).setOnClickListener(
                PlayerClickListener(7, this)
            )

        // The speed spinner starts on item 1, and SpeedSpinnerListener handles later choices.
        val adapter = SpeedAdapter(requireContext())

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).adapter = adapter

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).setSelection(1)

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).onItemSelectedListener =
            SpeedSpinnerListener(
                this
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .setControllerVisibilityListener(ControllerVisibilityListener(this))

        // Built once. It cannot be cancelled by tapping outside, and downloadEpisode dismisses it.
        if (downloadServerDialog == null) {
            downloadServerDialog = Dialog(requireContext())
            downloadServerDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            downloadServerDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            downloadServerDialog?.setContentView(R.layout.dialog_choose_server_download)
            downloadServerDialog?.setCancelable(false)
            downloadServerDialog?.findViewById<RecyclerView>(R.id.rcv_server_download)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            downloadAdapter = DownloadAdapter(requireContext())
            downloadAdapter?.listener = downloadListener
            downloadServerDialog?.findViewById<RecyclerView>(R.id.rcv_server_download)?.adapter =
                downloadAdapter
        }

        val filter = IntentFilter()
        filter.addAction("receiver.new.comment.action")
        filter.addAction("receiver.like.comment.data.action")

        // Unregistered in onDestroyView, so pushes stop with the view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            commentReceiver,
            filter
        )
    }

    var castManager: CastManager? = null
    var unityBannerView: BannerView? = null
    var stateFlag = false
    var resumeWindow = 0
    var resumePosition = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // destroyed is cleared here because a fragment can get a new view after onDestroyView.
        destroyed = false
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the Facebook and MoPub ads and resets the saved play state and resume fields.
        facebookBannerAd?.destroy()
        facebookInterstitial?.destroy()
        mopubBanner?.destroy()
        introTimeSeconds = 0
        savedPlayWhenReady = null
        resumeWindow = -1
        resumePosition = C.TIME_UNSET
    }

    override fun onDestroyView() {
        // destroyed is set first, so callbacks arriving during teardown stop. History is saved
        // while the view model still holds the movie.
        destroyed = true

        if (detailViewModel.movieDetail.value != null) saveWatchHistory()

        super.onDestroyView()
        mainActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // -10 replaces the movie id saved in onActivityCreated.
        detailViewModel.appPreferences.preferences.edit().putInt("current_detail_open_key", -10).apply()
        serverDialog?.cancel()
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        // Ad listeners are detached so the SDKs no longer call into this fragment.
        UnityAds.removeListener(unityAdsListener)
        mainActivity?.mopubRewardedListener = null

        // Remove all callbacks
        handler.removeCallbacksAndMessages(null)

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(commentReceiver)
        arguments?.let {
            val id = it.getInt("movie_id")
            // Leaves the comment push topic joined in onActivityCreated.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("movie-comment-$id")
        }
    }

    /**
     * When hidden, local playback pauses, the player is released with its position and the ad
     * listeners detach. When shown, the activity's tag and chrome come back, the player is rebuilt
     * at the saved spot and the listeners attach again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if (playbackMode == CastMode.LOCAL) {
                // A cast session keeps playing on the receiver while this screen is hidden.
                exoPlayer?.playWhenReady = false
            }
            if (!isDetached && !destroyed) {
                view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
                releasePlayer()
                UnityAds.removeListener(unityAdsListener)
                mainActivity?.mopubRewardedListener = null
            }
        } else {
            detailTag?.let {
                mainActivity?.setCurrentFragmentTag(it)
                mainActivity?.setBottomNavHidden(true)
                mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            if (!isDetached && !destroyed) {
                currentVideoUrl?.let {
                    initExoPlayer(it, false)
                    view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
                }
                UnityAds.addListener(unityAdsListener)
                mainActivity?.mopubRewardedListener = mopubRewardedListener
            }
        }
    }

    /**
     * The cast listeners are removed and the session is dropped. Up to API 23 (M) the player is
     * also released here; later versions release it in onStop.
     */
    override fun onPause() {
        super.onPause()
        if (playbackMode == CastMode.LOCAL) {
            exoPlayer?.playWhenReady = false
        }
        castManager?.removeCastStateListener(castStateListener)
        castManager?.getSessionManager()?.removeSessionManagerListener(castCallback, CastSession::class.java)
        castSession = null
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
            releasePlayer()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The app's permission dialog shows only when storage permission is still missing and the
        // system will not show a rationale, which after a denial means it will not ask again.
        if (requestCode == 1001 && !hasStoragePermission() && !(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) or shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            mainActivity?.showPermissionDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // The cast listeners come back and the current session is read again.
        castManager?.addCastStateListener(castStateListener)
        castManager?.getSessionManager()?.addSessionManagerListener(castCallback, CastSession::class.java)
        castSession = castManager?.getSessionManager()?.currentCastSession
        if (mainActivity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mainActivity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        val videoUrl = currentVideoUrl
        // Up to API 23 the player is rebuilt here. On later versions onStart rebuilds it, and this
        // only covers the case where no player exists.
        if (videoUrl != null && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null)) {
            initExoPlayer(videoUrl, false)
            view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()
        val videoUrl = currentVideoUrl
        // From API 24 on, the player is rebuilt on start and released in onStop.
        if (videoUrl != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initExoPlayer(videoUrl, false)
            view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
            releasePlayer()
        }
    }

    /** Shows the download links of the chosen episode. */
    fun showDownloadServerDialog() {
        // The list's loading state ends before the dialog shows.
        downloadEpisodeAdapter?.let { adapter ->
            adapter.isLoading = false
            adapter.notifyDataSetChanged()
        }
        downloadServerDialog?.show()
    }

    /** While casting, the local position follows the receiver's, so playback resumes there. */
    private fun updateProgress() {
        // approximateStreamPosition is in ms, the same unit as contentPosition.
        castSession?.remoteMediaClient?.let { contentPosition = it.approximateStreamPosition }
    }

}
