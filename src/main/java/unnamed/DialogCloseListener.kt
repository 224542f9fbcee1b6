/*
 * Click handler that dismisses the fragment's serverDialog, and does nothing while it is null.
 */
package unnamed

import android.view.View
import com.soltelix.mainapp.main.detail.DetailFragment

/** Closes the server dialog. */
class DialogCloseListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.serverDialog?.dismiss()
    }
}
