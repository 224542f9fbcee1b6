package com.soltelix.mainapp.main.detail

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.unity3d.services.banners.BannerView
import com.soltelix.R
import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.ifameplayer.IframePlayerActivity
import kotlin.math.roundToInt
import unnamed.CastMode
import unnamed.CastSession
import unnamed.EpisodeAdapter
import unnamed.HideControlsRunnable
import unnamed.MediaType
import unnamed.PlayerListener
import unnamed.gone
import unnamed.goneIf
import unnamed.pageRangeOf
import unnamed.visible

@Suppress("PrivatePropertyName", "LocalVariableName")
public class DetailFragment : BaseFragment() {

    private var isAdShowing: Boolean = false
    private var currentVideoUrl: String? = null
    private var isFavorite: Boolean? = null
    private var contentPosition: Long = 0
    private var castSession: CastSession? = null

    // exoplayer
    private var exoPlayer: SimpleExoPlayer? = null
    private var playbackMode: CastMode = CastMode.LOCAL
    private var currentWindowIndex: Int = 0

    // admob ads
    private var adMobBanner: com.google.android.gms.ads.AdView? = null

    // unity ads
    private var bannerView: BannerView? = null
    private var retryCount: Int = 0
    private var dialog2: Dialog? = null


    private var mainActivity: MainActivity? = null

    private var episodeNumber: Int? = null

    private var episodeAdapter: EpisodeAdapter? = null

    private var adLoadStartTime: Long = 0L
    private var initialAdDelay: Long = 0L

