package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.soltelix.R
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import unnamed.CastMode
import unnamed.CastPlayerState
import unnamed.RemoteSession
import unnamed.CommentAdapter
import unnamed.CommentTextWatcher
import unnamed.DownloadAdapter
import unnamed.DownloadEpisodeAdapter
import unnamed.EpisodeAdapter
import unnamed.EpisodePageAdapter
import unnamed.FragmentChangeObserver
import unnamed.PlaybackHub
import unnamed.RelatedAdapter
import unnamed.SectionAdapter
import unnamed.ServerListObserver
import unnamed.ServerSelectAdapter
import unnamed.SuccessObserver
import unnamed.SuggestionObserver
import unnamed.DetailClickListener
import unnamed.CommentClickListener
import unnamed.PlayerClickListener
import unnamed.DialogCloseListener
import unnamed.FollowSpinnerListener
import unnamed.SpeedSpinnerListener
import unnamed.SpeedAdapter
import unnamed.ControllerVisibilityListener
import unnamed.VolumeSeekListener
import unnamed.MovieInfoObserver
import unnamed.MovieStatusObserver
import unnamed.CommentObserver
import unnamed.StatusObserver
import unnamed.EpisodeObserver
import unnamed.ProgressObserver
import unnamed.ErrorMessageObserver
import unnamed.FavoriteObserver
import unnamed.FlagObserver
import unnamed.ValueObserver
import unnamed.ProcessObserver
import unnamed.ControlObserver
import unnamed.CastUtils
import unnamed.hide
import unnamed.show
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Detail screen fragment. Sets up the views, adapters, dialogs, observers,
 * player controls and cast state once the activity is created.
 */
class DetailFragment : BaseFragment() {

    private var mainActivity: MainActivity? = null

    private var detailTag: String? = null

    private var detailPresenter: DownloadAdapter? = null

    private var dialog: Dialog? = null

    private var playerState: CastPlayerState? = null

    private var audioManager: AudioManager? = null

    private var episodeListPresenter: ServerSelectAdapter? = null

    private var playbackHub: PlaybackHub? = null

    private var playbackMode: CastMode? = null

    private var castSession: RemoteSession? = null

    /**
     * The position starts at 0 until a value is recorded.
     */
    private var lastPlayPosition: Long = 0

    private lateinit var downloadEpisodeListener: DownloadEpisodeAdapter.Listener

    private var downloadEpisodeAdapter: DownloadEpisodeAdapter? = null

    private var episodeAdapter: EpisodeAdapter? = null

    private lateinit var episodeAdapterListener: EpisodeAdapter.Listener

    var commentAdapter: EpisodePageAdapter? = null

    var episodePresenter: SectionAdapter? = null

    lateinit var episodeBlockListener: EpisodePageAdapter.Listener

    lateinit var serverAdapterListener: ServerSelectAdapter.Listener

    lateinit var movieSuggestionListener: SectionAdapter.Listener

    lateinit var delayedTask: Runnable

    companion object {
        /**
         * The fully qualified class name is used as the tag.
         */
        val TAG = DetailFragment::class.java.name
    }

    var episodeNumber: Int? = null

    private lateinit var adListener: TapjoyInterstitialListener

    private lateinit var adMobRewardedListener: RewardedAdListener

    lateinit var hideControlsRunnable2: Runnable

    var commentAdapter2: CommentAdapter? = null

    var favoritePresenter: RelatedAdapter? = null

    lateinit var commentLikeListener: CommentAdapter.Listener

    lateinit var commentReceiver: BroadcastReceiver

    lateinit var downloadListener: DownloadAdapter.Listener

    private var downloadDialog2: Dialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The event is logged on every onActivityCreated, including after recreation.
        FirebaseAnalytics.getInstance(requireContext())
            .logEvent("open_detail", null)

        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavVisible(true)
        mainActivity?.setDrawerLockMode2(1)

        // This is null when there are no arguments or the key is absent.
        this.detailTag = arguments?.getString("detail_tag")

        // Click handlers are indexed branches of one shared listener class.
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener(
            DetailClickListener(0, this)
        )

