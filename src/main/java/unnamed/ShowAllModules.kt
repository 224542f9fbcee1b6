package unnamed

import com.soltelix.mainapp.main.showall.ShowAllFragment
import org.koin.core.module.Module
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.module

/**
 * The scope is keyed by ShowAllFragment's type, and its definitions come from
 * ShowAllScopeDeclaration.
 */
val showAllModule: Module = module(moduleDeclaration = module)

private val module: Module.() -> Unit = {
    scope(TypeQualifier(ShowAllFragment::class), ShowAllScopeDeclaration)
}
