package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.cast.MediaLoadRequestData
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.mopub.mobileads.MoPubView
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.soltelix.R
import com.soltelix.base.api.model.CommentData
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.LikeCommentPushData
import com.soltelix.base.api.model.LikeCommentRequest
import com.soltelix.base.api.model.Server
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppSettings
import unnamed.CancelClickListener
import unnamed.CastMode
import unnamed.CastPlayerState
import unnamed.CastSession
import unnamed.CastSessionListener
import unnamed.CastStateCallback
import unnamed.CommentAdapter
import unnamed.DetailViewModel
import unnamed.DownloadAdapter
import unnamed.DownloadEpisodeAdapter
import unnamed.DownloadEpisodeItem
import unnamed.EpisodeAdapter
import unnamed.EpisodePageAdapter
import unnamed.MainListener
import unnamed.RelatedAdapter
import unnamed.RemoteMediaCallback
import unnamed.ReportClickListener
import unnamed.SectionAdapter
import unnamed.ServerSelectAdapter

/**
 * Screen for one title: episode and server choice, downloads, comments, casting, and the ads that
 * come before playback or a download. Every ad callback first checks !isDetached && !destroyed,
 * because the SDKs can report after the fragment is gone, and posting work then would act on a
 * dead view.
 */
class DetailFragment : BaseFragment() {

    companion object {
        val TAG: String = DetailFragment::class.java.name
        private const val REFRESH_AD_DELAY = 29 * 60 * 1000L // 29 phút
        private const val INITIAL_AD_DELAY = 2 * 60 * 1000L // 2 phút
    }

    var rewardEarned: Boolean = false
    /**
     * Shared by every banner listener. The first network to load fills rl_ads_banner, and later
     * loads are dropped.
     */
    var bannerLoaded: Boolean = false
    var exoPlayer: SimpleExoPlayer? = null
    var tapjoyInterstitial: TJPlacement? = null
    var tapjoyRewarded: TJPlacement? = null
    /**
     * All retry delays grow by 10 s per failed request and stop at 30 s, giving 10, 20, 30, 30 and
     * so on. Nothing in these callbacks resets them after a success.
     */
    var tapjoyInterstitialRetryDelay: Long = 0L
    var castSession: CastSession? = null
    var tapjoyRewardedRetryDelay: Long = 0L
    var facebookBannerAd: AdView? = null
    var facebookInterstitial: InterstitialAd? = null
    var facebookRetryDelay: Long = 0L
    var coins: Int = 0
    var bannerView: BannerView? = null
    /**
     * Marks an ad shown before a download. When that ad closes, downloadEpisode() runs instead of
     * playServer(). The AdMob and MoPub rewarded flows hand this flag over to isPlaybackPaused
     * once the reward lands.
     */
    var isLoading: Boolean = false
    var adMobBanner: com.google.android.gms.ads.AdView? = null
    var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    /**
     * While this is set, a finished rewarded ad still grants coins but does not start playback.
     * The close handler clears it.
     */
    var isInterstitialLoaded: Boolean = false
    var rewardedAd: RewardedAd? = null
    var downloadData: DownloadData? = null
    var adMobRetryDelay: Long = 0L
    var downloadAdapter: DownloadAdapter? = null
    /**
     * Only the AdMob and MoPub reward callbacks set this, and only when isLoading was set. The
     * matching close callback then starts the download.
     */
    var isPlaybackPaused: Boolean = false
    var rewardedRetryDelay: Long = 0L
    var mainActivity: MainActivity? = null
    var detailTag: String? = null
    var destroyed: Boolean = false
    var errorDialog: Dialog? = null
    var mopubBanner: MoPubView? = null
    var ratingDialog: Dialog? = null
    var dialog: Dialog? = null
    var mopubInterstitialRetryDelay: Long = 0L
    var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null
    var episodeAdapter: EpisodeAdapter? = null
    var episodePageAdapter: EpisodePageAdapter? = null
    var mopubRewardedRetryDelay: Long = 0L
    var sectionAdapter: SectionAdapter? = null
    /**
     * Must be set before an ad is shown, because the ad's close callback plays this server.
     */
    var selectedServer: ServerData? = null
    var serverPosition: Int? = null
    var commentAdapter: CommentAdapter? = null
    var relatedAdapter: RelatedAdapter? = null
    var reportDialog: Dialog? = null

