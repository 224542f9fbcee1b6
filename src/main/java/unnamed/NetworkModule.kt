package unnamed

import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The preferences and the network layer: Moshi, the OkHttp client and the ApiService, through the
 * decompiled definition lambdas.
 */
val networkModule = module {
    single { AppPreferences(androidContext()) }
    single { EmptyReceiverLambda(this, it) as Moshi }
    single { ReceiverLambda.INSTANCE(this, it) as OkHttpClient }
    single(definition = apiClientDefinition)
}
