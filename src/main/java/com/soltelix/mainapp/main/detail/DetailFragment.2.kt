package com.soltelix.mainapp.main.detail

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
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import org.koin.android.viewmodel.ext.android.viewModel
import unnamed.CastCallback
import unnamed.CastMode
import unnamed.CastPlayerState
import unnamed.CastSession
import unnamed.CommentAdapter
import unnamed.DetailViewModel
import unnamed.DownloadAdapter
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.EpisodePageAdapter
import unnamed.PlaybackHub
import unnamed.RelatedAdapter
import unnamed.SectionAdapter
import unnamed.ServerSelectAdapter

class DetailFragment : BaseFragment() {

    /**
     * This is lateinit too, so it must be assigned before it is read.
     */
    private lateinit var mainActivity: MainActivity

    private lateinit var detailViewModelLazy: Lazy<DetailViewModel>
    /**
     * Koin resolves this delegate lazily, so the view model is created on first access rather than
     * when the fragment is constructed.
     */
    private val detailViewModel: DetailViewModel by viewModel()
    private var detailTag: String? = null

    private var downloadDialog2: Dialog? = null
    private var reportDialog2: Dialog? = null

    private var isDownloadEnabled: Boolean = false
    private var bonusRetryDelay: Long = 0
    private var lastPlayPosition: Long = 0

    private var historyApplied: Boolean = false
    private var isAutoPlay: Boolean = false
    private var isRewardRequested = false
    /**
     * This stays null until a value is assigned, which keeps "not yet known" apart from false.
     */
    var isFavorite: Boolean? = null
    private var isBuffering = false
    private var isSeeking = false
    //Chromecast
    private var currentVideoUrl: String = ""
    private var canAutoPlay = true
    private var castSession: CastSession? = null
    /**
     * Cast state starts as IDLE in LOCAL mode, meaning there is no remote session until
     * castSession is set.
     */
    private var playerState: CastPlayerState = CastPlayerState.IDLE
    private var playbackMode: CastMode = CastMode.LOCAL
    private var bufferStartTime: Long = 0
    //Advertisement
    private var adLoadStartTime: Long = 0
    private var initialAdDelay: Long = 25000
    private var currentPage: Int = 1
    private var maxVolume: Int = 15
    private var coins: Int = 0

    /**
     * This is null until an episode is assigned, so readers must handle the unset case.
     */
    private var episodeNumber: Int? = null
    private var selectedServer: ServerData? = null
    private var downloadData: DownloadData? = null

    private lateinit var audioManager: AudioManager

    private var episodePresenter: SectionAdapter? = null
    private var commentAdapter: EpisodePageAdapter? = null
    private var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null
    private var episodeListPresenter: ServerSelectAdapter? = null
    private var favoritePresenter: RelatedAdapter? = null

    private var commentAdapter2: CommentAdapter? = null
    private var detailPresenter: DownloadAdapter? = null
    private var episodeAdapter: EpisodeAdapter? = null

    //ExoPlayer
    private var exoPlayer: SimpleExoPlayer? = null

    /**
     * Window index 0 and position 0 together mean the start of the first window.
     */
    private var currentWindowIndex: Int = 0
    private var contentPosition: Long = 0

    //AdMob
    private var rewardedAd: RewardedAd? = null
    private var bannerLoaded: Boolean = false
    private var isLoading: Boolean = false
    private var isInterstitialLoaded: Boolean = false
    private var bannerLoaded2: Boolean = false
    /**
     * AdMob's InterstitialAd and AdView are fully qualified here because those simple names are
     * already imported for the Facebook classes.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adMobBanner: com.google.android.gms.ads.AdView? = null

    //Unity Ads
    private var bannerView: BannerView? = null

    //Tapjoy
    private var tapjoyRewarded: TJPlacement? = null
    private var tapjoyInterstitial: TJPlacement? = null

    //Facebook
    private var facebookInterstitialAd: InterstitialAd? = null
    /**
     * Unlike the AdMob fields, this AdView and the InterstitialAd above it resolve to the imported
     * Facebook types.
     */
    private var facebookBannerAd: AdView? = null

    private var dialog: Dialog? = null

    private var exitDialog: Dialog? = null
    private var dialog2: Dialog? = null
    private var confirmDialog: Dialog? = null
    private var reportDialog: Dialog? = null
    /**
     * Reading any lateinit field below before it is assigned throws
     * UninitializedPropertyAccessException, so each one must be set before first use.
     */
    private lateinit var episodeChangeListener: EpisodeChangeListener
    private lateinit var delayedTask: Runnable

    private lateinit var serverAdapterListener: TapjoyListener
    private lateinit var movieSuggestionListener: ServerListener
    private lateinit var castCallback: CastCallback
    private lateinit var castConnectRunnable: Runnable
    private lateinit var rewardedAdListener: AdmobRewardedListener
    private lateinit var adMobRewardedLoadListener: AdmobRewardedLoadListener
    private lateinit var mopubBannerListener: MopubBannerListener
    private lateinit var fullscreenListener: MopubRewardedListener
    private lateinit var downloadListener: DownloadCallback
    private lateinit var downloadEpisodeListener: FacebookInterstitialListener
    private lateinit var commentLikeListener: CommentLikeListener
    private lateinit var commentReceiver: CommentReceiver
    private lateinit var mainListener: RewardedCallback
    private lateinit var adMobBannerListener: AdmobBannerListener
    private lateinit var facebookInterstitialListener: FacebookInterstitialAdListener
    private lateinit var mopubInterstitialListener: MopubInterstitialListener
    private lateinit var adListener: TapjoyInterstitialListener
    private lateinit var facebookBannerListener: FacebookBannerListener
    private lateinit var adListener2: TapjoyRewardedListener

    private lateinit var adCallback: PlaybackHub


    //MoPub
    private var mopubBanner: MoPubView? = null
    private var mopubInterstitial: MoPubInterstitial? = null

    private lateinit var adMobInterstitialListener: AdmobInterstitialListener

    private var adMobRewardedReadyRunnable: Runnable? = null
    private var facebookRetryDelay: Long = 0
    private var rewardedRetryDelay: Long = 0
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and every runnable
     * posted through it runs on that thread.
     */
    private val handler: Handler = Handler()
    private lateinit var hideControlsRunnable: Runnable

    private var retryCount: Int = 0

    private var adMobRetryDelay: Long = 0

    private var destroyed = false
    private lateinit var adListener3: DownloadListener
    private var downloadDialog: Dialog? = null

    private var errorDialog: Dialog? = null
    private var bufferCheckRunnable: Runnable? = null
    private lateinit var hideControlsRunnable2: Runnable
    private lateinit var episodeBlockListener: EpisodeListener
    private var retryRunnable: Runnable? = null
    private var mopubRewardedReadyRunnable: Runnable? = null
    private lateinit var tapjoyInterstitialListener: TapjoyInterstitialListener2
    private var isAdShowing = false

    companion object {
        @JvmField
        val TAG: String = DetailFragment::class.java.name
    }
}
