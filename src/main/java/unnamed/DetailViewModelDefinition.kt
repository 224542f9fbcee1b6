/*
 * Koin factory that ignores its definition parameters and builds DetailViewModel from the movie
 * repository, content repository and preferences in the scope; it fails if any of them is missing.
 */
package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val DetailViewModelDefinition: Function2<Scope, DefinitionParameters, DetailViewModel> = { scope, _ ->
    DetailViewModel(
            scope.get<MovieRepository>(MovieRepository::class, null, null),
            scope.get<ContentRepository>(ContentRepository::class, null, null),
            scope.get<AppPreferences>(AppPreferences::class, null, null))
}
