package unnamed

import com.squareup.moshi.Moshi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MoshiDefinition: Function2<Scope, DefinitionParameters, Moshi> {
    /**
     * Ignores scope and parameters and returns the app's Moshi from NetworkFactory.create().
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Moshi {
        return NetworkFactory.create()
    }
}
