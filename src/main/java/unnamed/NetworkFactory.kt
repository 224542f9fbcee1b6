package unnamed

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * Builds the network layer that the Koin network module joins: the JSON reader and writer, the
 * HTTP client and the [ApiService].
 */
object NetworkFactory {

    fun create(): Moshi = Moshi.Builder().add(FieldJsonNameFactory).add(KotlinJsonAdapterFactory()).build()

    /**
     * The HTTP client. Calls such as the sync and the frame calls carry no user, so every request
     * sends the stored user id in the header user-id.
     */
    fun create(context: Context, preferences: AppPreferences): OkHttpClient = OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024))
        .addInterceptor { chain ->
            val userId = preferences.getUserId()
            val request = chain.request().newBuilder()
            if (userId != -1) request.header("user-id", userId.toString())
            chain.proceed(request.build())
        }
        .build()

    fun create(context: Context, preferences: AppPreferences, client: OkHttpClient, moshi: Moshi): ApiService =
        Retrofit.Builder()
            .baseUrl(preferences.getApiBaseUrl(context))
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)

    /**
     * KotlinJsonAdapterFactory takes a wire name only from the property or the constructor
     * parameter, while the models put @Json on the field. This maps the field names to the wire
     * names around the Kotlin adapter.
     */
    private object FieldJsonNameFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            if (annotations.isNotEmpty()) return null
            val toWire = Types.getRawType(type).declaredFields
                .filter { !Modifier.isStatic(it.modifiers) }
                .mapNotNull { field -> field.getAnnotation(Json::class.java)?.let { field.name to it.name } }
                .toMap()
            if (toWire.isEmpty()) return null
            val fromWire = toWire.entries.associate { (name, wire) -> wire to name }
            val delegate = moshi.nextAdapter<Any>(this, type, annotations)
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any? {
                    val tree = reader.readJsonValue()
                    return delegate.fromJsonValue(if (tree is Map<*, *>) tree.mapKeys { fromWire[it.key] ?: it.key } else tree)
                }

                override fun toJson(writer: JsonWriter, value: Any?) {
                    val tree = delegate.toJsonValue(value)
                    writer.jsonValue(if (tree is Map<*, *>) tree.mapKeys { toWire[it.key] ?: it.key } else tree)
                }
            }.nullSafe()
        }
    }
}
