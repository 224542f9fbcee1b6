package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The view models that screens ask for. */
val viewModelModule = module {
    viewModel { UserDataViewModel(androidContext(), get(), get(), get()) }
    viewModel { DubViewModel(get()) }
    viewModel { StoreViewModel(get()) }
    viewModel(definition = DetailViewModelDefinition)
    viewModel(definition = SettingsViewModelDefinition)
}

val featureViewModelModule = module(moduleDeclaration = ViewModelModuleDefinition)

/** Every module the app starts Koin with. */
val appModules = listOf(networkModule, DiModules.module, viewModelModule, iframePlayerModule, featureViewModelModule,
    screenScopeModule, showAllModule)
