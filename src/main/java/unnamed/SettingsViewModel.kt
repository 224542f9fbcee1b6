/*
 * A view model that holds only the app preferences and adds no behaviour.
 */
package unnamed

class SettingsViewModel(val appPreferences: AppPreferences) : BaseViewModel()
