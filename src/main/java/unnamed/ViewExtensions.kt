package unnamed

import android.view.View

// Visibility helpers. The ones taking a flag hide the view when the flag is true.

fun View.goneIf(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setVisible(gone: Boolean) = goneIf(gone)

fun View.toVisible(gone: Boolean) = goneIf(gone)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() = visible()

fun View.hide() = gone()
