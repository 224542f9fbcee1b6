/*
 * Koin factory that builds AppRepository from the scope's Context, ApiService and LocalDataSource,
 * ignoring definition parameters.
 */
package unnamed

import android.content.Context
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val RepositoryDefinition: Function2<Scope, DefinitionParameters, AppRepository> = { scope, _ ->
    AppRepository(
            scope.get<Context>(Context::class, null, null),
            scope.get<ApiService>(ApiService::class, null, null),
            scope.get<LocalDataSource>(LocalDataSource::class, null, null))
}
