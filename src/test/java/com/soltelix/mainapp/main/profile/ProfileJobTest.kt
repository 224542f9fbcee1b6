/*
 * Checks the profile on the "Me" tab against the user record that the API returns for the id saved
 * in preferences. One test covers the shown fields, copying the id, and where the coin, shop,
 * login and register buttons lead. Another covers the logout dialog and what signing out clears.
 * The last covers the name dialog: the first name is free, later changes cost the price from the
 * coin config, and nothing reaches the server until the change is confirmed. The helpers click,
 * follow and enterName wrap the taps and waits, and serverName reads the name back from the
 * server.
 */
package com.soltelix.mainapp.main.profile

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.soltelix.R
import com.soltelix.base.api.model.CoinConfigData
import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.login.LoginFragment
import com.soltelix.mainapp.main.store.StoreFragment
import com.soltelix.testing.TestServer
import com.soltelix.testing.earnCoins
import com.soltelix.testing.launchApp
import com.soltelix.testing.openProfile
import com.soltelix.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.ApiService
import unnamed.AppPreferences

/** The profile ("Me" tab): what it shows, where its buttons lead, logout and the user name. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobTest {
    /**
     * Getters, so every use resolves from the current global Koin context.
     */
    private val koin get() = GlobalContext.get()
    private val prefs get() = koin.get<AppPreferences>()
    private val api get() = koin.get<ApiService>()

    private fun ProfileFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun ProfileFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    /** Taps [button]; returns the view of the screen under [tag] once it shows. */
    private fun MainActivity.follow(profile: ProfileFragment, button: Int, tag: String): View {
        profile.click(button)
        waitUntil { supportFragmentManager.findFragmentByTag(tag)?.isVisible == true }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** Types [name] into the name dialog and taps its set button. */
    private fun ProfileFragment.enterName(name: String) {
        click(R.id.btn_edit_name)
        userNameDialog!!.findViewById<EditText>(R.id.edt_user_name).setText(name)
        userNameDialog!!.findViewById<View>(R.id.btn_set).performClick()
    }

    /**
     * Fetches the username the server holds for the saved user id. Null means no name has been
     * sent yet.
     */
    private fun serverName() = api.getUserInfo(prefs.getUserId(), "").blockingFirst().username

    @Test
    fun theProfileShowsTheUserAndItsButtonsLeadOn() {
        val activity = launchApp("profile-job-device")
        val profile = activity.openProfile()
        val user = api.getUserInfo(prefs.getUserId(), "").blockingFirst()
        // With no name set, the name field shows the set-name label.
        assertEquals(activity.getString(R.string.set_user_name_label), profile.text(R.id.username))
        assertEquals(activity.getString(R.string.user_id_format, user.userId), profile.text(R.id.user_id))
        assertEquals(user.coins.toString(), profile.text(R.id.tv_user_coin))

        profile.click(R.id.btn_copy_id)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals(profile.text(R.id.user_id), clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The coin area and the shop button both open the store, and its back button returns to
        // the profile.
        for (button in listOf(R.id.cl_coin, R.id.btn_shop)) {
            activity.follow(profile, button, StoreFragment.TAG).findViewById<View>(R.id.btn_back).performClick()
            waitUntil { profile.isVisible }
        }
        for ((button, title) in listOf(R.id.btn_login to R.string.login_title, R.id.btn_register to R.string.register_title)) {
            val login = activity.follow(profile, button, LoginFragment.TAG)
            val header = login.findViewById<WiWiHeaderLayout>(R.id.header_toolbar)
            // Header child 2 is the title and child 0 is the back button. Only the button used to
            // open the screen is shown, so btn_login gives the login title and button, and
            // btn_register gives the register ones.
            assertEquals(activity.getString(title), (header.getChildAt(2) as TextView).text)
            assertEquals(listOf(button), listOf(R.id.btn_login, R.id.btn_register).filter { login.findViewById<View>(it).isShown })
            header.getChildAt(0).performClick()
            waitUntil { profile.isVisible }
        }
    }

    @Test
    fun logoutAsksFirstThenSignsOut() {
        TestServer.pointApp()
        // The account is registered on the server, and its id and "is_login" are written to the
        // preferences before launch, so the profile opens signed in.
        val account = api.register(LoginRequest("logout-rule", "secret")).blockingFirst()
        prefs.saveUserId(account.userId!!)
        prefs.preferences.edit().putBoolean("is_login", true).commit()
        val activity = launchApp("logout-rule-device")
        val profile = activity.openProfile()
        assertEquals(activity.getString(R.string.user_id_format, account.userId), profile.text(R.id.user_id))

        profile.click(R.id.btn_logout)
        assertEquals(activity.getString(R.string.logout_description), profile.logoutDialog!!.findViewById<TextView>(R.id.description).text)
        // Cancel closes the dialog and leaves "is_login" true.
        profile.logoutDialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(prefs.preferences.getBoolean("is_login", false))
        profile.click(R.id.btn_logout)
        profile.logoutDialog!!.findViewById<View>(R.id.btn_ok).performClick()

        // Once the id label changes, sign-out has cleared "is_login", replaced the saved user id
        // and hidden the logout button.
        waitUntil { profile.text(R.id.user_id) != activity.getString(R.string.user_id_format, account.userId) }
        assertFalse(prefs.preferences.getBoolean("is_login", false))
        assertNotEquals(account.userId, prefs.getUserId())
        assertEquals(View.GONE, profile.requireView().findViewById<View>(R.id.btn_logout).visibility)
    }

    @Test
    fun theFirstNameIsFreeAChangeCostsTheConfiguredPriceOnceConfirmedAndCancelSendsNone() {
        val activity = launchApp("name-job-device")
        var profile = activity.openProfile()
        val coins = profile.text(R.id.tv_user_coin)
        profile.enterName("Smith")
        // Cancelling at the confirm step closes the dialog and sends no name.
        profile.confirmDialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(profile.confirmDialog!!.isShowing)
        assertNull(serverName())
        profile.enterName("Neo")
        // The confirm text is "Your name is" followed by a newline and the new name. The server
        // still has no name until ok is tapped.
        assertEquals("Your name is\nNeo", profile.confirmDialog!!.findViewById<TextView>(R.id.description).text.toString())
        assertNull(serverName())
        profile.confirmDialog!!.findViewById<View>(R.id.btn_ok).performClick()
        waitUntil { profile.text(R.id.username) == "Neo" }
        assertEquals(activity.getString(R.string.toast_set_name_success), ShadowToast.getTextOfLatestToast())
        // The first name costs nothing, so the coin count is unchanged.
        assertEquals(coins, profile.text(R.id.tv_user_coin))

        profile.enterName("Morpheus")
        // A second change without enough coins ends in a toast, and the confirm dialog is not
        // shown.
        assertEquals(activity.getString(R.string.error_not_enough_coin), ShadowToast.getTextOfLatestToast())
        assertFalse(profile.confirmDialog!!.isShowing)
        profile.userNameDialog!!.cancel()
        val price = api.getCoinConfig().blockingFirst().changeName!!
        // earnCoins returns the profile fragment to use from then on, so the variable is
        // reassigned. Worked example: starting with c coins and earning the price p gives c + p,
        // and the paid change leaves c again, which is the final check.
        profile = activity.earnCoins(price)
        profile.enterName("Trinity")
        assertEquals(price.toString(), profile.userNameDialog!!.findViewById<TextView>(R.id.tv_set_name_price).text)
        profile.confirmDialog!!.findViewById<View>(R.id.btn_ok).performClick()
        waitUntil { profile.text(R.id.username) == "Trinity" }
        assertEquals(coins, profile.text(R.id.tv_user_coin))

        // Without a coin config the price is 5000.
        profile.getViewModel().coinConfigLiveData.value = CoinConfigData(null, null, null)
        // Once the coin config is replaced with all-null values, the dialog shows 5000. This name
        // is never confirmed, so the server keeps the previous one.
        profile.enterName("Morpheus")
        assertEquals("5000", profile.userNameDialog!!.findViewById<TextView>(R.id.tv_set_name_price).text)
        assertEquals("Trinity", serverName())
    }
}
