/*
 * Koin factory that builds SettingsViewModel from the scope's AppPreferences and leaves definition
 * parameters unused.
 */
package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val SettingsViewModelDefinition: Function2<Scope, DefinitionParameters, SettingsViewModel> = { scope, _ ->
    SettingsViewModel(scope.get<AppPreferences>(AppPreferences::class, null, null))
}
