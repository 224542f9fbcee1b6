package unnamed

import android.view.View

object AppExtensions {

    /** Hides the view when [gone] is true. */
    fun setVisible(view: View, gone: Boolean) = view.goneIf(gone)

    fun show(view: View) = view.visible()

    fun hide(view: View) = view.gone()
}

fun show(view: View) = view.visible()

fun hide(view: View) = view.gone()
