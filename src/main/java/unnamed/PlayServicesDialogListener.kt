package unnamed

import android.content.ActivityNotFoundException
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.soltelix.mainapp.main.MainActivity

/** The Play services dialog's button: closes the dialog and opens Play services in the store. */
class PlayServicesDialogListener(val activity: MainActivity, val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        openStorePage(activity, "com.google.android.gms")
    }
}

/** Opens a package's page in the store app, or on the store's web site without that app. */
fun openStorePage(context: Context, packageName: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        )
    }
}
