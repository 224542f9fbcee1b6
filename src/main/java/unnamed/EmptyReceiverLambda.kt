package unnamed

object EmptyReceiverLambda: Function2<zw6, tw6, Any> {
    /**
     * Ignores scope and parameters and returns whatever ShowAllUtils.create() gives.
     */
    override fun invoke(scope: zw6, parameters: tw6): Any {
        return ShowAllUtils.create()
    }
}
