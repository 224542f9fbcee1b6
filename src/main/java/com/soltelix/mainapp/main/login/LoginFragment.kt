/*
 * Shows the login or register screen inside MainActivity, chosen by the login_type argument.
 * onViewCreated logs an analytics event, hides the bottom navigation, locks the drawer, shows the
 * matching button and observes the shared view model's sync, error and status streams.
 * onDestroyView swaps in fresh LiveData, clears the login fields and unlocks the drawer, so the
 * next view starts clean. onHiddenChanged reapplies the locked navigation when the fragment is
 * shown again.
 */
package com.soltelix.mainapp.main.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.firebase.analytics.FirebaseAnalytics
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.mainapp.main.MainActivity
import kotlinx.android.synthetic.main.fragment_login.*
import unnamed.LoginBackListener
import unnamed.LoginClickListener
import unnamed.LoginStatusObserver
import unnamed.UserDataViewModel
import unnamed.getSharedViewModel
import unnamed.goneIf

class LoginFragment : BaseFragment() {

    companion object {
        val TAG: String = LoginFragment::class.java.name
    }

    val viewModel: UserDataViewModel by lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel(UserDataViewModel::class, null, null) }

    /**
     * Set in onViewCreated and null before then, so calls made through it earlier do nothing.
     */
    var mainActivity: MainActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroyView() {
        // Fresh LiveData objects are needed because LiveData hands its last value to each new
        // observer, and reusing the old ones would replay a past sync or error into the next
        // view's observers.
        super.onDestroyView()
        // Reset the login state kept in the view model
        viewModel.syncCompleteLiveData = MutableLiveData()
        viewModel.loginErrorLiveData = MutableLiveData()
        viewModel.syncErrorLiveData = MutableLiveData()
        viewModel.statusLiveData = MutableLiveData()
        viewModel.userInfo = null
        viewModel.isSyncing = false
        viewModel.favoritesSyncPending = false
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only showing the fragment triggers any action here; hiding it leaves the drawer locked
        // until onDestroyView unlocks it.
        if (!isHidden) {
            mainActivity?.setBottomNavHidden(true)
            mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mainActivity?.setCurrentFragmentTag(TAG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the same argument as loginType below but with a different default: with no
        // arguments the event is open_login and the mode is type_login, while type_register names
        // the event type_register and shows the register title.
        val screenName = arguments?.getString("login_type") ?: "open_login"
        FirebaseAnalytics.getInstance(requireContext()).logEvent(screenName, null)

        // The cast throws if the host activity is not MainActivity.
        mainActivity = this.activity as MainActivity
        mainActivity?.setBottomNavHidden(true)
        mainActivity?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        val loginType = arguments?.getString("login_type") ?: "type_login"

        val title = if (loginType == "type_login") getString(R.string.login_title) else getString(R.string.register_title)
        header_toolbar.setHeaderTitle(title)
        header_toolbar.setOnBackClickListener(LoginBackListener(this))
        // Each screen shows only the button for its own mode: login on the login screen,
        // register on the register screen.
        btn_login.goneIf(loginType == "type_register")
        btn_login.setOnClickListener(LoginClickListener(0, this))
        btn_register.goneIf(loginType == "type_login")
        btn_register.setOnClickListener(LoginClickListener(1, this))

        // Unlike the two error observers below, this observer does not dismiss the loading dialog.
        viewModel.syncCompleteLiveData.observe(viewLifecycleOwner, Observer {
            mainActivity?.navigateToProfile()
        })

        viewModel.loginErrorLiveData.observe(viewLifecycleOwner, Observer {
            mainActivity?.dismissLoadingDialog()
            Toast.makeText(requireContext(), getString(R.string.login_error), Toast.LENGTH_SHORT).show()
        })

        viewModel.syncErrorLiveData.observe(viewLifecycleOwner, Observer {
            mainActivity?.dismissLoadingDialog()
            Toast.makeText(requireContext(), getString(R.string.user_sync_error), Toast.LENGTH_SHORT).show()
        })

        viewModel.statusLiveData.observe(viewLifecycleOwner, LoginStatusObserver(this))
    }
}
