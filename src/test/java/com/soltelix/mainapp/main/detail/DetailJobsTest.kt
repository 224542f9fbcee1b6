/*
 * Robolectric tests that use the detail screen through a launched MainActivity, against the test
 * API server. Each test starts the app with `open`, which can first save device history through
 * the Koin ContentRepository, and then taps a title on Home. The tests then tap episodes, play
 * servers from the server dialog and press the player's controls. They check the fragment's
 * adapters, view model, ExoPlayer and views. `open` sets the shared `activity` field, so every
 * other helper that reads it needs `open` to run first. The dialog helpers read whichever dialog
 * was shown last, so after a tap opens a new dialog they read that one.
 */
package com.soltelix.mainapp.main.detail

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.soltelix.R
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.ifameplayer.IframePlayerActivity
import com.soltelix.testing.TestServer
import com.soltelix.testing.idleFor
import com.soltelix.testing.launchApp
import com.soltelix.testing.layOut
import com.soltelix.testing.onIo
import com.soltelix.testing.openTitle
import com.soltelix.testing.text
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ApiService
import unnamed.ContentItem
import unnamed.ContentRepository
import unnamed.EpisodePageRange
import unnamed.MovieHistory
import unnamed.PlayerListener

/**
 * The detail screen's jobs as a user does them: a title tapped on Home, its episodes, the server
 * dialog and the player's own controls, against the API server. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class DetailJobsTest {

    /**
     * Set only by `open`. Because it is lateinit, any helper that reads it before `open` has run
     * throws.
     */
    private lateinit var activity: MainActivity
    /**
     * Resolved from Koin on each access, so it is the repository instance the launched app
     * registered.
     */
    private val content get() = GlobalContext.get().get<ContentRepository>()

    /** Starts the app, saves [history] on the device, and taps [name] in a Home row. */
    private fun open(name: String, vararg history: Any): DetailFragment {
        activity = launchApp()
        // Items are sorted by type: a ContentItem goes to itemDao and anything else is cast to
        // MovieHistory, so any other type throws ClassCastException. This runs after launch but
        // before the title opens, so the detail screen finds the history when it loads.
        onIo { history.forEach { if (it is ContentItem) content.itemDao.insertItems(it) else content.movieHistoryDao.insert(it as MovieHistory) } }
        val detail = openTitle(activity, name)
        // Idles before handing back the fragment, so the screen's first loads have landed when the
        // test starts reading it.
        idleFor(300)
        return detail
    }

    /** Taps the row at [index] of [list], scrolled into view first; [id] picks a view in the row. */
    private fun click(list: RecyclerView, index: Int, id: Int = View.NO_ID) {
        // A RecyclerView binds only the rows near the visible area, so the row is scrolled in and
        // then polled until its holder exists; the `!!` below relies on that wait.
        list.scrollToPosition(index)
        waitUntil { list.findViewHolderForAdapterPosition(index) != null }
        val row = list.findViewHolderForAdapterPosition(index)!!.itemView
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
        // Lets the work the click posted run before the caller asserts, for example a dialog
        // opening or the player preparing.
        idleFor(0)
    }

    /**
     * Turns an episode number into a row of the block now shown by subtracting blockStart. For
     * example, blockStart 51 and episode 100 give row 49. The episode must lie in the current
     * block.
     */
    private fun tapEpisode(detail: DetailFragment, number: Int) =
        click(detail.requireView().findViewById(R.id.rcv_episode), number - detail.episodeAdapter!!.blockStart)

    /**
     * Robolectric's most recently created dialog, so after a button opens a second dialog the same
     * call returns the new one.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun DetailFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * The player controls are looked up inside the PlayerView, because they belong to its
     * controller layout and not to the fragment's own layout.
     */
    private fun DetailFragment.player(id: Int) = requireView().findViewById<PlayerView>(R.id.exo_player).findViewById<View>(id)

    /** The server dialog's list, laid out as it shows. */
    private fun servers(): RecyclerView = dialog().findViewById<RecyclerView>(R.id.rcv_server).also { layOut(it) }

    /**
     * Reads the first child of each laid-out row as a TextView. Only the rows currently attached
     * count, since the loop runs to childCount.
     */
    private fun serverNames() = servers().let { list -> (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0).let { name -> (name as TextView).text.toString() } } }

    /** Plays the server named [name] from the server dialog, as its Play button does. */
    private fun play(detail: DetailFragment, name: String) {
        // The row index comes from serverAdapter's own list, so the tap lands on the matching row
        // only while the dialog shows that list in the same order.
        click(servers(), detail.serverAdapter!!.servers.indexOfFirst { it.name == name }, R.id.btn_play)
    }

    /**
     * For example, "Episode 3" gives the choose_server string followed by " - Episode 3".
     */
    private fun chooseServerTitle(episode: String) = activity.getString(R.string.choose_server) + " - " + episode

    /**
     * Asks the API directly with blockingFirst, so the test sees what the server recorded for the
     * device rather than what the app cached.
     */
    private fun serverUser() = GlobalContext.get().get<ApiService>().getUserInfo(null, "test-device").blockingFirst()

    @Test
    fun openingASeriesShowsItsDetailItsBlocksWithTheLastWatchedEpisodeAndSuggestions() {
        // The saved item places the title at episode 100 of 120, which belongs to the second block
        // of fifty.
        val detail = open("Paper Comets", ContentItem(3, "Paper Comets", 100, 120, null, 1L))
        assertEquals(listOf("Paper Comets", "TV Series · Sub · 2022", "Rating 8.6", "A school astronomy club builds rockets out of homework."),
            listOf(R.id.tv_movie_name, R.id.tv_movie_type, R.id.tv_rate, R.id.tv_description).map { detail.text(it) })
        waitUntil { listOf(R.id.image_movie, R.id.image_banner).all { detail.requireView().findViewById<ImageView>(it).drawable != null } }
        // The watch button stays hidden for a series; the movie test further down expects it to be
        // visible.
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.btn_watch).visibility)
        // 120 episodes in blocks of fifty: 1–50, 51–100, then a last block cut at the total,
        // 101–120.
        assertEquals(listOf(EpisodePageRange(1, 50), EpisodePageRange(51, 100), EpisodePageRange(101, 120)), detail.episodePageAdapter!!.pages)
        // Position 1 is the block 51–100, the one that holds the saved episode 100.
        assertEquals(1, detail.episodePageAdapter!!.selectedPosition)
        // Episode 100 is the last row of its block: it is selected and scrolled into view.
        val episodes = detail.requireView().findViewById<RecyclerView>(R.id.rcv_episode)
        // Row 49 is episode 100 minus blockStart 51.
        assertTrue(detail.episodeAdapter!!.items[49].isSelected)
        waitUntil { episodes.findViewHolderForAdapterPosition(49) != null }
        waitUntil { (detail.suggestionAdapter?.itemCount ?: 0) > 0 }
        assertEquals(View.VISIBLE, detail.requireView().findViewById<View>(R.id.rcv_movies_suggest).visibility)
    }

    @Test
    fun choosingAnEpisodeListsItsServersTitledWithTheEpisode() {
        val detail = open("Salt and Ember")
        tapEpisode(detail, 3)
        assertTrue(dialog().isShowing)
        assertEquals(chooseServerTitle("Episode 3"), dialog().text(R.id.tv_title_dialog))
        assertEquals(listOf("HLS", "MP4", "Embed"), serverNames())
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.tv_empty).visibility)
        // An episode without servers shows the empty text instead of the list.
        detail.detailViewModel.setServers(emptyList())
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.tv_empty).visibility)
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.rcv_server).visibility)
        // The list set again by a mode switch keeps one episode chosen: the last one tapped.
        listOf(R.id.btn_download_mode, R.id.btn_watch_mode).forEach { detail.requireView().findViewById<View>(it).performClick() }
        tapEpisode(detail, 5)
        assertEquals(listOf("Episode 5"), detail.episodeAdapter!!.items.filter { it.isSelected }.map { it.title })
    }

    @Test
    fun playingAServerPreparesItsMediaAndAnIframeServerOpensTheIframePlayer() {
        val detail = open("Paper Comets")
        tapEpisode(detail, 50)
        play(detail, "HLS")
        // The MediaItem's playback properties hold the URI and MIME type the player was prepared
        // with.
        val media = detail.exoPlayer!!.currentMediaItem!!.playbackProperties!!
        // The HLS server gives an HLS playlist, so the media carries the M3U8 MIME type.
        assertEquals(MimeTypes.APPLICATION_M3U8, media.mimeType)
        assertEquals(TestServer.baseUrl + "media/3/50/index.m3u8", media.uri.toString())

        tapEpisode(detail, 51)
        play(detail, "Embed")
        // An Embed server does not use ExoPlayer: the screen starts IframePlayerActivity, and
        // Robolectric records that intent with its URL under key_movie_url.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(IframePlayerActivity::class.java.name, started.component?.className)
        assertEquals(TestServer.baseUrl + "embed/3/51", started.getStringExtra("key_movie_url"))
    }

    @Test
    fun theNextEpisodeFollowsOnAServerLikeTheOneUsedAndItsBlockIsHighlighted() {
        val detail = open("Paper Comets")
        // The last episode of the first block: the next one is in the block after it.
        tapEpisode(detail, 50)
        play(detail, "MP4")
        // The next episode's servers load in the background; ending playback before they arrive
        // would leave nothing to follow on with.
        waitUntil { detail.detailViewModel.nextServers != null }
        // Called directly with STATE_ENDED, as ExoPlayer would call it when the episode finishes.
        PlayerListener(detail).onPlaybackStateChanged(Player.STATE_ENDED)
        // MP4 was the server type used for episode 50, so the follow-on is episode 51's MP4 URL.
        assertEquals(TestServer.baseUrl + "media/3/51.mp4", detail.currentVideoUrl)
        // Episode 51 lies in 51–100, so block position 1 is highlighted.
        assertEquals(1, detail.episodePageAdapter!!.selectedPosition)
    }

    @Test
    fun resumingStartsAtTheSavedPositionAndSkipIntroJumpsPastTheIntro() {
        // The history saves Episode 60 at 30_000 ms, so opening the title offers to resume there.
        val detail = open("Paper Comets", ContentItem(3, "Paper Comets", 60, 120, null, 1L),
            MovieHistory(3, "Paper Comets", "Sub", "TV Series", null, 2022, "Episode 60", 8.6f, 1L, 30_000L))
        // 30_000 ms shows as 00:30 in the resume prompt.
        assertTrue(dialog().text(R.id.description).startsWith("You were watching Episode 60 00:30"))
        // Accepting the prompt goes straight to the server dialog for the saved episode.
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(chooseServerTitle("Episode 60"), dialog().text(R.id.tv_title_dialog))
        play(detail, "MP4")
        assertEquals(30_000L, detail.exoPlayer!!.currentPosition)
        val skip = detail.requireView().findViewById<View>(R.id.btn_skip_intro)
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        // From 30_000 ms, skip intro lands at 85_000 ms and the button then hides.
        assertEquals(85_000L, detail.exoPlayer!!.currentPosition)
        assertEquals(View.GONE, skip.visibility)
    }

    @Test
    fun playerControlsPlaySeekSpeedVolumeLockAndFullScreenThenBackToPortrait() {
        val detail = open("Salt and Ember")
        tapEpisode(detail, 1)
        play(detail, "HLS")
        val player = detail.exoPlayer!!
        // Pause clears playWhenReady and swaps in the play button; play sets it again.
        detail.player(R.id.btn_exo_pause).performClick()
        assertFalse(player.playWhenReady)
        assertEquals(View.VISIBLE, detail.player(R.id.btn_exo_play).visibility)
        detail.player(R.id.btn_exo_play).performClick()
        assertTrue(player.playWhenReady)

        // Once the playlist gave the episode's length, fast forward moves ten seconds.
        var tries = 0
        // ExoPlayer reports a non-positive duration until the playlist is read. This polls up to
        // 100 times, idling and sleeping 20 ms on each pass so the loader can finish.
        while (player.duration <= 0 && tries++ < 100) idleFor(1000).also { Thread.sleep(20) }
        detail.player(R.id.exo_ffwd).performClick()
        // From position 0, fast forward lands at 10_000 ms.
        assertEquals(10_000L, player.currentPosition)

        (detail.player(R.id.speed_spinner) as Spinner).setSelection(3)
        idleFor(0)
        assertEquals(1.5f, player.playbackParameters.speed)

        detail.player(R.id.btn_volume).performClick()
        val volume = detail.player(R.id.seekbar_change_volume) as SeekBar
        assertEquals(View.VISIBLE, volume.visibility)
        // The listener is called directly with progress 3 and fromUser true, and the music stream
        // volume follows to 3.
        shadowOf(volume).onSeekBarChangeListener.onProgressChanged(volume, 3, true)
        assertEquals(3, activity.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))

        // Full screen requests sensor landscape and stretches the player container to
        // MATCH_PARENT.
        detail.player(R.id.btn_switch_full_screen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, detail.requireView().findViewById<View>(R.id.rl_player).layoutParams.height)
        // Locking hides the centre controls as INVISIBLE, so they keep their space; a second tap
        // shows them again.
        detail.player(R.id.btn_lock_screen).performClick()
        assertEquals(View.INVISIBLE, detail.player(R.id.ll_player_center).visibility)
        detail.player(R.id.btn_lock_screen).performClick()
        assertEquals(View.VISIBLE, detail.player(R.id.ll_player_center).visibility)

        // A reminder opens another title: the full-screen player goes back to portrait first.
        activity.processIntent(Intent().putExtra("notification_movie_id", 8))
        idleFor(0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.space_330), detail.requireView().findViewById<View>(R.id.rl_player).layoutParams.height)
    }

    @Test
    fun watchingSavesTheHistoryAndProgressAndSendsAnUnverifiedUserToVerifyFromTheSecondWatch() {
        val detail = open("Salt and Ember")
        // The user is known to the server, not verified.
        detail.userDataViewModel.fetchUserInfo("test-device")
        waitUntil { detail.userDataViewModel.userInfoLiveData.value != null }
        tapEpisode(detail, 2)
        play(detail, "MP4")
        tapEpisode(detail, 3)
        play(detail, "MP4")
        // Polls the server itself until it records the user as verified after the second watch.
        waitUntil { serverUser().verified == 1 }
        // Leaving the player through its exit dialog saves where the user is.
        activity.onBackPressed()
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        // Holds the latest pair read, so the assertions after the wait see the final read.
        var saved: Pair<ContentItem?, MovieHistory?> = null to null
        waitUntil {
            // Title 4's item and history are read again on IO at each poll until the history names
            // Episode 3.
            saved = onIo { content.itemDao.getById(4) to content.movieHistoryDao.getById(4) }
            saved.second?.lastEpisodeWatched == "Episode 3"
        }
        // The saved item records episode 3 of the title's 24.
        assertEquals(3, saved.first?.currentEpisode)
        assertEquals(24, saved.first?.totalEpisode)
    }

    // ---- the rules the jobs rest on

    @Test
    fun anotherBlockListsItsOwnEpisodesWhateverTheHistory() {
        // History at episode 60 would show block 51–100; the tap picks block row 2, 101–120.
        val detail = open("Paper Comets", ContentItem(3, "Paper Comets", 60, 120, null, 1L))
        click(detail.requireView().findViewById(R.id.rcv_episode_block), 2)
        // Waits for the new block's rows, which start at Episode 101.
        waitUntil { detail.episodeAdapter!!.items.firstOrNull()?.title == "Episode 101" }
        idleFor(300)
        assertEquals(101, detail.episodeAdapter!!.blockStart)
        // The saved episode 60 is in a different block, so no row of this block is selected.
        assertTrue(detail.episodeAdapter!!.items.none { it.isSelected })
        tapEpisode(detail, 101)
        assertEquals(101, detail.episodeNumber)
    }

    @Test
    fun theMediaSourceFollowsTheUrl() {
        val detail = open("Salt and Ember")
        // Each URL is paired with the MIME type it should give: an .mpd gives DASH, and a plain
        // .mp4 gives none. The URL is also the assertion message.
        for ((url, type) in listOf("a/manifest.mpd" to MimeTypes.APPLICATION_MPD, "a/1.mp4" to null)) {
            detail.initExoPlayer(TestServer.baseUrl + url, true)
            assertEquals(url, type, detail.exoPlayer!!.currentMediaItem!!.playbackProperties!!.mimeType)
        }
    }

    @Test
    fun resumingAMovieChoosesItsServerWithoutAnEpisodeAndItHasNoIntroToSkip() {
        // A movie history has no episode (null) and a saved position of 45_000 ms.
        val detail = open("The Quiet Signal", MovieHistory(8, "The Quiet Signal", "Sub", "Movie", null, 2017, null, 8.9f, 1L, 45_000L))
        assertEquals(View.VISIBLE, detail.requireView().findViewById<View>(R.id.btn_watch).visibility)
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        // Without an episode, the title is the bare choose_server string with no " - " suffix.
        assertEquals(activity.getString(R.string.choose_server), dialog().text(R.id.tv_title_dialog))
        play(detail, "MP4")
        assertEquals(45_000L, detail.exoPlayer!!.currentPosition)
        // A movie leaves episodeNumber null, and that is why skip intro stays hidden.
        assertNull(detail.episodeNumber)
        assertEquals(View.GONE, detail.requireView().findViewById<View>(R.id.btn_skip_intro).visibility)
    }

    @Test
    fun aResumeAcceptedAppliesOnlyToTheEpisodeItWasOfferedFor() {
        // The resume offer is for Episode 60 at 30_000 ms.
        val detail = open("Paper Comets", ContentItem(3, "Paper Comets", 60, 120, null, 1L),
            MovieHistory(3, "Paper Comets", "Sub", "TV Series", null, 2022, "Episode 60", 8.6f, 1L, 30_000L))
        dialog().findViewById<View>(R.id.btn_ok).performClick()
        // The server dialog that accepting opened is closed, so a different episode can be picked.
        dialog().dismiss()
        // With history at 60, the block shown is 51–100, so episode 59 is row 8.
        tapEpisode(detail, 59)
        play(detail, "MP4")
        // The offer was for Episode 60, so episode 59 starts from 0.
        assertEquals(0L, detail.exoPlayer!!.currentPosition)
    }

    @Test
    fun theWatchCounterStopsAtFive() {
        val detail = open("Salt and Ember")
        val preferences = detail.detailViewModel.appPreferences.preferences
        // commit writes synchronously, so the screen reads 4 on the first play.
        preferences.edit().putInt("number_watch_anime", 4).commit()
        for (episode in 1..2) {
            tapEpisode(detail, episode)
            play(detail, "MP4")
            // The first play raises the counter from 4 to 5; the second play leaves it at 5.
            assertEquals(5, preferences.getInt("number_watch_anime", 0))
        }
    }
}
