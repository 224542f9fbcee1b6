/*
 * Shows a paged grid of series with a sort spinner, pull-to-refresh and a single ad banner chosen
 * from four ad networks. onActivityCreated wires the header, grid, spinner and LiveData observers,
 * then fetchSeries requests page 1 through SeriesViewModel. The adapter's load-more callback asks
 * for later pages with the same sort and pageSize. Each banner network loads into its own field,
 * and the adLoaded flag lets only the first eligible banner take the shared rl_ads_banner
 * container. onDestroyView destroys all banners and resets that flag for the next view.
 */
package com.soltelix.mainapp.main.series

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
import com.facebook.ads.AdView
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
import kotlin.LazyThreadSafetyMode
import org.koin.core.scope.Scope
import unnamed.MovieAdapter
import unnamed.SeriesAdObserver
import unnamed.MoviePageObserver
import unnamed.MenuClickListener
import unnamed.SeriesRefreshListener
import unnamed.SearchClickListener
import unnamed.MoviePageErrorObserver
import unnamed.SeriesThemeObserver
import unnamed.SeriesViewModel
import unnamed.ConditionSpinnerAdapter
import unnamed.SortConditionSelectedListener
import unnamed.UserDataViewModel
import unnamed.ViewUtils
import unnamed.getKoinScope
import unnamed.getScopedViewModel
import unnamed.getSharedViewModel

/**
 * Several members are public so that helper classes, which receive this fragment, can reach them.
 */
class SeriesFragment : BaseFragment() {
    private var mainActivity: MainActivity? = null
    private var movieAdapter: MovieAdapter? = null
    private var sortAdapter: ConditionSpinnerAdapter? = null
    /**
     * Set by whichever banner listener places its view first and checked by all four listeners, so
     * at most one banner is shown per view.
     */
    private var adLoaded = false

    /**
     * Each banner is kept in a field so onDestroyView can destroy it and the matching listener can
     * add it to the container.
     */
    private var facebookBannerView: AdView? = null
    private var unityBannerView: BannerView? = null
    private var admobBannerView: com.google.android.gms.ads.AdView? = null
    private var mopubBannerView: MoPubView? = null

