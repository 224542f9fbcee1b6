/*
 * Checks the sign-in sync of UserDataViewModel taken from Koin's global container, with the app
 * pointed at the test API server before each test. signIn sends a user through the same result
 * mapping and schedulers the repository uses, then waits until the view model reports that the
 * sync is complete. The test then reads the view model's error and user LiveData.
 */
package unnamed

import com.soltelix.base.api.model.UserInfo
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.testing.TestServer
import com.soltelix.testing.waitUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** The data layer as MainApplication's Koin builds it, against the API server. */
@RunWith(RobolectricTestRunner::class)
class DataSyncTest {
    private val koin get() = GlobalContext.get()
    private val db get() = koin.get<ContentRepository>()

    @Before
    fun pointAtServer() = TestServer.pointApp()

    private fun signIn(vm: UserDataViewModel, request: Observable<UserInfo>) {
        vm.compositeDisposable.add(request.retrofitResponseToResult()
            .subscribeOn(db.schedulers.io()).observeOn(db.schedulers.androidMainThread())
            .subscribeWith(vm.LoginObserver()))
        // The sync has to report complete even when a part of it fails, as the test below expects;
        // if it never completes, waitUntil fails after ten seconds.
        waitUntil { vm.syncCompleteLiveData.value == true }
    }

    @Test
    fun aFailedPartPostsTheSyncError() {
        val vm = koin.get<UserDataViewModel>()
        // Marks a sync as running, as the app does before it starts the login.
        vm.isSyncing = true
        // The server knows no user 9999, so it refuses both downloads.
        signIn(vm, Observable.just(UserInfo(9999, "ghost", 0, null, null, 0)))

        assertNotNull(vm.syncErrorLiveData.value)
        assertEquals(9999, vm.userInfoLiveData.value?.userId)
    }
}
