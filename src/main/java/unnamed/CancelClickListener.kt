package unnamed

import android.view.View
import com.soltelix.mainapp.main.detail.DetailFragment

/** Closes the comment report dialog without reporting. */
class CancelClickListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.commentReportDialog?.dismiss()
    }
}
