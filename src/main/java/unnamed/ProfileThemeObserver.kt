/*
 * Repaints the profile header from the theme config, using dark or normal styling by the
 * preference read at each change.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.mainapp.main.profile.ProfileFragment

/** Themes the profile header when the theme config arrives. */
class ProfileThemeObserver(val fragment: ProfileFragment) : Observer<AppThemeConfig?> {
    override fun onChanged(theme: AppThemeConfig?) {
        val darkMode = fragment.getViewModel().appPreferences.isDarkMode()
        applyHeaderTheme(fragment.findCachedViewById(R.id.header_toolbar), theme, darkMode)
    }
}
