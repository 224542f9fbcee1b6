package unnamed

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.getScopeId
import org.koin.androidx.scope.getScopeName
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel as koinSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel
import org.koin.androidx.viewmodel.scope.getViewModel as koinScopedViewModel

/** Koin's view-model and scope lookups in the argument order the screens call them with. */

/** The view model shared with the host activity. */
fun <T : ViewModel> Fragment.getSharedViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    koinSharedViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)

/** The view model of this activity. */
fun <T : ViewModel> ComponentActivity.getViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    koinViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)

/** The Koin scope of this fragment, closed when the fragment is destroyed. */
fun Fragment.getKoinScope(): Scope = getKoin().getOrCreateScope(getScopeId(), getScopeName()).also { scope ->
    lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) scope.close() })
}

/** A view model declared in this scope, kept in owner's view-model store. */
fun <T : ViewModel> Scope.getScopedViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    koinScopedViewModel(qualifier = qualifier, owner = { ViewModelOwner.from(owner) }, clazz = clazz, parameters = parameters)
