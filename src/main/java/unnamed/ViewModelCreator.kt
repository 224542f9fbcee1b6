package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition that creates a [MovieRepositoryImpl] from the registered [MovieRepository].
 */
object ViewModelCreator : Function2<Scope, DefinitionParameters, MovieRepositoryImpl> {

    /**
     * Parameters are ignored. A MovieRepository must already be registered in the scope.
     */
    override fun invoke(scope : Scope, parametersHolder  : DefinitionParameters) =
        MovieRepositoryImpl(scope.get<MovieRepository>())

}
