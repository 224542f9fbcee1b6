package unnamed

import androidx.appcompat.app.AppCompatDelegate
import com.suke.widget.SwitchButton
import com.soltelix.mainapp.main.MainActivity

/**
 * The drawer's dark-mode switch. The choice is stored and the dark theme applied (the activity is
 * made anew in it, and its side menu and headers take the theme's values for the new mode).
 */
class ThemeSwitchListener(val activity: MainActivity) : SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        val viewModel = MainActivity.getViewModel(activity)
        viewModel.appPreferences.preferences.edit().putBoolean("dark_mode_key", isChecked).apply()
        activity.delegate.localNightMode = nightMode(isChecked)
    }
}

/** The night mode of the app's DayNight theme for the stored dark-mode setting. */
fun nightMode(dark: Boolean) = if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
