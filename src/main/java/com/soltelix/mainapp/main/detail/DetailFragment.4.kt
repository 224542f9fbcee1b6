package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.InterstitialAd
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.mopub.mobileads.MoPubInterstitial
import com.mopub.mobileads.MoPubRewardedVideos
import com.tapjoy.TJPlacement
import com.unity3d.ads.UnityAds
import com.soltelix.R
import com.soltelix.base.api.model.CommentRequest
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import unnamed.CastAction
import unnamed.CastActionListener
import unnamed.CastManager
import unnamed.CastMode
import unnamed.CastPlayerState
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.ItemClickHandler
import unnamed.ItemModel
import unnamed.SetUserNameListener
import unnamed.ViewIds
import unnamed.getDeviceId
import unnamed.gone
import unnamed.goneIf
import unnamed.n00
import unnamed.visible

// This file holds part of the DetailFragment class. It covers the ad display flow,
// the user name dialog and comment posting, the cast and player controls, and
// reloading the episode lists. Members used here but declared in other parts:
//   getMovieViewModel()
//   getAppSettings()
//   setCommentEnabled(Boolean)
//   showRewardedAd()
//   downloadEpisode()
//   findCachedViewById(Int)
//   adMobRewardedListener
class DetailFragment : BaseFragment() {

    var mainActivity: MainActivity? = null
    var destroyed: Boolean = false
    var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null
    var episodeAdapter: EpisodeAdapter? = null
    var tapjoyInterstitial: TJPlacement? = null
    var tapjoyRewarded: TJPlacement? = null
    var facebookInterstitial: InterstitialAd? = null
    var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    var rewardedAd: RewardedAd? = null
    var mopubInterstitial: MoPubInterstitial? = null
    var dialog2: Dialog? = null
    var isBuffering: Boolean = false
    var exoPlayer: SimpleExoPlayer? = null
    var castSession: n00? = null
    lateinit var playerState: CastPlayerState
    lateinit var playbackMode: CastMode
    var downloadDialog: Dialog? = null
    var isLoading: Boolean = false
    var isRewardRequested: Boolean = false
    var isInterstitialLoaded: Boolean = false