    val appSettings: AppSettings by sharedViewModel()
    val detailViewModel: DetailViewModel by viewModel()

    val downloadEpisodeListener = object : DownloadEpisodeAdapter.Listener {
        override fun onExpand(downloadEpisode: DownloadEpisodeItem) {
            if (checkStoragePermission()) {
                val downloadPageUrl = downloadEpisode.episodeData.downloadPageUrl
                if (!downloadPageUrl.isNullOrBlank()) {
                    if (downloadEpisode.isLoaded) {
                        val serverDownloads = downloadEpisode.serverDownloads
                        if (serverDownloads != null) {
                            // Rows already fetched reuse their cached server list. If that list is
                            // null, nothing is shown and the row stays expanded.
                            showDownloadServerDialog()
                            downloadAdapter?.let { adapter ->
                                adapter.items = serverDownloads
                                adapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        // Fetch the download page html; the view model's observer picks the links out of it
                        val model = detailViewModel
                        val userAgent = appSettings.userAgent
                        // The view model state is set before subscribing, so it is in place
                        // however soon the observer fires.
                        model.downloadLinkReady = false
                        model.userAgent = userAgent
                        model.downloadEpisode = downloadEpisode
                        val pageUrl = downloadEpisode.episodeData.downloadPageUrl
                        if (pageUrl != null) {
                            model.compositeDisposable.add(
                                model.movieRepository.getDownloadPageHtml(pageUrl, userAgent)
                                    .subscribeWith(model.DownloadPageHtmlObserver())
                            )
                        }
                    }
                    // With permission and a non-blank URL, every branch returns here. Only a
                    // missing permission or a blank URL reaches the collapse below.
                    return
                }
            }
            // Collapse the row and clear the adapter's loading flag, so the tap does not stay in
            // the loading state.
            downloadEpisode.isExpand = false
            downloadEpisodeAdapter?.let { adapter ->
                adapter.isLoading = false
                adapter.notifyDataSetChanged()
            }
        }
    }

    val episodeListener = object : EpisodeAdapter.Listener {
        override fun onClick(episode: Server, servers: List<ServerData>, pos: Int, server: Server?) {
            // Only records the choice in the view model and the fragment. Nothing is played here.
            detailViewModel.setServers(servers)
            serverPosition = pos
            detailViewModel.currentServer = server
            detailViewModel.currentEpisode = episode
        }
    }

    val episodePageListener = object : EpisodePageAdapter.Listener {
        override fun onClick(page: Int, position: Int) {
            loadEpisodePage(page)
        }
    }

    val serverAdapterListener = object : ServerSelectAdapter.Listener {
        override fun onClick(data: ServerData, pos: Int) {
            // Rewarded networks are tried in a fixed order: AdMob, MoPub, Unity, then Tapjoy. The
            // first ready one is shown. selectedServer is set before the ad, so its close callback
            // can play it.
            val ad = rewardedAd
            if (ad != null && ad.isLoaded) {
                dialog?.dismiss()
                selectedServer = data
                rewardedAd?.show(activity, adMobRewardedListener)
                saveWatchHistory()
                return
            }
            val mopubRewardedId = appSettings.adData.value?.mopubData?.rewardedId
            if (mopubRewardedId != null && MoPubRewardedVideos.hasRewardedVideo(mopubRewardedId)) {
                dialog?.dismiss()
                selectedServer = data
                showRewardedAd()
                saveWatchHistory()
                return
            }
            val unityRewardedId = appSettings.adData.value?.unityData?.rewardedId
            if (unityRewardedId != null && UnityAds.isReady(unityRewardedId)) {
                // Unity needs the hosting activity. Without it, the click falls through to Tapjoy.
                val activity = mainActivity
                if (activity != null) {
                    dialog?.dismiss()
                    selectedServer = data
                    UnityAds.show(activity, unityRewardedId)
                    saveWatchHistory()
                    return
                }
            }
            val placement = tapjoyRewarded
            if (placement != null && placement.isContentReady) {
                dialog?.dismiss()
                selectedServer = data
                tapjoyRewarded?.showContent()
                saveWatchHistory()
                return
            }
            // No network had a rewarded ad ready. The dialog stays open and nothing plays.
            Toast.makeText(context, getString(R.string.toast_reward_not_already), Toast.LENGTH_SHORT).show()
        }

        override fun onSkip(data: ServerData, pos: Int) {
            dialog?.dismiss()
            // Skipping bypasses the rewarded check entirely and hands the server to
            // showAdThenPlay.
            showAdThenPlay(data)
            saveWatchHistory()
        }
    }

    val movieSuggestionListener = object : SectionAdapter.Listener {
        override fun onClick(movieId: Int, position: Int) {
            val newTag = createTag(movieId)
            // A fresh instance is built for each suggested movie under its own tag, rather than
            // reusing this screen.
            val newFragment = newInstance(movieId, newTag)
            mainActivity?.navigateWithAd(newTag, newFragment)
        }
    }

    var canAutoPlay = true
    val handler: Handler = Handler()
    var initialAdDelay = INITIAL_AD_DELAY

    // Each refresh runnable reloads its ad when a loaded ad has not been shown in time
    val tapjoyInterstitialRefreshRunnable = Runnable { requestTapjoyInterstitial() }
    /**
     * Kept as fields so removeCallbacks can cancel the exact instance that was posted on load. The
     * retry lambdas posted on failure have no field and cannot be cancelled that way.
     */
    val tapjoyRewardedRefreshRunnable = Runnable { requestTapjoyRewarded() }

    val tapjoyInterstitialListener = object : TJPlacementListener {
        override fun onContentDismiss(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // The next interstitial is requested before acting on the close, so one is already
                // loading while the episode plays or downloads.
                requestTapjoyInterstitial()
                if (isLoading) {
                    isLoading = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onContentReady(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // A loaded ad left unshown for REFRESH_AD_DELAY is requested again. onContentShow
                // cancels this.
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
                if (tapjoyInterstitialRetryDelay < 30_000L) {
                    tapjoyInterstitialRetryDelay += 10_000L
                }
                handler.postDelayed({ requestTapjoyInterstitial() }, tapjoyInterstitialRetryDelay)
            }
        }

        override fun onRequestSuccess(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                val interstitial = tapjoyInterstitial
                // A request that succeeds without content is treated like a failure and retried
                // with the same backoff.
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

    val tapjoyRewardedListener = object : TJPlacementListener {
        override fun onContentDismiss(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                requestTapjoyRewarded()
                if (isLoading) {
                    isLoading = false
                    downloadEpisode()
                    return
                }
                // Defaults to 30 coins when the coin config has not loaded. The local coins count
                // mirrors the amount sent to addCoins without waiting for its result.
                val coinBonus = appSettings.coinConfig.value?.superVideoBonus ?: 30
                detailViewModel.addCoins(appSettings.getUserId(), coinBonus)
                coins += coinBonus
                if (isInterstitialLoaded) {
                    isInterstitialLoaded = false
                    return
                }
                rewardEarned = true
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onContentReady(placement: TJPlacement?) {
            if (!isDetached && !destroyed) {
                // Same 29-minute reload as the interstitial, cancelled in onContentShow.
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

    val facebookInterstitialRefreshRunnable = Runnable { loadFanInterstitial() }

    val adListener = object : InterstitialAdListener {
        override fun onAdLoaded(ad: Ad?) {
            if (!isDetached && !destroyed) {
                handler.postDelayed(facebookInterstitialRefreshRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onError(ad: Ad?, error: AdError) {
            error.errorMessage
            if (!isDetached && !destroyed) {
                if (facebookRetryDelay < 30_000L) {
                    facebookRetryDelay += 10_000L
                }
                handler.postDelayed({ loadFanInterstitial() }, facebookRetryDelay)
            }
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            if (!isDetached && !destroyed) {
                reloadFanInterstitial()
                if (isLoading) {
                    isLoading = false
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

    val facebookBannerListener = object : AdListener {
        override fun onAdLoaded(ad: Ad?) {
            if (!isDetached && !destroyed) {
                // Premium and ad-free users never get this banner attached.
                if (appSettings.isPremium) return
                if (appSettings.isAdsRemoved) return
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                facebookBannerAd?.let { banner ->
                    (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }

        override fun onAdClicked(ad: Ad?) {}

        override fun onError(ad: Ad?, error: AdError?) {}

        override fun onLoggingImpression(ad: Ad?) {}
    }

    val unityAdsListener = object : IUnityAdsListener {
        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            "Detail ${detailViewModel.movieDetail.value?.id} - unityInterstitialListener: onUnityAdsError: ${error?.name} - $message"
        }

        override fun onUnityAdsFinish(placementId: String?, state: UnityAds.FinishState?) {
            "Detail ${detailViewModel.movieDetail.value?.id} - unityInterstitialListener: onUnityAdsFinish"
            if (!isDetached && !destroyed) {
                // Finishes are routed by placement id. interstitialId2 behaves like the other
                // interstitials and rewardedId like the other rewarded ads. Any other id, or a
                // blank one, is ignored.
                if (placementId.isNullOrBlank()) return
                if (placementId == appSettings.adData.value?.unityData?.interstitialId2) {
                    if (isLoading) {
                        isLoading = false
                        downloadEpisode()
                        return
                    }
                    selectedServer?.let { playServer(it) }
                } else if (placementId == appSettings.adData.value?.unityData?.rewardedId) {
                    if (isLoading) {
                        isLoading = false
                        downloadEpisode()
                        return
                    }
                    val coinBonus = appSettings.coinConfig.value?.superVideoBonus ?: 30
                    detailViewModel.addCoins(appSettings.getUserId(), coinBonus)
                    coins += coinBonus
                    if (isInterstitialLoaded) {
                        isInterstitialLoaded = false
                        return
                    }
                    rewardEarned = true
                    selectedServer?.let { playServer(it) }
                }
            }
        }

        override fun onUnityAdsReady(placementId: String?) {
            "Detail ${detailViewModel.movieDetail.value?.id} - unityInterstitialListener: onUnityAdsReady"
        }

        override fun onUnityAdsStart(placementId: String?) {
            "Detail ${detailViewModel.movieDetail.value?.id} - unityInterstitialListener: onUnityAdsStart"
        }
    }

    val unityBannerListener = object : BannerView.IListener {
        override fun onBannerLoaded(view: BannerView?) {
            if (!isDetached && !destroyed) {
                if (appSettings.isPremium) return
                if (appSettings.isAdsRemoved) return
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                bannerView?.let { banner ->
                    (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }

        override fun onBannerClick(view: BannerView?) {}

        override fun onBannerFailedToLoad(view: BannerView?, info: BannerErrorInfo?) {}

        override fun onBannerLeftApplication(view: BannerView?) {}
    }

    val adMobInterstitialRefreshRunnable = Runnable { loadAdmobInterstitial() }
    val adMobRewardedReadyRunnable = Runnable { loadAdmobRewarded() }

    val adMobInterstitialListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdClosed() {
            if (!isDetached && !destroyed) {
                loadAdmobInterstitial()
                if (isLoading) {
                    isLoading = false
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
                handler.postDelayed({ loadAdmobInterstitial() }, adMobRetryDelay)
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

    val adMobBannerListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() {
            if (!isDetached && !destroyed) {
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                adMobBanner?.let { banner ->
                    (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.addView(banner)
                }
            }
        }
    }

    val adMobRewardedLoadListener = object : RewardedAdLoadCallback() {
        override fun onRewardedAdFailedToLoad(adError: LoadAdError?) {
            if (!isDetached && !destroyed) {
                if (rewardedRetryDelay < 30_000L) {
                    rewardedRetryDelay += 10_000L
                }
                handler.postDelayed({ loadAdmobRewarded() }, rewardedRetryDelay)
            }
        }

        override fun onRewardedAdLoaded() {
            if (!isDetached && !destroyed) {
                // Reloads after 29 minutes if still unshown. onRewardedAdOpened cancels this.
                handler.postDelayed(adMobRewardedReadyRunnable, REFRESH_AD_DELAY)
            }
        }
    }

    val adMobRewardedListener = object : RewardedAdCallback() {
        override fun onRewardedAdClosed() {
            if (!isDetached && !destroyed) {
                reloadAdmobRewarded()
                // The order of checks matters. The interstitial flag wins first. Next, if
                // isLoading is still set, no reward was earned during a download flow, so nothing
                // follows. Then comes a download handed over by onUserEarnedReward, and only after
                // that playback.
                if (isInterstitialLoaded) {
                    isInterstitialLoaded = false
                    return
                }
                if (isLoading) return
                if (isPlaybackPaused) {
                    isPlaybackPaused = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onRewardedAdFailedToShow(adError: com.google.android.gms.ads.AdError?) {
            if (!isDetached && !destroyed) {
                // A failure to show only reloads. The selected server is not played.
                reloadAdmobRewarded()
            }
        }

        override fun onRewardedAdOpened() {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(adMobRewardedReadyRunnable)
            }
        }

        override fun onUserEarnedReward(rewardItem: RewardItem) {
            if (!isDetached && !destroyed) {
                // A reward during a download flow pays no coins. It swaps isLoading for
                // isPlaybackPaused, so the close callback starts the download.
                if (isLoading) {
                    isLoading = false
                    isPlaybackPaused = true
                    return
                }
                val coinBonus = appSettings.coinConfig.value?.superVideoBonus ?: 30
                detailViewModel.addCoins(appSettings.getUserId(), coinBonus)
                coins += coinBonus
                // isInterstitialLoaded is left set here, and onRewardedAdClosed clears it.
                if (isInterstitialLoaded) return
                rewardEarned = true
            }
        }
    }

    val mopubBannerListener = object : MoPubView.BannerAdListener {
        override fun onBannerLoaded(banner: MoPubView) {
            if (!isDetached && !destroyed) {
                if (appSettings.isPremium) return
                // Only premium is checked before attaching, and the first banner to load still
                // wins through bannerLoaded.
                if (bannerLoaded) return
                bannerLoaded = true

                (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.removeAllViews()
                mopubBanner?.let { adView ->
                    (findCachedView(R.id.rl_ads_banner) as RelativeLayout?)?.addView(adView)
                }
            }
        }

        override fun onBannerClicked(banner: MoPubView?) {}

        override fun onBannerCollapsed(banner: MoPubView?) {}

        override fun onBannerExpanded(banner: MoPubView?) {}

        override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {}
    }

    val mopubInterstitialRefreshRunnable = Runnable { loadMopubInterstitial() }

    val mopubInterstitialListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            if (!isDetached && !destroyed) {
                loadMopubInterstitial()
                if (isLoading) {
                    isLoading = false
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
                handler.postDelayed({ loadMopubInterstitial() }, mopubInterstitialRetryDelay)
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

    val mopubRewardedReadyRunnable = Runnable { loadMopubRewarded() }

    val mainListener = object : MainListener() {
        override fun onRewardedVideoClosed(adUnitId: String) {
            if (!isDetached && !destroyed) {
                // Same ordering as the AdMob rewarded close handler: interstitial flag, then
                // pending download, then handed-over download, then playback.
                reloadMopubRewarded()
                if (isInterstitialLoaded) {
                    isInterstitialLoaded = false
                    return
                }
                if (isLoading) return
                if (isPlaybackPaused) {
                    isPlaybackPaused = false
                    downloadEpisode()
                    return
                }
                selectedServer?.let { playServer(it) }
            }
        }

        override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
            if (!isDetached && !destroyed) {
                // Same handover as the AdMob reward: in a download flow, no coins are paid, and
                // the close callback does the download.
                if (isLoading) {
                    isLoading = false
                    isPlaybackPaused = true
                    return
                }
                val coinBonus = appSettings.coinConfig.value?.superVideoBonus ?: 30
                detailViewModel.addCoins(appSettings.getUserId(), coinBonus)
                coins += coinBonus
                if (isInterstitialLoaded) return
                rewardEarned = true
            }
        }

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
                handler.postDelayed(mopubRewardedReadyRunnable, REFRESH_AD_DELAY)
            }
        }

        override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
            if (!isDetached && !destroyed) {
                // A playback error only reloads. The selected server is not played.
                reloadMopubRewarded()
            }
        }

        override fun onRewardedVideoStarted(adUnitId: String) {
            if (!isDetached && !destroyed) {
                handler.removeCallbacks(mopubRewardedReadyRunnable)
            }
        }

        override fun onRewardedVideoClicked(adUnitId: String) {}
    }

    var currentPage = 1
    var pageSize = 40

    val commentListener = object : CommentAdapter.Listener {
        override fun onLike(comment: CommentData) {
            val userId = appSettings.getUserId()
            // -1 is sent when the detail has not loaded yet. Comments without an id are ignored.
            val movieId = detailViewModel.movieDetail.value?.id ?: -1
            val request = LikeCommentRequest(userId, movieId, true)
            comment.id?.let { id ->
                detailViewModel.likeComment(id.toLong(), request)
            }
        }

        override fun onDislike(comment: CommentData) {
            val userId = appSettings.getUserId()
            val movieId = detailViewModel.movieDetail.value?.id ?: -1
            val request = LikeCommentRequest(userId, movieId, false)
            comment.id?.let { id ->
                detailViewModel.likeComment(id.toLong(), request)
            }
        }

        override fun onReport(comment: CommentData) {
            if (reportDialog == null) {
                // The dialog is built once and reused for every report.
                reportDialog = Dialog(requireContext()).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
                reportDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                reportDialog?.setContentView(R.layout.dialog_confirm)
                reportDialog?.findViewById<TextView>(R.id.title)?.text =
                    getString(R.string.dialog_report_comment_title)
                reportDialog?.findViewById<TextView>(R.id.description)?.text =
                    getString(R.string.dialog_report_comment_desc)
                reportDialog?.findViewById<TextView>(R.id.btn_ok)?.text =
                    getString(R.string.dialog_report_comment_button_report)
                reportDialog?.findViewById<TextView>(R.id.btn_cancel)
                    ?.setOnClickListener(CancelClickListener(this@DetailFragment))
            }
            // The report button is rebound on every open, so it acts on the comment just tapped
            // rather than the one the dialog was built for.
            reportDialog?.findViewById<TextView>(R.id.btn_ok)
                ?.setOnClickListener(ReportClickListener(this@DetailFragment, comment))
            reportDialog?.show()
        }
    }

    val commentReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    "receiver.like.comment.data.action" -> {
                        val likeComment = intent.getParcelableExtra<LikeCommentPushData>("push_like_comment")
                        if (likeComment != null) {
                            val adapter = commentAdapter
                            if (adapter != null && likeComment.id != null) {
                                // Only the first comment with a matching id is updated. Pushes
                                // without an id or totalLike, or for comments not in the list,
                                // change nothing.
                                val matches = adapter.comments.filter { it.id == likeComment.id }
                                if (matches.isNotEmpty()) {
                                    val data = matches[0]
                                    val index = adapter.comments.indexOf(data)
                                    if (index != -1) {
                                        likeComment.totalLike?.let { totalLike ->
                                            data.totalLike = totalLike.toInt()
                                            adapter.notifyItemChanged(index)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    "receiver.new.comment.action" -> {
                        // New comments from the push go straight into the adapter.
                        intent.getParcelableExtra<CommentData>("push_comment_data")?.let { comment ->
                            commentAdapter?.addComment(comment)
                        }
                    }
                }
            }
        }
    }

    var playerState: CastPlayerState = CastPlayerState.IDLE
    var playbackMode: CastMode = CastMode.LOCAL
    var currentWindow = -1
    /**
     * C.TIME_UNSET and -1 mean no saved position or window yet.
     */
    var playbackPosition: Long = C.TIME_UNSET
    var castStateListener: CastStateCallback = CastStateCallback { }

    val castCallback = object : CastSessionListener<CastSession> {
        private fun onApplicationConnected(session: CastSession?) {
            "onApplicationConnected: $playerState"
            castSession = session
            playbackMode = CastMode.REMOTE

            // Local playback is paused and its position handed to the receiver, which autoplays
            // from there. With no local player, it starts at 0.
            exoPlayer?.playWhenReady = false
            val startPosition = exoPlayer?.currentPosition ?: 0L

            castSession?.remoteMediaClient?.let { client ->
                client.registerCallback(RemoteMediaCallback(this@DetailFragment, client))
                client.load(
                    MediaLoadRequestData.Builder()
                        .setMediaInfo(getMediaInfo())
                        .setAutoplay(true)
                        .setCurrentTime(startPosition)
                        .build()
                )
            }
        }

        private fun onApplicationDisconnected() {
            // Ended and failed sessions all drop back to local mode in the paused state. The local
            // player is not resumed here.
            playerState = CastPlayerState.PAUSED
            playbackMode = CastMode.LOCAL
        }

        override fun onSessionSuspended(session: CastSession?, reason: Int) {}

        override fun onSessionResuming(session: CastSession?, sessionId: String?) {}

        override fun onSessionEnded(session: CastSession?, error: Int) {
            onApplicationDisconnected()
        }

        override fun onSessionStarted(session: CastSession?, sessionId: String?) {
            // Started and resumed sessions both take over playback the same way.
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

    val progressRunnable = Runnable { updateProgress() }

    val downloadListener = object : DownloadAdapter.Listener {
        override fun onClickLeftIcon(serverDownload: DownloadData) {
            // startDownload takes no argument, so downloadData must be set first.
            downloadData = serverDownload
            startDownload()
        }
    }
}
