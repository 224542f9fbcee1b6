/*
 * Builds the Koin module that registers the iframe player view model through
 * IframePlayerViewModelDefinition.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Registers IframePlayerViewModel through its definition.
 */
private val module: Module.() -> Unit = {
    viewModel(definition = IframePlayerViewModelDefinition)
}

val iframePlayerModule: Module = module(moduleDeclaration = module)
