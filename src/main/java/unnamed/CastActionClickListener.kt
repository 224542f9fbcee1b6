/*
 * Passes the clicked item's data to the adapter's listener, and does nothing if the listener is
 * null.
 */
package unnamed

import android.view.View

class CastActionClickListener(val host: CastActionAdapter, val item: CastActionItem) :
    View.OnClickListener {

    override fun onClick(view: View) {
        host.listener?.onItemClick(item.data)
    }
}
