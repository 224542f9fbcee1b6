/*
 * Updates the first header view of the navigation drawer from the user's info. It loads the avatar
 * with a default placeholder, then shows or hides the avatar frame and loads it. Null info changes
 * nothing.
 */
package unnamed

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.soltelix.R
import com.soltelix.base.api.model.UserInfo
import com.soltelix.mainapp.main.MainActivity
import de.hdodenhof.circleimageview.CircleImageView

class NavHeaderAvatarObserver(
  val activity: MainActivity
) : Observer<UserInfo> {

  override fun onChanged(userInfo: UserInfo?) {
    if (userInfo != null) {
      val header = activity.findViewById<NavigationView>(R.id.side_menu).getHeaderView(0)
      header?.findViewById<CircleImageView>(R.id.menu_user_ava)?.also {
        // A null avatar URL leaves the current image in place.
        userInfo.avatarUrl?.also { avatarUrl ->
          Glide.with(activity).load(avatarUrl)
              .placeholder(R.drawable.user_avatar_default).into(it)
        }
      }
      header?.findViewById<ImageView>(R.id.menu_user_ava_frame)?.also { avaFrame ->
        val avaFrameUrl = userInfo.avatarFrameUrl
        // Without a frame, the avatar gets a space_3 border; with a frame, the border is removed
        // so the frame image surrounds it instead.
        if (avaFrameUrl.isNullOrBlank()) {
          ViewUtils.hide(avaFrame)
          header.findViewById<CircleImageView>(R.id.menu_user_ava)
              ?.borderWidth = activity.resources.getDimension(R.dimen.space_3).toInt()
        } else {
          ViewUtils.show(avaFrame)
          header.findViewById<CircleImageView>(R.id.menu_user_ava)
              ?.borderWidth = 0
          // The check is case-sensitive, so only a lowercase .gif suffix loads as an animated GIF.
          if (avaFrameUrl.endsWith(".gif"))
            Glide.with(activity).asGif().load(avaFrameUrl).into(avaFrame)
          else
            Glide.with(activity).load(avaFrameUrl).into(avaFrame)
        }
      }
    }
  }
}
