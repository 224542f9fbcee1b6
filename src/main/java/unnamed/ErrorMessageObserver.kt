/*
 * Toasts each non-blank message briefly, and skips it when the fragment is not attached to a
 * context.
 */
package unnamed

import android.widget.Toast
import androidx.lifecycle.Observer
import com.soltelix.mainapp.main.detail.DetailFragment

/** Shows the message of a failed call. */
class ErrorMessageObserver(@JvmField val fragment: DetailFragment) : Observer<String> {

    override fun onChanged(message: String?) {
        val context = fragment.context ?: return
        if (!message.isNullOrBlank()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
