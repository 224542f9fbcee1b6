package unnamed

import org.koin.core.scope.Scope

/**
 * Definition that creates a [MovieRepositoryImpl] from the registered [MovieRepository].
 */
object ViewModelCreator : Function2<Scope, ParametersHolder, MovieRepositoryImpl> {

    /**
     * Parameters are ignored. A MovieRepository must already be registered in the scope.
     */
    override fun invoke(scope : Scope, parametersHolder  : ParametersHolder) =
        MovieRepositoryImpl(scope.get<MovieRepository>())

}
