package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubView
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AdViewModel
import unnamed.DetailViewModel
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.EpisodePageAdapter
import unnamed.EpisodePageRange
import unnamed.EpisodeScrollTask
import unnamed.MainListener
import unnamed.ServerAdapter
import unnamed.ViewIds
import unnamed.ViewUtils

class DetailFragment : BaseFragment() {
    private val viewModel: DetailViewModel by viewModel()
    private val appSettings: AdViewModel by sharedViewModel()
    private var dialog: Dialog? = null
    private var historyApplied = false
    private var detailTag: String? = null
    private var canAutoPlay = false
    private var serverAdapter: ServerAdapter? = null
    private var currentPage: Int = 0
    private var maxVolume: Int = 0
    private var selectedServer: ServerData? = null
    private var destroyed = false
    private var episodeNumber: Int? = null
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var adMobBanner: com.google.android.gms.ads.AdView? = null
    private var rewardedAd: RewardedAd? = null
    private var facebookBannerAd: AdView? = null
    private var facebookInterstitial: InterstitialAd? = null
    private var facebookRetryDelay = 0L
    private var mopubBanner: MoPubView? = null
    private var mopubInterstitial: MoPubInterstitial? = null
    private var tapjoyInterstitial: TJPlacement? = null
    private var tapjoyRewarded: TJPlacement? = null
    private lateinit var adMobInterstitialListener: com.google.android.gms.ads.AdListener
    private lateinit var adMobBannerListener: com.google.android.gms.ads.AdListener
    private lateinit var facebookBannerListener: com.facebook.ads.AdListener
    private lateinit var tapjoyInterstitialListener: TJPlacementListener
    private lateinit var tapjoyRewardedListener: TJPlacementListener
    private lateinit var mopubBannerListener: MoPubView.BannerAdListener
    private lateinit var mopubInterstitialListener: MoPubInterstitial.InterstitialAdListener
    private lateinit var mainListener: MainListener
    private var mainActivity: MainActivity? = null
    private var adapter: EpisodeAdapter? = null
    private var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null
    private var commentAdapter: EpisodePageAdapter? = null