    /**
     * Bound to the main looper, so the posted runnables run on the UI thread and may touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    class ActionRunnable(
        private val type: Int,
        private val detailFragment: DetailFragment?,
    ) : Runnable {
        override fun run() {
            // Only a non-null fragment that is still attached is touched; a detached one, or a
            // null reference, makes the callback do nothing.
            if (detailFragment?.isDetached != true) {
                detailFragment?.let { fragment ->
                    when (type) {
                        // Dims the comment box to half opacity and disables its inputs, one minute
                        // after playServer posts this.
                        0 -> {
                            (fragment.view?.findViewById<ConstraintLayout>(R.id.cl_comment))?.alpha = 0.5f
                            fragment.setCommentEnabled(false)
                        }

                        // Raised once initialAdDelay has passed since playServer cleared it.
                        1 -> {
                            fragment.isAdShowing = true
                        }
                    }
                }
            }
        }
    }

    companion object {
        val TAG: String = DetailFragment::class.java.name
    }


    @SuppressLint("DefaultLocale")
    fun playServer(data: ServerData) {

        // Bails out before anything is posted or the screen-on flag is set.
        if (isDetached) return
        mainActivity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        handler.postDelayed(ActionRunnable(0, this), 60 * 1000L)
        // Cleared here so the flag stays false until the type-1 runnable posted next raises it
        // again.
        if (isAdShowing) {
            isAdShowing = false
        }

        handler.postDelayed(ActionRunnable(1, this), initialAdDelay)

        // A server without a type returns here, after both runnables are already posted.
        val typeServer = data.typeServer ?: return
        // The type check ignores letter case; anything that is not the iframe type plays in
        // ExoPlayer.
        if (typeServer.toLowerCase() != MovieDetailData.Companion.ServerType.IFRAME.type.toLowerCase()) {
            // Only a null arguments bundle logs "unknown"; a bundle without the key logs "0",
            // since Bundle.getInt defaults to 0.
            FirebaseAnalytics.getInstance(requireContext()).logEvent(
                "detail_play_episode_exo",
                Bundle().apply { putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown") })
            data.url?.let {
                // isStartPlayer is true, so any saved resume position and play state are dropped.
                initExoPlayer(it, true)
            }
            episodeNumber?.let {
                getPlayerState().apply {
                    "prepareNextServerAuto: $it - ${listEpisode.value?.totalItems}"
                    matchingCombinedId = null
                    // A next episode exists only while it + 1 stays within totalItems; a missing
                    // total counts as 0, so none is prepared.
                    if (data.typeServer?.toLowerCase() != MovieDetailData.Companion.ServerType.IFRAME.type.toLowerCase() && (it + 1 <= (listEpisode.value?.totalItems ?: 0))) {
                        nextEpisode = it + 1
                        if (selectedServer?.serverData == null) {
                            // No server is selected yet, so the episode page that holds
                            // nextEpisode is fetched first.
                            val pageRange = pageRangeOf(listEpisode.value?.totalItems ?: 0, nextEpisode)
                            movieDetail.value?.id?.toInt()?.let { movieId ->
                                compositeDisposable.add(
                                    movieRepository.fetchListEpisode(
                                        movieId, episodeQuery, 1, pageRange.startEpisode
                                    ).subscribeWith(ListEpisodeDataObserver())
                                )
                            }
                        } else {
                            prepareNextServers(selectedServer?.serverData!!)
                        }
                    }
                }
            }
        } else {
            FirebaseAnalytics.getInstance(requireContext()).logEvent(
                "detail_play_episode_iframe",
                Bundle().apply { putString("movie_id", arguments?.getInt("movie_id")?.toString() ?: "unknown") })
            // Iframe servers leave this fragment and play in a separate activity.
            startActivity(Intent(context, IframePlayerActivity::class.java).apply {
                putExtra("key_movie_url", data.url)
                putExtra("key_movie_type", getPlayerState().movieDetail.value?.movieType)
            })
        }
    }

    fun initExoPlayer(
        url: String,
        isStartPlayer: Boolean,
    ) {

        // The player is built once and reused until releasePlayer sets it back to null.
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()
            exoPlayer?.playWhenReady = (playbackMode == CastMode.LOCAL)
            exoPlayer?.addListener(PlayerListener(this))
            (findCachedView(R.id.exo_player) as PlayerView).player = exoPlayer
        }

        // A fresh start drops the resume state: index -1 means no position to seek to.
        if (isStartPlayer) {
            retryCount = 0
            isFavorite = null
            currentWindowIndex = -1
            contentPosition = C.TIME_UNSET
        }

        handler.postDelayed(HideControlsRunnable(this), 10 * 60 * 1000L)
        // The slide-in and fade-in run only on the first play, while no URL has been set yet.
        if (currentVideoUrl == null) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.translate_right)
            (findCachedView(R.id.info_right_layout) as RelativeLayout).startAnimation(animation)

            val animationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_left)
            (findCachedView(R.id.info_left_layout) as RelativeLayout).startAnimation(animationLeft)

            val fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_1500)
            (findCachedView(R.id.rl_player) as RelativeLayout).visible()
            (findCachedView(R.id.rl_player) as RelativeLayout).startAnimation(fadeInAnimation)
        }

        this@DetailFragment.currentVideoUrl = url

        (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).visible()
        (this@DetailFragment.findCachedView(R.id.tv_error_load_video) as TextView).gone()
        // For an episode: "<episode title> - <movie name>", or only the episode title when the movie name is blank
        val movieName = getPlayerState().movieDetail.value?.movieName ?: ""
        val formatTitle = if (episodeNumber != null) {
            getPlayerState().currentEpisode?.title?.let { title ->
                if (movieName.isBlank()) title else "$title - $movieName"
            } ?: ""
        } else movieName
        // display formatTitle to episodeTitle
        (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<TextView>(R.id.episode_title).apply {
            text = formatTitle
        }
        (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ProgressBar>(R.id.download_progressing).gone()
        getPlayerState().currentEpisode?.downloadPageUrl.isNullOrBlank().let {
            (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_download).goneIf(it)
        }

        // Local playback autoplays and a cast mode does not; a saved play state below overrides
        // this.
        exoPlayer?.playWhenReady = (playbackMode == CastMode.LOCAL)

        // Restore the play state saved by releasePlayer
        isFavorite?.let {
            exoPlayer?.playWhenReady = it
        }

        val userAgent = getAppSettings().userAgent
        val originUrl: MediaType = getMediaType(url)
        "initExoPlayer: media type: $originUrl \n user agents: $userAgent"
        // With a saved position the player seeks first, and prepare gets resetPosition false so
        // that seek is kept.
        val haveResumePosition = (currentWindowIndex != -1)
        if (haveResumePosition) exoPlayer?.seekTo(currentWindowIndex, contentPosition)
        // Only a "Movie" with exactly one episode in total and exactly one loaded uses that loaded
        // item; otherwise the current episode's value applies. A missing value gives 0.
        val introTime = if (getPlayerState().movieDetail.value?.movieType?.toLowerCase() == "Movie".toLowerCase() && getPlayerState().listEpisode.value?.totalItems == 1 && getPlayerState().listEpisode.value?.data?.size == 1) {
            getPlayerState().listEpisode.value?.data?.get(0)?.introTime ?: 0
        } else {
            getPlayerState().currentEpisode?.introTime ?: 0
        }
        // retryCount holds the intro time in seconds here; the skip button reads it when clicked,
        // so a later call changes where it seeks (e.g. 85 seeks to 85000 ms).
        retryCount = introTime
        updateEpisodeState()
        (findCachedView(R.id.btn_skip_intro) as TextView).setOnClickListener {
            (findCachedView(R.id.btn_skip_intro) as TextView).visibility = View.GONE
            exoPlayer?.seekTo(retryCount * 1000L)
        }

        when (originUrl) {
            MediaType.HLS -> {
                val dataSourceFactory: DataSource.Factory = DefaultHttpDataSourceFactory(userAgent)
                val mediaSource1: MediaSource =
                    HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource1, !haveResumePosition, false)

            }

            MediaType.DASH -> {
                val dataSourceFactory: DataSource.Factory = DefaultHttpDataSourceFactory(userAgent)
                val mediaSource2: MediaSource =
                    DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource2, !haveResumePosition, false)
            }

            else -> {
                // The default factory also handles local and content URIs, not just HTTP.
                val dataSourceFactory3: DataSource.Factory = DefaultDataSourceFactory(context, userAgent)
                val mediaSource3: MediaSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory3).createMediaSource(Uri.parse(url))
                exoPlayer?.prepare(mediaSource3, !haveResumePosition, false)
            }
        }

    }

    /**
     * Saves what initExoPlayer needs to resume: play state, window index and position. Does
     * nothing when no player exists.
     */
    fun releasePlayer() {
        exoPlayer?.let { currentPlayer ->
            isFavorite = currentPlayer.playWhenReady
            currentWindowIndex = currentPlayer.currentWindowIndex
            // Clamped at 0 so a negative position is never restored.
            contentPosition = maxOf(0, currentPlayer.contentPosition)
            currentPlayer.release()
            // Nulling the field makes the next initExoPlayer build a new player.
            exoPlayer = null
        }
    }

