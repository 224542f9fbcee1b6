package unnamed

import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.login.LoginFragment

class LoginStatusObserver(val fragment: LoginFragment) : Observer<String> {

    override fun onChanged(desc: String?) {
        // Null descriptions are ignored, and nothing happens without a loading dialog.
        if (desc != null) {
            fragment.mainActivity?.loadingDialog?.message = desc
        }
    }
}
