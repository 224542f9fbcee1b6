/*
 * On the detail screen, it reacts to a response that is non-null and whose success is exactly
 * true. It then refetches user info by device id, but only while the fragment still has its main
 * activity.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.SuccessResponse
import com.soltelix.mainapp.main.detail.DetailFragment

class SuccessObserver(val fragment: DetailFragment) : Observer<SuccessResponse?> {

    override fun onChanged(value: SuccessResponse?) {
        value?.let {
            if (value.success == true) {
                fragment.mainActivity?.let { act ->
                    fragment.userDataViewModel
                        .fetchUserInfo(getDeviceId(act))
                }
            }
        }
    }
}
