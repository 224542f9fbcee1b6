package unnamed

import android.app.Dialog
import android.view.View
import com.soltelix.mainapp.main.MainActivity

/** The rate dialog's button: closes the dialog and opens the app's page in the store. */
class RateDialogListener(val activity: MainActivity, val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        openStorePage(activity, activity.packageName)
    }
}