    private fun loadAdmobAds() {
        // Nothing loads if adData has no value when this runs. Each ID below is optional, and only
        // the configured formats are created.
        appSettings.adData.value?.admobData?.let {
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
                // The banner size stays null when the fragment has no MainActivity.
                adMobBanner?.adSize = mainActivity?.let { mainActivity -> ViewUtils.adSize(mainActivity) }
                adMobBanner?.adListener = adMobBannerListener
                adMobBanner?.loadAd(AdRequest.Builder().build())
            }
            if (it.rewardedId != null) {
                requestAdmobRewardedAd()
            }
        }
    }

    private fun loadFanAds() {
        appSettings.adData.value?.fanData?.let {
            val bannerId = appSettings.adData.value?.fanData?.bannerId
            if (bannerId != null) {
                val bannerAd = AdView(context, bannerId, AdSize.BANNER_HEIGHT_90)
                facebookBannerAd = bannerAd
                val loadAdConfig = bannerAd.buildLoadAdConfig()?.withAdListener(facebookBannerListener)?.build()
                bannerAd.loadAd(loadAdConfig)
            }
            val interstitialId = it.interstitialId
            // The interstitial needs a non-blank ID, while the banner above only needs a non-null
            // one.
            if (!interstitialId.isNullOrBlank()) {
                facebookInterstitial = InterstitialAd(context, interstitialId)
                requestFanInterstitialAd()
            }
        }
    }

    private fun loadMopubAds() {
        appSettings.adData.value?.mopubData?.let {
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
                mopubInterstitial = MoPubInterstitial(requireActivity(), interstitialId)
                mopubInterstitial?.interstitialAdListener = mopubInterstitialListener
                mopubInterstitial?.load()
            }
            if (it.rewardedId != null) {
                // The activity gets the listener before the request, so the rewarded callbacks
                // reach this fragment's listener.
                mainActivity?.rewardedVideoListener = mainListener
                requestMopubRewardedAd()
            }
        }
    }

    private fun loadTapjoyAds() {
        appSettings.adData.value?.tapjoyData?.let {
            val interstitialId2 = it.interstitialId2
            if (interstitialId2 != null) {
                tapjoyInterstitial = Tapjoy.getPlacement(interstitialId2, tapjoyInterstitialListener)
                // The placement is still created, but content is requested only while the fragment
                // is attached and not destroyed.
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
            requestPermissions(
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                1001
            )
        }
        return granted
    }

    /**
     * This reuses the existing instance and does nothing if loadAdmobAds never created one.
     */
    private fun reloadAdmobInterstitial() {
        adMobInterstitial?.loadAd(AdRequest.Builder().build())
    }

    private fun loadAdmobRewarded() {
        requestAdmobRewardedAd()
    }

    private fun loadFanInterstitial() {
        requestFanInterstitialAd()
    }

    private fun reloadMopubInterstitial() {
        mopubInterstitial?.load()
    }

    private fun loadMopubRewarded() {
        requestMopubRewardedAd()
    }

    /**
     * The same detached/destroyed guard as in loadTapjoyAds applies here, so reload calls that
     * arrive late do nothing.
     */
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

    private fun loadEpisodes() {
        // This always restarts from page 1, passing 40 as maxVolume.
        currentPage = 1
        maxVolume = 40
        viewModel.fetchEpisodes(appSettings.movieId, currentPage, maxVolume)
    }

    private fun updateCommentEnabled(enabled: Boolean) {
        setCommentEnabled(enabled)
    }

    private fun updateEpisodeList() {
        // This returns early until ads are not loading and both detail and episodes exist. Each of
        // those updates can call it again, so it may run several times.
        if (appSettings.isLoading.value == true) return
        if (viewModel.movieDetail.value == null || viewModel.episodeList.value == null) return

        val movieDetail = viewModel.movieDetail.value ?: return
        val episodeList = viewModel.episodeList.value
        val movieType = movieDetail.movieType ?: return

        // A "Movie" (any case) with exactly one item takes a separate branch and returns early.
        // The series layout below is not applied to it.
        if (movieType.equals("Movie", ignoreCase = true) && episodeList?.totalItems == 1) {
            ViewUtils.setVisible(findCachedViewById(ViewIds.btn_watch) as TextView, false)
            val data = episodeList.data
            if (data != null) {
                if (data.size > 0) {
                    val downloadPageUrl = data[0].downloadPageUrl
                    // The download background and row appear only when the first item has a
                    // non-blank download page URL.
                    if (!downloadPageUrl.isNullOrBlank()) {
                        val view = findCachedViewById(ViewIds.btn_watch) as TextView
                        view.background = ContextCompat.getDrawable(
                            requireContext(),
                            com.soltelix.R.drawable.btn_watch_with_download_bg
                        )
                        ViewUtils.show(findCachedViewById(ViewIds.rl_download_movie) as RelativeLayout)
                    }
                }
                if (data.size > 0) {
                    val serverData = data[0].serverData
                    if (serverData != null) {
                        showResumeDialog(data[0], serverData, 0, null)
                    }
                }
            }
            ViewUtils.setVisible(findCachedViewById(ViewIds.rcv_episode) as RecyclerView, true)
            ViewUtils.setVisible(findCachedViewById(ViewIds.rcv_download_episode) as RecyclerView, true)
            ViewUtils.setVisible(findCachedViewById(ViewIds.rl_switch_episode_mode) as RelativeLayout, true)
            ViewUtils.setVisible(findCachedViewById(ViewIds.rl_control_episode) as RelativeLayout, true)
            return
        }

        ViewUtils.setVisible(findCachedViewById(ViewIds.btn_watch) as TextView, true)
        ViewUtils.setVisible(findCachedViewById(ViewIds.rl_download_movie) as RelativeLayout, true)
        // The canAutoPlay flag picks which of the two episode lists is visible. One is always
        // shown and the other hidden.
        ViewUtils.setVisible(findCachedViewById(ViewIds.rcv_episode) as RecyclerView, !canAutoPlay)
        ViewUtils.setVisible(findCachedViewById(ViewIds.rcv_download_episode) as RecyclerView, canAutoPlay)
        ViewUtils.setVisible(findCachedViewById(ViewIds.rl_switch_episode_mode) as RelativeLayout, false)
        ViewUtils.setVisible(findCachedViewById(ViewIds.line_top_episode)!!, false)
        ViewUtils.setVisible(findCachedViewById(ViewIds.line_bottom_episode)!!, false)
        ViewUtils.setVisible(findCachedViewById(ViewIds.rl_control_episode) as RelativeLayout, false)

        episodeList?.data?.let { data ->
            adapter?.setItems(data, episodeList.currentPage ?: 0)

            val history = viewModel.history
            if (history != null) {
                // Selects the episode stored in the watch history once per adapter
                var historyIndex: Int? = null
                val episodeAdapter = adapter
                if (episodeAdapter != null && !episodeAdapter.historyApplied) {
                    episodeAdapter.historyApplied = true
                    val position = history.position
                    episodeAdapter.offset = ViewUtils.findEpisodeIndex(history.episodes, position).index
                    // The history position is made relative to the adapter offset. The bounds
                    // check stops indexing outside the loaded items when the saved position falls
                    // on another page.
                    val itemPosition = position - episodeAdapter.offset
                    if (itemPosition >= 0 && itemPosition < episodeAdapter.items.size) {
                        // The scroll target is half the item index. For example, item 7 scrolls to
                        // row 3.
                        val adapterPos = itemPosition / 2
                        if (adapterPos < episodeAdapter.itemCount) {
                            // The scroll is posted, so it runs after the notifyDataSetChanged call
                            // below has been issued.
                            episodeAdapter.recyclerView.postDelayed(EpisodeScrollTask(episodeAdapter, adapterPos), 200L)
                            val previousIndex = episodeAdapter.selectedIndex
                            // The old selection is cleared first so that only one item stays
                            // selected.
                            if (previousIndex != -1 && previousIndex != itemPosition) {
                                episodeAdapter.items[previousIndex].setSelected(false)
                            }
                            episodeAdapter.selectedIndex = itemPosition
                            episodeAdapter.items[itemPosition].setSelected(true)
                            episodeAdapter.notifyDataSetChanged()
                            historyIndex = episodeAdapter.selectedIndex
                        }
                    }
                }

                ViewUtils.show(findCachedViewById(ViewIds.tv_history_position) as TextView)
                (findCachedViewById(ViewIds.tv_history_position) as TextView).text =
                    getString(com.soltelix.R.string.history_position_desc, history.position)

                if (historyIndex != null) {
                    val server = data[historyIndex]
                    val offset = adapter?.offset ?: 0
                    val nextServer = adapter?.getItemAt(historyIndex + offset)
                    val serverData = server.serverData
                    if (serverData != null) {
                        showResumeDialog(server, serverData, historyIndex + offset, nextServer)
                    }
                }
            }

            downloadEpisodeAdapter?.setItems(data, episodeList.currentPage ?: 0)
        }

        episodeList?.totalItems?.toInt()?.let { total ->
            commentAdapter?.let { adapter ->
                if (adapter.pages.isEmpty()) {
                    // Pages of 50 episodes each
                    val numPages = if (total % 50 > 0) total / 50 + 1 else total / 50
                    for (i in 0 until numPages) {
                        val start = i * 50
                        val end = i * 50 + 50
                        // Ranges are 1-based and inclusive. The last range is cut at the total, so
                        // it never goes past the real episode count.
                        adapter.pages.add(EpisodePageRange(start + 1, if (end > total) total else end))
                    }
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // The page from history is selected once per fragment. Page 1 is the default when there is
        // no history.
        if (!historyApplied) {
            historyApplied = true
            var historyPosition = 1
            val history = viewModel.history
            if (history != null) {
                historyPosition = history.position
            }
            commentAdapter?.selectPage(historyPosition)
        }
    }
}
