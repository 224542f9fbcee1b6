package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.base.api.model.Error
import com.soltelix.mainapp.main.profile.ProfileFragment

/** Reading the user or saving the name failed: the loading dialog closes and the error shows. */
class ProfileStatusObserver(val fragment: ProfileFragment) : Observer<Error?> {
    override fun onChanged(error: Error?) {
        fragment.nameChangePending = false
        fragment.mainActivity?.dismissLoadingDialog()
        error?.message?.let { Toast.makeText(fragment.context, it, Toast.LENGTH_SHORT).show() }
    }
}
