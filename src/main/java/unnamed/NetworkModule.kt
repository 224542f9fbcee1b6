package unnamed

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The preferences and the network layer: Moshi, the OkHttp client and the ApiService.
 */
val networkModule = module {
    single { AppPreferences(androidContext()) }
    single(definition = MoshiDefinition)
    single(definition = OkHttpClientDefinition.INSTANCE)
    single(definition = apiClientDefinition)
}
