package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers FeatureViewModel as a factory-kind view model definition in the module's root scope.
object ViewModelModuleDefinition : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.viewModel(definition = FeatureViewModelDefinition)
    }
}
