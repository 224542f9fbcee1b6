package unnamed

import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Other names of Koin 2.2.3 types in the app's definitions.
typealias KoinScope = Scope
typealias zw6 = Scope
typealias DefinitionScope = Scope
typealias tw6 = DefinitionParameters
typealias DefinitionParams = DefinitionParameters
typealias ActionScope = DefinitionParameters
typealias ParametersHolder = DefinitionParameters
typealias cx6 = Module
