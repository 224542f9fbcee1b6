package unnamed

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.base.api.model.MovieEventBgType

/**
 * Gives a screen's header the theme's background for the current mode: a colour, on which the
 * header's words turn black or white to stay readable, or an image loaded from its URL. A theme
 * without a value for the mode leaves the header as it is.
 */
fun applyHeaderTheme(header: View?, theme: AppThemeConfig?, darkMode: Boolean) {
    if (header == null || theme == null) return
    val value = (if (darkMode) theme.headerDarkValue else theme.headerNormalValue) ?: return
    if (theme.headerType == MovieEventBgType.COLOR.value) {
        val color = Color.parseColor(value)
        header.setBackgroundColor(color)
        val textColor = if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE
        if (header is ViewGroup) for (i in 0 until header.childCount) (header.getChildAt(i) as? TextView)?.setTextColor(textColor)
        return
    }
    Glide.with(header).load(value).into(object : CustomViewTarget<View, Drawable>(header) {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            header.background = resource
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {}

        override fun onResourceCleared(placeholder: Drawable?) {}
    })
}
