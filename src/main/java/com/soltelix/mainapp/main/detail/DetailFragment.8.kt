package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.InterstitialAd as FacebookInterstitialAd
import com.google.android.exoplayer2.C
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.tapjoy.TJPlacement
import com.unity3d.ads.UnityAds
import com.soltelix.R
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.Server
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.api.model.UseCoinRequest
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import kotlin.Lazy
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AddMovieHistoryObservable
import unnamed.AddSeriesHistoryObservable
import unnamed.AppSettingsViewModel
import unnamed.ConfirmClickListener
import unnamed.ContentItem
import unnamed.DetailViewModel
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.LogBuilder
import unnamed.MovieHistory
import unnamed.UpdateMovieHistoryObservable
import unnamed.UpdateSeriesHistoryObservable
import unnamed.ViewIds
import unnamed.ViewUtils
import unnamed.jj6

class DetailFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String = DetailFragment::class.java.name
    }

    val playerStateLazy: Lazy<DetailViewModel> = viewModel()
    val appSettingsLazy: Lazy<AppSettingsViewModel>

    private val handler = Handler()
    private val runnable: Runnable
    private val delayedTask: Runnable

    private var currentVideoUrl: String? = null
    private var episodeNumber: Int? = 1

    private var isLandscape: Boolean = false
    private var isLocked: Boolean = false
    private var isFullscreen = false
    private var isDownloadEnabled: Boolean = false

    private var contentPosition: Long = 0

    private var mainActivity: MainActivity? = null

    private var selectedServer: ServerData? = null
    private var playerTag = ""

    private var dialog: Dialog? = null
    private var confirmDialog: Dialog? = null
    private var exitDialog: Dialog? = null
    private var downloadDialog2: Dialog? = null
    private var coins = 0

    private var initialAdDelay = 0L
    private val retryRunnable: Runnable

    private var adMobInterstitial: InterstitialAd? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var facebookInterstitial: FacebookInterstitialAd? = null
    private var tapjoyInterstitial: TJPlacement? = null
    private var adMobRetryDelay: Long = 0
    private var bonusRetryDelay: Long = 0

    private var adMobBanner: AdView? = null

    private var rewardedAd: RewardedAd? = null

    private var episodeAdapter: EpisodeAdapter? = null
    private var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null

    private var downloadData: DownloadData? = null

    private val delegate: DetailDelegate

    private val adLoadListener: AdLoadListener
    private val interstitialListener: InterstitialListener
    private val placementListener: PlacementListener

    /**
     * Shows nothing when no rewarded id is configured, so callers get no callback to wait on in
     * that case.
     */
    fun showRewardedAd() {
        getAppSettings().adData.value?.mopubData?.rewardedId?.let {
            MoPubRewardedVideos.showRewardedVideo(it)
        }
    }

    fun showResumeDialog(server: Server, servers: List<ServerData>, position: Int, movie: Server) {

        // The dialog only appears when there is a saved history with a positive position;
        // otherwise the method returns without showing anything or changing state.
        val history = getPlayerState().movieHistory ?: return
        val resume = history.position ?: return
        if (resume <= 0) return

        val _confirmDialog = Dialog(requireContext())
        _confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        _confirmDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        _confirmDialog.setContentView(R.layout.dialog_confirm)
        _confirmDialog.findViewById<TextView>(ViewIds.btn_cancel).setOnClickListener {
            _confirmDialog.dismiss()
            isDownloadEnabled = false
        }
        _confirmDialog.findViewById<TextView>(ViewIds.btn_ok).setOnClickListener {
            _confirmDialog.dismiss()
            // If the history has no subType, OK just closes the dialog and leaves
            // isDownloadEnabled unchanged.
            history.subType?.let { subType ->
                isDownloadEnabled = true
                // For a movie, the server list and pendingServer are only staged on the view
                // model; for anything else the episode is started directly through the delegate.
                if (subType.equals("Movie", true)) {
                    getPlayerState().setServerList(servers)
                    getPlayerState().pendingServer = server

                } else {
                    delegate.playEpisode(server, servers, position, movie)
                }
            }
        }
        // A null subType gives an empty description.
        val description = history.subType?.let { subType ->
            if (subType.equals("Movie", true)) {
                LogBuilder.start("You were watching at <b>")
                        .append(formatPosition(resume)).append("</b>. Do you want to continue?").toString()
            } else {
                LogBuilder.start("You were watching <b>").append(history.episode ?: "")
                        .append("</b> <b>").append(formatPosition(resume))
                        .append("</b>. Do you want to continue?").toString()
            }
        } ?: ""

        _confirmDialog.findViewById<TextView>(ViewIds.title).text = getString(R.string.dialog_resume_title)
        _confirmDialog.findViewById<TextView>(ViewIds.description).text = ViewUtils.fromHtml(description)
        _confirmDialog.findViewById<TextView>(ViewIds.btn_ok).text = getString(R.string.dialog_resume_btn_resume)

        _confirmDialog.show()
    }

    fun showAdThenPlay(server: ServerData) {

        // Ad sources are tried in a fixed order: AdMob, MoPub, Facebook, Unity, then Tapjoy. The
        // first one that is ready is shown and the method returns.
        when {
            adMobInterstitial?.isLoaded == true -> {
                // selectedServer is recorded only on paths where an ad is actually shown, so the
                // server to play stays available after the ad.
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
                getAppSettings().adData.value?.unityData?.interstitialId2?.let { interstitialId ->
                    if (UnityAds.isReady(interstitialId)) {
                        // Unity needs the activity to show. Without mainActivity this falls
                        // through to Tapjoy or direct playback.
                        mainActivity?.let {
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
                // Reached only when no ad is ready, so playback starts immediately without an ad.
                playServer(server)
            }
        }
    }


    fun downloadEpisode() {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("download_episode", Bundle().apply {
            // Bundle.getInt returns 0 for a missing key, so "unknown" is logged only when
            // arguments itself is null.
            putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown")
        })
        downloadDialog2?.dismiss()

        context?.let {
            Toast.makeText(it, "Downloading...", Toast.LENGTH_SHORT).show()
        }

        // The local balance drops by 10 even when there is no user id and no charge request is
        // sent.
        coins -= 10

        // The coin charge is sent asynchronously and the download below is enqueued without
        // waiting for its result.
        getAppSettings().userInfo.value?.userId?.let { userId ->
            val viewModel = getPlayerState()
            val disposables = viewModel.disposables
            val request = UseCoinRequest(userId.toInt(), 10)
            val dataSource = viewModel.movieRepository.dataSource
            val observable = dataSource.movieApi.postUserUseCoin(request).retrofitResponseToResult()
                    .e(dataSource.schedulers.io())
                    .b(dataSource.schedulers.androidMainThread())
            val observer = viewModel.UseCoinObserver()
            observable.c(observer)
            // Adding the observer to the view model's disposables ties the request to the view
            // model's lifetime.
            disposables.b(observer)
        }

        downloadData?.downloadUrl?.let { downloadUrl ->
            (mainActivity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?)
                    ?.let { downloadManager ->

                        val uri = Uri.parse(downloadUrl)
                        var name = getPlayerState().movieDetail.value?.movieName?.replace(" ", "_") ?: "wiwitv_anime"
                        // For a series with an episode number, the pending server's title is
                        // appended. For a non-series item, the selected download entry's title is
                        // appended whether or not there is an episode number. A series without an
                        // episode number gets no title suffix.
                        if (episodeNumber != null) {
                            if (getPlayerState().isSeries) {
                                getPlayerState().pendingServer?.title?.let { title ->
                                    name += "_" + title.replace(" ", "_")
                                }
                            } else {
                                downloadEpisodeAdapter?.items?.firstOrNull { item -> item.isSelected }
                                        ?.server?.title?.let {
                                            name += "_" + it.replace(" ", "_")
                                        }
                            }
                        } else if (!getPlayerState().isSeries) {
                            downloadEpisodeAdapter?.items?.firstOrNull { item -> item.isSelected }
                                    ?.server?.title?.let {
                                        name += "_" + it.replace(" ", "_")
                                    }
                        }
                        // The timestamp keeps repeated downloads from colliding, e.g. "My Show"
                        // with "Ep 1" becomes "My_Show_Ep_1_<millis>", saved as
                        // Downloads/WiWiTV/My_Show_Ep_1_<millis>.mp4.
                        name += "_" + System.currentTimeMillis()

                        val request = DownloadManager.Request(uri)
                        // The configured user agent is sent with the download request.
                        request.addRequestHeader("User-Agent", getAppSettings().userAgent)
                        request.setMimeType("video/*")
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "WiWiTV/$name.mp4")
                        request.setTitle("$name.mp4")
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        downloadManager.enqueue(request)

                    }
        }
    }

    fun saveWatchHistory() {
        val episode = episodeNumber

        // The series history entry is written only when an episode number is known. It is added
        // when none is loaded and updated otherwise.
        episode?.let { currentEpisode ->

            val viewModel = getPlayerState()
            val episodeItemData = viewModel.episodeListData
            // An unloaded episode list is saved as 0 total episodes.
            val totalEpisodes = episodeItemData.value?.totalItems ?: 0

            if (viewModel.seriesHistory == null) {
                // Series Item
                viewModel.movieDetail.value?.let { movieDetailData ->
                    movieDetailData.id?.let { id ->
                        val item = ContentItem(id.toInt(),
                                movieDetailData.movieName,
                                currentEpisode, totalEpisodes,
                                movieDetailData.thumbnail,
                                System.currentTimeMillis())

                        val disposables = viewModel.disposables
                        val db = viewModel.db
                        val observable = jj6.a(AddSeriesHistoryObservable(db, item))
                                .e(db.schedulers.io())
                                .b(db.schedulers.androidMainThread())
                        val observer = viewModel.AddSeriesHistoryObserver()
                        observable.c(observer)
                        disposables.b(observer)
                    }
                }

            } else {
                // Series Item
                viewModel.movieDetail.value?.let { movieDetailData ->
                    movieDetailData.id?.let { id ->
                        val item = ContentItem(id.toInt(),
                                movieDetailData.movieName,
                                currentEpisode, totalEpisodes,
                                movieDetailData.thumbnail,
                                System.currentTimeMillis())

                        val disposables = viewModel.disposables
                        val db = viewModel.db
                        val observable = jj6.a(UpdateSeriesHistoryObservable(db, item))
                                .e(db.schedulers.io())
                                .b(db.schedulers.androidMainThread())
                        val observer = viewModel.UpdateSeriesHistoryObserver()
                        observable.c(observer)
                        disposables.b(observer)
                    }
                }
            }
        }

        // An unset playback position is stored as no resume point
        val resume = if (contentPosition == C.TIME_UNSET) null else contentPosition

        // The movie history below is written even when episodeNumber is null; the episode label is
        // then null instead of "Episode 3".
        val viewModel = getPlayerState()
        val episodeNumber = episodeNumber

        if (viewModel.movieHistory == null) {
            viewModel.movieDetail.value?.let { movieDetailData ->
                movieDetailData.id?.let { id ->
                    val item = MovieHistory(id.toInt(),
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

                    // The cached history is set before the insert, so later calls in this session
                    // take the update branch instead of inserting again.
                    viewModel.movieHistory = item

                    val disposables = viewModel.disposables
                    val db = viewModel.db
                    val observable = jj6.a(AddMovieHistoryObservable(db, item))
                            .e(db.schedulers.io())
                            .b(db.schedulers.androidMainThread())
                    val observer = viewModel.AddMovieHistoryObserver()
                    observable.c(observer)
                    disposables.b(observer)
                }
            }

        } else {
            viewModel.movieDetail.value?.let { movieDetailData ->
                movieDetailData.id?.let { id ->
                    val item = MovieHistory(id.toInt(),
                            movieDetailData.movieName,
                            movieDetailData.subType,
                            movieDetailData.movieType,
                            movieDetailData.thumbnail,
                            movieDetailData.yearReleased,
                            episodeNumber?.let { "Episode $it" },
                            movieDetailData.rate,
                            System.currentTimeMillis(),
                            resume)

                    val disposables = viewModel.disposables
                    val db = viewModel.db
                    val observable = jj6.a(UpdateMovieHistoryObservable(db, item))
                            .e(db.schedulers.io())
                            .b(db.schedulers.androidMainThread())
                    val observer = viewModel.UpdateMovieHistoryObserver()
                    observable.c(observer)
                    disposables.b(observer)
                }
            }
        }
    }


    override fun onBackPressed(): Boolean {

        // Back is consumed only while a video is loaded. Returning false lets the host handle it
        // normally.
        if (currentVideoUrl != null) {
            if (mainActivity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                // The exit dialog is built once and reused on later presses.
                if (exitDialog == null) {
                    exitDialog = Dialog(requireContext())
                    exitDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    exitDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    exitDialog?.setContentView(R.layout.dialog_confirm)
                    exitDialog?.findViewById<TextView>(ViewIds.title)?.text = getString(R.string.confirm_title)
                    exitDialog?.findViewById<TextView>(ViewIds.description)?.text = getString(R.string.confirm_out_description)
                    exitDialog?.findViewById<TextView>(ViewIds.btn_cancel)?.setOnClickListener(ConfirmClickListener(0, this))
                    exitDialog?.findViewById<TextView>(ViewIds.btn_ok)?.setOnClickListener(ConfirmClickListener(1, this))
                }

                exitDialog?.show()

            } else {
                // Outside portrait, back first returns to portrait instead of asking to leave.
                setFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            }
            return true
        } else {
            return false
        }
    }
}
