/*
 * Passes the Android context and three scope-resolved values to NetworkFactory.create as a Koin
 * definition.
 */
package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

val apiClientDefinition = { s: Scope, _: DefinitionParameters ->
    NetworkFactory.create(s.androidContext(), s.get(), s.get(), s.get())
}
