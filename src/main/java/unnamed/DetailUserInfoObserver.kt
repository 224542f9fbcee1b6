package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.UserInfo
import com.soltelix.mainapp.main.detail.DetailFragment

/**
 * The user's info arrived: the coin count follows it, and a comment that waited for a user is
 * sent now.
 */
class DetailUserInfoObserver(@JvmField val fragment: DetailFragment) : Observer<UserInfo> {

    override fun onChanged(info: UserInfo?) {
        if (info == null) return
        info.coins?.let { fragment.coins = it }
        if (fragment.commentWaitsForUser && fragment.view != null) {
            fragment.commentWaitsForUser = false
            fragment.submitComment()
        }
    }
}
