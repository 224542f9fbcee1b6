/*
 * Shows the user's saved favorites from the local database in a grid and puts at most one banner
 * ad beneath it. onActivityCreated wires the header, grid, pull-to-refresh and sort spinner,
 * subscribes observers to both view models, then starts the first load. Outside classes reach the
 * private view model and start banner loads through the companion helpers. Each helper stores its
 * banner view in a field that the matching listener later adds to the ad container. The shared
 * adLoaded flag and per-network priority checks decide which banner wins, and onDestroyView
 * destroys all four and clears the flag.
 */
package com.soltelix.mainapp.main.favorites

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdRequest
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.detail.DetailFragment

import org.koin.core.scope.Scope
import unnamed.FavoritesViewModel
import unnamed.FavoritesAdObserver
import unnamed.MenuClickListener
import unnamed.MovieListAdapter
import unnamed.FavoritesRefreshListener
import unnamed.SearchClickListener
import unnamed.SortConditionSelectedListener
import unnamed.UserDataViewModel
import unnamed.ViewUtils
import unnamed.FavoritesThemeObserver
import unnamed.FavoritesObserver
import unnamed.MoviePageErrorObserver

/**
 * Laman Favorit, di mana data user dari localdb dimuat di sini
 * */
class FavoritesFragment : BaseFragment() {
    companion object {
        /**
         * Tag this screen uses to mark itself as the activity's current fragment each time it is
         * shown again.
         */
        val TAG = FavoritesFragment::class.java.name

        /**
         * Exposes the private mainViewModel to code outside the class.
         */
        @JvmStatic
        fun mainViewModelOf(fragment: FavoritesFragment): UserDataViewModel = fragment.mainViewModel

        /**
         * Does nothing unless the current ad data holds an AdMob banner id; any null link in the
         * chain skips the load.
         */
        @JvmStatic
        fun loadAdmobBanner(fragment: FavoritesFragment) {
            fragment.mainViewModel.adDataLiveData.value?.admobData?.bannerId?.let { bannerId ->
                com.google.android.gms.ads.AdView(fragment.context).also {
                    // The view is stored before loading starts so admobAdListener can find it when
                    // the load completes.
                    fragment.admobBannerView = it
                }.apply {
                    adUnitId = bannerId
                    // The adaptive size needs the host activity; if mainActivity is null the size
                    // is left null.
                    adSize = fragment.mainActivity?.let { activity -> ViewUtils.getAdaptiveAdSize(activity) }
                    adListener = fragment.admobAdListener
                    loadAd(AdRequest.Builder().build())
                }
            }
        }

        @JvmStatic
        fun loadFacebookBanner(fragment: FavoritesFragment) {
            // Works like loadAdmobBanner, but it reads the Facebook banner id and uses a fixed
            // 90-height banner.
            fragment.mainViewModel.adDataLiveData.value?.fanData?.bannerId?.let { bannerId ->
                com.facebook.ads.AdView(fragment.context, bannerId, AdSize.BANNER_HEIGHT_90).also {
                    fragment.facebookBannerView = it
                }.apply {
                    // The listener is attached through the load config rather than a setter, and
                    // each step is null-safe, so loadAd may get a null config.
                    val loadAdConfig = buildLoadAdConfig()?.withAdListener(fragment.facebookAdListener)?.build()
                    loadAd(loadAdConfig)
                }
            }
        }

        @JvmStatic
        fun loadMopubBanner(fragment: FavoritesFragment) {
            // Works like loadAdmobBanner, but it reads the MoPub banner id, uses a 90-height size
            // and attaches mopubBannerListener.
            fragment.mainViewModel.adDataLiveData.value?.mopubData?.bannerId?.let { bannerId ->
                MoPubView(fragment.context).also {
                    fragment.mopubBannerView = it
                }.apply {
                    adUnitId = bannerId
                    adSize = MoPubView.MoPubAdSize.HEIGHT_90
                    bannerAdListener = fragment.mopubBannerListener
                    loadAd()
                }
            }
        }

        @JvmStatic
        fun loadUnityBanner(fragment: FavoritesFragment) {
            // Needs both a Unity banner id and a host activity, because the banner size is
            // computed from the activity.
            fragment.mainViewModel.adDataLiveData.value?.unityData?.bannerId?.let { bannerId ->
                val activity = fragment.mainActivity
                // This return leaves loadUnityBanner itself, not just the let block, because let
                // is inline.
                if (activity == null) return
                BannerView(activity, bannerId, UnityBannerSize.getDynamicSize(activity)).also {
                    fragment.unityBannerView = it
                }.apply {
                    setListener(fragment.unityBannerListener)
                    load()
                }
            }
        }
    }

