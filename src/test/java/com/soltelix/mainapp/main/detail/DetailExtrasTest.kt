/*
 * Exercises the detail screen's buttons, dialogs, comments, downloads, ads and cast through the
 * views a user taps, then checks both what the screen shows and what the API server recorded. Each
 * test launches with its own device name, which the server treats as a separate user, and most
 * reach the screen through open, which also waits for the user's info. tap clicks and lets pending
 * work run; dialog takes the newest dialog and lays it out so its rows can be found. askToDownload
 * and playFirstEpisode walk the shared steps before a download or playback, and fillAds switches
 * MobileAds.testFill on.
 */
package com.soltelix.mainapp.main.detail

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.messaging.FirebaseMessaging
import com.soltelix.R
import com.soltelix.base.api.model.CommentRequest
import com.soltelix.base.api.model.UseCoinRequest
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.testing.launchApp
import com.soltelix.testing.layOut
import com.soltelix.testing.onIo
import com.soltelix.testing.openTitle
import com.soltelix.testing.row
import com.soltelix.testing.startApp
import com.soltelix.testing.texts
import com.soltelix.testing.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.ApiServer
import unnamed.ApiService
import unnamed.CastMode
import unnamed.ContentRepository
import java.time.Duration

/**
 * The detail screen's extras as a new user meets them: the app launched, a title opened from Home
 * by tapping it, then the screen's own buttons and dialogs, against the API server (ads and cast on
 * the stand-ins of stubs/sdk).
 */
@RunWith(RobolectricTestRunner::class)
class DetailExtrasTest {

    @After
    fun noFill() {
        // The flag belongs to the class, not to one app, so it is reset after every test to keep
        // ads from filling in the next one.
        MobileAds.testFill = false
    }

    /**
     * Read from Koin on each use, so it is the ApiService of the app started in the current test.
     */
    private val api get() = GlobalContext.get().get<ApiService>()

    /** Opens [name] from Home once the user's info has arrived. */
    private fun open(activity: MainActivity, name: String): DetailFragment =
        openTitle(activity, name).also { detail -> waitUntil { detail.userDataViewModel.userInfoLiveData.value != null } }

    private fun tap(view: View) {
        // performClick returns false when the view has no click listener, so tapping a dead view
        // fails here.
        assertTrue(view.performClick())
        waitUntil { true }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { layOut(it.window!!.decorView) }

    private fun DetailFragment.userId() = userDataViewModel.getSavedUserId()

    /**
     * The coin count the server holds for the screen's saved user, looked up with an empty second
     * argument.
     */
    private fun DetailFragment.serverCoins() = api.getUserInfo(userId(), "").blockingFirst().coins

    /**
     * Up to 100 comments from page 1 of [movieId], as [userId] sees them; a comment that user
     * reported is left out of their list, as the live test shows.
     */
    private fun comments(movieId: Int, userId: Int) = api.getComments(movieId, userId, 1, 100).blockingFirst().data!!

    /** Lets the ad stand-ins fill, and waits the screen's retry of its failed rewarded load. */
    private fun fillAds(detail: DetailFragment) {
        MobileAds.testFill = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil { detail.rewardedAd?.isLoaded == true }
    }

    /** Chooses the first episode and, in the server dialog, the first server's [button]. */
    private fun playFirstEpisode(detail: DetailFragment, button: Int) {
        tap(row(detail.requireView().findViewById(R.id.rcv_episode), 0))
        tap(row(dialog().findViewById(R.id.rcv_server), 0).findViewById(button))
        waitUntil { detail.currentVideoUrl != null }
    }

    /** In download mode, the episode at [index]'s first link, up to the pay-or-watch dialog. */
    private fun askToDownload(detail: DetailFragment, index: Int = 0): Dialog {
        tap(detail.requireView().findViewById(R.id.btn_download_mode))
        tap(row(detail.requireView().findViewById(R.id.rcv_download_episode), index))
        // The episode's links load after the tap; exactly one is expected before the server dialog
        // is used.
        waitUntil { detail.downloadAdapter?.itemCount == 1 }
        tap(row(dialog().findViewById(R.id.rcv_server_download), 0).findViewById(R.id.btn_play))
        return dialog()
    }

    @Test
    fun heartTogglesTheTitleInTheLocalFavorites() {
        // Favourites are kept in the local database, so the heart's effect is read back from
        // ContentRepository's dao, off the main thread.
        val detail = openTitle(launchApp("favorite-device"), "Paper Comets")
        val heart = detail.requireView().findViewById<ImageView>(R.id.btn_favorite)
        val favorites = { onIo { GlobalContext.get().get<ContentRepository>().favoriteDao.getAll().map { it.movieId } } }

        tap(heart)
        waitUntil { favorites() == listOf(3) }
        // The heart's image follows the state: the pink drawable when added, the white border one
        // when removed.
        waitUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_pink_36 }
        tap(heart)
        waitUntil { favorites().isEmpty() }
        waitUntil { shadowOf(heart.drawable).createdFromResId == R.drawable.ic_favorite_border_white_36 }
    }

