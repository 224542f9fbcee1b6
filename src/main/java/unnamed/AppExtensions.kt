package unnamed

import android.content.Context
import android.view.View
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope

object AppExtensions {

    /** Hides the view when [gone] is true. */
    fun setVisible(view: View, gone: Boolean) = view.goneIf(gone)

    fun show(view: View) = view.visible()

    fun hide(view: View) = view.gone()

    fun androidContext(scope: Scope): Context = scope.androidContext()
}

fun show(view: View) = view.visible()

fun hide(view: View) = view.gone()
