/*
 * Opens the store from the profile and checks avatars and frames against the API's user record,
 * which the user getter fetches again on every read. The avatar test picks a shop avatar, then
 * uploads a picture through the crop activity and expects it to become the user's avatar. The
 * frame tests check each frame's label, buying, selecting owned and gift frames, and the refusal
 * when coins are short. Coins are earned first where a purchase must succeed.
 */
package com.soltelix.mainapp.main.store

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.soltelix.R
import com.soltelix.mainapp.main.MainActivity
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.testing.earnCoins
import com.soltelix.testing.idleFor
import com.soltelix.testing.launchApp
import com.soltelix.testing.openProfile
import com.soltelix.testing.row
import com.soltelix.testing.waitUntil
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiService
import unnamed.AppPreferences
import java.io.File

/** The store, opened from the profile: avatars and frames. */
@RunWith(RobolectricTestRunner::class)
class StoreJobTest {
    private val api get() = GlobalContext.get().get<ApiService>()
    /**
     * A getter, so each read makes a fresh request for the saved user's record.
     */
    private val user get() = api.getUserInfo(GlobalContext.get().get<AppPreferences>().getUserId(), "").blockingFirst()

    private fun MainActivity.openStore(profile: ProfileFragment): View {
        profile.requireView().findViewById<View>(R.id.btn_shop).performClick()
        waitUntil { supportFragmentManager.findFragmentByTag(StoreFragment.TAG)?.isVisible == true }
        return supportFragmentManager.findFragmentByTag(StoreFragment.TAG)!!.requireView()
    }

    /**
     * Reads the action label of every row, using row to reach each adapter position.
     */
    private fun frameActions(frames: RecyclerView) =
        (0 until frames.adapter!!.itemCount).map { row(frames, it).findViewById<TextView>(R.id.frame_action).text.toString() }

    @Test
    fun avatarsLoadASelectedOneIsTheUsersAndAnUploadedPictureBecomesIt() {
        val activity = launchApp("avatar-job-device")
        val viewModel = activity.openProfile().getViewModel()
        val shop = api.getShopAvatars(viewModel.getSavedUserId()).blockingFirst()
        // The user earns the avatar change price before the store opens.
        val store = activity.openStore(activity.earnCoins(shop.changePrice!!))
        val avatars = store.findViewById<RecyclerView>(R.id.rcv_store_avatar)
        waitUntil { avatars.adapter?.itemCount == shop.data!!.size }

        row(avatars, 1).performClick()
        // Tapping shop avatar 1 makes the server's avatar URL equal to that avatar's URL.
        waitUntil { user.avatarUrl == shop.data!![1].url }

        store.findViewById<View>(R.id.btn_upload_avatar).performClick()
        // The upload button starts the crop activity for a result. That activity is built from the
        // recorded intent, and its own pick request is answered with a 40 by 30 PNG written to the
        // cache. The crop activity's result code and intent are then handed back to the main
        // activity.
        val crop = shadowOf(activity).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        val pick = shadowOf(cropper).nextStartedActivityForResult
        val picture = File(activity.cacheDir, "picture.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        // The uploaded picture adds one row to the avatar list, and the server now stores it under
        // an /uploads/ URL.
        waitUntil { avatars.adapter?.itemCount == shop.data!!.size + 1 }
        assertTrue(user.avatarUrl!!.contains("/uploads/"))
        waitUntil { viewModel.userInfoLiveData.value?.avatarUrl == user.avatarUrl }
        // After a one-second idle, the store's coin label matches the server's balance.
        idleFor(1000)
        assertEquals(user.coins.toString(), store.findViewById<TextView>(R.id.tv_user_coin).text)
    }

    @Test
    fun framesShowTheirMarksABoughtOneIsChargedAndCountedDownAndAnOwnedOneIsSelected() {
        val activity = launchApp("frame-job-device")
        val profile = activity.openProfile()
        val frames = api.getAvatarFrames().blockingFirst()
        val free = frames.indexOfFirst { it.price == 0 }
        val bought = frames.indexOfFirst { it.price!! > 0 }
        val store = activity.openStore(activity.earnCoins(frames[bought].price!!))
        // Tab 1 is the frame tab, and selecting it hides the avatar content.
        store.findViewById<TabLayout>(R.id.switch_content).getTabAt(1)!!.select()
        idleFor(500)
        assertEquals(View.GONE, store.findViewById<View>(R.id.ava_content).visibility)
        val list = store.findViewById<RecyclerView>(R.id.rcv_store_frame)
        waitUntil { list.adapter?.itemCount == frames.size }
        val use = activity.getString(R.string.frame_use)
        // A frame priced 0 reads as "use". Any other frame shows its price, and a null price is
        // shown as price 0.
        assertEquals(frames.map { if (it.price == 0) use else activity.getString(R.string.frame_price, it.price ?: 0) }, frameActions(list))

        val coins = user.coins!!
        // Buying asks for confirmation first. After 600 ms the label already shows the balance
        // minus the price; for example, 1000 coins and a 300 price give 700. The label then agrees
        // with the server once the frame shows as in use.
        row(list, bought).findViewById<View>(R.id.frame_action).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val balance = store.findViewById<TextView>(R.id.tv_user_coin)
        idleFor(600)
        assertEquals((coins - frames[bought].price!!).toString(), balance.text)
        waitUntil { frameActions(list)[bought] == activity.getString(R.string.frame_using) }
        assertEquals(user.coins.toString(), balance.text)

        // A free frame is selected without a dialog. The bought frame goes back to "use", and the
        // server's frame URL ends with frame-<id>.png for the free one.
        row(list, free).findViewById<View>(R.id.frame_action).performClick()
        waitUntil { frameActions(list)[free] == activity.getString(R.string.frame_using) }
        assertEquals(use, frameActions(list)[bought])
        assertTrue(user.avatarFrameUrl!!.endsWith("frame-${frames[free].id}.png"))

        // The first frame with a null price also asks for confirmation. Selecting it leaves the
        // balance equal to the server's.
        val gift = frames.indexOfFirst { it.price == null }
        row(list, gift).findViewById<View>(R.id.frame_action).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        waitUntil { frameActions(list)[gift] == activity.getString(R.string.frame_using) }
        assertEquals(user.coins.toString(), balance.text)

        // Back at the profile, the avatar frame view is visible.
        store.findViewById<View>(R.id.btn_back).performClick()
        waitUntil { profile.requireView().findViewById<View>(R.id.user_ava_frame).visibility == View.VISIBLE }
    }

    @Test
    fun aFrameIsRefusedWithTooFewCoins() {
        val activity = launchApp("frame-rule-device")
        val store = activity.openStore(activity.openProfile())
        store.findViewById<TabLayout>(R.id.switch_content).getTabAt(1)!!.select()
        val list = store.findViewById<RecyclerView>(R.id.rcv_store_frame)
        val frames = api.getAvatarFrames().blockingFirst()
        waitUntil { list.adapter?.itemCount == frames.size }
        val coins = user.coins!!
        // Without earning coins, tapping a frame priced above the balance shows the
        // not-enough-coins toast and no dialog, and the server balance stays the same.
        row(list, frames.indexOfFirst { it.price!! > coins }).findViewById<View>(R.id.frame_action).performClick()
        assertEquals(activity.getString(R.string.error_not_enough_coin), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(coins, user.coins)
    }
}
