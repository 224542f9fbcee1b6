/*
 * Writes the coin balance into tv_user_coin as plain digits; a null balance or a missing view
 * leaves the text unchanged.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.profile.ProfileFragment

/** Shows the wallet's coin balance. */
class ProfileWalletObserver(val fragment: ProfileFragment) : Observer<Int?> {
    override fun onChanged(coins: Int?) {
        if (coins != null) (fragment.findCachedViewById(R.id.tv_user_coin) as TextView?)?.text = coins.toString()
    }
}
