package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.mainapp.main.store.StoreFragment

/**
 * After a purchase (a frame, or an uploaded avatar) the user is read again: the real balance
 * replaces the one counted down on screen, and an uploaded avatar shows as the current one. A
 * refused purchase is told first.
 */
class PurchaseObserver(val fragment: StoreFragment) : Observer<Boolean?> {
    override fun onChanged(bought: Boolean?) {
        if (bought == false) Toast.makeText(fragment.context, fragment.getString(R.string.purchase_failed), Toast.LENGTH_SHORT).show()
        fragment.getSharedViewModel(UserDataViewModel::class, null, null)
            .fetchUserInfo(getDeviceId(fragment.requireContext()))
    }
}
