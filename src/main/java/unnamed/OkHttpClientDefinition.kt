package unnamed

import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Stateless, so the single INSTANCE is shared; every call still builds a new OkHttpClient.
 */
class OkHttpClientDefinition : Function2<Scope, DefinitionParameters, OkHttpClient> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
        // Builds the client from the scope's Android context and the resolved [AppPreferences]
        return NetworkFactory.create(scope.androidContext(), scope.get(AppPreferences::class, null, null))
    }

    companion object {
        @JvmField
        val INSTANCE = OkHttpClientDefinition()
    }
}