    fun setCommentEnabled(state: Boolean) {
        (findCachedView(R.id.cl_comment) as ConstraintLayout).isEnabled = state
        (findCachedView(R.id.edt_comment) as EditText).isEnabled = state
        (findCachedView(R.id.btn_send_comment) as ImageView).isEnabled = state
    }


    /**
     * Takes a requested orientation: portrait gives the inline player, and every other value is
     * treated as full screen. Does nothing while mainActivity is null.
     */
    fun setFullScreen(landscape: Int) {
        mainActivity?.apply {
            if (landscape == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                ((this@DetailFragment.findCachedView(R.id.rl_player) as RelativeLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    // Inline height comes from a dimension resource, rounded to whole pixels.
                    height = this@DetailFragment.resources.getDimension(R.dimen.space_330).roundToInt()
                }

                // Clearing all flags brings the system bars back.
                window.decorView.systemUiVisibility = 0
                (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_switch_full_screen).setImageResource(
                    R.drawable.ic_fullscreen_24
                )
                (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).gone()
                // The cast controls show inline only while a cast session exists.
                if (castSession != null) (findCachedView(R.id.rl_cast_mine_control) as RelativeLayout).goneIf(false)

            } else {

                ((this@DetailFragment.findCachedView(R.id.rl_player) as RelativeLayout).layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                }

                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

                (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_switch_full_screen).setImageResource(
                    R.drawable.ic_fullscreen_exit_24
                )
                (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).setImageResource(
                    R.drawable.ic_lock_open_24
                )
                (this@DetailFragment.findCachedView(R.id.exo_player) as PlayerView).findViewById<ImageView>(R.id.btn_lock_screen).visible()
                // In full screen the cast controls are hidden.
                if (castSession != null) (findCachedView(R.id.rl_cast_mine_control) as RelativeLayout).goneIf(true)
            }
            // Orientation is applied after the layout and icons are updated.
            requestedOrientation = landscape
        }
    }


}