    /**
     * Created on first access without synchronization because of LazyThreadSafetyMode.NONE, so it
     * must first be read from a single thread.
     */
    val viewModel: UserDataViewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel(UserDataViewModel::class, null, null) }
    /**
     * Resolved when the fragment is constructed; seriesViewModel is looked up in this scope rather
     * than in a global one.
     */
    private val koinScope: Scope = getKoinScope()
    val seriesViewModel: SeriesViewModel by lazy(LazyThreadSafetyMode.NONE) { koinScope.getScopedViewModel(this, SeriesViewModel::class, null, null) }

    /**
     * These defaults stay in use when the resource lookup in onActivityCreated throws.
     */
    private var pageSize = 20
    private var columnCount = 3

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()

    private val movieClickListener = object : MovieAdapter.MovieAdapterListener {
        override fun onItemClick(movieId: Int, position: Int) {
            // The tag is derived from the movie id and passed both to the new DetailFragment and
            // to the activity's navigation.
            val fragmentTag = DetailFragment.createTag(movieId)
            val detailFragment = DetailFragment.newInstance(movieId, fragmentTag)

            mainActivity?.navigateWithAd(fragmentTag, detailFragment)
        }

        override fun onLoadMore(page: Int) {
            // The cast yields null when nothing is selected, and then the "Most viewed" fallback
            // is used, the same one fetchSeries uses.
            val sortCondition = requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).selectedItem as String?
                    ?: "Most viewed"
            // Passes the next page from the adapter together with the same pageSize.
            seriesViewModel.loadSeries(sortCondition, page, pageSize)
        }
    }

    /**
     * The Facebook banner gives way whenever the AdMob or MoPub flags are set, so it appears only
     * when neither of those networks is in use.
     */
    private val facebookAdListener = object : AdListener {
        override fun onLoggingImpression(p0: Ad?) {}
        override fun onAdClicked(p0: Ad?) {}
        override fun onError(p0: Ad?, p1: AdError?) {}

        override fun onAdLoaded(ad: Ad?) {
            // The isDetached check stops a late callback from touching a fragment that has left
            // its activity.
            if (isDetached || viewModel.hasAdmobAds || viewModel.hasMopubAds || adLoaded) {
                return
            }

            adLoaded = true

            // Clearing the container first keeps a single child in it even if a view is still
            // there.
            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            facebookBannerView?.let {
                view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.addView(it)
            }
        }
    }

    /**
     * The Unity listener applies the same precedence as the Facebook one, yielding to AdMob and
     * MoPub.
     */
    private val unityBannerListener = object : BannerView.IListener {
        override fun onBannerClick(banner: BannerView?) {}
        override fun onBannerLeftApplication(banner: BannerView?) {}
        override fun onBannerFailedToLoad(banner: BannerView?, p1: BannerErrorInfo?) {}

        override fun onBannerLoaded(banner: BannerView?) {
            if (isDetached || viewModel.hasAdmobAds || viewModel.hasMopubAds || adLoaded) {
                return
            }

            adLoaded = true

            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            unityBannerView?.let {
                 view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.addView(it)
            }
        }
    }

    /**
     * AdMob checks no other network's flag, so it is blocked only when another banner has already
     * taken the slot.
     */
    private val admobAdListener = object: com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() {
            if (isDetached || adLoaded) {
                return
            }

            adLoaded = true

            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            admobBannerView?.let {
                 view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.addView(it)
            }
        }
    }

    private val mopubBannerListener = object : MoPubView.BannerAdListener {
        override fun onBannerClicked(banner: MoPubView?) {}
        override fun onBannerCollapsed(banner: MoPubView?) {}
        override fun onBannerExpanded(banner: MoPubView?) {}
        override fun onBannerFailed(banner: MoPubView?, errorCode: MoPubErrorCode?) {}

        override fun onBannerLoaded(banner: MoPubView) {
            // MoPub yields only to AdMob; for example, with hasAdmobAds false and no banner shown,
            // a MoPub load is displayed even if Facebook is also loading.
            if (isDetached || viewModel.hasAdmobAds || adLoaded) {
                return
            }

            adLoaded = true

            view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.removeAllViews()
            mopubBannerView?.let {
                 view?.findViewById<RelativeLayout>(R.id.rl_ads_banner)?.addView(it)
            }
        }
    }

    /**
     * Does nothing unless the ad data holds an AdMob banner id; the adaptive size is computed from
     * the host activity.
     */
    fun loadAdmobBanner() {
        viewModel.adDataLiveData.value?.admobData?.bannerId?.let { bannerId ->
            admobBannerView = com.google.android.gms.ads.AdView(context)
            admobBannerView?.setAdUnitId(bannerId)
            admobBannerView?.setAdSize(mainActivity?.let { ViewUtils.getAdaptiveAdSize(it) })
            admobBannerView?.setAdListener(admobAdListener)
            admobBannerView?.loadAd(AdRequest.Builder().build())
        }
    }

    fun loadFacebookBanner() {
        // The Facebook banner id comes from fanData, and the view is stored before loading so the
        // listener can find it.
        viewModel.adDataLiveData.value?.fanData?.bannerId?.let { bannerId ->
            val adView = AdView(context, bannerId, AdSize.BANNER_HEIGHT_90)
            facebookBannerView = adView
            adView.loadAd(adView.buildLoadAdConfig()?.withAdListener(facebookAdListener)?.build())
        }
    }

    fun loadMopubBanner() {
        viewModel.adDataLiveData.value?.mopubData?.bannerId?.let { bannerId ->
            mopubBannerView = MoPubView(context)
            mopubBannerView?.setAdUnitId(bannerId)
            // The fixed 90-high size matches the Facebook banner's height.
            mopubBannerView?.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90)
            mopubBannerView?.setBannerAdListener(mopubBannerListener)
            mopubBannerView?.loadAd()
        }
    }

    fun loadUnityBanner() {
        // Unity needs the activity for both construction and sizing, so no banner is created while
        // mainActivity is null.
        viewModel.adDataLiveData.value?.unityData?.bannerId?.let { bannerId ->
            mainActivity?.let { activity ->
                unityBannerView = BannerView(activity, bannerId, UnityBannerSize.getDynamicSize(activity))
                unityBannerView?.setListener(unityBannerListener)
                unityBannerView?.load()
            }
        }
    }

    /**
     * requireView is valid here because onCreateView has already returned the inflated layout. The
     * adapter and spinner are set up before fetchSeries, which reads the spinner and clears the
     * adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws if the fragment is hosted by any other activity.
        mainActivity = activity as MainActivity

        // Both values are read inside one try, so if page_size is missing, column_count is not
        // read either and keeps its default of 3.
        try {
            pageSize = resources.getInteger(R.integer.page_size)
            columnCount = resources.getInteger(R.integer.column_number)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }

        mainActivity?.let {
            it.setBottomNavHidden(false)
        }

        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setHeaderTitle(resources.getString(R.string.series_tab))
        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setOnMenuClickListener(MenuClickListener(this))
        requireView().findViewById<WiWiHeaderLayout>(R.id.header_toolbar).setOnSearchClickListener(SearchClickListener(this))

        // For example, with a columnCount of 3, the grid places items in rows of three, scrolling
        // vertically.
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).layoutManager = GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
        movieAdapter = MovieAdapter(requireContext(), requireView().findViewById(R.id.rcv_movies))
        movieAdapter?.setListener(movieClickListener)
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rcv_movies).adapter = movieAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).setOnRefreshListener(SeriesRefreshListener(this))

        // Once the adapter is attached, the spinner selects its first entry by default, which
        // becomes the initial sort condition.
        val sortConditions = resources.getStringArray(R.array.sort_conditions)
        sortAdapter = ConditionSpinnerAdapter(requireContext())
        sortAdapter?.setConditions(sortConditions.toMutableList())
        requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).adapter = sortAdapter
        requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).onItemSelectedListener = SortConditionSelectedListener(this)

        // Binding the observers to viewLifecycleOwner stops them when the view is destroyed, and a
        // recreated view registers them again.
        viewModel.inReviewLiveData.observe(viewLifecycleOwner, SeriesAdObserver(0, this))
        viewModel.appThemeLiveData.observe(viewLifecycleOwner, SeriesThemeObserver(this))
        viewModel.admobInitialized.observe(viewLifecycleOwner, SeriesAdObserver(1, this))
        viewModel.fanInitialized.observe(viewLifecycleOwner, SeriesAdObserver(2, this))
        viewModel.mopubInitialized.observe(viewLifecycleOwner, SeriesAdObserver(3, this))
        viewModel.unityInitialized.observe(viewLifecycleOwner, SeriesAdObserver(4, this))

        // The page and error observers receive the results of both fetchSeries and onLoadMore
        // requests.
        seriesViewModel.seriesLiveData.observe(viewLifecycleOwner, MoviePageObserver(this))
        seriesViewModel.errorLiveData.observe(viewLifecycleOwner, MoviePageErrorObserver(this))

        // Starts the first page load once every listener and observer is attached.
        fetchSeries()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_movie, container, false)
    }

    /**
     * The banner fields still point at destroyed views until the next load call replaces them.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        facebookBannerView?.destroy()
        mopubBannerView?.destroy()
        admobBannerView?.destroy()
        unityBannerView?.destroy()
        // A new view loads its banners again, so the slot is free for the first of them.
        adLoaded = false
        // Passing null removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * With show/hide navigation, showing the fragment again makes the activity record this
     * fragment's tag, show the bottom bar and select the series tab.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!isHidden) {
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(false)
            mainActivity?.selectBottomTab(BottomNavigation.Tab.SERIES_TAB)
        }
    }

    /**
     * Restarts the list from page 1 with the current sort condition.
     */
    fun fetchSeries() {
        // Shows the spinner before the request; the page and error observers clear it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_data).isRefreshing = true

        // Clearing the adapter before the request stops items from the previous sort or refresh
        // from mixing with the new page.
        movieAdapter?.clearData()
        val sortCondition = requireView().findViewById<AppCompatSpinner>(R.id.sort_condition_spinner).selectedItem as String?
                ?: "Most viewed"
        seriesViewModel.loadSeries(sortCondition, 1, pageSize)
    }

    companion object {
        /**
         * The tag is the fully qualified class name and is passed to the activity in
         * onHiddenChanged.
         */
        val TAG: String = SeriesFragment::class.java.name
    }
}
