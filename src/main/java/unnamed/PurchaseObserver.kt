package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.mainapp.main.store.StoreFragment

/**
 * A refused purchase (a frame, or an uploaded avatar): the coins counted down on screen were not
 * spent, so the user is read again to show the real balance.
 */
class PurchaseObserver(val fragment: StoreFragment) : Observer<Boolean?> {
    override fun onChanged(bought: Boolean?) {
        if (bought != false) return
        Toast.makeText(fragment.context, fragment.getString(R.string.purchase_failed), Toast.LENGTH_SHORT).show()
        fragment.getSharedViewModel(UserDataViewModel::class, null, null)
            .fetchUserInfo(getDeviceId(fragment.requireContext()))
    }
}
