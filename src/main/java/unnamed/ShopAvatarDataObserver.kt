/*
 * Labels the store's upload button with the avatar change price from the shop data.
 */
package unnamed

import android.widget.TextView
import androidx.lifecycle.Observer
import com.soltelix.R
import com.soltelix.base.api.model.ShopAvatarData
import com.soltelix.mainapp.main.store.StoreFragment

/** The upload button tells what an upload costs. */
class ShopAvatarDataObserver(val fragment: StoreFragment) : Observer<ShopAvatarData?> {
    override fun onChanged(data: ShopAvatarData?) {
        // Null data or a null price leaves the label as it was.
        val price = data?.changePrice ?: return
        fragment.view?.findViewById<TextView>(R.id.btn_upload_avatar)?.text =
            fragment.getString(R.string.upload_avatar_price, price)
    }
}