        requireView().findViewById<ImageView>(R.id.btn_favorite).setOnClickListener(
            DetailClickListener(1, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_share).setOnClickListener(
            DetailClickListener(2, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_rate).setOnClickListener(
            DetailClickListener(3, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_report).setOnClickListener(
            DetailClickListener(4, this)
        )

        requireView().findViewById<TextView>(R.id.btn_watch).setOnClickListener(
            DetailClickListener(5, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.rl_download_movie).setOnClickListener(
            DetailClickListener(6, this)
        )

        requireView().findViewById<TextView>(R.id.btn_watch_mode).setOnClickListener(
            DetailClickListener(7, this)
        )

        requireView().findViewById<TextView>(R.id.btn_download_mode).setOnClickListener(
            DetailClickListener(8, this)
        )

        requireView().findViewById<RecyclerView>(R.id.rcv_episode).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Unlike the other adapters, this one is also given the RecyclerView it is attached to.
        this.episodeAdapter = EpisodeAdapter(requireContext(), requireView().findViewById(R.id.rcv_episode))
        this.episodeAdapter?.listener = episodeAdapterListener
        requireView().findViewById<RecyclerView>(R.id.rcv_episode).adapter = this.episodeAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_download_episode).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        downloadEpisodeAdapter = DownloadEpisodeAdapter(requireContext())
        this.downloadEpisodeAdapter?.listener = downloadEpisodeListener
        requireView().findViewById<RecyclerView>(R.id.rcv_download_episode).adapter =
            downloadEpisodeAdapter

        // The column count comes from resources, so it can differ by screen configuration.
        requireView().findViewById<RecyclerView>(R.id.rcv_episode_block).layoutManager =
            GridLayoutManager(context, resources.getInteger(R.integer.episodes_column_number))
        this.commentAdapter = EpisodePageAdapter(requireContext())
        this.commentAdapter?.listener = episodeBlockListener
        requireView().findViewById<RecyclerView>(R.id.rcv_episode_block).adapter = commentAdapter

        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Nested scrolling is off, so this horizontal list does not pass vertical scroll to the
        // enclosing scroll container.
        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).isNestedScrollingEnabled =
            false
        this.episodePresenter = SectionAdapter(requireContext())
        this.episodePresenter?.listener = movieSuggestionListener
        requireView().findViewById<RecyclerView>(R.id.rcv_movies_suggest).adapter = episodePresenter

        // The dialog and its adapter are built only once per fragment instance. A recreated view
        // reuses them instead of building new ones.
        if (dialog == null) {
            dialog = Dialog(requireContext())
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog?.setContentView(R.layout.dialog_choose_server)
            dialog?.findViewById<TextView>(R.id.tv_title_dialog)?.text =
                getString(R.string.choose_server)

            // If the coin config has not loaded, the text falls back to 10 and the adapter to 30.
            val dialogMoreDesc = getAppSettings().coinConfig.value?.videoBonus ?: 10
            val dialogMoreDesc2 = getAppSettings().coinConfig.value?.superVideoBonus ?: 30

            dialog?.findViewById<TextView>(R.id.more_desc)?.text =
                getString(R.string.more_desc_choose_server, dialogMoreDesc)

            episodeListPresenter = ServerSelectAdapter(requireContext())
            episodeListPresenter?.listener = serverAdapterListener
            // The adapter gets the super-video bonus, while the dialog text shows the plain video
            // bonus.
            episodeListPresenter?.superBonus = dialogMoreDesc2
            dialog?.findViewById<RecyclerView>(R.id.rcv_server)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            dialog?.findViewById<RecyclerView>(R.id.rcv_server)?.adapter = episodeListPresenter

            // The close button is wired only when the dialog is first built.
            dialog?.findViewById<ImageView>(R.id.btn_close)?.setOnClickListener(
                DialogCloseListener(this)
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rcv_comments).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.commentAdapter2 = CommentAdapter(requireContext())
        this.commentAdapter2?.listener = commentLikeListener
        requireView().findViewById<RecyclerView>(R.id.rcv_comments).adapter = commentAdapter2

        requireView().findViewById<EditText>(R.id.edt_comment).setOnClickListener(
            CommentClickListener(
                0,
                this
            )
        )

        requireView().findViewById<EditText>(R.id.edt_comment).addTextChangedListener(
            CommentTextWatcher(this)
        )

        requireView().findViewById<ImageView>(R.id.btn_send_comment).setOnClickListener(
            CommentClickListener(1, this)
        )

        this.favoritePresenter = RelatedAdapter(requireContext())

        requireView().findViewById<AppCompatSpinner>(R.id.follow_spinner)
            .adapter = this.favoritePresenter
        requireView().findViewById<AppCompatSpinner>(R.id.follow_spinner).onItemSelectedListener =
            FollowSpinnerListener(this)
        requireView().findViewById<TextView>(R.id.btn_refresh_comment).setOnClickListener(
            CommentClickListener(2, this)
        )

        requireView().findViewById<RelativeLayout>(R.id.btn_load_more_comment).setOnClickListener(
            CommentClickListener(3, this)
        )

        // Each observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed, not when the fragment is. The integer picks the branch within a shared
        // observer class.
        getAppSettings().fragmentEvent.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(1, this)
        )
        getPlayerState().movieInfo.observe(
            viewLifecycleOwner,
            MovieInfoObserver(this)
        )
        getPlayerState().movieStatus.observe(
            viewLifecycleOwner,
            MovieStatusObserver(this)
        )
        getPlayerState().loadingFlag.observe(
            viewLifecycleOwner,
            FlagObserver(1, this)
        )
        getPlayerState().servers.observe(
            viewLifecycleOwner,
            ServerListObserver(this)
        )
        getPlayerState().currentValue.observe(
            viewLifecycleOwner,
            ValueObserver(0, this)
        )
        getPlayerState().suggestions.observe(
            viewLifecycleOwner,
            SuggestionObserver(this)
        )
        getPlayerState().detailEvent.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(2, this)
        )
        getPlayerState().selectedValue.observe(
            viewLifecycleOwner,
            ValueObserver(1, this)
        )
        getAppSettings().playerEvent.observe(
            viewLifecycleOwner,
            FragmentChangeObserver(0, this)
        )
        getPlayerState().comments.observe(
            viewLifecycleOwner,
            CommentObserver(this)
        )
        getPlayerState().commentFlag.observe(
            viewLifecycleOwner,
            FlagObserver(0, this)
        )
        getPlayerState().success.observe(
            viewLifecycleOwner,
            SuccessObserver(this)
        )
        getAppSettings().statusEvent.observe(
            viewLifecycleOwner,
            StatusObserver(this)
        )
        getAppSettings().processEvent.observe(
            viewLifecycleOwner,
            ProcessObserver(0, this)
        )
        getPlayerState().episodes.observe(
            viewLifecycleOwner,
            EpisodeObserver(this)
        )
        getPlayerState().progress.observe(
            viewLifecycleOwner,
            ProgressObserver(this)
        )
        getPlayerState().errorMessage.observe(
            viewLifecycleOwner,
            ErrorMessageObserver(this)
        )
        getPlayerState().processState.observe(
            viewLifecycleOwner,
            ProcessObserver(1, this)
        )
        getPlayerState().favorite.observe(
            viewLifecycleOwner,
            FavoriteObserver(this)
        )
        getAppSettings().controlVisibility.observe(
            viewLifecycleOwner,
            ControlObserver(0, this)
        )
        getAppSettings().controlLock.observe(
            viewLifecycleOwner,
            ControlObserver(1, this)
        )
        getAppSettings().controlState.observe(
            viewLifecycleOwner,
            ControlObserver(2, this)
        )
        getAppSettings().controlMode.observe(
            viewLifecycleOwner,
            ControlObserver(3, this)
        )
        getAppSettings().controlTimeout.observe(
            viewLifecycleOwner,
            ControlObserver(4, this)
        )

        // getInt returns 0 when the key is missing, so with any arguments bundle this block runs,
        // possibly with id 0. It is skipped only when arguments is null.
        arguments?.getInt("movie_id")?.let { movieId ->
            val detailViewModel = getPlayerState()
            val detailRepository = detailViewModel.repository.movieRepository
            // The request runs on the io scheduler and its result is delivered on the Android main
            // thread, so the observer may touch views.
            val movieDetailSource = detailRepository.movieApi.fetchMovieDetail(movieId)
                .retrofitResponseToResult()
                .subscribeOn(detailRepository.schedulers.io())
                .observeOn(detailRepository.schedulers.androidMainThread())
            val movieDetailObserver = detailViewModel.MovieDetailObserver()
            movieDetailSource.subscribe(movieDetailObserver)
            // The observer is held by the view model's disposables, so it is disposed with the
            // view model rather than with this view.
            detailViewModel.disposables.add(movieDetailObserver)

            val suggestionViewModel = getPlayerState()
            val suggestionRepository = suggestionViewModel.repository.movieRepository
            val movieSuggestionSource = suggestionRepository.movieApi.fetchMovieSuggestion(movieId)
                .retrofitResponseToResult()
                .subscribeOn(suggestionRepository.schedulers.io())
                .observeOn(suggestionRepository.schedulers.androidMainThread())
            val movieSuggestionObserver = suggestionViewModel.MovieSuggestionDataObserver()
            movieSuggestionSource.subscribe(movieSuggestionObserver)
            suggestionViewModel.disposables.add(movieSuggestionObserver)

            // The last opened movie id is kept in preferences, so it survives past this screen.
            getAppSettings().preferences.sharedPreferences.edit().putInt(
                "current_detail_open_key",
                movieId
            ).apply()

            // Follow this movie's comment topic for push messages.
            FirebaseMessaging.getInstance().b("movie-comment-$movieId")
        }

        // If any step here throws, the route button is hidden and playbackMode and playerState
        // keep their previous values, which are null the first time this fragment runs.
        try {
            playbackHub = PlaybackHub.get(requireActivity())
            castSession = playbackHub?.eventHub?.castSession

            // Remote mode needs a session that exists and is connected. A null or disconnected
            // session falls back to local playback.
            playbackMode =
                if (castSession != null && castSession!!.isConnected) CastMode.REMOTE else CastMode.LOCAL
            playerState = CastPlayerState.IDLE
        } catch (ex: Exception) {
            ex.printStackTrace()
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<MediaRouteButton>(R.id.btn_media_route).hide()
        }

        // This runs whether or not cast setup failed, so the button is configured even after being
        // hidden.
        CastUtils.setupMediaRouteButton(
            context,
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<MediaRouteButton>(R.id.btn_media_route)
        )

        // A new manager is built on each call, so cookies already held by an earlier default
        // handler are not carried over when it is replaced.
        val cookieManager = CookieManager()
        cookieManager.cookiePolicy = CookiePolicy.ACCEPT_ALL

        // setDefault installs this manager for the whole process, so every java.net connection in
        // the app shares its cookie store and accepts all cookies, not just this screen's.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager)
        }

