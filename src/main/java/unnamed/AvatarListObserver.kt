/*
 * Puts a new avatar list into the store screen's avatar adapter and redraws every row.
 */
package unnamed

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.soltelix.base.api.model.AvatarData
import com.soltelix.mainapp.main.store.StoreFragment

/** Shows the user's avatars, also after an upload. */
class AvatarListObserver(val fragment: StoreFragment) : Observer<List<AvatarData>?> {
    override fun onChanged(avatars: List<AvatarData>?) {
        // Returns quietly while the fragment has no view or the adapter is not an AvatarAdapter; a
        // null list shows as empty.
        val adapter = fragment.view?.findViewById<RecyclerView>(R.id.rcv_store_avatar)?.adapter as? AvatarAdapter ?: return
        adapter.avatars = avatars.orEmpty()
        adapter.notifyDataSetChanged()
    }
}