    /**
     * Tries rewarded ads first, in a fixed order: AdMob, MoPub, Unity, Tapjoy. Only the first
     * ready one is shown.
     */
    private fun showAd() {
        if (rewardedAd != null && rewardedAd!!.isLoaded) {
            // For a requested reward, the download dialog is dismissed and the loading flags are
            // updated before the ad opens, in every rewarded branch alike.
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                isLoading = false
                isInterstitialLoaded = true
            }
            rewardedAd?.show(activity, adMobRewardedListener)
        } else if (getAppSettings().adLiveData.value?.mopubData?.rewardedId != null && MoPubRewardedVideos.hasRewardedVideo(getAppSettings().adLiveData.value!!.mopubData!!.rewardedId!!)) {
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                isLoading = false
                isInterstitialLoaded = true
            }
            showRewardedAd()
        } else if (getAppSettings().adLiveData.value?.unityData?.rewardedId != null && UnityAds.isReady(getAppSettings().adLiveData.value!!.unityData!!.rewardedId!!) && mainActivity != null) {
            mainActivity?.let {
                if (isRewardRequested) {
                    downloadDialog?.dismiss()
                    isLoading = false
                    isInterstitialLoaded = true
                }
                UnityAds.show(it, getAppSettings().adLiveData.value!!.unityData!!.rewardedId!!)
            }
        } else if (tapjoyRewarded != null && tapjoyRewarded!!.isContentReady) {
            if (isRewardRequested) {
                downloadDialog?.dismiss()
                isLoading = false
                isInterstitialLoaded = true
            }
            tapjoyRewarded?.showContent()
        } else {
            // No rewarded ad is ready. A requested reward then only gets a toast. Otherwise the
            // interstitial chain runs: AdMob, MoPub, Facebook, Unity, Tapjoy.
            if (isRewardRequested) {
                Toast.makeText(
                    context,
                    getString(R.string.toast_reward_not_already),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (adMobInterstitial != null && adMobInterstitial!!.isLoaded) {
                    adMobInterstitial?.show()
                } else if (mopubInterstitial != null && mopubInterstitial!!.isReady) {
                    mopubInterstitial?.show()
                } else if (facebookInterstitial != null && facebookInterstitial!!.isAdLoaded) {
                    facebookInterstitial?.show()
                } else if (getAppSettings().adLiveData.value?.unityData?.interstitialId2 != null && UnityAds.isReady(
                        getAppSettings().adLiveData.value!!.unityData!!.interstitialId2!!
                    ) && mainActivity != null
                ) {
                    mainActivity?.let {
                        UnityAds.show(
                            it,
                            getAppSettings().adLiveData.value!!.unityData!!.interstitialId2!!
                        )
                    }
                } else if (tapjoyInterstitial != null && tapjoyInterstitial!!.isContentReady) {
                    tapjoyInterstitial?.showContent()
                } else {
                    // With no interstitial ready either, the download starts without any ad.
                    downloadEpisode()
                }
            }
        }
    }

    private fun submitComment() {
        val userId = getAppSettings().savedUserId
        // A saved id of -1 means no user is known yet. User info is fetched by device id and
        // nothing is posted on this call.
        if (userId == -1) {
            isBuffering = true
            getAppSettings().fetchUserInfo(requireContext().getDeviceId())
        } else if (getAppSettings().savedUserName.isNullOrBlank()) {
            // The name dialog is built once and reused on later calls. It cannot be cancelled, so
            // it closes only through its own views.
            if (dialog2 == null) {
                dialog2 = Dialog(requireContext())
                dialog2?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog2?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog2?.setContentView(R.layout.dialog_set_user_name)
                dialog2?.setCancelable(false)
                dialog2?.findViewById<RelativeLayout>(ViewIds.btn_set)?.setOnClickListener(
                    SetUserNameListener(
                        this
                    )
                )
                dialog2?.findViewById<TextView>(ViewIds.tv_set)?.visible()
                dialog2?.findViewById<LinearLayout>(ViewIds.ll_price)?.gone()
            }
            dialog2?.show()
        } else {
            // The comment input is disabled before the request is built.
            setCommentEnabled(false)
            val userName = getAppSettings().savedUserName ?: "Anonymous User"
            val avatarUrl = getAppSettings().userInfoLiveData.value?.avatarUrl
            val avatarFrameUrl = getAppSettings().userInfoLiveData.value?.avatarFrameUrl
            val content = (findCachedViewById(ViewIds.edt_comment) as EditText).text.toString()
            val commentRequest = CommentRequest(userId, userName, avatarUrl, avatarFrameUrl, content)
            // Sends the comment for the movie currently shown and keeps the subscription in the view model
            val movieViewModel = getMovieViewModel()
            val movieId = movieViewModel.detailLiveData.value?.id?.toInt()
            // Without a loaded movie id, no request is sent.
            if (movieId != null) {
                val remoteDataSource = movieViewModel.movieRepository.remoteDataSource
                val postCommentObserver = remoteDataSource.movieApi.postUserComment(movieId, commentRequest)
                    .retrofitResponseToResult()
                    .e(remoteDataSource.schedulerProvider.io())
                    .b(remoteDataSource.schedulerProvider.androidMainThread())
                    .c(movieViewModel.PostCommentObserver())
                movieViewModel.compositeDisposable.b(postCommentObserver)
            }
        }
    }

    /**
     * Dispatches on the ordinals of playbackMode and playerState, so reordering the constants of
     * either enum changes which branch runs. Both are lateinit, so a click before they are
     * assigned throws UninitializedPropertyAccessException.
     */
    private fun onPlayerControlClick() {
        when (playbackMode.ordinal) {
            0 -> {
                when (playerState.ordinal) {
                    // States 0 and 1 toggle playWhenReady. The play button is hidden while playing
                    // and the pause button while paused, so only one shows at a time.
                    0, 1 -> {
                        val playWhenReady = exoPlayer?.playWhenReady != true
                        exoPlayer?.playWhenReady = playWhenReady
                        (findCachedViewById(ViewIds.exo_player) as PlayerView)
                            .findViewById<ImageButton>(ViewIds.btn_exo_play).goneIf(playWhenReady)
                        (findCachedViewById(ViewIds.exo_player) as PlayerView)
                            .findViewById<ImageButton>(ViewIds.btn_exo_pause).goneIf(!playWhenReady)
                    }
                    // State 4 restarts from position 0 and shows the pause button. Any other state
                    // is ignored.
                    4 -> {
                        (findCachedViewById(ViewIds.exo_player) as PlayerView)
                            .findViewById<ImageButton>(ViewIds.btn_exo_play).gone()
                        (findCachedViewById(ViewIds.exo_player) as PlayerView)
                            .findViewById<ImageButton>(ViewIds.btn_exo_pause).visible()
                        exoPlayer?.seekTo(0)
                        exoPlayer?.playWhenReady = true
                    }
                }
            }
            1 -> {
                val castActions: MutableList<ItemModel?>
                val castAction2: CastAction = CastAction.PLAY_ON_PHONE
                val castAction4: CastAction = CastAction.ADD_TO_QUEUE
                val castAction5: CastAction = CastAction.CAST_NOW
                // The action dialog opens only when the session check passes and a remote client
                // exists. Otherwise the click does nothing.
                if (castSession?.a() == true) {
                    castSession?.let { _castSession ->
                        val remoteClient = _castSession.e()
                        if (remoteClient != null) {
                            val castManager: CastManager = CastManager.getInstance(requireContext())
                            // A new dialog is created on every click. It is not kept in a field.
                            val dialog = Dialog(requireContext())
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                            dialog.setContentView(R.layout.dialog_cast_action)
                            dialog.findViewById<RecyclerView>(ViewIds.rcv_cast_action).layoutManager =
                                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                            dialog.findViewById<RecyclerView>(ViewIds.rcv_cast_action).addItemDecoration(
                                DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                            )
                            val itemClickHandler = ItemClickHandler(requireContext())
                            // "Cast next" is only offered while the queue has items and it is enabled
                            castActions = if (castManager.castNextDisabled || castManager.queueCount() == 0) {
                                // "Cast now" is always first and "Play on phone" always last.
                                mutableListOf(
                                    ItemModel(getString(R.string.cast_now_item), castAction5),
                                    ItemModel(getString(R.string.add_to_queue_item), castAction4),
                                    ItemModel(getString(R.string.play_on_phone_item), castAction2)
                                )
                            } else {
                                mutableListOf(
                                    ItemModel(getString(R.string.cast_now_item), castAction5),
                                    ItemModel(getString(R.string.cast_next_item), CastAction.CAST_NEXT),
                                    ItemModel(getString(R.string.add_to_queue_item), castAction4),
                                    ItemModel(getString(R.string.play_on_phone_item), castAction2)
                                )
                            }
                            itemClickHandler.actions = castActions
                            itemClickHandler.notifyDataSetChanged()
                            itemClickHandler.listener = CastActionListener(this, dialog, remoteClient)
                            dialog.findViewById<RecyclerView>(ViewIds.rcv_cast_action).adapter =
                                itemClickHandler
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    private fun resetAndLoad(serverId: Int) {
        // Nothing is touched once the fragment is detached or destroyed.
        if (isDetached || destroyed) {
            return
        }
        // Returns before clearing anything when no movie id is loaded, so the current lists stay
        // as they are.
        val movieId = getMovieViewModel().detailLiveData.value?.id?.toInt() ?: return
        // The server id is set before the lists are cleared and reloaded.
        episodeAdapter?.serverId = serverId
        episodeAdapter?.let {
            it.items.clear()
            // Both adapters go back to page 0 with no selection (-1), which keeps their paging
            // consistent with the fresh page-1 request.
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
        // Requests page 1 for the given server, keeping the current sort direction.
        getMovieViewModel().loadEpisodes(movieId, getMovieViewModel().isDesc, 1, serverId)
        val movieViewModel = getMovieViewModel()
        // The view model's paging state is reset only after the request has been issued.
        movieViewModel.hasNextPageMutableLiveData = null
        movieViewModel.totalPageLiveData = null
        movieViewModel.currentPage = 0
    }

    companion object {
        @JvmField
        val TAG: String = DetailFragment::class.java.name

        @JvmStatic
        fun createDetailTag(movieId: Int): String {
            return TAG + " " + movieId + " " + System.currentTimeMillis()
        }

        @JvmStatic
        fun newInstance(movieId: Int, detailTag: String): DetailFragment {
            // The fragment receives its inputs through the arguments bundle under the keys
            // "movie_id" and "detail_tag". Code that reads them must use the same keys.
            val bundle = Bundle()
            bundle.putInt("movie_id", movieId)
            bundle.putString("detail_tag", detailTag)
            val fragment = DetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
