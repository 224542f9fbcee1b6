package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel

// Registers FeatureViewModel as a factory-kind view model definition in the module's root scope.
object ViewModelModuleDefinition : Function1<cx6, Unit> {
    override fun invoke(module: cx6) {
        module.viewModel(definition = FeatureViewModelDefinition)
    }
}
