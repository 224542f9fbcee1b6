package unnamed

import com.soltelix.mainapp.main.showall.ShowAllFragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.ScopeDSL
import org.koin.dsl.module

/** Each show-all screen gets a view model of its own, holding its pages. */
val ShowAllScopeDeclaration: ScopeDSL.() -> Unit = {
    viewModel(definition = FeatureViewModelDefinition)
}

// Declared before showAllModule, which runs it while it is being initialised.
private val module: Module.() -> Unit = {
    scope(TypeQualifier(ShowAllFragment::class), ShowAllScopeDeclaration)
}

/**
 * The scope is keyed by ShowAllFragment's type, and its definitions come from
 * ShowAllScopeDeclaration.
 */
val showAllModule: Module = module(moduleDeclaration = module)
