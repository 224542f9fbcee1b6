/*
 * Sends a report about one comment under the saved user id, and shows a toast when the view model
 * calls back.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.soltelix.R
import com.soltelix.base.api.model.CommentData
import com.soltelix.mainapp.main.detail.DetailFragment

/** Reports [comment] for the user and closes the comment report dialog. */
class ReportClickListener(@JvmField val fragment: DetailFragment, @JvmField val comment: CommentData) : View.OnClickListener {

    override fun onClick(view: View) {
        // The dialog closes first, so a comment without an id still closes it, and nothing is
        // sent.
        fragment.commentReportDialog?.dismiss()
        val id = comment.id ?: return
        val context = fragment.requireContext().applicationContext
        fragment.detailViewModel.reportComment(id, fragment.userDataViewModel.getSavedUserId()) {
            Toast.makeText(context, R.string.detail_report_sent, Toast.LENGTH_SHORT).show()
        }
    }
}
