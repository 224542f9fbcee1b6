package unnamed

import android.graphics.Color
import androidx.lifecycle.Observer
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.base.api.model.MovieEventBgType
import com.soltelix.mainapp.main.MainActivity

/**
 * Gives the side menu the theme's background for the current mode: a colour, or an image that
 * BackgroundImageLoader loads. A theme without a value for the mode leaves the menu as it is.
 */
class SideMenuThemeObserver(val activity: MainActivity) : Observer<AppThemeConfig?> {

    override fun onChanged(theme: AppThemeConfig?) {
        if (theme == null) return
        val darkMode = MainActivity.getViewModel(activity).appPreferences.isDarkMode()
        val value = (if (darkMode) theme.sideMenuDarkValue else theme.sideMenuNormalValue) ?: return
        val sideMenu = activity.findCachedView(R.id.side_menu) ?: return
        if (theme.sideMenuType == MovieEventBgType.COLOR.value) {
            sideMenu.setBackgroundColor(Color.parseColor(value))
        } else {
            sideMenu.post(BackgroundImageLoader(this, value))
        }
    }
}
