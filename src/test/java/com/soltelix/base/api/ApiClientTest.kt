/*
 * Checks the app's API client and Moshi models. One test points the app at a port with no listener
 * and expects the failure to reach a ResultObserver as an Error. The other reads and writes models
 * against their JSON keys. The service must be fetched only after TestServer.pointApp has run.
 */
package com.soltelix.base.api

import com.soltelix.base.api.model.AppConfigData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.UserHistoryItem
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.testing.TestServer
import com.soltelix.testing.waitUntil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import unnamed.ApiService
import unnamed.NetworkFactory
import java.net.ServerSocket

/** The app's ApiService, built by its Koin network module, against the API server of stubs/server. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /** Built on first use, so after the test has set the preference api_base_url. */
    private fun api(): ApiService = GlobalContext.get().get()

    @Test
    fun aCallThatGetsNoAnswerReachesTheObserverAsAnError() {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing
        // listening, so the connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        TestServer.pointApp(url = "http://127.0.0.1:$closedPort/")
        var received: Error? = null
        // The chain mirrors the app's own calls: the request runs on IO and the observer runs on
        // the main thread.
        api().getAppConfig().retrofitResponseToResult()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResultObserver() {
                override fun onSuccess(data: Any?) = throw AssertionError("no server, no data")
                override fun onError(err: Error) {
                    received = err
                }
            })
        // Delivery is asynchronous on the main looper, hence the wait.
        waitUntil { received != null }
        // A connection failure carries no server error code, only a message.
        assertNull(received!!.errorCode)
        assertNotNull(received!!.message)
    }

    @Test
    fun modelsAreReadAndWrittenWithTheirWireKeys() {
        val moshi = NetworkFactory.create()
        val config = moshi.adapter(AppConfigData::class.java).fromJson(
            """{"data":{"in_review":true,"time_show_ads_detail":60000,"ad_data":{"admob_data":{"app_id":"a1"}}}}""")!!
        // The nested snake_case keys map to camelCase properties, and 60000 is read as a Long.
        assertEquals(true, config.data!!.inReview)
        assertEquals(60000L, config.data!!.timeShowAdsDetail)
        assertEquals("a1", config.data!!.adData!!.admobData!!.appId)

        // The arguments follow the keys in the expected JSON below: movie_id 7,
        // last_episode_watched, update_at 5, last_time_watched 9, current_episode 2, total_episode
        // 12, seri_update_time 3.
        val item = UserHistoryItem(7, "Episode 2", 5L, 9L, 2, 12, 3L)
        val written = moshi.adapter(UserHistoryRequest::class.java).toJson(UserHistoryRequest(listOf(item)))
        assertEquals(
            """{"data":[{"movie_id":7,"last_episode_watched":"Episode 2","update_at":5,"last_time_watched":9,"current_episode":2,"total_episode":12,"seri_update_time":3}]}""",
            written)
        // Reading the written JSON back must give an equal item, so no field is lost on the round
        // trip.
        assertEquals(item, moshi.adapter(UserHistoryRequest::class.java).fromJson(written)!!.data.single())
    }
}
