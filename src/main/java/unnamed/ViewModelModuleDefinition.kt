package unnamed

// Registers FeatureViewModel as a factory-kind view model definition in the module's root scope.
object ViewModelModuleDefinition : Function1<cx6, Unit> {
    override fun invoke(module: cx6) {
        val rootScope = module.a
        val definition = zv6(
            rootScope,
            FeatureViewModel::class,
            null,
            FeatureViewModelDefinition,
            bw6.Factory,
            emptyList(),
            cw6(false, false)
        )
        // The definition is added to the root scope before U0() is called on it.
        rootScope.a(definition)
        definition.U0()
    }
}
