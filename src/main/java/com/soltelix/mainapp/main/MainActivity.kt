/*
 * Hosts every screen in one container and switches fragments by tag with hide and show, so earlier
 * screens stay alive behind the current one. It also routes cast links, VIEW links and
 * notification extras to the detail screen. On create it fetches app, coin and theme config
 * through the view model. initAds sets up to five interstitial networks, whose callbacks share one
 * Handler, a last-shown timestamp and a pending fragment. navigateWithAd stores its target while
 * an ad shows, and a dismissal opens the target now or on the next onResume. Forced updates may
 * download an APK that pollDownloadProgress tracks until the installer opens.
 */
package com.soltelix.mainapp.main

import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.GravityCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.internal.NavigationMenuView
import com.google.android.material.navigation.NavigationView
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.suke.widget.SwitchButton
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.soltelix.R
import com.soltelix.base.api.model.AdData
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.detail.DetailFragment
import com.soltelix.mainapp.main.download.DownloadListFragment
import com.soltelix.mainapp.main.dub.DubFragment
import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.home.HomeFragment
import com.soltelix.mainapp.main.movie.MovieFragment
import com.soltelix.mainapp.main.privacypolicy.PrivacyPolicyFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.search.SearchFragment
import com.soltelix.mainapp.main.series.SeriesFragment
import com.soltelix.mainapp.main.showall.ShowAllFragment
import com.soltelix.mainapp.main.splash.SplashFragment
import com.soltelix.mainapp.main.store.StoreFragment
import com.soltelix.mainapp.service.RemindNextEpisodeService
import com.soltelix.mainapp.service.RemindUserService

import java.io.File
import java.util.Hashtable
import java.util.concurrent.TimeUnit

import unnamed.MopubInitListener
import unnamed.AppPreferences
import unnamed.nightMode
import unnamed.AdDataObserver
import unnamed.AppRepository
import unnamed.CastManager
import unnamed.LoadingDialog
import unnamed.SideMenuThemeObserver
import unnamed.BottomTabListener
import unnamed.NavHeaderAvatarObserver
import unnamed.PlayServicesDialogListener
import unnamed.RateDialogListener
import unnamed.ThemeSwitchListener
import unnamed.UserDataViewModel
import unnamed.ViewUtils

