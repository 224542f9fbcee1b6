/*
 * Turns the problem report dialog's two fields into a text report for the current movie, sent with
 * the device id.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.soltelix.R
import com.soltelix.mainapp.main.detail.DetailFragment

/** Sends the problem report: the episode and the server or problem the user typed; thanks once it is sent. */
class ReportSubmitListener(@JvmField val fragment: DetailFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val dialog = fragment.reportDialog ?: return
        // Without loaded movie details the click does nothing and the dialog stays open.
        val movieId = fragment.detailViewModel.movieDetail.value?.id ?: return
        val episode = dialog.findViewById<EditText>(R.id.edt_episode_name)?.text?.toString().orEmpty().trim()
        val server = dialog.findViewById<EditText>(R.id.edt_server_name)?.text?.toString().orEmpty().trim()
        // For example, fields "12 " and " B" give "Episode: 12", a newline, then "Server: B";
        // empty fields still send their labels.
        val content = "Episode: $episode\nServer: $server"
        val context = fragment.requireContext().applicationContext
        fragment.detailViewModel.reportMovie(movieId, getDeviceId(context), content) {
            Toast.makeText(context, R.string.detail_report_sent, Toast.LENGTH_SHORT).show()
        }
        dialog.dismiss()
    }
}
