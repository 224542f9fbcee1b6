/*
 * Drives the login screen that the profile opens, reading preferences, the local repository and
 * the API service from the global Koin context. The first test seeds an account on the server
 * straight through the API, signs in from the app, and expects the server's favorites and history
 * to stand in for the local ones. The second registers a new account while recording the loading
 * dialog's messages, then expects the local favorites and history to reach the server. The third
 * shows that a blank field sends nothing and that a wrong password keeps the screen open with an
 * error toast. submit and profileShown wrap the open, fill, tap and wait steps.
 */
package com.soltelix.mainapp.main.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.soltelix.R
import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.api.model.UserFavoriteItem
import com.soltelix.base.api.model.UserFavoriteRequest
import com.soltelix.base.api.model.UserHistoryItem
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.testing.TestServer
import com.soltelix.testing.launchApp
import com.soltelix.testing.onIo
import com.soltelix.testing.openProfile
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiService
import unnamed.AppPreferences
import unnamed.ContentItem
import unnamed.ContentRepository
import unnamed.FavoriteEntity
import unnamed.MovieHistory

/** The login screen as the profile opens it: signing in, registering, and what it refuses. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    /**
     * These are getters, so every use looks up the Koin context current at that moment rather than
     * one captured when the test class was built.
     */
    private val koin get() = GlobalContext.get()
    private val prefs get() = koin.get<AppPreferences>()
    private val db get() = koin.get<ContentRepository>()

    /** Opens the login screen by the profile's [button], fills it in and taps its own [button]. */
    private fun MainActivity.submit(button: Int, account: String, password: String): LoginFragment {
        // The same button id opens the login screen from the profile and then submits it from
        // inside. Passing btn_login or btn_register therefore picks both the mode and the action.
        openProfile().requireView().findViewById<View>(button).performClick()
        // A lambda rather than a value, because the fragment may not be added yet; each call asks
        // the fragment manager again.
        val login = { supportFragmentManager.findFragmentByTag(LoginFragment.TAG) as LoginFragment? }
        waitUntil { login()?.isVisible == true }
        login()!!.requireView().apply {
            findViewById<EditText>(R.id.edt_account_name).setText(account)
            findViewById<EditText>(R.id.edt_password).setText(password)
            findViewById<View>(button).performClick()
        }
        // Returns the login fragment so a caller can refill its fields or read its view model.
        return login()!!
    }

    /** The profile once it shows again with the logout button. */
    private fun MainActivity.profileShown(): View {
        val profile = { supportFragmentManager.findFragmentByTag(ProfileFragment.TAG)!! }
        // The logout button becoming visible is taken as the sign that the profile has redrawn for
        // a signed-in user.
        waitUntil { profile().isVisible && profile().requireView().findViewById<View>(R.id.btn_logout).visibility == View.VISIBLE }
        return profile().requireView()
    }

    @Test
    fun loginPullsTheAccountsFavoritesAndHistoryThenShowsTheProfile() {
        TestServer.pointApp()
        val api = koin.get<ApiService>()
        val account = api.register(LoginRequest("login-job", "secret")).blockingFirst()
        // The sync calls take no user id, so the new account's id is saved in the preferences
        // around them. -1 is put back before the app launches.
        prefs.saveUserId(account.userId!!)
        api.syncFavorites(UserFavoriteRequest(listOf(UserFavoriteItem(4, true)))).blockingFirst()
        api.syncWatchHistory(UserHistoryRequest(listOf(UserHistoryItem(3, null, 1000, 30, null, null, null)))).blockingFirst()
        prefs.saveUserId(-1)

        val activity = launchApp("login-job-device")
        // Favorite 7 exists only locally before sign-in. The later expectation of exactly [4]
        // means sign-in replaces local favorites with the server's rather than merging them.
        onIo { db.favoriteDao.insert(FavoriteEntity(7, "old", null, null, null, null, null)) }
        activity.submit(R.id.btn_login, "login-job", "secret")
        val profile = activity.profileShown()

        // Waits for the id label to show the account's id in the app's format before checking the
        // stored id and the local tables.
        waitUntil { profile.findViewById<TextView>(R.id.user_id).text == activity.getString(R.string.user_id_format, account.userId) }
        assertEquals(account.userId, prefs.getUserId())
        assertEquals(listOf(4), onIo { db.favoriteDao.getAll().map { it.movieId } })
        assertEquals(listOf(3), onIo { db.movieHistoryDao.getAll().map { it.movieId } })
    }

    @Test
    fun registerSendsTheLocalFavoritesAndHistoryWhileTheDialogTellsTheSteps() {
        // Local data before registering: favorite 6, a history row for movie 2, and an item row
        // for movie 2 whose third value is 3. The server later reports movie 2 at episode 3, and
        // the item row is the only place locally where that 3 appears.
        val activity = launchApp("register-job-device")
        onIo {
            db.favoriteDao.insert(FavoriteEntity(6, "b", null, null, null, null, null))
            db.movieHistoryDao.insert(MovieHistory(2, "a", null, "Movie", null, null, null, null, 1000, 5))
            db.itemDao.insertItems(ContentItem(2, "a", 3, 12, null, 2000))
        }
        activity.submit(R.id.btn_register, "register-job", "secret")
        val messages = mutableListOf<String>()
        // The watcher is attached after the tap, so it records only message changes from then on.
        // The check uses containsAll, since other messages may come between the two expected ones.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.loading_message).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { messages += s.toString() }
        })
        activity.profileShown()

        assertTrue(messages.toString(), messages.containsAll(listOf("Registering...", "Sending history data to server...")))
        // By the time the profile shows again, the loading dialog has been dismissed and
        // "is_login" is stored as true.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(prefs.preferences.getBoolean("is_login", false))
        val api = koin.get<ApiService>()
        assertEquals(listOf(6), api.getFavorites().blockingFirst().map { it.movieId })
        assertEquals(listOf(2 to 3), api.getWatchHistory().blockingFirst().map { it.movieId to it.currentEpisode })
    }

    @Test
    fun aBlankFieldSendsNothingAndAWrongPasswordShowsTheLoginError() {
        val activity = launchApp("login-rules-device")
        // A password of a single space counts as blank. Next an empty account name with a real
        // password is tried; neither creates a loading dialog or starts a sync.
        val login = activity.submit(R.id.btn_login, "login-rules", " ")
        val view = login.requireView()
        view.findViewById<EditText>(R.id.edt_account_name).setText("")
        view.findViewById<EditText>(R.id.edt_password).setText("secret")
        view.findViewById<View>(R.id.btn_login).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(login.viewModel.isSyncing)

        view.findViewById<EditText>(R.id.edt_account_name).setText("login-rules")
        view.findViewById<EditText>(R.id.edt_password).setText("wrong")
        view.findViewById<View>(R.id.btn_login).performClick()
        // With a wrong password the error toast appears, the loading dialog is closed, the login
        // screen stays visible and "is_login" stays false.
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.login_error) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(login.isVisible)
        assertFalse(prefs.preferences.getBoolean("is_login", false))
    }
}
