package unnamed

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel as koinSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

// Koin's view-model lookups in the argument order the screens call them with.

/** The view model shared with the host activity. */
fun <T : ViewModel> Fragment.getSharedViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    koinSharedViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)

/** The view model of this activity. */
fun <T : ViewModel> ComponentActivity.getViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    koinViewModel(qualifier = qualifier, clazz = clazz, parameters = parameters)
