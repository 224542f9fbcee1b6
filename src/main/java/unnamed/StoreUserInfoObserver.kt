/*
 * Copies the observed user into the store screen. The coin balance goes to the fragment's userCoin
 * and its label, and the avatar preview loads through Glide.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.soltelix.R
import com.soltelix.base.api.model.UserInfo
import com.soltelix.mainapp.main.store.StoreFragment
import de.hdodenhof.circleimageview.CircleImageView

/** The store's balance and avatar preview follow the user. */
class StoreUserInfoObserver(val fragment: StoreFragment) : Observer<UserInfo?> {
    override fun onChanged(userInfo: UserInfo?) {
        // An update that arrives while the fragment has no view is dropped, and userCoin is left
        // unchanged too.
        val view = fragment.view ?: return
        // A null user or null coins counts as 0, so the label shows 0.
        fragment.userCoin = userInfo?.coins ?: 0
        view.findViewById<TextView>(R.id.tv_user_coin).text = fragment.userCoin.toString()
        // Without an avatar URL, the preview keeps whatever image it already had.
        userInfo?.avatarUrl?.let {
            Glide.with(fragment).load(it).placeholder(R.drawable.user_avatar_default)
                .into(view.findViewById<CircleImageView>(R.id.ava_preview))
        }
    }
}
