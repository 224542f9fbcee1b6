/*
 * Drives the profile tab. It inflates the profile layout, wires each control to its own click
 * handler tagged with an integer code, and observes user, error, theme and wallet data from two
 * lazily created view models. User info is fetched by device id when the view is created and again
 * whenever the fragment is shown after being hidden, so the observers refresh the screen each
 * time. The name-confirmation dialog is built once and reused, with only its OK handler and text
 * replaced on each call. Views come through an id cache that onDestroyView clears.
 */
package com.soltelix.mainapp.main.profile

import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soltelix.R
import com.soltelix.base.ui.BaseFragment
import com.soltelix.base.ui.BottomNavigation
import com.soltelix.base.ui.WiWiHeaderLayout
import com.soltelix.mainapp.main.MainActivity
import kotlin.LazyThreadSafetyMode
import org.koin.core.scope.Scope
import unnamed.ConfirmCancelListener
import unnamed.ConfirmOkListener
import unnamed.MenuClickListener
import unnamed.ProfileClickListener
import unnamed.ProfileInfoObserver
import unnamed.ProfileStatusObserver
import unnamed.ProfileThemeObserver
import unnamed.ProfileWalletObserver
import unnamed.UserDataViewModel
import unnamed.ViewUtils
import unnamed.WalletViewModel
import unnamed.getDeviceId

class ProfileFragment : BaseFragment() {
    var mainActivity: MainActivity? = null
    /**
     * NONE mode skips synchronization, so first access must come from a single thread; here every
     * access is from lifecycle callbacks.
     */
    private val viewModelDelegate: Lazy<UserDataViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        ViewUtils.getViewModel(this, UserDataViewModel::class, null, null)
    }
    var userNameDialog: Dialog? = null
    /**
     * Created on the first showNameConfirmDialog call and kept for later calls.
     */
    var confirmDialog: Dialog? = null
    var shopDialog: Dialog? = null
    var logoutDialog: Dialog? = null
    var nameChangePending: Boolean = false
    var initialized: Boolean = false

    // Views looked up by id, kept until the view is destroyed.
    var viewCache: HashMap<Int, View?>? = null
    /**
     * Assigned in init, because its lazy block needs the scope resolved there.
     */
    private val walletViewModelDelegate: Lazy<WalletViewModel>

    init {
        // The scope is resolved right away, the view model only on first use.
        val scope: Scope = ViewUtils.getKoinScope(this)
        walletViewModelDelegate = lazy(LazyThreadSafetyMode.NONE) {
            ViewUtils.getScopedViewModel(scope, this, WalletViewModel::class, null, null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }

    fun getViewModel(): UserDataViewModel {
        return this.viewModelDelegate.value
    }

    /**
     * On the first call, the dialog is built with no title, a transparent background and no cancel
     * by back or outside touch, and its cancel handler is bound once.
     */
    fun showNameConfirmDialog(name: String) {
        if (confirmDialog == null) {
            val dialog = Dialog(requireContext())
            confirmDialog = dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            confirmDialog?.setContentView(R.layout.dialog_confirm)
            confirmDialog?.setCancelable(false)
            confirmDialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(ConfirmCancelListener(this))
        }
        // The OK handler captures the name, so it is rebound on every call rather than only when
        // the dialog is built.
        confirmDialog?.findViewById<TextView>(R.id.btn_ok)?.setOnClickListener(ConfirmOkListener(this, name))
        val text = "Your name is\n$name"
        val spannable = SpannableString(text)
        // Enlarge only the name that follows the 13-character prefix.
        spannable.setSpan(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.text_16)), 13, text.length, 0)
        confirmDialog?.findViewById<TextView>(R.id.description)?.text = spannable
        confirmDialog?.show()
    }

    /**
     * When shown again, the fragment re-registers itself as the current fragment, shows the bottom
     * bar, selects the user tab and refetches user info, so the data is fresh on every return.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden()) {
            mainActivity?.setCurrentFragmentTag(TAG)
            mainActivity?.setBottomNavHidden(false)
            mainActivity?.selectBottomTab(BottomNavigation.Tab.USER_TAB)
            getViewModel().fetchUserInfo(getDeviceId(requireContext()))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is not a MainActivity.
        mainActivity = activity as MainActivity
        mainActivity?.setBottomNavHidden(false)
        (findCachedViewById(R.id.header_toolbar) as WiWiHeaderLayout).setOnMenuClickListener(MenuClickListener(this))
        (findCachedViewById(R.id.btn_edit_name) as ImageView).setOnClickListener(ProfileClickListener(0, this))
        (findCachedViewById(R.id.cl_coin) as ConstraintLayout).setOnClickListener(ProfileClickListener(1, this))
        (findCachedViewById(R.id.btn_shop) as RelativeLayout).setOnClickListener(ProfileClickListener(2, this))
        // Button visibility reflects the login state at this moment, and updateAuthButtons must be
        // called again whenever that state changes.
        updateAuthButtons()
        (findCachedViewById(R.id.btn_login) as Button).setOnClickListener(ProfileClickListener(3, this))
        (findCachedViewById(R.id.btn_register) as Button).setOnClickListener(ProfileClickListener(4, this))
        (findCachedViewById(R.id.btn_logout) as Button).setOnClickListener(ProfileClickListener(5, this))
        (findCachedViewById(R.id.btn_copy_id) as ImageView).setOnClickListener(ProfileClickListener(6, this))

        // Binding to the view lifecycle detaches these observers when the view is destroyed, so
        // recreating the view does not stack duplicate observers.
        getViewModel().userInfoLiveData.observe(getViewLifecycleOwner(), ProfileInfoObserver<Any>(this))
        getViewModel().userInfoErrorLiveData.observe(getViewLifecycleOwner(), ProfileStatusObserver(this))
        getViewModel().appThemeLiveData.observe(getViewLifecycleOwner(), ProfileThemeObserver(this))
        // Reading the delegate's value here is what creates the wallet view model.
        walletViewModelDelegate.value.walletLiveData.observe(getViewLifecycleOwner(), ProfileWalletObserver(this))
        getViewModel().fetchUserInfo(getDeviceId(requireContext()))
    }

    /**
     * Logout is given the opposite condition to login and register, so it is never in the same
     * visibility state as those two buttons.
     */
    fun updateAuthButtons() {
        val btnLogin = findCachedViewById(R.id.btn_login) as Button
        ViewUtils.goneIf(btnLogin, getViewModel().isLoggedIn())
        val btnRegister = findCachedViewById(R.id.btn_register) as Button
        ViewUtils.goneIf(btnRegister, getViewModel().isLoggedIn())
        val btnLogout = findCachedViewById(R.id.btn_logout) as Button
        ViewUtils.goneIf(btnLogout, !getViewModel().isLoggedIn())
    }

    override fun clearFindViewByIdCache() {
        viewCache?.clear()
    }

    /**
     * This works the same way as other cached lookups: a stored null is retried, and it returns
     * null without caching before the view exists.
     */
    override fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object {
        /**
         * TAG is the fully qualified class name, and it is passed to setCurrentFragmentTag
         * whenever the fragment is shown.
         */
        val TAG: String = ProfileFragment::class.java.name
    }
}
