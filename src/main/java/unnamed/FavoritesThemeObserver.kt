/*
 * Re-themes the header_toolbar whenever the theme config changes, reading the dark-mode preference
 * afresh each time; a null config or a missing view is passed on as null.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.mainapp.main.favorites.FavoritesFragment

/** Themes the favorites header when the theme config arrives. */
class FavoritesThemeObserver(val fragment: FavoritesFragment) : Observer<AppThemeConfig?> {
    override fun onChanged(theme: AppThemeConfig?) {
        val darkMode = FavoritesFragment.mainViewModelOf(fragment).appPreferences.isDarkMode()
        applyHeaderTheme(fragment.view?.findViewById(R.id.header_toolbar), theme, darkMode)
    }
}
