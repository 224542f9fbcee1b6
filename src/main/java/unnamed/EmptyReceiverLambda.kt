package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object EmptyReceiverLambda: Function2<Scope, DefinitionParameters, Any> {
    /**
     * Ignores scope and parameters and returns whatever ShowAllUtils.create() gives.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Any {
        return ShowAllUtils.create()
    }
}
