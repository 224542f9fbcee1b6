/*
 * Gives the scope a FavoritesViewModel built from one injected dependency.
 */
package unnamed

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.ScopeDSL

val FavoritesScopeDeclaration: ScopeDSL.() -> Unit = {
    viewModel { FavoritesViewModel(get()) }
}
