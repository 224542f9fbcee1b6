package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Stateless, so the single INSTANCE is shared; every call still builds a new ShowAllUtils.
 */
class ReceiverLambda : Function2<Scope, DefinitionParameters, Any?> {
    override fun invoke(p1: Scope, p2: DefinitionParameters): Any? {
        // Builds [ShowAllUtils] from the scope's Android context and the resolved [AppPreferences]
        return ShowAllUtils.create(p1.androidContext(), p1.get(AppPreferences::class, null, null) as AppPreferences)
    }

    companion object {
        @JvmField
        val INSTANCE = ReceiverLambda()
    }
}
