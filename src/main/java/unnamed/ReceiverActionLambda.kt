package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ReceiverActionLambda : (Scope, DefinitionParameters) -> Any? {
	/**
	 * Scope and params are ignored; the result comes only from ShowAllUtils.create().
	 */
	override fun invoke(scope: Scope, params: DefinitionParameters): Any? {
		return ShowAllUtils.create()
	}
}
