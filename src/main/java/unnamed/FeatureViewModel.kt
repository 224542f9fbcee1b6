package unnamed

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class FeatureViewModel : BaseViewModel()

val FeatureViewModelDefinition: Function2<Scope, DefinitionParameters, FeatureViewModel> = { _, _ -> FeatureViewModel() }
