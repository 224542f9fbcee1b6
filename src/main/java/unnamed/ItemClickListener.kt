package unnamed

import android.view.View

class ItemClickListener(val host: ItemClickHandler, val item: ItemModel) :
    View.OnClickListener {

    /**
     * A click does nothing while the host has no listener set.
     */
    override fun onClick(view: View) {
        host.listener?.onItemClick(item.data)
    }
}