    @Test
    fun rateDialogSendsTheStarsAsPointsOutOfTenWithTheDeviceId() {
        val detail = openTitle(launchApp("rate-device"), "Tin Knight")
        tap(detail.requireView().findViewById(R.id.btn_rate))
        val rate = dialog()
        rate.findViewById<RatingBar>(R.id.rating_bar).rating = 5f
        tap(rate.findViewById(R.id.btn_submit))

        // 7.4 from 15 votes and a vote of 10 for five stars.
        waitUntil { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.detail_vote_sent) }
        // 7.4 × 15 = 111, plus 10 makes 121 over 16 votes, which is 7.5625; the check expects it
        // as 7.6, rounded to one decimal.
        assertEquals(7.6, api.getMovieDetail(12).blockingFirst().rate!!.toDouble(), 0.001)
        // Sending also closes the dialog.
        assertFalse(rate.isShowing)
    }

    @Test
    fun reportDialogSendsTheProblemTyped() {
        val detail = openTitle(launchApp("report-device"), "Iron Orchard")
        tap(detail.requireView().findViewById(R.id.btn_report))
        val report = dialog()
        report.findViewById<EditText>(R.id.edt_episode_name).setText("Iron Orchard")
        report.findViewById<EditText>(R.id.edt_server_name).setText("MP4 stops at 10 minutes")
        tap(report.findViewById(R.id.btn_report_problem))

        waitUntil { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.detail_report_sent) }
        assertFalse(report.isShowing)
    }

    @Test
    fun commentIsPostedUnderTheNameSetFirstWhileTheTitleTopicIsFollowed() {
        val activity = launchApp("comment-device")
        val detail = open(activity, "Jade River Tales")
        val view = detail.requireView()
        val send = view.findViewById<ImageView>(R.id.btn_send_comment)
        val tint = { color: Int -> PorterDuffColorFilter(ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP) }
        // Opening the title subscribes to its comment topic, named with the title id 5.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("movie-comment-5"))

        view.findViewById<EditText>(R.id.edt_comment).setText("The river episodes are the best")
        // Text in the field switches the send button to the active tint.
        assertEquals(tint(R.color.btn_send_comment_active_color), send.colorFilter)
        tap(send)
        // With no user name saved, the first send asks for one instead of posting.
        waitUntil { detail.userNameDialog?.isShowing == true }
        detail.userNameDialog!!.findViewById<EditText>(R.id.edt_user_name).setText("Mika")
        tap(detail.userNameDialog!!.findViewById(R.id.btn_set))
        waitUntil { detail.userDataViewModel.getSavedUserName() == "Mika" }
        // Send is pressed again once the name is stored.
        tap(send)

        waitUntil { detail.commentAdapter?.itemCount == 1 }
        assertEquals(listOf("Mika", "The river episodes are the best"),
            texts(row(view.findViewById(R.id.rcv_comments), 0)).take(2))
        // The server holds just this comment; the field is then cleared and the button goes back
        // to the disabled tint.
        assertEquals(listOf("The river episodes are the best"), comments(5, detail.userId()).map { it.content })
        assertEquals("", view.findViewById<EditText>(R.id.edt_comment).text.toString())
        assertEquals(tint(R.color.btn_send_comment_disable_color), send.colorFilter)

        activity.onBackPressed()
        // Leaving the screen drops the topic subscription.
        waitUntil { !FirebaseMessaging.getInstance().subscribedTopics.contains("movie-comment-5") }
    }

    @Test
    fun episodeDownloadIsPaidWithCoinsAndQueued() {
        val activity = launchApp("download-device")
        val detail = open(activity, "Paper Comets")
        // Episode 1 chosen and its server dialog closed: nothing plays, so Episode 2 is named.
        tap(row(detail.requireView().findViewById(R.id.rcv_episode), 0))
        dialog().dismiss()
        val confirm = askToDownload(detail, 1)
        // A new user starts with 100 coins, and the episode costs 10, shown as -10.
        assertTrue(texts(confirm.window!!.decorView).containsAll(listOf("Do you want to spent 10 coins to download Episode 2?", "*You having 100 coins.", "-10")))
        tap(confirm.findViewById(R.id.btn_download))

        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        waitUntil { shadowOf(manager).requestCount == 1 }
        // The id is read back through the download manager's query so the queued request can be
        // inspected.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        assertEquals("${com.soltelix.testing.TestServer.baseUrl}media/3/2.mp4", request.uri.toString())
        // Spaces in the title and episode name become underscores, with more text after the
        // episode number.
        assertTrue(request.title.toString(), request.title.startsWith("Paper_Comets_Episode_2_"))
        assertTrue(request.requestHeaders.any { it.first == "User-Agent" && it.second == detail.userDataViewModel.userAgent })
        // 100 − 10 leaves 90, both on the server and on the screen.
        waitUntil { detail.serverCoins() == 90 && detail.coins == 90 }
    }

    @Test
    fun rewardedVideoBeforePlayingCreditsTheVideoBonusOnce() {
        val detail = open(launchApp("bonus-device"), "Paper Comets")
        fillAds(detail)
        playFirstEpisode(detail, R.id.btn_watch_ad)

        // 100 coins plus a video bonus of 15 with the served coin config make 115; the last test
        // gets 10 once that config is cleared.
        waitUntil { detail.serverCoins() == 115 }
        waitUntil { detail.coins == 115 }
        // Five more seconds pass without a second credit, so the bonus is paid once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(115, detail.serverCoins())
    }

    @Test
    fun castSessionTakesThePlayingEpisodeAndEndingItReturnsToThePhone() {
        val activity = launchApp("cast-device")
        val detail = open(activity, "Paper Comets")
        playFirstEpisode(detail, R.id.btn_play)
        val player = detail.exoPlayer!!
        val play = detail.requireView().findViewById<PlayerView>(R.id.exo_player).findViewById<ImageButton>(R.id.btn_exo_play)
        // Position 42 s is set on the phone so the remote start can be checked against it.
        player.seekTo(42_000)

        CastContext.startTestSession(activity)
        waitUntil { detail.playbackMode == CastMode.REMOTE }
        // The episode's m3u8 stream goes to the session with its title, episode name and poster,
        // starting at the phone's position, and the phone player stops playing.
        val info: MediaInfo = detail.castSession!!.remoteMediaClient!!.mediaInfo!!
        assertEquals("${com.soltelix.testing.TestServer.baseUrl}media/3/1/index.m3u8", info.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, info.streamType)
        assertEquals("application/x-mpegurl", info.contentType)
        assertEquals("Paper Comets", info.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals("Episode 1", info.metadata!!.getString(MediaMetadata.KEY_SUBTITLE))
        assertTrue(info.metadata!!.images.first().url.toString().endsWith("images/movie-3.png"))
        assertEquals(42_000, detail.castSession!!.remoteMediaClient!!.approximateStreamPosition)
        assertFalse(player.playWhenReady)
        // While casting, play opens a new cast dialog instead of playing on the phone.
        val cast = ShadowDialog.getLatestDialog()
        tap(play)
        assertNotSame(cast, dialog())
        // "Play on phone", the last action, gives the phone's pause button back.
        val actions = dialog().findViewById<RecyclerView>(R.id.rcv_cast_action)
        tap(row(actions, actions.adapter!!.itemCount - 1))
        // Picking that action resumes the phone player, and its pause button stops it again.
        assertTrue(player.playWhenReady)
        tap(detail.requireView().findViewById<PlayerView>(R.id.exo_player).findViewById(R.id.btn_exo_pause))
        assertFalse(player.playWhenReady)

        CastContext.endTestSession(activity)
        // Once the session ends, play resumes the phone player and opens no dialog.
        waitUntil { detail.playbackMode == CastMode.LOCAL }
        val last = ShadowDialog.getLatestDialog()
        tap(play)
        assertTrue(detail.exoPlayer!!.playWhenReady)
        assertTrue(last === ShadowDialog.getLatestDialog())
    }

    // ---- rules the jobs rest on

    @Test
    fun commentsLoadPageByPageAndAPostedOneGoesOnTopOfThemAll() {
        val activity = launchApp("paging-device")
        // A second user writes 45 comments on title 7 before the screen opens.
        val writer = api.getUserInfo(null, "paging-writer").blockingFirst().userId!!.toInt()
        repeat(45) { api.postComment(7, CommentRequest(writer, "Ren", null, null, "Comment ${it + 1}")).blockingFirst() }
        val detail = open(activity, "Midnight Relay")
        val view = detail.requireView()
        val more = view.findViewById<View>(R.id.btn_load_more_comment)
        // The first page holds 40 of them, and the load-more button shows because more remain.
        waitUntil { detail.commentAdapter?.itemCount == 40 }
        assertEquals(View.VISIBLE, more.visibility)

        tap(more)
        waitUntil { detail.commentAdapter?.itemCount == 45 }
        // The second page brings the other 5, the button hides, and Comment 1 ends the list, so
        // the list runs newest first.
        assertEquals(View.GONE, more.visibility)
        assertEquals("Comment 1", detail.commentAdapter!!.comments.last().content)

        // A saved name lets the send post without the name dialog.
        detail.userDataViewModel.updateUserName("Ada")
        waitUntil { detail.userDataViewModel.getSavedUserName() == "Ada" }
        view.findViewById<EditText>(R.id.edt_comment).setText("First of many")
        tap(view.findViewById(R.id.btn_send_comment))
        waitUntil { detail.commentAdapter?.itemCount == 46 }
        // The posted comment goes on top, above Comment 45, and 46 distinct ids show nothing was
        // listed twice.
        assertEquals(listOf("First of many", "Comment 45"), detail.commentAdapter!!.comments.take(2).map { it.content })
        assertEquals(46, detail.commentAdapter!!.comments.map { it.id }.distinct().size)
    }

    /** Likes and other users' comments reach the open screen through the title's topic, without a refresh. */
    @Test
    fun commentLikesAndOthersCommentsArriveLiveAndAReportHidesTheComment() {
        val server = ApiServer().start() // in this test's sandbox, so its pushes reach this app
        val activity = startApp("like-device", url = server.baseUrl).get()
        val writer = api.getUserInfo(null, "like-writer").blockingFirst().userId!!.toInt()
        api.postComment(6, CommentRequest(writer, "Ren", null, null, "Ladder to the clouds")).blockingFirst()
        val detail = open(activity, "Cloud Ladder")
        val list = detail.requireView().findViewById<RecyclerView>(R.id.rcv_comments)
        waitUntil { detail.commentAdapter?.itemCount == 1 }
        // Reads the like count shown in row 0.
        val likes = { row(list, 0).findViewById<TextView>(R.id.tv_total_like).text.toString() }

        tap(row(list, 0).findViewById(R.id.btn_like))
        // A like shows 1, and a dislike after it brings the count back to 0.
        waitUntil { likes() == "1" }
        tap(row(list, 0).findViewById(R.id.btn_dislike))
        waitUntil { likes() == "0" }
        api.postComment(6, CommentRequest(writer, "Ren", null, null, "One more rung")).blockingFirst()
        // A comment the other user posts through the API reaches the open screen and goes on top.
        waitUntil { detail.commentAdapter?.itemCount == 2 }
        assertEquals(listOf("Ren", "One more rung"), texts(row(list, 0)).take(2))
        tap(detail.requireView().findViewById(R.id.btn_load_more_comment))
        // Loading page 2 adds nothing, so the pushed comment is not listed twice.
        waitUntil { detail.detailViewModel.comments.value?.currentPage == 2 }
        assertEquals(2, detail.commentAdapter!!.itemCount)

        tap(row(list, 0).findViewById(R.id.btn_report_comment))
        val commentReport = dialog()
        assertEquals(detail.getString(R.string.dialog_report_comment_title), commentReport.findViewById<TextView>(R.id.title).text)
        tap(commentReport.findViewById(R.id.btn_ok))
        waitUntil { ShadowToast.getTextOfLatestToast() == detail.getString(R.string.detail_report_sent) }
        // The reported comment, the top one, drops out of the reporter's list but stays in the
        // writer's, which still has both.
        assertEquals(listOf("Ladder to the clouds"), comments(6, detail.userId()).map { it.content })
        assertEquals(2, comments(6, writer).size)

        tap(detail.requireView().findViewById(R.id.btn_report))
        // The title's own report button opens a different dialog, the one with the episode name
        // field.
        assertNotSame(commentReport, dialog())
        assertTrue(dialog().findViewById<View>(R.id.edt_episode_name) != null)
        server.stop()
    }

    @Test
    fun downloadAsksForStorageFirstWhereTheSystemNeedsIt() {
        val activity = launchApp("storage-device")
        val detail = open(activity, "Paper Comets")
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to P so the storage permission path is taken; finally restores it, as the
        // static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            tap(detail.requireView().findViewById(R.id.btn_download_mode))
            val episodes = detail.requireView().findViewById<RecyclerView>(R.id.rcv_download_episode)
            tap(row(episodes, 0))
            val asked = shadowOf(activity).lastRequestedPermission
            // A fragment's request carries the fragment's index in the upper 16 bits, so only the
            // low 16 hold the screen's own code.
            assertEquals(1001, asked.requestCode and 0xffff)
            assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            // Until permission is given, nothing is loading and no links are listed.
            assertFalse(detail.downloadEpisodeAdapter!!.isLoading)
            assertEquals(0, detail.downloadAdapter!!.itemCount)

            val dialogs = ShadowDialog.getShownDialogs().size
            // Both permissions denied (-1 each) make the screen show one more dialog, the
            // permission explanation.
            detail.onRequestPermissionsResult(1001, arrayOf(*asked.requestedPermissions), IntArray(2) { -1 })
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
            assertEquals(activity.getString(R.string.dialog_request_permission_title), dialog().findViewById<TextView>(R.id.title).text)

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            // With both granted, the same tap goes on to list the episode's link.
            tap(row(episodes, 0))
            waitUntil { detail.downloadAdapter?.itemCount == 1 }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun withTooFewCoinsADownloadVideoPaysTheSuperBonusOnceAndNoConfigMeansTheDefaults() {
        val activity = launchApp("few-coins-device")
        val user = api.getUserInfo(null, "few-coins-device").blockingFirst().userId!!.toInt()
        // 100 coins less 95 leaves 5, short of the 10 a download costs.
        api.useCoin(UseCoinRequest(user, 95)).blockingFirst()
        val detail = open(activity, "Paper Comets")
        // With the coin config cleared the screen falls back on its defaults: a super bonus of 30
        // here and a video bonus of 10 later.
        detail.userDataViewModel.coinConfigLiveData.value = null
        val confirm = askToDownload(detail)
        assertTrue(texts(confirm.window!!.decorView).containsAll(listOf("*You having 5 coins.", "+30")))
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.tv_ad_label).visibility)
        tap(confirm.findViewById(R.id.btn_download))
        // Without a loaded ad, the download button only shows a toast.
        assertEquals(activity.getString(R.string.toast_reward_not_already), ShadowToast.getTextOfLatestToast())

        fillAds(detail)
        tap(confirm.findViewById(R.id.btn_download))
        // The ad credits 30 instead of charging, 5 + 30 = 35, and no video starts playing.
        waitUntil { detail.serverCoins() == 35 && detail.coins == 35 }
        assertEquals(null, detail.currentVideoUrl)
        // A new rewarded ad loads for the next offer.
        waitUntil { detail.rewardedAd?.isLoaded == true }

        playFirstEpisode(detail, R.id.btn_watch_ad)
        // The video bonus before playing adds the default 10: 35 + 10 = 45.
        waitUntil { detail.serverCoins() == 45 && detail.coins == 45 }
    }
}
