/*
 * A Koin module that declares view models inside fragment scopes, so each one is resolved within
 * that fragment's own scope.
 */
package unnamed

import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.series.SeriesFragment
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** View models that live in one screen's scope. */
val screenScopeModule = module {
    scope<FavoritesFragment>(FavoritesScopeDeclaration)
    scope<SeriesFragment> { viewModel { SeriesViewModel(get()) } }
    scope<ProfileFragment> { viewModel { WalletViewModel() } }
}
