/*
 * Repaints the series header from the theme config in dark or normal styling, read from the view
 * model's preferences at each change.
 */
package unnamed

import androidx.lifecycle.Observer
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.mainapp.main.series.SeriesFragment

/** Themes the series header when the theme config arrives. */
class SeriesThemeObserver(val fragment: SeriesFragment) : Observer<AppThemeConfig?> {
    override fun onChanged(theme: AppThemeConfig?) {
        val darkMode = fragment.viewModel.appPreferences.isDarkMode()
        applyHeaderTheme(fragment.view?.findViewById(R.id.header_toolbar), theme, darkMode)
    }
}
