package unnamed

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

// Koin's view-model lookups in the argument order the screens call them with.

/** The view model shared with the host activity. */
fun <T : ViewModel> Fragment.getSharedViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    ViewUtils.getViewModel(this, clazz, qualifier, parameters)

/** The view model of this activity. */
fun <T : ViewModel> ComponentActivity.getViewModel(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    ViewUtils.getViewModel(this, clazz, qualifier, parameters)
