package unnamed

object ReceiverActionLambda : (DefinitionScope, DefinitionParams) -> Any? {
	/**
	 * Scope and params are ignored; the result comes only from ShowAllUtils.create().
	 */
	override fun invoke(scope: DefinitionScope, params: DefinitionParams): Any? {
		return ShowAllUtils.create()
	}
}