        // The cast yields null when the fragment has no context.
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_volume).setOnClickListener(
                PlayerClickListener(0, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.exo_fullscreen_button).setOnClickListener(
                PlayerClickListener(1, this)
            )

        // Each fast-forward or rewind step moves 10000 ms, which is 10 seconds.
        requireView().findViewById<PlayerView>(R.id.exo_player)
            .setFastForwardIncrementMs(10000)
        requireView().findViewById<PlayerView>(R.id.exo_player).setRewindIncrementMs(10000)

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<SeekBar>(R.id.seekbar_change_volume)
            .setOnSeekBarChangeListener(
                VolumeSeekListener(
                    this
                )
            )

        // Play and pause are separate buttons, with indexes 2 and 3 of the same listener class.
        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageButton>(R.id.btn_exo_play).setOnClickListener(
                PlayerClickListener(2, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageButton>(R.id.btn_exo_pause).setOnClickListener(
                PlayerClickListener(3, this)
            )

        // In remote mode play starts visible and pause hidden. In local mode both keep whatever
        // the player layout gives them.
        if (playbackMode == CastMode.REMOTE) {
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<ImageButton>(R.id.btn_exo_play).show()
            requireView().findViewById<PlayerView>(R.id.exo_player)
                .findViewById<ImageButton>(R.id.btn_exo_pause).hide()
        }

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_switch_full_screen).setOnClickListener(
                PlayerClickListener(4, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_lock_screen).setOnClickListener(
                PlayerClickListener(5, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_back).setOnClickListener(
                PlayerClickListener(6, this)
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<ImageView>(R.id.btn_download).setOnClickListener(
                PlayerClickListener(7, this)
            )

        val adapter = SpeedAdapter(requireContext())

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).adapter = adapter

        // This preselects the second entry, so the adapter must hold at least two items.
        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).setSelection(1)

        // The listener is attached after the initial selection is set.
        requireView().findViewById<PlayerView>(R.id.exo_player)
            .findViewById<AppCompatSpinner>(R.id.speed_spinner).onItemSelectedListener =
            SpeedSpinnerListener(
                this
            )

        requireView().findViewById<PlayerView>(R.id.exo_player)
            .setControllerVisibilityListener(ControllerVisibilityListener(this))

        // Like the server dialog, this is created once per fragment instance and reused across
        // view recreation.
        if (downloadDialog2 == null) {
            downloadDialog2 = Dialog(requireContext())
            downloadDialog2?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            downloadDialog2?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            downloadDialog2?.setContentView(R.layout.dialog_choose_server_download)
            // Back press and outside touches do not dismiss this dialog. It closes only through
            // its own controls or code.
            downloadDialog2?.setCancelable(false)
            downloadDialog2?.findViewById<RecyclerView>(R.id.rcv_server_download)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            detailPresenter = DownloadAdapter(requireContext())
            detailPresenter?.listener = downloadListener
            downloadDialog2?.findViewById<RecyclerView>(R.id.rcv_server_download)?.adapter =
                detailPresenter
        }

        val filter = IntentFilter()
        filter.addAction("receiver.new.comment.action")
        filter.addAction("receiver.like.comment.data.action")

        // Only broadcasts sent through LocalBroadcastManager inside this process reach the
        // receiver, and only for the two actions above.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            commentReceiver,
            filter
        )
    }
}
