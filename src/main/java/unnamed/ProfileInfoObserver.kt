/*
 * Refreshes the profile screen on each user info change. It first refreshes the auth buttons and
 * closes the loading and name dialogs, then shows a success toast if a name change was pending,
 * and finally fills in the avatar, frame, name, id and coin count. A blank frame URL hides the
 * frame view and draws a border on the avatar instead. Otherwise the frame is shown without a
 * border and loaded, as an animated GIF when the URL ends in .gif.
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.UserInfo
import com.soltelix.mainapp.main.profile.ProfileFragment
import de.hdodenhof.circleimageview.CircleImageView

class ProfileInfoObserver<T>(@JvmField val fragment: ProfileFragment) :  Observer<Any?> {
	override fun onChanged(o: Any?) {
		val userInfo = o as UserInfo?
		fragment.updateAuthButtons()
		fragment.mainActivity?.dismissLoadingDialog()
		fragment.userNameDialog?.dismiss()
		fragment.confirmDialog?.dismiss()
		// initialized is reset to false on every emission.
		fragment.initialized = false

		// The flag is cleared before the toast so a later emission does not show it again.
		if (fragment.nameChangePending) {
			fragment.nameChangePending = false
			Toast.makeText(fragment.context, fragment.getString(R.string.toast_set_name_success), Toast.LENGTH_SHORT).show()
		}

		userInfo?.avatarUrl?.let { avaAddress ->
			Glide.with(fragment).load(avaAddress).placeholder(R.drawable.user_avatar_default).into(fragment.findCachedViewById(R.id.user_ava) as CircleImageView)
		}

		// Null user info also counts as blank here.
		if (userInfo?.avatarFrameUrl.isNullOrBlank()) {
			ViewUtils.hide(fragment.findCachedViewById(R.id.user_ava_frame) as ImageView)
			(fragment.findCachedViewById(R.id.user_ava) as CircleImageView).apply {
				borderWidth = fragment.resources.getDimension(R.dimen.space_4).toInt()
			}
		} else {
			ViewUtils.show(fragment.findCachedViewById(R.id.user_ava_frame) as ImageView)
			(fragment.findCachedViewById(R.id.user_ava) as CircleImageView).apply {
				borderWidth = 0
			}
			userInfo?.avatarFrameUrl?.let { avaFrameUrl ->
				if (avaFrameUrl.endsWith(".gif")) {
					// asGif makes Glide decode the frame as an animation rather than a still
					// image.
					Glide.with(fragment).asGif().let {
						it.load(userInfo.avatarFrameUrl)
						it.into(fragment.findCachedViewById(R.id.user_ava_frame) as ImageView)
					}
				} else {
					Glide.with(fragment).load(userInfo.avatarFrameUrl).into(fragment.findCachedViewById(R.id.user_ava_frame) as ImageView)
				}
			}
		}

		// The placeholder label is shown for a null or blank username.
		if (userInfo!!.username.isNullOrBlank()) {
			(fragment.findCachedViewById(R.id.username) as TextView).text = fragment.getString(R.string.set_user_name_label)
		} else {
			(fragment.findCachedViewById(R.id.username) as TextView).text = userInfo.username
		}

		userInfo.userId?.let { id ->
			(fragment.findCachedViewById(R.id.user_id) as TextView).text = fragment.getString(R.string.user_id_format, id)
		}

		// Missing coins are shown as 0.
		val coins = userInfo.coins ?: 0
		try {
			(fragment.findCachedViewById(R.id.tv_user_coin) as TextView).text = coins.toString()
		} catch (e: Exception){
			e.printStackTrace()
		}
	}
}
