/*
 * A single shared click listener that ignores every click.
 */
package unnamed

import android.view.View

object NoOpClickListener : View.OnClickListener {
    // Intentionally does nothing
    override fun onClick(p0: View?) {

    }
}
