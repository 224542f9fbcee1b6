/*
 * Drives the signed-in account from tests: it switches bottom tabs by clicking the navigation
 * bar's child at a tab's enum ordinal, opens the profile, and tops up coins through the injected
 * API. earnCoins builds on openProfile, which builds on tapTab, and each step idles Robolectric's
 * looper until the screen shows the change.
 */
package com.soltelix.testing

import android.widget.TextView
import com.soltelix.R
import com.soltelix.base.api.model.UserGetCoinBonusRequest
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.profile.ProfileFragment
import org.koin.core.context.GlobalContext
import unnamed.ApiService
import unnamed.AppPreferences

fun MainActivity.tapTab(tab: BottomNavigation.Tab) {
    // Assumes the bar's children are laid out in the same order as the Tab enum, because the child
    // at index ordinal is the one clicked.
    findViewById<BottomNavigation>(R.id.bottom_navigation).getChildAt(tab.ordinal).performClick()
}

/** Taps the "Me" tab; returns the profile once it shows the user. */
fun MainActivity.openProfile(): ProfileFragment {
    tapTab(BottomNavigation.Tab.USER_TAB)
    val profile = { supportFragmentManager.findFragmentByTag(ProfileFragment.TAG) as ProfileFragment? }
    // The profile counts as ready only once its user id label has text, not just once the fragment
    // exists.
    waitUntil { profile()?.view?.findViewById<TextView>(R.id.user_id)?.text?.isNotEmpty() == true }
    return profile()!!
}

/** The saved user earns [coins] as rewarded videos pay them; the profile shows again with them. */
fun MainActivity.earnCoins(coins: Int): ProfileFragment {
    val api = GlobalContext.get().get<ApiService>()
    val userId = GlobalContext.get().get<AppPreferences>().getUserId()
    var left = coins
    // Claims coins in chunks of at most 30 until the amount is covered; for example 70 makes
    // claims of 30, 30 and 10, and a zero or negative amount claims nothing.
    while (left > 0) left -= minOf(30, left).also { api.claimCoinBonus(UserGetCoinBonusRequest(userId, it)).blockingFirst() }
    val total = api.getUserInfo(userId, "").blockingFirst().coins.toString()
    // Moving to Home first means the next tap on the user tab changes the tab, rather than tapping
    // the tab that is already shown.
    tapTab(BottomNavigation.Tab.HOME_TAB)
    val profile = openProfile()
    // Compares the label with the server's total, not with the amount just earned.
    waitUntil { profile.requireView().findViewById<TextView>(R.id.tv_user_coin).text.toString() == total }
    return profile
}
