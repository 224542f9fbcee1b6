package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.UserInfo
import com.soltelix.mainapp.main.dub.DubFragment

/** Keeps the dub screen on the shared user stream; nothing on this screen shows the user. */
class DubUserInfoObserver(val fragment: DubFragment) : Observer<UserInfo?> {
    override fun onChanged(userInfo: UserInfo?) {
    }
}
