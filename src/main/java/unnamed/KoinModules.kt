package unnamed

import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.series.SeriesFragment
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

/** View models that live in one screen's scope. */
val screenScopeModule = module {
    scope<FavoritesFragment>(DownloadViewModelModule)
    scope<SeriesFragment> { viewModel { SeriesViewModel(get()) } }
    scope<ProfileFragment> { viewModel { WalletViewModel(get()) } }
}

/** Every module the app starts Koin with. */
val appModules = listOf(DiModules.module, viewModelModule, appViewModelModule, featureViewModelModule, screenScopeModule, showAllModule)
