package unnamed

import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.api.model.UserFavoriteItem
import com.soltelix.base.api.model.UserFavoriteRequest
import com.soltelix.base.api.model.UserHistoryItem
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.base.api.model.UserInfo
import com.soltelix.base.datahandling.Result
import com.soltelix.base.datahandling.retrofitResponseToResult
import com.soltelix.mainapp.main.favorites.FavoritesFragment
import com.soltelix.mainapp.main.profile.ProfileFragment
import com.soltelix.mainapp.main.series.SeriesFragment
import com.soltelix.mainapp.main.showall.ShowAllFragment
import com.soltelix.testing.TestServer
import com.soltelix.testing.waitUntil
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.TypeQualifier
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors
import kotlin.reflect.KClass

/** The data layer as MainApplication's Koin builds it, against the API server. */
@RunWith(RobolectricTestRunner::class)
class DataSyncTest {
    private val koin get() = GlobalContext.get()
    private val api get() = koin.get<ApiService>()
    private val db get() = koin.get<ContentRepository>()
    private val preferences get() = koin.get<AppPreferences>()

    @Before
    fun pointAtServer() = TestServer.pointApp()

    /** Runs [read] off the main thread, as Room requires. */
    private fun <T> background(read: () -> T): T = Executors.newSingleThreadExecutor().submit(read).get()

    private fun signIn(vm: UserDataViewModel, request: Observable<UserInfo>) {
        vm.compositeDisposable.add(request.retrofitResponseToResult()
            .subscribeOn(db.schedulers.io()).observeOn(db.schedulers.androidMainThread())
            .subscribeWith(vm.LoginObserver()))
        waitUntil { vm.syncCompleteLiveData.value == true }
    }

    @Test
    fun everyViewModelThatAScreenAsksForResolves() {
        listOf(UserDataViewModel::class, DubViewModel::class, StoreViewModel::class, DetailViewModel::class,
            SettingsViewModel::class, AppViewModel::class, FeatureViewModel::class)
            .forEach { assertNotNull(koin.get(it as KClass<Any>)) }
        listOf(FavoritesFragment::class to DownloadViewModel::class, SeriesFragment::class to SeriesViewModel::class,
            ProfileFragment::class to WalletViewModel::class, ShowAllFragment::class to FeatureViewModel::class)
            .forEach { (screen, model) -> assertNotNull(koin.createScope(screen.java.name, TypeQualifier(screen)).get(model as KClass<Any>)) }
    }

    @Test
    fun loginPullsTheServersFavoritesAndHistoryBeforePostingTheUser() {
        val user = api.register(LoginRequest("data-puller", "secret")).blockingFirst()
        preferences.saveUserId(user.userId!!)
        api.syncFavorites(UserFavoriteRequest(listOf(UserFavoriteItem(2, true), UserFavoriteItem(5, true)))).blockingFirst()
        api.syncWatchHistory(UserHistoryRequest(listOf(UserHistoryItem(2, null, 1000, 30, null, null, null),
            UserHistoryItem(5, "Episode 4", 3000, 60, 4, 60, 3000)))).blockingFirst()
        preferences.preferences.edit().clear().putString("api_base_url", TestServer.baseUrl).commit()
        background { db.favoriteDao.insert(FavoriteEntity(7, "old", null, null, null, null, null)) }

        val vm = koin.get<UserDataViewModel>()
        var favoritesWhenPosted: List<Int>? = null
        vm.userInfoLiveData.observeForever { favoritesWhenPosted = background { db.favoriteDao.getAll().map { it.movieId } } }
        vm.isSyncing = true
        signIn(vm, api.login(LoginRequest("data-puller", "secret")))

        assertEquals(listOf(2, 5), favoritesWhenPosted?.sorted())
        assertEquals(user.userId, vm.userInfoLiveData.value?.userId)
        assertEquals(listOf(5, 2), background { db.movieHistoryDao.getAll().map { it.movieId } })
        assertEquals(listOf(5 to 4), background { db.itemDao.getAll().map { it.movieId to it.currentEpisode } })
        assertEquals(null, vm.syncErrorLiveData.value)
    }

    @Test
    fun registerPushesTheLocalFavoritesAndHistory() {
        background {
            db.favoriteDao.insert(FavoriteEntity(1, "a", null, "Movie", null, null, null), FavoriteEntity(6, "b", null, null, null, null, null))
            db.movieHistoryDao.insert(MovieHistory(1, "a", null, "Movie", null, null, null, null, 1000, 5))
            db.movieHistoryDao.insert(MovieHistory(6, "b", null, null, null, null, "Episode 3", null, 2000, 7))
            db.itemDao.insertItems(ContentItem(6, "b", 3, 12, null, 2000))
        }
        var newestFirst: List<Int>? = null
        db.getAllMovieHistory().subscribe { newestFirst = it.data?.map { h -> h.movieId } }
        waitUntil { newestFirst != null }
        assertEquals(listOf(6, 1), newestFirst)

        val vm = koin.get<UserDataViewModel>()
        vm.favoritesSyncPending = true
        signIn(vm, api.register(LoginRequest("data-pusher", "secret")))

        assertNotNull(vm.userInfoLiveData.value?.userId)
        assertEquals(setOf(1, 6), api.getFavorites().blockingFirst().map { it.movieId }.toSet())
        val history = api.getWatchHistory().blockingFirst()
        assertEquals(listOf(6 to 3, 1 to null), history.map { it.movieId to it.currentEpisode })
    }

    @Test
    fun aFailedPartPostsTheSyncError() {
        val vm = koin.get<UserDataViewModel>()
        vm.isSyncing = true
        // The server knows no user 9999, so it refuses both downloads.
        signIn(vm, Observable.just(UserInfo(9999, "ghost", 0, null, null, 0)))

        assertNotNull(vm.syncErrorLiveData.value)
        assertEquals(9999, vm.userInfoLiveData.value?.userId)
    }
}
