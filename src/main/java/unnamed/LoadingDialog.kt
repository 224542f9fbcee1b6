/*
 * Shows a non-cancelable dialog whose message can be set before or after the dialog is shown.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.soltelix.R

/** The activity's "please wait" dialog: a spinner with a message that can change while it shows. */
class LoadingDialog(context: Context) : Dialog(context) {

    private var messageView: TextView? = null

    /**
     * Before onCreate the value is only stored, because messageView is still null; onCreate then
     * copies it into the view.
     */
    var message: String = ""
        set(value) {
            field = value
            messageView?.text = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_loading)
        // Neither the back key nor an outside tap closes it, so the owner must dismiss it.
        setCancelable(false)
        messageView = findViewById<TextView>(R.id.loading_message).apply { text = message }
    }
}