    /**
     * Set in onActivityCreated and null before that, so every use goes through a null check.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Resolved on first use without locking, so it must only be touched from the main thread.
     */
    private val mainViewModel: UserDataViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getViewModel(this, UserDataViewModel::class, null, null)
    }

    // The Koin scope is resolved when the fragment is constructed, the view model itself lazily
    private val favoritesViewModel: FavoritesViewModel by run {
        val scope: Scope = ViewUtils.getKoinScope(this)
        lazy(LazyThreadSafetyMode.NONE) {
            ViewUtils.getScopedViewModel(scope, this, FavoritesViewModel::class, null, null)
        }
    }


    private var adapter: MovieListAdapter? = null
    /**
     * Fallback column count, kept when the column_number integer resource cannot be found.
     */
    private var columnCount = 3

    private val handler = Handler()

    // Ad Stuffs
    private var adLoaded: Boolean = false
    /**
     * These four views are created by the companion loaders, read by the matching listeners and
     * destroyed in onDestroyView.
     */
    private var facebookBannerView: com.facebook.ads.AdView? = null
    private var unityBannerView: BannerView? = null
    private var admobBannerView: com.google.android.gms.ads.AdView? = null
    private var mopubBannerView: MoPubView? = null


    /**
     * Opens the detail screen for the tapped movie id through the activity's navigateWithAd; the
     * tag is built from the id.
     */
    private val itemClickListener = object : MovieListAdapter.OnItemClickListener {
        override fun onItemClick(
            id: Int,
            position: Int
        ) {
            val tag = DetailFragment.createTag(id)
            val detailFragment = DetailFragment.newInstance(id,
                tag
            )
            val activity = mainActivity
            // With no host activity, a tap does nothing.
            if (activity != null) {
                activity.navigateWithAd(
                    tag,
                    detailFragment
                )
            }
        }
    }

    /**
     * Each call adds a new subscription to the view model's composite disposable, so the
     * subscription lasts as long as the view model. It runs once at start-up and again every time
     * the fragment is shown.
     */
    fun loadFavorites() {
        val viewModel = favoritesViewModel
        viewModel.compositeDisposable.add(
            viewModel.db.getAllFavorites().subscribeWith(viewModel.AllFavoritesObserver())
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws if the host is not a MainActivity, so this fragment may only be placed
        // in that activity.
        mainActivity = activity as MainActivity
        try {
            // The column count comes from a resource that can vary by configuration; if it is
            // missing, the default of 3 stays.
            columnCount = resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }


        // Keeps the bottom navigation visible on this screen.
        mainActivity?.setBottomNavHidden(false)

        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setHeaderTitle(resources.getString(R.string.favorites_menu))
        // Listeners
        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setOnMenuClickListener(MenuClickListener(this))
        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setOnSearchClickListener(SearchClickListener(this))

        // The column count is read before the grid is built, so a resource value takes effect
        // here.
        val layoutManager = GridLayoutManager(context, columnCount)
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).layoutManager = layoutManager
        adapter = MovieListAdapter(requireContext())
        adapter?.listener = itemClickListener
        // The list tells the RecyclerView that its own size does not change with the adapter's
        // contents, which lets layout skip re-measuring.
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).adapter = adapter
        // Pulling down to refresh is handled by FavoritesRefreshListener, which receives this
        // fragment.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).setOnRefreshListener(FavoritesRefreshListener(this))

        // Menyiapkan dropdown di atas dengan pilihan sort
        ViewUtils.setupSortSpinner(requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner))
        // The spinner options are set up before its selection listener is attached.
        requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).onItemSelectedListener = SortConditionSelectedListener(this)

        // Handling events from LiveData
        mainViewModel.inReviewLiveData.observe(viewLifecycleOwner, FavoritesAdObserver(0, this))
        // Each ad network's start-up flag gets its own index so one observer type can tell them
        // apart. All observers are bound to viewLifecycleOwner and are dropped when the view is
        // destroyed.
        mainViewModel.admobInitialized.observe(viewLifecycleOwner, FavoritesAdObserver(1, this))
        mainViewModel.fanInitialized.observe(viewLifecycleOwner, FavoritesAdObserver(2, this))
        mainViewModel.mopubInitialized.observe(viewLifecycleOwner, FavoritesAdObserver(3, this))
        mainViewModel.unityInitialized.observe(viewLifecycleOwner, FavoritesAdObserver(4, this))
        mainViewModel.appThemeLiveData.observe(viewLifecycleOwner, FavoritesThemeObserver(this))
        // Favorites data and load errors come back through favoritesViewModel's LiveData and are
        // handled by separate observers that receive this fragment.
        favoritesViewModel.favoritesLiveData.observe(viewLifecycleOwner, FavoritesObserver(this))
        favoritesViewModel.errorLiveData.observe(viewLifecycleOwner, MoviePageErrorObserver(this))

        // Jalankan pemuatan
        loadFavorites()
    }

    /**
     * Uses the shared fragment_movie layout, which holds the header, grid, refresh view, sort
     * spinner and rl_ads_banner container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_movie, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Any banner that was never created is null and skipped.
        facebookBannerView?.destroy()
        mopubBannerView?.destroy()
        admobBannerView?.destroy()
        unityBannerView?.destroy()
        // A new view loads its banners again, so the slot is free for the first of them.
        adLoaded = false
        // Drops any pending work on the handler so nothing runs against the destroyed view.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // isHidden gives the same value as the hidden parameter here.
        if (!isHidden) {
            // Runs each time the fragment is shown again. It reasserts this screen as current,
            // shows the bottom nav, selects the favorites tab and reloads, because favorites may
            // have changed while it was hidden.
            mainActivity?.setCurrentFragmentTag(FavoritesFragment.TAG)
            mainActivity?.setBottomNavHidden(false)
            mainActivity?.selectBottomTab(BottomNavigation.Tab.FAVORITES_TAB)
            loadFavorites()
        }
    }

    //--------------------------------------------- ADMOB ADS --------------------------------------------

    private val admobAdListener = object : com.google.android.gms.ads.AdListener() {

        // Unlike the other three listeners, this one does not check which other networks are
        // configured, so an AdMob banner never gives way to another network.
        override fun onAdLoaded() {
            // isDetached only covers a detached fragment; if the view is gone, the view lookups
            // below return null and nothing is added.
            if (isDetached) return
            // adLoaded is shared by all four listeners and is cleared only with the view, so
            // whichever allowed banner loads first keeps the slot for this view.
            if (adLoaded) return
            adLoaded = true // So only one of ad will show
            // The container is emptied before adding, so at most one banner view sits in it.
            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            admobBannerView?.let { adView ->
                val container = view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)
                container?.addView(adView)
            }
        }
    }

    //--------------------------------------------- FACEBOOK ADS --------------------------------------------


    private val facebookAdListener = object : AdListener {
        // A failed load leaves adLoaded false, so another network's banner can still fill the
        // slot.
        override fun onError(ad: Ad?, error: AdError?) {}
        override fun onLoggingImpression(ad: Ad?) {}
        override fun onAdClicked(ad: Ad?) {}
        override fun onAdLoaded(ad: Ad?) {
            // Load ad into the container
            if (isDetached) return // Jika fragment tidak ditampilkan lagi maka tidak perlu dilanjutkan
            // Facebook gives way whenever AdMob or MoPub ads are configured, and it returns before
            // setting adLoaded. For example, if hasAdmobAds is true and Facebook loads first, the
            // slot stays free for the AdMob banner.
            if (mainViewModel.hasAdmobAds) return
            if (mainViewModel.hasMopubAds) return
            if (adLoaded) return // So only one of ad will show
            adLoaded = true

            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            facebookBannerView?.let { adView ->
                val container = view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)
                container?.addView(adView)
            }
        }
    }

    //--------------------------------------------- UNITY ADS --------------------------------------------

    private val unityBannerListener = object : BannerView.IListener {
        override fun onBannerClick(bannerAdView: BannerView) {}

        override fun onBannerLeftApplication(bannerAdView: BannerView) {}


        override fun onBannerFailedToLoad(bannerAdView: BannerView, error: BannerErrorInfo) {}

        // Follows the same rules as the Facebook listener: it gives way to AdMob or MoPub and
        // returns without taking the slot.
        override fun onBannerLoaded(bannerView: BannerView) {
            if (isDetached) return // Jika fragment tidak ditampilkan lagi maka tidak perlu dilanjutkan
            if (mainViewModel.hasAdmobAds) return
            if (mainViewModel.hasMopubAds) return
            if (adLoaded) return // So only one of ad will show
            adLoaded = true
            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            unityBannerView?.let { adView ->
                val container = view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)
                container?.addView(adView)
            }
        }
    }

    //--------------------------------------------- MOPUB ADS --------------------------------------------


    private val mopubBannerListener = object : MoPubView.BannerAdListener {

        // MoPub gives way only to AdMob, so it ranks above Facebook and Unity but below AdMob.
        override fun onBannerLoaded(banner: MoPubView) {
            // Load ad into the container
            if (isDetached) return // Jika fragment tidak ditampilkan lagi maka tidak perlu dilanjutkan
            if (mainViewModel.hasAdmobAds) return
            if (adLoaded) return // So only one of ad will show
            adLoaded = true
            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            mopubBannerView?.let { adView ->
                val container = view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)
                container?.addView(adView)
            }
        }

        // Failures and banner interaction events are ignored; a failure leaves the slot open for
        // another network.
        override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode) {}
        override fun onBannerClicked(banner: MoPubView?) {}
        override fun onBannerExpanded(banner: MoPubView?) {}
        override fun onBannerCollapsed(banner: MoPubView?) {}
    }


}
