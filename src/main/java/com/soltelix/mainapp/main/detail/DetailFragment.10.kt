package com.soltelix.mainapp.main.detail

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.messaging.FirebaseMessaging
import com.mopub.mobileads.MoPubView
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import unnamed.CastMode
import unnamed.CastSession
import unnamed.DetailViewModel
import unnamed.IntCallback
import unnamed.MainListener
import unnamed.PlaybackHub
import unnamed.UserDataViewModel

class DetailFragment : BaseFragment() {

    companion object {
        val TAG: String = DetailFragment::class.java.name
    }

    var exoPlayer: SimpleExoPlayer? = null
    var playbackHub: PlaybackHub? = null
    var castSession: CastSession? = null
    var currentVideoUrl: String? = null
    var isFavorite: Boolean? = null
    var facebookBannerAd: AdView? = null
    var facebookInterstitial: InterstitialAd? = null
    var retryCount = 0
    var unityBannerView: BannerView? = null
    var stateFlag = false
    var mainActivity: MainActivity? = null
    var detailTag: String? = null
    var destroyed = false
    var mopubBanner: MoPubView? = null
    var dialog: Dialog? = null
    var playbackMode: CastMode? = null
    var resumeWindow = 0
    var resumePosition = 0L
    var intCallback: IntCallback? = null

    val handler: Handler
    val runnable: Runnable
    val detailCallback: DetailCallback
    val admobRewardedListener: IUnityAdsListener
    val mainListener: MainListener
    val commentReceiver: BroadcastReceiver
    val castCallback: CastSessionListener

    val viewModel: UserDataViewModel by sharedViewModel()

    val playerState: DetailViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment instance can outlive its view and get a new one, so the flag is cleared on
        // every view creation.
        destroyed = false
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        facebookBannerAd?.destroy()
        facebookInterstitial?.destroy()
        mopubBanner?.destroy()
        retryCount = 0
        isFavorite = null
        // Clears the resume point so the next player starts from its default window and position.
        resumeWindow = -1
        resumePosition = C.TIME_UNSET
    }

    override fun onDestroyView() {
        // Set before anything else so onHiddenChanged stops touching the view and player once
        // teardown has begun.
        destroyed = true

        // Saved before super.onDestroyView, while the view and player state still exist.
        if (playerState.detail != null) saveWatchHistory()

        super.onDestroyView()
        mainActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel.preferences.sharedPreferences.edit().putInt("current_detail_open_key", -10).apply()
        dialog?.cancel()
        mainActivity?.setDrawerLockMode2(DrawerLayout.LOCK_MODE_UNLOCKED)
        UnityAds.removeListener(admobRewardedListener)
        mainActivity?.rewardedVideoListener = null

        // Remove all callbacks
        handler.removeCallbacksAndMessages(null)

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(commentReceiver)
        arguments?.let {
            val id = it.getInt("movie_id")
            FirebaseMessaging.getInstance().c("movie-comment-$id")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Only local playback is paused. Other playback modes are left running while the
            // fragment is hidden.
            if (playbackMode == CastMode.LOCAL) {
                exoPlayer?.playWhenReady = false
            }
            if (!isDetached && !destroyed) {
                view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
                stopPlayback()
                UnityAds.removeListener(admobRewardedListener)
                mainActivity?.rewardedVideoListener = null
            }
        } else {
            // Tag, bottom nav and drawer lock are only restored when a tag was assigned.
            detailTag?.let {
                mainActivity?.setCurrentFragmentTag(it)
                mainActivity?.setBottomNavVisible(true)
                mainActivity?.setDrawerLockMode2(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
            if (!isDetached && !destroyed) {
                currentVideoUrl?.let {
                    initExoPlayer(it, false)
                    view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
                }
                // Re-registers what the hidden branch removed, so only the visible fragment
                // receives rewarded-ad events.
                UnityAds.addListener(admobRewardedListener)
                mainActivity?.rewardedVideoListener = mainListener
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (playbackMode == CastMode.LOCAL) {
            exoPlayer?.playWhenReady = false
        }
        // Mirrors the registration in onResume. The cached session is dropped and fetched again on
        // resume.
        playbackHub?.removeCallback(intCallback)
        playbackHub?.eventHub()?.removeListener(castCallback, CastSession::class.java)
        castSession = null
        if (Build.VERSION.SDK_INT <= 23) {
            view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
            stopPlayback()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Shows the dialog only when neither storage rationale can be shown, which Android reports
        // after a permanent denial.
        if (requestCode == 1001 && !hasStoragePermission() && !(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) or shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            mainActivity?.showPermissionDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        playbackHub?.addCallback(intCallback)
        playbackHub?.eventHub()?.addListener(castCallback, CastSession::class.java)
        castSession = playbackHub?.eventHub()?.currentSession()
        if (mainActivity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Any orientation other than portrait is treated as fullscreen playback.
            mainActivity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        val videoUrl = currentVideoUrl
        // Below API 24 the player is created here and released in onPause. Above that,
        // onStart/onStop own it, and this only rebuilds a player that is still null.
        if (videoUrl != null && (Build.VERSION.SDK_INT <= 23 || exoPlayer == null)) {
            initExoPlayer(videoUrl, false)
            view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()
        val videoUrl = currentVideoUrl
        // Above API 23 the player lives from onStart to onStop, so it keeps playing while the
        // activity is visible but not focused, as in multi-window. Below that, onResume/onPause
        // handle it.
        if (videoUrl != null && Build.VERSION.SDK_INT > 23) {
            initExoPlayer(videoUrl, false)
            view?.findViewById<PlayerView>(R.id.exo_player)?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Build.VERSION.SDK_INT > 23) {
            view?.findViewById<PlayerView>(R.id.exo_player)?.onPause()
            stopPlayback()
        }
    }
}
