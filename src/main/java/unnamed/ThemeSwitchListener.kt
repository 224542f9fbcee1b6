package unnamed

import com.suke.widget.SwitchButton
import com.soltelix.mainapp.main.MainActivity

/**
 * The drawer's dark-mode switch. The choice is stored, and the theme config is posted again so
 * the side menu and the headers take its values for the new mode.
 */
class ThemeSwitchListener(val activity: MainActivity) : SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        val viewModel = activity.getSettingsViewModel()
        viewModel.appPreferences.preferences.edit().putBoolean("dark_mode_key", isChecked).apply()
        viewModel.appThemeLiveData.value = viewModel.appThemeLiveData.value
    }
}
