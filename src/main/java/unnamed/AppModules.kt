package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Registers AppViewModel, whose single dependency is resolved through get().
 */
private val module: Module.() -> Unit = {
    viewModel { AppViewModel(get()) }
}

val appViewModelModule: Module = module(moduleDeclaration = module)
