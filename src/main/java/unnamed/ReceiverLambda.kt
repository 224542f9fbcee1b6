package unnamed

import org.koin.android.ext.koin.androidContext

/**
 * Stateless, so the single INSTANCE is shared; every call still builds a new ShowAllUtils.
 */
class ReceiverLambda : Function2<KoinScope, ActionScope, Any?> {
    override fun invoke(p1: KoinScope, p2: ActionScope): Any? {
        // Builds [ShowAllUtils] from the scope's Android context and the resolved [AppPreferences]
        return ShowAllUtils.create(p1.androidContext(), p1.get(AppPreferences::class, null, null) as AppPreferences)
    }

    companion object {
        @JvmField
        val INSTANCE = ReceiverLambda()
    }
}
