package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition that creates an [IframePlayerViewModel] from the registered [MovieRepository].
 */
object IframePlayerViewModelDefinition : Function2<Scope, DefinitionParameters, IframePlayerViewModel> {

    /**
     * Parameters are ignored. A MovieRepository must already be registered in the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        IframePlayerViewModel(scope.get<MovieRepository>())

}