/**
 * Besides hosting the fragments, the activity is the side menu's item listener, so drawer taps
 * arrive in onNavigationItemSelected below.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built on first access through ViewUtils.getViewModel, with no locking. The companion's
     * getViewModel returns this same instance to code outside the activity.
     */
    private val viewModel: UserDataViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getViewModel(this, UserDataViewModel::class, null, null)
    }

    /**
     * Map from view id to view that is created on first use and never cleared. Cached views
     * therefore belong to the content view set in onCreate.
     */
    var viewCache: HashMap<Int, View>? = null
    /**
     * Looks a view up by id and keeps it in viewCache, so later calls skip findViewById. A null
     * result is stored as well, but the null check below treats a cached null like a missing
     * entry, so that id is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = hashMapOf()
        var result: View? = viewCache!![id]
        if (result == null) {
            result = findViewById(id)
            viewCache!![id] = result
        }
        return result
    }

    /**
     * Created by the first showLoadingDialog and reused after that. Only the activity can replace
     * it, while other code can read it.
     */
    var loadingDialog: LoadingDialog? = null
        private set
    /**
     * One dialog shared by showErrorDialog, showNotice and DialogButtonListener. Each call
     * rewrites its title, text, button listener and cancelable flag, so the last caller's settings
     * win.
     */
    private var noticeDialog: Dialog? = null
    /**
     * Built on the first pollDownloadProgress that finds a row. It is dismissed when the download
     * completes, fails or its row is gone.
     */
    private var progressDialog: Dialog? = null

    var castManager: CastManager? = null
    /**
     * Assigned in onCreate. onDestroy reads it to schedule reminders, so it must not be touched
     * before onCreate runs.
     */
    private lateinit var workManager: WorkManager
    /**
     * An empty listener that onResume registers and onPause removes. Because it is a var, onPause
     * removes whichever instance is current at that moment, so a replacement made while resumed
     * leaves the earlier one registered.
     */
    var castStateListener: CastStateListener = object : CastStateListener {
        override fun onCastStateChanged(state: Int) {
        }
    }

    /**
     * Tag of the fragment on screen. navigateToFragment ignores calls for this tag and hides the
     * fragment carrying it, and onBackPressed asks that fragment first.
     */
    var currentFragmentTag: String? = null
        private set
    /**
     * Target held while an interstitial covers the screen. navigateWithAd sets it together with
     * pendingFragment.
     */
    var pendingFragmentTag: String? = null
    var pendingFragment: Fragment? = null
    /**
     * Set by the ad dismiss callbacks so that onResume opens the pending target. It is cleared by
     * onResume, by navigating to any detail tag, and by the MoPub dismiss path.
     */
    var shouldShowPendingFragment = false
    /**
     * True between onResume and onPause. The MoPub dismiss callback uses it to navigate at once
     * instead of waiting for onResume.
     */
    var isActivityResumed = false
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread here. Every retry, timeout, poll and the delayed sync runs there, and onDestroy
     * clears them all at once.
     */
    private val handler = Handler()

    /**
     * Wall-clock millis of the last interstitial dismissal from any network. It starts at 0, so
     * the first navigateWithAd sees a very large gap and may show an ad.
     */
    var lastAdShownTime: Long = 0

    /**
     * Receives the result of the asynchronous security provider install started in onCreate.
     */
    private val playServicesCallback = PlayServicesCallback()

    /**
     * A successful install needs no action. A failed install only shows the blocking Play Services
     * dialog when Play Services reports the error as one the user can resolve; other error codes
     * are ignored.
     */
    inner class PlayServicesCallback : ProviderInstaller.ProviderInstallListener {
        override fun onProviderInstalled() {

        }

        override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                showPlayServicesErrorDialog()
            }
        }
    }

    /*
    * Tapjoy
    * */
    private var tapjoyPlacement: TJPlacement? = null
    private val tapjoyConnectListener = TapjoyConnectListener()
    /**
     * Posted when Tapjoy content becomes ready and removed when it shows. If it runs, ready
     * content sat unshown for CONTENT_TIMEOUT and is requested again.
     */
    private val tapjoyTimeoutTask = DelayedTask(this, Task.REQUEST_TAPJOY)
    private val tapjoyPlacementListener = TapjoyPlacementListener()
    /**
     * Back-off for empty or failed Tapjoy requests: 10000, 20000, 30000, then 30000 ms onward.
     * Only those two handlers change it, so after a success the next retry starts from the delay
     * already reached.
     */
    private var tapjoyRetryDelay = 0L

    /**
     * After Tapjoy.connect succeeds, it records the state in the view model and disables
     * earned-currency handling. It creates the placement and requests content only when the
     * current ad data has an interstitialId1; without one, tapjoyPlacement stays null and
     * navigateWithAd skips Tapjoy.
     */
    inner class TapjoyConnectListener : TJConnectListener {
        override fun onConnectSuccess() {
            viewModel.tapjoyInitialized.value = true
            // Earned currency callbacks are ignored
            Tapjoy.setEarnedCurrencyListener { _, _ -> }

            viewModel.adDataLiveData.value?.tapjoyData?.interstitialId1?.also {
                this@MainActivity.tapjoyPlacement = Tapjoy.getPlacement(it, this@MainActivity.tapjoyPlacementListener)
                this@MainActivity.requestTapjoyPlacement()
            }
        }

        override fun onConnectFailure() {
            viewModel.tapjoyInitialized.value = false
        }
    }

    inner class TapjoyPlacementListener : TJPlacementListener {
        /**
         * A successful request can still come back with no content. That case retries with the
         * same back-off used for failures, while available content is later reported through
         * onContentReady.
         */
        override fun onRequestSuccess(p0: TJPlacement?) {
            if (this@MainActivity.isFinishing || this@MainActivity.isDestroyed) return
            tapjoyPlacement?.let {
                if (!it.isContentAvailable) {
                    // Worked example: starting at 0, three empty responses give 10000, then 20000,
                    // then 30000 ms. A fourth stays at 30000 because the value is no longer below
                    // 30000.
                    tapjoyRetryDelay = if (tapjoyRetryDelay < 30000) tapjoyRetryDelay + 10000 else tapjoyRetryDelay
                    handler.postDelayed({ requestTapjoyPlacement() }, tapjoyRetryDelay)
                }
            }
        }

        override fun onClick(p0: TJPlacement?) {}

        override fun onRequestFailure(p0: TJPlacement?, p1: TJError?) {
            if (this@MainActivity.isFinishing || this@MainActivity.isDestroyed) return
            tapjoyRetryDelay = if (tapjoyRetryDelay < 30000) tapjoyRetryDelay + 10000 else tapjoyRetryDelay
            handler.postDelayed({ requestTapjoyPlacement() }, tapjoyRetryDelay)
        }

        override fun onRewardRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?, p3: Int) {}

        /**
         * Starts the stale-content timer, and onContentShow cancels it. The timer itself is a
         * DelayedTask, so removeCallbacks can find exactly this posting.
         */
        override fun onContentReady(p0: TJPlacement?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.postDelayed(tapjoyTimeoutTask, CONTENT_TIMEOUT)
        }

        override fun onContentShow(p0: TJPlacement?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.removeCallbacks(tapjoyTimeoutTask)
        }

        /**
         * Stamps the time used by navigateWithAd's interval check and requests the next content.
         * It then flags the pending screen so that onResume opens it.
         */
        override fun onContentDismiss(p0: TJPlacement?) {
            if (this@MainActivity.isFinishing || this@MainActivity.isDestroyed) return
            lastAdShownTime = System.currentTimeMillis()
            requestTapjoyPlacement()
            shouldShowPendingFragment = true
        }

        override fun onPurchaseRequest(p0: TJPlacement?, p1: TJActionRequest?, p2: String?) {}
    }

    /**
     * Does nothing while no placement exists or the activity is finishing. It is called after
     * connecting, by the retry lambdas, by the timeout task and after a dismissal.
     */
    fun requestTapjoyPlacement() {
        if (!this@MainActivity.isDestroyed && !this@MainActivity.isFinishing) {
            tapjoyPlacement?.requestContent()
        }
    }

    /*
    * Facebook InterstitialAd
    * */
    private var facebookInterstitial: com.facebook.ads.InterstitialAd? = null
    /**
     * Posted when the Facebook ad loads and removed when it displays. If it runs, the loaded ad is
     * loaded again.
     */
    private val facebookTimeoutTask = DelayedTask(this, Task.LOAD_FACEBOOK_ADS)
    private val facebookAdListener = FacebookAdListener()
    /**
     * Same 10000 ms step back-off as Tapjoy, capped at 30000 ms, and kept after a success.
     */
    private var facebookRetryDelay = 0L

    /*
    * Unity InterstitialAd
    * */
    private val unityInitListener = UnityInitListener()
    private val unityAdsListener = UnityAdsListener()

    /**
     * The shared ads listener is added only after initialization completes. A failed
     * initialization only records false in the view model.
     */
    inner class UnityInitListener : IUnityAdsInitializationListener {
        override fun onInitializationComplete() {
            viewModel.unityInitialized.value = true
            UnityAds.addListener(this@MainActivity.unityAdsListener)
        }

        override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
            viewModel.unityInitialized.value = false
        }
    }

    /**
     * Readiness is not tracked here; navigateWithAd polls UnityAds.isReady instead. Error and
     * start events are ignored.
     */
    inner class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String?) {
        }

        override fun onUnityAdsStart(placementId: String?) {
            // Ignore
        }

        /**
         * Only a finish of the configured interstitialId1 placement counts as an interstitial
         * view. Other placement ids, or missing ad data, leave lastAdShownTime and the pending
         * flag untouched.
         */
        override fun onUnityAdsFinish(placementId: String?, state: UnityAds.FinishState?) {
            if (this@MainActivity.isFinishing || this@MainActivity.isDestroyed) return
            viewModel.adDataLiveData.value?.unityData?.interstitialId1?.let { interstitialId1 ->
                if (placementId == interstitialId1) {
                    lastAdShownTime = System.currentTimeMillis()
                    shouldShowPendingFragment = true
                }
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
            // Ignore
        }
    }

    /*
    * Admob InterstitialAd
    * */
    private var admobInterstitial: InterstitialAd? = null
    /**
     * Posted when the AdMob ad loads and removed when it opens. If it runs,
     * reloadAdMobInterstitial fetches a fresh ad.
     */
    private val admobTimeoutTask = DelayedTask(this, Task.LOAD_ADMOB_ADS)
    private val admobAdListener = AdMobListener()
    /**
     * Same 10000 ms step back-off, capped at 30000 ms, used by AdMob load failures.
     */
    private var admobRetryDelay = 0L

    /*
    * MoPub InterstitialAd
    * */
    var mopubInterstitial: MoPubInterstitial? = null
    /**
     * Posted by the MoPub load callback and removed when the ad shows. If it runs, the
     * interstitial is loaded again.
     */
    private val mopubTimeoutTask = DelayedTask(this, Task.LOAD_MOPUB_ADS)
    /**
     * Public so it can be attached to the public mopubInterstitial, which this activity only
     * reads. Its callbacks drive the same timeout, retry and pending-screen logic as the other
     * networks.
     */
    val mopubAdListener = MoPubInterstitialListener()
    /**
     * Current receiver of rewarded-video events. rewardedVideoListener forwards each event to it,
     * and events are dropped while it is null.
     */
    var mopubRewardedListener: MoPubRewardedVideoListener? = null
    val rewardedVideoListener = MoPubRewardedListener()
    private var mopubRetryDelay = 0L

    /*
    * Download
    * */
    private var apkUri: Uri? = null
    /**
     * -1 means no APK download is running, and the DOWNLOAD_PROGRESS task stops when it sees -1.
     * apkUri, set just before the enqueue, names the file that the install step opens.
     */
    private var downloadId: Long = -1
    /**
     * Re-posted every 150 ms while a download is in progress, so each run performs one
     * pollDownloadProgress.
     */
    private val downloadProgressTask = DelayedTask(this, Task.DOWNLOAD_PROGRESS)

    /**
     * Night mode is set on the delegate before super.attachBaseContext, so the first inflation
     * already uses the saved choice. The preference is read from newBase because the activity has
     * no base context of its own yet.
     */
    override fun attachBaseContext(newBase: Context) {
        delegate.localNightMode = nightMode(AppPreferences(newBase).isDarkMode())
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        with(viewModel) {
            // Stores the first launch time only once; any later launch finds a non-zero value and
            // leaves it alone.
            val firstTime = appPreferences.preferences.getLong("first_time_launch_app", 0)
            if (firstTime == 0L) {
                appPreferences.preferences.edit()
                    .putLong("first_time_launch_app", System.currentTimeMillis())
                    .apply()
            }
        }
        workManager = WorkManager.getInstance(this)
        // Runs the security provider update off the main path. The outcome arrives on
        // playServicesCallback, which may open a blocking dialog.
        ProviderInstaller.installIfNeededAsync(this, playServicesCallback)

        // Any exception from CastManager.getInstance leaves castManager null. Every later cast use
        // goes through a safe call and does nothing in that case.
        try {
            castManager = CastManager.getInstance(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val appConfigSource: AppRepository = viewModel.movieRepository.appRepository
        val appConfigObserver = viewModel.AppConfigObserver()
        // Each of the three config requests runs on the io scheduler and delivers on the main
        // thread into an observer built by the view model. The observer is also added to
        // compositeDisposable, so the view model can dispose of it along with its other work.
        appConfigSource.movieApi.getAppConfig()
            .retrofitResponseToResult()
            .subscribeOn(appConfigSource.schedulers.io())
            .observeOn(appConfigSource.schedulers.androidMainThread())
            .subscribe(appConfigObserver)
        viewModel.compositeDisposable.add(appConfigObserver)

        viewModel.setFacebookAttributionId(ViewUtils.readFacebookAttributionId(this))

        val coinConfigSource = viewModel.movieRepository.appRepository
        val coinConfigObserver = viewModel.CoinConfigObserver()
        coinConfigSource.movieApi.getCoinConfig()
            .retrofitResponseToResult()
            .subscribeOn(coinConfigSource.schedulers.io())
            .observeOn(coinConfigSource.schedulers.androidMainThread())
            .subscribe(coinConfigObserver)
        viewModel.compositeDisposable.add(coinConfigObserver)

        val themeConfigSource = viewModel.movieRepository.appRepository
        val themeConfigObserver = viewModel.AppThemeObserver()
        themeConfigSource.movieApi.getAppTheme()
            .retrofitResponseToResult()
            .subscribeOn(themeConfigSource.schedulers.io())
            .observeOn(themeConfigSource.schedulers.androidMainThread())
            .subscribe(themeConfigObserver)
        viewModel.compositeDisposable.add(themeConfigObserver)

        // These observers follow this activity's lifecycle, so they stop receiving values once the
        // activity is destroyed.
        viewModel.userInfoLiveData.observe(this, NavHeaderAvatarObserver(this))

        viewModel.appThemeLiveData.observe(this, SideMenuThemeObserver(this))

        viewModel.adDataLiveData.observe(this, AdDataObserver(this))

        ViewUtils.goneIf(findCachedView(R.id.bottom_navigation) as BottomNavigation, true)

        (findCachedView(R.id.bottom_navigation) as BottomNavigation).setOnTabSelected(BottomTabListener(this))

        (findCachedView(R.id.side_menu) as NavigationView).setNavigationItemSelectedListener(this)
        (findCachedView(R.id.version_name) as TextView).text =
            this.getString(R.string.version_name, "2.2")

        (findCachedView(R.id.side_menu) as NavigationView).getChildAt(0).let {
            // Adds dividers between side menu items. It assumes the first child of the
            // NavigationView is a NavigationMenuView; any other child would throw on the cast.
            val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            (it as NavigationMenuView).addItemDecoration(dividerItemDecoration)
        }

        // Disable swipe to open
        (findCachedView(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // The switch is set from the saved mode before its listener is attached, so this initial
        // isChecked does not reach ThemeSwitchListener.
        val headerView = (findCachedView(R.id.side_menu) as NavigationView).getHeaderView(0)
        headerView?.findViewById<SwitchButton>(R.id.theme_switch)?.apply {
            isChecked = viewModel.appPreferences.isDarkMode()
        }
        headerView?.findViewById<SwitchButton>(R.id.theme_switch)?.setOnCheckedChangeListener(ThemeSwitchListener(this))

        this.setBottomNavHidden(true)

        // Pops one restored back-stack entry before the splash screen replaces the container. Any
        // failure while popping is printed and ignored.
        try {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStackImmediate()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // commitAllowingStateLoss lets this commit run even after state has been saved. The tag is
        // recorded so that the next navigateToFragment hides the splash screen.
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, SplashFragment(), SplashFragment.TAG)
            .commitAllowingStateLoss()
        setCurrentFragmentTag(SplashFragment.TAG)

        // Reminder work scheduled by an earlier onDestroy is cancelled while the app is open, and
        // onDestroy schedules it again.
        workManager.cancelAllWorkByTag("remind_use_app")
        workManager.cancelAllWorkByTag("remind_next_episode")

        MoPub.onCreate(this)
        // Runs 20000 ms after creation on handler. If the activity is destroyed first, onDestroy's
        // removeCallbacksAndMessages drops this sync.
        handler.postDelayed({
            with(viewModel) {
                // A logged-in user's local favorites and history are sent to the server again,
                // since they may have changed since the login sync.
                if (isLoggedIn()) {
                    val favoritesObserver = FavoritesFromDbRetryObserver()
                    db.getAllFavorites().subscribe(favoritesObserver)
                    compositeDisposable.add(favoritesObserver)
                }
            }
        }, 20000L)
    }

    /**
     * Releases the Facebook ad, the Unity listener and every pending handler job, then schedules
     * reminders that need a network. One is a periodic job every 96 hours, first due 96 hours out;
     * the other is a single job due in 24 hours.
     */
    override fun onDestroy() {
        facebookInterstitial?.destroy()

        UnityAds.removeListener(unityAdsListener)

        handler.removeCallbacksAndMessages(null)

        val remindUserConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val remindUserWork = PeriodicWorkRequest
            .Builder(RemindUserService::class.java, 96L, TimeUnit.HOURS)
            .addTag("remind_use_app")
            .setInitialDelay(96L, TimeUnit.HOURS)
            .setConstraints(remindUserConstraints)
            .build()
        // enqueue does not replace earlier work, so each onDestroy adds new requests. The cancel
        // by tag in onCreate is what stops them from building up across launches.
        workManager.enqueue(remindUserWork)

        val remindNextEpisodeConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val remindInNext24HoursWork = OneTimeWorkRequest
            .Builder(RemindNextEpisodeService::class.java)
            .addTag("remind_next_episode")
            .setInitialDelay(24, TimeUnit.HOURS)
            .setConstraints(remindNextEpisodeConstraints)
            .build()
        workManager.enqueue(remindInNext24HoursWork)

        super.onDestroy()
        MoPub.onDestroy(this)
    }

    /**
     * The event is dispatched first, so a tapped field can take focus before currentFocus is read.
     * On a finger-down, a focused EditText loses focus and the keyboard hides when the touch falls
     * outside its visible rectangle; a touch inside only posts false.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val handled = super.dispatchTouchEvent(ev)
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    v.clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    viewModel.keyboardHidden.postValue(true)
                } else {
                    viewModel.keyboardHidden.postValue(false)
                }
            }
        }
        return handled
    }

    /**
     * Screen items go through navigateToFragment, so choosing the screen already shown does
     * nothing. History opens ShowAllFragment with the history movie type. The join-group and
     * contact items open external links in a new task. The drawer closes and true is returned for
     * every id, including unknown ones.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_home -> {
                navigateToFragment(HomeFragment.TAG)
            }
            R.id.menu_video_downloaded -> {
                navigateToFragment(DownloadListFragment.TAG, null, true)
            }
            R.id.menu_search -> {
                navigateToFragment(SearchFragment.TAG, null, true)
            }
            R.id.menu_history -> {
                val movieType = HomeMovies.Companion.MovieType.HISTORY.type
                val bundle = Bundle().also {
                    it.putString(ShowAllFragment.MOVIE_TYPE_KEY, movieType)
                }
                val fragment = ShowAllFragment().also {
                    it.arguments = bundle
                }
                navigateToFragment(ShowAllFragment.TAG, fragment, true)
            }
            R.id.menu_favorites -> {
                navigateToFragment(FavoritesFragment.TAG)
            }
            R.id.menu_join_group -> {
                val uri = Uri.parse("https://www.facebook.com/groups/examplegroup")
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
            R.id.menu_privacy_policy -> {
                navigateToFragment(PrivacyPolicyFragment.TAG, null, true)
            }
            R.id.menu_contact_us -> {
                val uri = Uri.parse("https://app.example/#contact-us")
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
        }
        (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents delivered to the already-running activity are routed through processIntent; a
        // null intent is skipped.
        intent?.let { processIntent(it) }
    }

    /**
     * Checks three routes in order. A cast join link starts a cast session. Any other VIEW link
     * opens the detail screen for a numeric last path segment, so a segment of 123 opens movie
     * 123, while abc parses to -1 and opens nothing. Anything else falls back to the movie id
     * extras used by notifications and pushes.
     */
    fun processIntent(intent: Intent) {
        val castDeeplink = Uri.parse("https://castvideos.com/cast/join")
        // Uri equality compares the full link, so the same link with an added query or fragment is
        // not treated as a cast link.
        if (intent.data != null && intent.data == castDeeplink) {
            // Start a cast session for the route passed by the cast deep link
            castManager?.getSessionManager()?.let {
                try {
                    SessionManager.logger.log(
                        "Start session for %s",
                        it.context.packageName
                    )

                    val extras = intent.extras
                    // A session starts only when a route id extra is present. The route id is
                    // removed afterwards, so a second pass over the same intent skips the session
                    // start.
                    if (extras != null && extras.getString("CAST_INTENT_TO_CAST_ROUTE_ID_KEY") != null) {
                        val chosenCastDeviceName =
                            extras.getString("CAST_INTENT_TO_CAST_DEVICE_NAME_KEY")
                        val showToast = !extras.getBoolean("CAST_INTENT_TO_CAST_NO_TOAST_KEY")

                        if (showToast) {
                            val message = it.context.getString(
                                R.string.cast_connecting_to_device,
                                chosenCastDeviceName
                            )
                            Toast.makeText(it.context, message, Toast.LENGTH_SHORT)
                                .show()
                        }
                        it.delegate.startSession(Bundle(extras))
                        intent.removeExtra("CAST_INTENT_TO_CAST_ROUTE_ID_KEY")
                    }
                } catch (e: RemoteException) {
                    // A RemoteException from the session delegate is only logged, and only when
                    // the logger reports it is loggable.
                    val logger = SessionManager.logger
                    val args = arrayOf<Any>("startSession", SessionManager.Delegate::class.java.simpleName)
                    if (logger.isLoggable()) {
                        logger.log("Unable to call %s on %s.", *args)
                    }
                }
            }
        } else if (intent.action == Intent.ACTION_VIEW) {
            var movieID = -1
            val data = intent.data

            data?.let {
                val movie = it.lastPathSegment

                movie?.also { m ->
                    movieID = try {
                        Integer.parseInt(m)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1
                    }
                    if (movieID != -1) {
                        val detailTag = DetailFragment.createTag(movieID)
                        navigateToFragment(detailTag, DetailFragment.newInstance(movieID, detailTag), true)
                    }
                }
            }
        } else {
            // A notification id equal to the stored current movie id is ignored, as is -1 for a
            // missing extra. For example, a stored id of 42 and an extra of 42 fall through to the
            // push check.
            val movieId = viewModel.appPreferences.getCurrentMovieId()
            val notificationMovieId = intent.getIntExtra("notification_movie_id", -1)
            if (notificationMovieId != -1 && notificationMovieId != movieId) {
                viewModel.setOpenedFromNotification(true)
                val detailTag = DetailFragment.createTag(notificationMovieId)
                navigateToFragment(detailTag, DetailFragment.newInstance(notificationMovieId, detailTag), true)
            } else {
                var pushMovieId = -1

                // Push extras carry the id as a string. A missing, null or non-numeric value
                // becomes -1, and -1 or the current movie id returns without opening anything.
                if (intent.extras != null && intent.extras?.containsKey("push_movie_id") == true) {
                    val pushMovieIdText = intent.extras?.getString("push_movie_id")
                    pushMovieId = try {
                        pushMovieIdText?.let { Integer.parseInt(it) } ?: -1
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -1
                    }
                }
                if (pushMovieId == -1 || pushMovieId == movieId) return
                viewModel.setOpenedFromNotification(true)
                val detailTag = DetailFragment.createTag(pushMovieId)
                navigateToFragment(detailTag, DetailFragment.newInstance(pushMovieId, detailTag), true)
            }

        }
    }

    /**
     * Back is consumed first by an open drawer, then by the current fragment's own onBackPressed,
     * and only then by the default back-stack pop. The fragment with the current tag must be a
     * BaseFragment, because any other type throws on the cast.
     */
    override fun onBackPressed() {
        var result = (findCachedView(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(GravityCompat.START)
        if (result) {
            (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(GravityCompat.START)
            return
        }
        val fragment = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        fragment?.let {
            result = (it as BaseFragment).onBackPressed()
            if (result) {
                return
            }
        }

        super.onBackPressed()
        MoPub.onBackPressed(this)
    }

    /**
     * Builds a new dialog on each call. Its button dismisses the dialog and opens this app's
     * details page in system settings; a failure to start settings is printed and ignored.
     */
    fun showPermissionDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_notice)

        dialog.findViewById<TextView>(R.id.title).text =
            this.getString(R.string.dialog_request_permission_title)

        dialog.findViewById<TextView>(R.id.description).text =
            this.getString(R.string.dialog_request_permission_decs)

        dialog.findViewById<TextView>(R.id.ok_button).text =
            this.getString(R.string.dialog_request_permission_settings)

        dialog.findViewById<TextView>(R.id.ok_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()

                try {
                    val appSettings =
                        Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + packageName)
                        ).apply {
                            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    startActivity(appSettings)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        dialog.show()
    }

    /**
     * Not cancelable, so the button handled by PlayServicesDialogListener is the only way out.
     */
    private fun showPlayServicesErrorDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_notice)
        dialog.setCancelable(false)

        dialog.findViewById<TextView>(R.id.title).text =
            this.getString(R.string.install_or_update_google_play_services_title)

        dialog.findViewById<TextView>(R.id.description).text =
            this.getString(R.string.install_or_update_google_play_services_decs)

        dialog.findViewById<TextView>(R.id.ok_button).text =
            this.getString(R.string.install_or_update_google_play_services_button_label)

        dialog.findViewById<TextView>(R.id.ok_button).setOnClickListener(PlayServicesDialogListener(this, dialog))

        dialog.show()
    }

    /**
     * Unlike the other notice dialogs, this one keeps the default window title and background.
     */
    fun showRateDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_notice)

        dialog.findViewById<TextView>(R.id.title).text =
            this.getString(R.string.rate_title)

        dialog.findViewById<TextView>(R.id.description).text =
            this.getString(R.string.rate_decs)

        dialog.findViewById<TextView>(R.id.ok_button).text =
            this.getString(R.string.rate_button)

        dialog.findViewById<TextView>(R.id.ok_button).setOnClickListener(RateDialogListener(this, dialog))

        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        Tapjoy.onActivityStart(this)
        MoPub.onStart(this)
    }

    override fun onResume() {
        super.onResume()
        MoPub.onResume(this)
        isActivityResumed = true
        castManager?.addCastStateListener(castStateListener)
        // All three conditions must hold. The flag is cleared before navigating, so the pending
        // screen opens once, and pendingFragment and pendingFragmentTag are left set afterwards.
        if (shouldShowPendingFragment && pendingFragment != null && pendingFragmentTag != null) {
            shouldShowPendingFragment = false
            navigateToFragment(pendingFragmentTag!!, pendingFragment!!, true)
        }
    }

    override fun onPause() {
        super.onPause()
        isActivityResumed = false
        castManager?.removeCastStateListener(castStateListener)
        MoPub.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        Tapjoy.onActivityStop(this)
        MoPub.onStop(this)
    }

    override fun onRestart() {
        super.onRestart()
        MoPub.onRestart(this)
    }

    /**
     * Reuses noticeDialog and rewrites it by error code. 503 shows maintenance text with an OK
     * that finishes the activity; 526 shows a forced update; any other code shows a cancelable
     * error whose OK only dismisses. A non-null server message replaces the default text in each
     * case.
     */
    fun showErrorDialog(error: com.soltelix.base.api.model.Error) {
        if (noticeDialog == null) {
            noticeDialog = Dialog(this)
            noticeDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            noticeDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            noticeDialog?.setContentView(R.layout.dialog_notice)
        }
        // Centered by default, and only the 526 case switches to start alignment for its HTML
        // text.
        noticeDialog?.findViewById<TextView>(R.id.description)?.apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }

        when {
            error.errorCode == 503 -> {
                noticeDialog?.findViewById<TextView>(R.id.title)?.text =
                    this.getString(R.string.maintenance_title)

                noticeDialog?.findViewById<TextView>(R.id.description)?.text = error.message
                    ?: this.getString(R.string.maintenance_message)

                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.text =
                    this.getString(R.string.ok)
                // Not cancelable, so the button is the only exit, and type 0 of
                // DialogButtonListener finishes the activity.
                noticeDialog?.setCancelable(false)
                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.setOnClickListener(
                    DialogButtonListener(
                        0,
                        this
                    )
                )
            }
            error.errorCode == 526 -> {
                noticeDialog?.findViewById<TextView>(R.id.title)?.text =
                    this.getString(R.string.force_update_title)

                noticeDialog?.findViewById<TextView>(R.id.description)?.gravity = Gravity.START
                noticeDialog?.findViewById<TextView>(R.id.description)?.text =
                    ViewUtils.fromHtml(error.message ?: this.getString(R.string.force_update_message))

                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.text =
                    this.getString(R.string.update)
                noticeDialog?.setCancelable(false)
                // Without an updateUrl, the store link for this package is used. If no app handles
                // the link, the web store page is opened instead.
                val updateUrl = error.updateUrl ?: "market://details?id=${this.packageName}"
                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        noticeDialog?.dismiss()
                        // For an in-app update, old APKs in the cache folder are deleted and the
                        // new file gets a timestamped name. DownloadManager saves it there while
                        // pollDownloadProgress shows progress, and the activity stays open.
                        // Otherwise the url is opened and the activity finishes.
                        if (error.isUpdateInApp == true) {
                            val packageDir = getExternalFilesDir("/cache/apk")
                            packageDir?.listFiles()?.forEach {
                                it.delete()
                            }

                            try {
                                val fileName = "app-${System.currentTimeMillis()}.apk"
                                (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).also {
                                    val request = DownloadManager.Request(Uri.parse(updateUrl)).apply {
                                        setDestinationInExternalFilesDir(this@MainActivity, "/cache/apk", fileName)
                                    }
                                    // Built from the same folder and file name given to the
                                    // request, so the completion step opens the file that was
                                    // downloaded.
                                    apkUri = Uri.withAppendedPath(Uri.fromFile(getExternalFilesDir("/cache/apk")), fileName)
                                    downloadId = it.enqueue(request)
                                    pollDownloadProgress(downloadId)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            return
                        }

                        try {
                            this@MainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
                        } catch (e: ActivityNotFoundException) {
                            this@MainActivity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=${this@MainActivity.packageName}")
                                )
                            )
                        }

                        this@MainActivity.finish()
                    }
                })
            }
            else -> {
                noticeDialog?.findViewById<TextView>(R.id.title)?.text =
                    this.getString(R.string.error_title)

                noticeDialog?.findViewById<TextView>(R.id.description)?.text =
                    error.message ?: this.getString(R.string.error_message)

                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.text =
                    this.getString(R.string.ok)
                // A general error can be dismissed with back or an outside tap, unlike the 503 and
                // 526 cases.
                noticeDialog?.setCancelable(true)
                noticeDialog?.findViewById<TextView>(R.id.ok_button)?.setOnClickListener(
                    DialogButtonListener(
                        1,
                        this
                    )
                )
            }
        }
        noticeDialog?.show()
    }

    fun showNotice(title: String, message: CharSequence, alignCenter: Boolean = true) {
        if (noticeDialog == null) {
            noticeDialog = Dialog(this)
            noticeDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            noticeDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            noticeDialog?.setContentView(R.layout.dialog_notice)
        }
        // Set on every call, since showErrorDialog may have left its own listener and lock.
        noticeDialog?.setCancelable(true)
        noticeDialog?.findViewById<TextView>(R.id.ok_button)?.setOnClickListener {
            this.noticeDialog?.dismiss()
        }

        // alignCenter only picks the description gravity. message is a CharSequence, so styled
        // text such as fromHtml output keeps its formatting.
        noticeDialog?.findViewById<TextView>(R.id.description)?.gravity = if (alignCenter) {
            Gravity.CENTER_HORIZONTAL
        } else {
            Gravity.START
        }
        noticeDialog?.findViewById<TextView>(R.id.title)?.text = title

        noticeDialog?.findViewById<TextView>(R.id.description)?.text = message

        noticeDialog?.findViewById<TextView>(R.id.ok_button)?.text =
            this.getString(R.string.ok)
        noticeDialog?.show()
    }

    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        // Repeated calls reuse the same instance, so a dialog that is already showing is only
        // shown again.
        loadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        // The message is cleared after dismissing, so the next showLoadingDialog does not show old
        // text. It does nothing when no dialog was created.
        loadingDialog?.message = ""
    }

    fun openDrawer() {
        (findCachedView(R.id.drawer_layout) as DrawerLayout).openDrawer(GravityCompat.START)
    }

    /**
     * Takes DrawerLayout lock constants. onCreate starts the drawer locked closed, so swiping
     * stays off until a caller unlocks it.
     */
    fun setDrawerLockMode(lockMode: Int) {
        (findCachedView(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(lockMode)
    }

    /** After a login: back to the profile screen that opened the login screen. */
    fun navigateToProfile() {
        dismissLoadingDialog()
        popBackStack()
    }

    fun popBackStack() {
        // An asynchronous pop of the top entry. currentFragmentTag is not changed here, so callers
        // that need it updated must call setCurrentFragmentTag themselves.
        supportFragmentManager.popBackStack()
    }

    fun setCurrentFragmentTag(fragTag: String) {
        currentFragmentTag = fragTag
    }

    fun setBottomNavHidden(hidden: Boolean) {
        ViewUtils.goneIf(findCachedView(R.id.bottom_navigation) as BottomNavigation, hidden)
    }

    fun selectBottomTab(tab: BottomNavigation.Tab) {
        (findCachedView(R.id.bottom_navigation) as BottomNavigation).selectTab(
            tab
        )
    }

    /**
     * Each call adds one back-stack entry that hides the current fragment and shows or adds the
     * target, so back reveals the previous screen without recreating it. The target is an existing
     * fragment with the tag, else the one passed in, else a new one picked by tag. Unknown tags
     * get a HomeFragment.
     */
    fun navigateToFragment(fragmentTag: String, fragment: Fragment? = null, animation: Boolean = false) {
        // A repeat call for the shown tag is ignored, even when a different fragment instance is
        // passed.
        if (currentFragmentTag == fragmentTag) return
        // A full-screen player goes back to portrait before another screen shows.
        viewModel.setOrientationRequested(true)
        // Any tag containing DetailFragment.TAG drops the pending post-ad navigation. A detail
        // screen opened in the meantime is therefore not covered by the ad's target in onResume.
        if (fragmentTag.contains(DetailFragment.TAG) && shouldShowPendingFragment) {
            shouldShowPendingFragment = false
        }

        val newFragTransaction = supportFragmentManager.beginTransaction()
        newFragTransaction.addToBackStack(null)

        if (animation) {
            newFragTransaction.setCustomAnimations(
                R.anim.right_enter,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.right_exit

            )
        }
        val hiddenFragment = supportFragmentManager.findFragmentByTag(currentFragmentTag)
        hiddenFragment?.let {
            newFragTransaction.hide(it)
        }

        // Updated before the commit, and commit is asynchronous, so a read right after this call
        // can name a fragment that is not attached yet.
        currentFragmentTag = fragmentTag
        val existingFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (existingFragment != null) {
            // An instance still known by tag but no longer added is added again under the same
            // tag, not replaced.
            if (existingFragment.isAdded) {
                newFragTransaction.show(existingFragment).commit()
            } else {
                newFragTransaction
                    .add(R.id.container, existingFragment, fragmentTag)
                    .commit()
            }
        } else if (fragment != null) {
            newFragTransaction.add(R.id.container, fragment, fragmentTag).commit()
        } else {
            val defaultFragment = when (fragmentTag) {
                HomeFragment.TAG -> {
                    HomeFragment()
                }
                SearchFragment.TAG -> {
                    SearchFragment()
                }
                MovieFragment.TAG -> {
                    MovieFragment()
                }
                SeriesFragment.TAG -> {
                    SeriesFragment()
                }
                DubFragment.TAG -> {
                    DubFragment()
                }
                FavoritesFragment.TAG -> {
                    FavoritesFragment()
                }
                PrivacyPolicyFragment.TAG -> {
                    PrivacyPolicyFragment()
                }
                ProfileFragment.TAG -> {
                    ProfileFragment()
                }
                StoreFragment.TAG -> {
                    StoreFragment()
                }
                DownloadListFragment.TAG -> {
                    DownloadListFragment()
                }
                else -> HomeFragment()
            }

            newFragTransaction.add(R.id.container, defaultFragment, fragmentTag).commit()
        }
    }

    /*
    * Ad initialization
    * */
    fun initAds(data: AdData) {
        // Initializes each network whose section is present in data; the others stay
        // uninitialized, and navigateWithAd skips them through null checks. The Facebook and AdMob
        // unit ids are read from adDataLiveData instead of data, so they load only when the live
        // data holds a value.
        if (data.fanData != null) {
            AudienceNetworkAds.initialize(this)
            viewModel.fanInitialized.value = true

            viewModel.adDataLiveData.value?.fanData?.also { fanData ->
                fanData.interstitialId?.also {
                    // A blank Facebook id creates no interstitial, so facebookInterstitial stays
                    // null.
                    if (it.isNotBlank()) {
                        facebookInterstitial = com.facebook.ads.InterstitialAd(this, it)
                        loadFacebookInterstitial()
                    }
                }
            }
        }

        data.unityData?.also { unityData ->
            unityData.gameId?.also {
                UnityAds.initialize(applicationContext, it, false, unityInitListener)
            }
        }

        data.tapjoyData?.also { tapjoyData ->
            tapjoyData.appId?.also {
                // Tapjoy logging is turned off through the connect flags. User consent is set
                // right after connect is called, without waiting for the connect result.
                val connectFlags = Hashtable<String, String>()
                connectFlags["TJC_OPTION_ENABLE_LOGGING"] = "false"
                Tapjoy.connect(applicationContext, it, connectFlags, tapjoyConnectListener)
                Tapjoy.getPrivacyPolicy()?.setUserConsent("1")
            }
        }

        data.admobData?.also { admob ->
            admob.appId?.also { appId ->
                MobileAds.initialize(this, appId)
                viewModel.admobInitialized.postValue(true)

                viewModel.adDataLiveData.value?.admobData?.interstitialId?.let {
                    // The first AdMob load starts here. Later loads come from
                    // reloadAdMobInterstitial after a close, a failure or the timeout.
                    admobInterstitial = InterstitialAd(this).apply {
                        adUnitId = it
                    }
                    admobInterstitial?.adListener = admobAdListener
                    admobInterstitial?.loadAd(AdRequest.Builder().build())
                }
            }
        }

        // Only initializes the MoPub SDK. mopubInterstitial is not created in this method, so
        // MoPub ads stay unused until it is assigned.
        data.mopubData?.interstitialId?.also {
            MoPub.initializeSdk(
                this,
                SdkConfiguration.Builder(it).withLogLevel(MoPubLog.LogLevel.NONE).build(),
                MopubInitListener(this)
            )
        }
    }

    /**
     * Reached at start, after a dismissal, from the retry back-off and from the timeout task. The
     * listener is attached through the load config on every load.
     */
    fun loadFacebookInterstitial() {
        if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
        facebookInterstitial?.let {
            it.loadAd(
                it.buildLoadAdConfig()
                    ?.withAdListener(facebookAdListener)
                    ?.build()
            )
        }
    }

    inner class FacebookAdListener : InterstitialAdListener {
        override fun onAdLoaded(p0: Ad?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            // The stale-ad timer starts on load and stops when the ad is displayed. If it runs
            // out, the ad is loaded again.
            handler.postDelayed(facebookTimeoutTask, CONTENT_TIMEOUT)
        }

        override fun onError(p0: Ad?, p1: AdError?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            facebookRetryDelay = if (facebookRetryDelay < 30000) facebookRetryDelay + 10000 else facebookRetryDelay
            handler.postDelayed({ loadFacebookInterstitial() }, facebookRetryDelay)
        }

        override fun onAdClicked(p0: Ad?) {}

        override fun onInterstitialDisplayed(p0: Ad?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.removeCallbacks(facebookTimeoutTask)
        }

        override fun onInterstitialDismissed(p0: Ad?) {
            if (this@MainActivity.isFinishing || this@MainActivity.isDestroyed) return
            lastAdShownTime = System.currentTimeMillis()
            loadFacebookInterstitial()
            shouldShowPendingFragment = true
        }

        override fun onLoggingImpression(p0: Ad?) {}
    }

    /**
     * Follows the same pattern as the Facebook listener: a timer between load and open, a reload
     * plus the pending flag on close, and the capped back-off on failure.
     */
    inner class AdMobListener : AdListener() {
        override fun onAdLoaded() {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.postDelayed(admobTimeoutTask, CONTENT_TIMEOUT)
        }

        override fun onAdOpened() {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.removeCallbacks(admobTimeoutTask)
        }

        override fun onAdClosed() {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            lastAdShownTime = System.currentTimeMillis()
            reloadAdMobInterstitial()
            shouldShowPendingFragment = true
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            admobRetryDelay = if (admobRetryDelay < 30000) admobRetryDelay + 10000 else admobRetryDelay
            handler.postDelayed({ reloadAdMobInterstitial() }, admobRetryDelay)
        }
    }

    /**
     * Forwards every MoPub rewarded event to whatever mopubRewardedListener holds at that moment,
     * so receivers can be swapped without touching this object.
     */
    inner class MoPubRewardedListener : MoPubRewardedVideoListener {
        override fun onRewardedVideoLoadSuccess(adUnitId: String) {
            mopubRewardedListener?.onRewardedVideoLoadSuccess(adUnitId)
        }

        override fun onRewardedVideoStarted(adUnitId: String) {
            mopubRewardedListener?.onRewardedVideoStarted(adUnitId)
        }

        override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
            mopubRewardedListener?.onRewardedVideoPlaybackError(adUnitId, errorCode)
        }

        override fun onRewardedVideoClicked(adUnitId: String) {
            mopubRewardedListener?.onRewardedVideoClicked(adUnitId)
        }

        override fun onRewardedVideoClosed(adUnitId: String) {
            mopubRewardedListener?.onRewardedVideoClosed(adUnitId)
        }

        override fun onRewardedVideoCompleted(adUnitIds: MutableSet<String>, reward: MoPubReward) {
            mopubRewardedListener?.onRewardedVideoCompleted(adUnitIds, reward)
        }

        override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
            mopubRewardedListener?.onRewardedVideoLoadFailure(adUnitId, errorCode)
        }
    }

    /**
     * Same timeout and back-off rules as the other networks, but the dismissal is handled
     * differently.
     */
    inner class MoPubInterstitialListener : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(moPubInterstitial: MoPubInterstitial?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.postDelayed(mopubTimeoutTask, CONTENT_TIMEOUT)
        }

        override fun onInterstitialFailed(moPubInterstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            mopubRetryDelay = if (mopubRetryDelay < 30000) mopubRetryDelay + 10000 else mopubRetryDelay
            handler.postDelayed({ reloadMoPubInterstitial() }, mopubRetryDelay)
        }

        override fun onInterstitialShown(moPubInterstitial: MoPubInterstitial?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            handler.removeCallbacks(mopubTimeoutTask)
        }

        override fun onInterstitialClicked(moPubInterstitial: MoPubInterstitial?) {}

        /**
         * Unlike the other networks, this dismissal navigates at once if the activity is resumed
         * and otherwise defers to onResume. When the activity is resumed but nothing is pending,
         * nothing happens and the flag keeps its value.
         */
        override fun onInterstitialDismissed(moPubInterstitial: MoPubInterstitial?) {
            if (this@MainActivity.isDestroyed || this@MainActivity.isFinishing) return
            lastAdShownTime = System.currentTimeMillis()
            reloadMoPubInterstitial()
            if (this@MainActivity.isActivityResumed) {
                if (this@MainActivity.pendingFragment != null && this@MainActivity.pendingFragmentTag != null) {
                    this@MainActivity.shouldShowPendingFragment = false
                    this@MainActivity.navigateToFragment(this@MainActivity.pendingFragmentTag!!, this@MainActivity.pendingFragment!!, true)
                }
            } else {
                this@MainActivity.shouldShowPendingFragment = true
            }
        }
    }

    /**
     * Reads one DownloadManager row by id and updates the progress dialog, then re-posts itself
     * every 150 ms through downloadProgressTask. Polling stops when all bytes are in, the status
     * is failed, or the row is gone.
     */
    fun pollDownloadProgress(downloadId: Long) {
        val downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager.query(query)

        if (cursor != null && cursor.moveToFirst()) {
            val totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalSize = cursor.getLong(totalSizeIndex)
            val downloaded = cursor.getLong(downloadedIndex)
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            cursor.close()
            // A failed download never reaches its total size, so the dialog goes and polling stops.
            if (status == DownloadManager.STATUS_FAILED) {
                progressDialog?.dismiss()
                return
            }

            // Integer percent: 5242880 of 10485760 bytes gives 50. A total that is not above 0
            // shows 0 instead of dividing.
            val progress = if (totalSize > 0) (downloaded * 100 / totalSize).toInt() else 0

            if (progressDialog == null) {
                progressDialog = Dialog(this)
                progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog?.setContentView(R.layout.dialog_download_file)
                progressDialog?.setCancelable(false)
            }

            progressDialog?.findViewById<ContentLoadingProgressBar>(R.id.download_progress)?.progress = progress
            val completed = "$progress%"
            progressDialog?.findViewById<TextView>(R.id.tv_progress)?.text = completed

            if (progressDialog?.isShowing != true) {
                progressDialog?.show()
            }

            // Completion is judged by byte counts, not by the status column. While the total is
            // unknown, DownloadManager reports -1, which never equals the downloaded count, so
            // polling continues.
            if (downloaded == totalSize) {
                // After a 1000 ms pause, the dialog closes and the package installer opens, then
                // the activity finishes. Any failure to start the installer is printed, and the
                // activity stays open.
                handler.postDelayed({
                    progressDialog?.dismiss()

                    // Already on the main thread here, so runOnUiThread runs the block at once.
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            val path = apkUri?.path
                            path?.let {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    // From Android N on, a file Uri cannot be handed to another
                                    // app, so the file is shared through this app's FileProvider
                                    // with a read grant. Older versions use apkUri directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        val apkFile = File(it)
                                        val downloadedApkUri =
                                            FileProvider.getUriForFile(
                                                this@MainActivity,
                                                "$packageName.provider",
                                                apkFile
                                            )
                                        intent.setDataAndType(downloadedApkUri, "application/vnd.android.package-archive")
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    } else {
                                        intent.setDataAndType(this@MainActivity.apkUri, "application/vnd.android.package-archive")
                                    }
                                    this@MainActivity.startActivity(intent)
                                    this@MainActivity.finish()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                }, 1000L)
                return
            }

            handler.postDelayed(downloadProgressTask, 150L)
        } else {
            // No row: the download was removed or cancelled.
            cursor?.close()
            progressDialog?.dismiss()
        }
    }

    /**
     * Names the jobs DelayedTask can run, one value for each shared Runnable field.
     */
    private enum class Task {
        REQUEST_TAPJOY, LOAD_FACEBOOK_ADS, LOAD_ADMOB_ADS, LOAD_MOPUB_ADS, DOWNLOAD_PROGRESS
    }

    /**
     * Gives each job a fixed Runnable instance, so handler.removeCallbacks can cancel exactly the
     * timeout or poll that was posted. The retry lambdas have no such handle and are only cleared
     * by onDestroy.
     */
    private class DelayedTask(private val mainActivity: MainActivity, private val task: Task) : Runnable {

        override fun run() {
            when (task) {
                Task.LOAD_MOPUB_ADS -> {
                    if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                    mainActivity.reloadMoPubInterstitial()
                }
                Task.REQUEST_TAPJOY -> {
                    if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                    mainActivity.requestTapjoyPlacement()
                }
                Task.LOAD_FACEBOOK_ADS -> {
                    if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                    mainActivity.loadFacebookInterstitial()
                }
                Task.LOAD_ADMOB_ADS -> {
                    if (mainActivity.isDestroyed || mainActivity.isFinishing) return
                    mainActivity.reloadAdMobInterstitial()
                }
                Task.DOWNLOAD_PROGRESS -> {
                    // Stops polling when no download id has been set.
                    val downloadId = mainActivity.downloadId.takeIf { it != -1L } ?: return
                    mainActivity.pollDownloadProgress(downloadId)
                }
            }
        }
    }

    /**
     * Type 0 dismisses the notice and finishes the activity, type 1 only dismisses it, and any
     * other value does nothing. As a nested class it can read the private noticeDialog.
     */
    class DialogButtonListener(private val type: Int, private val activity: MainActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (type) {
                0 -> {
                    activity.apply {
                        this.noticeDialog?.dismiss()
                        finish()
                    }
                }
                1 -> {
                    activity.noticeDialog?.dismiss()
                }
            }
        }
    }

    private fun reloadAdMobInterstitial() {
        admobInterstitial?.loadAd(AdRequest.Builder().build())
    }

    private fun reloadMoPubInterstitial() {
        mopubInterstitial?.load()
    }

    /**
     * Tries AdMob, MoPub, Facebook, Unity, then Tapjoy, and shows the first ready one only if
     * adsRefreshIntervalMillis has passed since the last dismissal. The target is stored as
     * pending and opened when that ad closes, and with no qualifying ad it opens now. For example,
     * an interval of 180000 with the last ad at 1000000 and now 1100000 gives 100000, so no ad.
     */
    fun navigateWithAd(fragmentTag: String, fragment: Fragment) {
        val shouldShowInterAd = (System.currentTimeMillis() - lastAdShownTime) >= viewModel.adsRefreshIntervalMillis
        if (admobInterstitial?.isLoaded == true && shouldShowInterAd) {
            pendingFragmentTag = fragmentTag
            pendingFragment = fragment
            admobInterstitial?.show()
            return
        } else if (mopubInterstitial?.isReady == true && shouldShowInterAd) {
            pendingFragmentTag = fragmentTag
            pendingFragment = fragment
            mopubInterstitial?.show()
            return
        } else {
            val facebookShowHere = facebookInterstitial?.isAdLoaded == true && shouldShowInterAd
            if (facebookShowHere) {
                pendingFragmentTag = fragmentTag
                pendingFragment = fragment
                facebookInterstitial?.show()
                return
            }

            viewModel.adDataLiveData.value?.unityData?.interstitialId1?.let {
                if (UnityAds.isReady(it) && shouldShowInterAd) {
                    pendingFragmentTag = fragmentTag
                    pendingFragment = fragment
                    UnityAds.show(this@MainActivity, it)
                    return
                }
            }

            tapjoyPlacement?.let {
                if (it.isContentReady && shouldShowInterAd) {
                    pendingFragmentTag = fragmentTag
                    pendingFragment = fragment
                    tapjoyPlacement?.showContent()
                    return
                }
            }

            navigateToFragment(fragmentTag, fragment, true)
            return
        }
    }

    companion object {
        // A loaded interstitial that has not been shown within 29 minutes is reloaded
        private const val CONTENT_TIMEOUT = 1740000L

        /**
         * Returns the activity's lazily built view model, so helper classes share its state.
         */
        fun getViewModel(activity: MainActivity): UserDataViewModel = activity.viewModel
    }
}
