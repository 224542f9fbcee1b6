/*
 * Holds the signed-in user's profile and app-wide settings as LiveData, and runs the data sync
 * that follows a login. Each network or database call is added to compositeDisposable. Its result
 * reaches an inner ResultObserver, which writes to LiveData, appPreferences or the db. After a
 * successful login, isSyncing selects the download path: server favorites and history are saved
 * into the db, and three state fields are tracked until completeSyncIfDone. favoritesSyncPending
 * selects the upload path instead: local favorites are sent, then local movie and series history
 * are read, merged and sent, ending in finishHistorySync. On both paths the logged-in user is held
 * in userInfo and posted only when the sync ends.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.AdData
import com.soltelix.base.api.model.AppConfigData
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.base.api.model.CoinConfigData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.IPGeolocationData
import com.soltelix.base.api.model.SetUserNameRequest
import com.soltelix.base.api.model.SuccessResponse
import com.soltelix.base.api.model.UserFavorite
import com.soltelix.base.api.model.UserFavoriteItem
import com.soltelix.base.api.model.UserFavoriteRequest
import com.soltelix.base.api.model.UserHistory
import com.soltelix.base.api.model.UserHistoryItem
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.base.api.model.UserInfo
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult
import io.reactivex.Observable

class UserDataViewModel(context: Context, val movieRepository: MovieRepository, val db: ContentRepository,
                        val appPreferences: AppPreferences): BaseViewModel() {
    /**
     * Kept so that UserInfoRetryObserver can pass it to getDeviceId when it fetches the user info
     * again.
     */
    val context: Context
    val inReviewLiveData : MutableLiveData<Boolean>
    val appConfigLiveData : MutableLiveData<AppConfigData>
    val dataLoadedLiveData : MutableLiveData<Boolean>
    val loadingLiveData : MutableLiveData<Boolean>
    var userInfoLiveData : MutableLiveData<UserInfo>
    var userInfoErrorLiveData : MutableLiveData<Error>
    val coinConfigLiveData : MutableLiveData<CoinConfigData>
    val syncStartedLiveData : MutableLiveData<Boolean>
    /**
     * Starts at 300000 (5 minutes if read as milliseconds). AppConfigObserver replaces it with
     * timeShowAdsDetail whenever the config carries one.
     */
    var adsRefreshIntervalMillis: Long
    /**
     * The default set in init stays in use until an app config with a non-null userAgent arrives.
     */
    var userAgent: String
    //ads; each network's start-up flag is posted by the activity and observed by the screens
    val adDataLiveData : MutableLiveData<AdData>
    val tapjoyInitialized : MutableLiveData<Boolean>
    val fanInitialized : MutableLiveData<Boolean>
    val admobInitialized : MutableLiveData<Boolean>
    val mopubInitialized : MutableLiveData<Boolean>
    val unityInitialized : MutableLiveData<Boolean>
    val ipGeolocationLiveData : MutableLiveData<IPGeolocationData>
    val appThemeLiveData : MutableLiveData<AppThemeConfig>

    var syncCompleteLiveData : MutableLiveData<Boolean>
    var loginErrorLiveData : MutableLiveData<Error>
    var statusLiveData : MutableLiveData<String>
    /**
     * Sync state codes. Every state field starts at 0, which counts as not pending, so the
     * completion checks treat a path that never started as finished.
     */
    private val statePending  = 1
    private val stateSuccess = 2
    private val stateFailed = 3
    /**
     * Download-path states: one per kind of data saved from the server. All three are set to
     * pending together in LoginObserver and resolved by the save and fetch observers.
     */
    private var favoritesSyncState = 0
    private var movieHistorySyncState = 0
    private var seriesHistorySyncState = 0
    var syncErrorLiveData : MutableLiveData<Error>
    /**
     * Upload-path states for reading local history. Both are set in loadHistoryForSync and checked
     * in uploadLocalHistory.
     */
    private var movieHistoryState = 0
    private var seriesHistoryState = 0
    /**
     * Filled by the retry chain's database reads. null means not read yet, and uploadSyncedHistory
     * waits until both lists are non-null.
     */
    private var movieHistoryForSync : List<MovieHistory>? = null
    private var seriesHistoryForSync : List<ContentItem>? = null
    /**
     * Local history read on the upload path; used by uploadLocalHistory only after both reads have
     * succeeded.
     */
    private var localMovieHistory : List<MovieHistory>? = null
    private var localSeriesHistory : List<ContentItem>? = null
    /** Set by the login button: the server's favorites and history replace the local ones. */
    var isSyncing = false
    /** Set by the register button: the local favorites and history are sent to the server. */
    var favoritesSyncPending = false
    //ad network availability
    var hasAdmobAds :Boolean = false
    var hasMopubAds :Boolean = false
    //keyboard state, posted by the activity
    val keyboardHidden = MutableLiveData<Boolean>()
    /** Set when a full-screen player should go back to portrait. */
    val playerEvent = MutableLiveData<Boolean>()
    private var facebookAttributionId: String? = null
    private var fromNotification = false

    /**
     * Every property declared above without an initializer must be assigned here. Only inReview
     * and loading get a starting value (false); the other LiveData hold nothing until a response
     * posts one.
     */
    init{
        this.context = context
        inReviewLiveData = MutableLiveData<Boolean>()
        appConfigLiveData = MutableLiveData<AppConfigData>()
        dataLoadedLiveData = MutableLiveData<Boolean>()
        loadingLiveData = MutableLiveData<Boolean>()
        userInfoLiveData = MutableLiveData<UserInfo>()
        userInfoErrorLiveData = MutableLiveData<Error>()
        coinConfigLiveData = MutableLiveData<CoinConfigData>()
        syncStartedLiveData = MutableLiveData<Boolean>()
        // 300000 ms = 300 s = 5 minutes.
        adsRefreshIntervalMillis = 300000
        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/85.0.4183.121 Safari/537.36"
        //set default data value
        inReviewLiveData.value = false
        loadingLiveData.value = false
        adDataLiveData = MutableLiveData<AdData>()
        tapjoyInitialized = MutableLiveData<Boolean>()
        fanInitialized = MutableLiveData<Boolean>()
        admobInitialized = MutableLiveData<Boolean>()
        mopubInitialized = MutableLiveData<Boolean>()
        unityInitialized = MutableLiveData<Boolean>()
        //geolocation info
        ipGeolocationLiveData = MutableLiveData<IPGeolocationData>()
        //app theme config
        appThemeLiveData = MutableLiveData<AppThemeConfig>()

        syncCompleteLiveData = MutableLiveData<Boolean>()
        loginErrorLiveData = MutableLiveData<Error>()
        statusLiveData = MutableLiveData<String>()
        syncErrorLiveData = MutableLiveData<Error>()
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setLoading(isLoading: Boolean){
        loadingLiveData.value = isLoading
    }

    /**
     * Does nothing unless user info has been loaded with a non-null userId. The result goes to
     * SetUsernameObserver on the main thread.
     */
    fun updateUserName(username: String){
        if(userInfoLiveData.value?.userId != null) {
            val userId: Int = userInfoLiveData.value?.userId!!
            val setUpNameRequest = SetUserNameRequest(userId, username)
            compositeDisposable.add(
                movieRepository.appRepository.movieApi
                    .setUserName(setUpNameRequest).retrofitResponseToResult()
                    .subscribeOn(movieRepository.appRepository.schedulers.io())
                    .observeOn(movieRepository.appRepository.schedulers.androidMainThread())
                    .subscribeWith(SetUsernameObserver())
            )
        }
    }

    /**
     * Handles the rename result like UserInfoObserver does: posts the returned user and saves id
     * and name. A null name is saved as an empty string, so an earlier saved name is overwritten
     * rather than kept.
     */
    inner class SetUsernameObserver: ResultObserver() {
        override fun onSuccess(data: Any?) {
            val userInfo = data as UserInfo
            userInfoLiveData.setValue(userInfo)
            //store user info
            if(userInfo.userId !=null){
                val userId = userInfo.userId!!
                appPreferences.saveUserId(userId)
            }
            //store user name
            if(userInfo.username !=null) {
                val userName = userInfo.username!!
                appPreferences.saveUserName(userName)
            }else{
                val userName = ""
                appPreferences.saveUserName(userName)
            }
        }

        /**
         * Shares userInfoErrorLiveData with fetchUserInfo, so observers cannot tell a failed
         * rename from a failed fetch.
         */
        override fun onError(err: Error) {
            userInfoErrorLiveData.value = err
        }

    }

    /**
     * A saved id of -1 is sent as null, so the request carries only deviceId. UserInfoObserver
     * saves the returned id for later calls.
     */
    fun fetchUserInfo(deviceId: String) {
        var userId: Int? = getSavedUserId()
        if(userId == -1) userId = null
        compositeDisposable
            .add(
                movieRepository.appRepository.movieApi
                    .getUserInfo(userId,deviceId).retrofitResponseToResult()
                    .subscribeOn(movieRepository.appRepository.schedulers.io())
                    .observeOn(movieRepository.appRepository.schedulers.androidMainThread())
                    .subscribeWith(UserInfoObserver())
            )
    }

    //get saved user id from preferences
    fun getSavedUserId(): Int {
        return appPreferences.getUserId()
    }
    //get saved user name fro shared preferences
    fun getSavedUserName(): String? {
        // Reads the stored name directly from preferences, returning an empty string when the key
        // is absent.
        return appPreferences.preferences.getString("user_name_key", "")
    }
    fun setFacebookAttributionId(attributionId: String?) {
        facebookAttributionId = attributionId
    }

    fun setOrientationRequested(requested: Boolean) {
        // setValue, so callers must be on the main thread.
        playerEvent.value = requested
    }

    fun setOpenedFromNotification(opened: Boolean) {
        fromNotification = opened
    }

    //get login state
    fun isLoggedIn(): Boolean{
        // LoginObserver sets this flag to true after a successful login.
        return appPreferences.preferences.getBoolean("is_login", false)
    }

    /**
     * Posts the fetched user and stores id and name. Because a missing name is saved as an empty
     * string, getSavedUserName reflects the latest response.
     */
    inner class UserInfoObserver: ResultObserver(){
        override fun onSuccess(data: Any?) {
            val userInfo = data as UserInfo
            userInfoLiveData.setValue(userInfo)
            //store user info
            if(userInfo.userId !=null){
                val userId = userInfo.userId!!
                appPreferences.saveUserId(userId)
            }
            //store user name
            if(userInfo.username !=null) {
                val userName = userInfo.username!!
                appPreferences.saveUserName(userName)
            }else{
                val userName = ""
                appPreferences.saveUserName(userName)
            }
        }

        override fun onError(err: Error) {
            userInfoErrorLiveData.value = err
        }

    }

    /**
     * Uses postValue, so the config reaches observers on a later main-thread pass.
     */
    inner class CoinConfigObserver: ResultObserver() {
        override fun onSuccess(data: Any?) {
            val coinConfig = data as CoinConfigData
            coinConfigLiveData.postValue(coinConfig)
        }

        override fun onError(err: Error) {

        }
    }

    /**
     * Each config field is applied only when non-null, so a field left out of the response keeps
     * its previous value or preference. Applied fields: in-review flag, player ads flag, refresh
     * interval, cast app id, ad data, user agent.
     */
    inner class AppConfigObserver: ResultObserver(){
        override fun onSuccess(data: Any?) {
            val appConfigData = data as AppConfigData
            //get inreview config
            if(appConfigData.data?.inReview !=null){
                // setValue makes the new in-review flag visible before appConfigLiveData is
                // delivered.
                inReviewLiveData.value = appConfigData.data!!.inReview
            }

            // set show ads in player yet or not
            if(appConfigData.data?.showAdsInPlayer !=null){
                appPreferences.preferences.edit().putBoolean("show_ads_id_player", appConfigData.data!!.showAdsInPlayer!!).apply()
            }

            //set time  ads refresh interval
            if(appConfigData.data?.timeShowAdsDetail !=null){
                // Overrides the 300000 default for the rest of this view model's life.
                adsRefreshIntervalMillis = appConfigData.data!!.timeShowAdsDetail!!
            }

            //set google cast app id
            if(appConfigData.data?.castAppId !=null){
                appPreferences.preferences.edit().putString(
                    "google_cast_app_id",
                    appConfigData.data!!.castAppId
                ).apply()
            }

            //ad data
            if(appConfigData.data?.adData !=null){
                // Set synchronously, so the value!! reads below see this adData. AdMob counts only
                // when both appId and bannerId are non-blank; MoPub needs only a non-blank
                // bannerId.
                adDataLiveData.value = appConfigData.data!!.adData

                //admob info
                adDataLiveData.value!!.admobData?.let {
                    //checking admob
                    hasAdmobAds = it.appId.isNullOrBlank()==false && it.bannerId.isNullOrBlank()==false
                }

                //mopub ads
                adDataLiveData.value!!.mopubData?.let {
                    //checking mopub
                    hasMopubAds = it.bannerId.isNullOrBlank()==false
                }
            }

            //user agent
            if(appConfigData.data?.userAgent !=null){
                userAgent = appConfigData.data!!.userAgent!!
            }

            // Posted last, so observers of the whole config already see the updated interval, user
            // agent, ad flags and stored preferences.
            appConfigLiveData.postValue(appConfigData)
        }

        override fun onError(err: Error) {

        }

    }

    //load app theme config
    inner class AppThemeObserver: ResultObserver() {
        /**
         * Each non-null field is written in its own edit().apply(). The SharedPreferences memory
         * copy updates at once, so readers reacting to the post below see the new values.
         */
        override fun onSuccess(data: Any?) {
            val appThemeConfig = data as AppThemeConfig
            //header type
            if(appThemeConfig.headerType !=null){
                appPreferences.preferences.edit().putInt("theme_header_type", appThemeConfig.headerType!!).apply()
            }
            //header normal
            if(appThemeConfig.headerNormalValue !=null){
                appPreferences.preferences.edit().putString("theme_header_normal_value", appThemeConfig.headerNormalValue!!).apply()
            }
            //header dark
            if(appThemeConfig.headerDarkValue !=null){
                appPreferences.preferences.edit().putString("theme_header_dark_value", appThemeConfig.headerDarkValue!!).apply()
            }
            //side menu
            if(appThemeConfig.sideMenuType !=null){
                appPreferences.preferences.edit().putInt("theme_side_menu_type", appThemeConfig.sideMenuType!!).apply()
            }
            //side menu normal
            if(appThemeConfig.sideMenuNormalValue !=null){
                appPreferences.preferences.edit().putString("theme_side_menu_normal_value", appThemeConfig.sideMenuNormalValue!!).apply()
            }
            //side menu dark
            if(appThemeConfig.sideMenuDarkValue !=null){
                appPreferences.preferences.edit().putString("theme_side_menu_dark_value", appThemeConfig.sideMenuDarkValue!!).apply()
            }

            appThemeLiveData.postValue(appThemeConfig)
        }

        override fun onError(err: Error) {
            // Posting null on failure still delivers a value, so observers waiting on the theme
            // are not left without one.
            appThemeLiveData.postValue(null)
        }

    }
    //login
    inner class LoginObserver: ResultObserver(){
        /**
         * Posted rather than set, so this works from whichever thread delivers the error.
         */
        override fun onError(err: Error) {
            // A failed login drops any pending sync.
            favoritesSyncPending = false
            isSyncing = false
           loginErrorLiveData.postValue(err)
        }

        /**
         * Id, name and the is_login flag are saved before the branch. isSyncing is checked first,
         * so it wins when both flags are set. Without either flag the user is posted at once.
         */
        override fun onSuccess(data: Any?) {
            val userInfo = data as UserInfo
            //store user info
            if(userInfo.userId !=null){
                val userId = userInfo.userId!!
                appPreferences.saveUserId(userId)
            }
            //store user name
            if(userInfo.username !=null) {
                val userName = userInfo.username!!
                appPreferences.saveUserName(userName)
            }else{
                val userName = ""
                appPreferences.saveUserName(userName)
            }

            //set login
            appPreferences.preferences.edit().putBoolean("is_login", true).apply()
            //sync favorites and user history with server
            if(isSyncing){
                // All three are marked pending before either request starts. completeSyncIfDone
                // then waits for the favorites save and for both history saves, which the single
                // history fetch feeds.
                favoritesSyncState = statePending
                movieHistorySyncState = statePending
                seriesHistorySyncState = statePending
                statusLiveData.postValue("Getting data...")
                compositeDisposable.add(
                    movieRepository.appRepository.movieApi
                        .getFavorites().retrofitResponseToResult()
                        .subscribeOn(movieRepository.appRepository.schedulers.io())
                        .observeOn(movieRepository.appRepository.schedulers.androidMainThread())
                        .subscribeWith(FavoritesFetchObserver())
                )
                compositeDisposable.add(
                    movieRepository.appRepository.movieApi
                        .getWatchHistory().retrofitResponseToResult()
                        .subscribeOn(movieRepository.appRepository.schedulers.io())
                        .observeOn(movieRepository.appRepository.schedulers.androidMainThread())
                        .subscribeWith(HistoryFetchObserver())
                )
                // Held here instead of posted, so observers of userInfoLiveData hear about the
                // login only after the sync finishes.
                this@UserDataViewModel.userInfo = userInfo
            }
            else if(favoritesSyncPending){
                statusLiveData.postValue("Sending favorite data to server...")
                // Upload path: local favorites go first; the chain continues through
                // FavoritesFromDbObserver and FavoritesUploadObserver to loadHistoryForSync.
                compositeDisposable.add(db.getAllFavorites()
                    .subscribeWith(FavoritesFromDbObserver()))
                this@UserDataViewModel.userInfo = userInfo
            }else {
                userInfoLiveData.postValue(userInfo)
            }
        }

    }

    /**
     * The logged-in user held during a sync; completeSyncIfDone and finishHistorySync post it to
     * userInfoLiveData.
     */
    var userInfo: UserInfo? = null

    /**
     * A fetch failure marks only the favorites state failed, and completeSyncIfDone still runs so
     * the sync can end.
     */
    inner class FavoritesFetchObserver: ResultObserver(){
        override fun onError(err: Error) {
            favoritesSyncState = stateFailed
            completeSyncIfDone()
        }

        override fun onSuccess(data: Any?) {
            val userFavoriteList = data as List<UserFavorite>
            statusLiveData.postValue("Syncing data...")
            // Entries without a movieId are dropped, so the ?:0 never applies. Example: ids [5,
            // null, 9] give two FavoriteEntity rows, 5 and 9.
            val movies = userFavoriteList
                .filter { it.movieId!=null }
                .map {
                    FavoriteEntity(
                        movieId = it.movieId ?:0,
                        movieName = it.movieName,
                        subType = it.subType,
                        movieType = it.movieType,
                        thumbnail = it.thumbnail,
                        releaseYear = it.releaseYear,
                        rate = it.rate
                    )
                }.toTypedArray()
            // FavoritesSyncSource runs on the db io scheduler; FavoritesSaveObserver receives its
            // result on the main thread.
            compositeDisposable.add(Observable.create(FavoritesSyncSource(
                db,
                movies
            )).subscribeOn(db.schedulers.io())
                .observeOn(db.schedulers.androidMainThread())
                .subscribeWith(FavoritesSaveObserver()))
        }

    }

    /**
     * Resolves the favorites state. Success or failure, completeSyncIfDone decides whether all
     * three parts are done.
     */
    inner class FavoritesSaveObserver: ResultObserver(){
        override fun onError(err: Error) {
            favoritesSyncState = stateFailed
            completeSyncIfDone()
        }

        override fun onSuccess(data: Any?) {
            favoritesSyncState = stateSuccess
            //check progress complete or need process
            completeSyncIfDone()
        }

    }

    /**
     * One fetch feeds both the movie and the series save, so its failure marks both history states
     * failed.
     */
    inner class HistoryFetchObserver: ResultObserver(){
        override fun onError(err: Error) {
            movieHistorySyncState = stateFailed
            seriesHistorySyncState = stateFailed
            completeSyncIfDone()
        }

        /**
         * The movie list keeps every entry that has an id, series included. The series list keeps
         * only entries whose movieType is not "Movie". Example: A (Movie, id 1) and B (Series, id
         * 2) give movies [1, 2] and series [2].
         */
        override fun onSuccess(data: Any?) {
            val userHistoryList = data as List<UserHistory>
            statusLiveData.postValue("Syncing data...")
            //movies list
            val movies = userHistoryList
                .filter { it.movieId!=null }
                .map {
                    MovieHistory(
                        movieId = it.movieId ?:0,
                        movieName = it.movieName,
                        subType = it.subType,
                        movieType = it.movieType,
                        thumbnail =  it.thumbnail,
                        releaseYear =  it.releaseYear,
                        lastEpisodeWatched = it.lastEpisodeWatched,
                        rate = it.rate,
                        updateAt = it.updateAt ?:0,
                        lastTimeWatched = it.lastTimeWatched)
                }.toTypedArray()
            compositeDisposable.add(Observable.create(MovieHistorySyncSource(
                db,
                movies
            )).subscribeOn(db.schedulers.io())
                .observeOn(db.schedulers.androidMainThread())
                .subscribeWith(MovieHistorySaveObserver()))
            //series list
            val series = userHistoryList
                .filter { it.movieId!=null && it.movieType!="Movie" }
                .map {
                    // Missing episode counts and update time are stored as 0.
                    ContentItem(
                        movieId = it.movieId ?:0,
                        contentTitle = it.movieName,
                        currentEpisode = it.currentEpisode ?:0,
                        totalEpisode = it.totalEpisode ?:0,
                        contentThumb =  it.thumbnail,
                        seriUpdateTime =  it.seriUpdateTime ?:0)
                }.toTypedArray()
            // Runs alongside the movie save; each resolves its own state and calls
            // completeSyncIfDone.
            compositeDisposable.add(Observable.create(SeriesHistorySyncSource(
                db,
                series
            )).subscribeOn(db.schedulers.io())
                .observeOn(db.schedulers.androidMainThread())
                .subscribeWith(SeriesHistorySaveObserver()))
        }

    }

    /**
     * Clears both lists first, so uploadSyncedHistory waits for two fresh reads. The upload
     * happens only once both reads have succeeded.
     */
    private fun loadHistoryForUpload() {
        movieHistoryForSync = null
        seriesHistoryForSync = null
        compositeDisposable.add(db.getAllMovieHistory()
            .subscribeWith(MovieHistoryForUploadObserver()))
        compositeDisposable.add(db.getAllSeriesHistory()
            .subscribeWith(SeriesHistoryForUploadObserver()))
    }
    /**
     * Resolves the movie history state and re-checks completion.
     */
    inner class MovieHistorySaveObserver: ResultObserver(){
        override fun onError(err: Error) {
            movieHistorySyncState = stateFailed
            completeSyncIfDone()
        }

        override fun onSuccess(data: Any?) {
            movieHistorySyncState = stateSuccess
            //check progress complete or need process
            completeSyncIfDone()
        }

    }

    /**
     * Resolves the series history state and re-checks completion.
     */
    inner class SeriesHistorySaveObserver: ResultObserver(){
        override fun onError(err: Error) {
            seriesHistorySyncState = stateFailed
            completeSyncIfDone()
        }

        override fun onSuccess(data: Any?) {
            seriesHistorySyncState = stateSuccess
            //check progress complete or need process
            completeSyncIfDone()
        }

    }

    /**
     * Called after every result on the download path; acts only once no state is pending. Example:
     * favorites succeed, history fails. The error is set, the held user is posted, isSyncing is
     * cleared and completion is posted. The error uses setValue, so it is delivered before the
     * posted completion.
     */
    private fun completeSyncIfDone() {
        if (favoritesSyncState != statePending && movieHistorySyncState != statePending && seriesHistorySyncState != statePending) {
            if (favoritesSyncState == stateFailed || movieHistorySyncState == stateFailed || seriesHistorySyncState == stateFailed) {
                syncErrorLiveData.value =
                    Error(message = "An error has occurred during the process of data synchronization. Please logout and re-login to complete the process!")
            }
            userInfo?.let { userInfoLiveData.postValue(it) }
            isSyncing = false
            syncCompleteLiveData.postValue(true)
        }
    }

    /**
     * Marks both reads pending before either starts, so uploadLocalHistory cannot upload with only
     * one list.
     */
    private fun loadHistoryForSync() {
        statusLiveData.postValue("Sending history data to server...")
        movieHistoryState = statePending
        seriesHistoryState = statePending
        compositeDisposable.add(db.getAllMovieHistory()
            .subscribeWith(MovieHistoryFromDbObserver()))
        compositeDisposable.add(db.getAllSeriesHistory()
            .subscribeWith(SeriesHistoryFromDbObserver()))
    }

    /**
     * Ends the upload path whatever the outcome. It posts the held user, clears
     * favoritesSyncPending and signals completion.
     */
    fun finishHistorySync() {
        userInfo?.let { userInfoLiveData.postValue(it) }
        favoritesSyncPending = false
        syncCompleteLiveData.postValue(true)
    }

    /**
     * Every local favorite is sent with isFavorite = true. A failed read skips straight to the
     * history step, so history is still sent.
     */
    inner class FavoritesFromDbObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val favoritesList = data as List<FavoriteEntity>
            val userFavoriteItems = favoritesList
                .map { UserFavoriteItem(movieId = it.movieId, isFavorite = true) }
            compositeDisposable.add(movieRepository
                .syncUserFavorites(UserFavoriteRequest(userFavoriteItems.toMutableList()))
                .subscribeWith(FavoritesUploadObserver()))
        }

        override fun onError(err: Error) {
            loadHistoryForSync()
        }
    }

    /**
     * Success or failure, the chain moves on to local history; a failed favorites upload does not
     * stop the history upload.
     */
    inner class FavoritesUploadObserver : ResultObserver() {
        override fun onError(err: Error) {
            loadHistoryForSync()
        }

        override fun onSuccess(data: Any?) {
            data as SuccessResponse
            loadHistoryForSync()
        }
    }

    //fetch user info again once the operation has finished
    inner class UserInfoRetryObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            data as Boolean
            fetchUserInfo(getDeviceId(context))
        }

        override fun onError(err: Error) {
            fetchUserInfo(getDeviceId(context))
        }
    }

    /**
     * Same favorites upload as FavoritesFromDbObserver, but it continues into
     * loadHistoryForUpload. That chain touches no sync state and posts no completion.
     */
    inner class FavoritesFromDbRetryObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val favoritesList = data as List<FavoriteEntity>
            val userFavoriteItems = favoritesList
                .map { UserFavoriteItem(movieId = it.movieId, isFavorite = true) }
            compositeDisposable.add(movieRepository
                .syncUserFavorites(UserFavoriteRequest(userFavoriteItems.toMutableList()))
                .subscribeWith(FavoritesUploadRetryObserver()))
        }

        override fun onError(err: Error) {
            loadHistoryForUpload()
        }
    }

    /**
     * Continues to the history reads whether or not the favorites upload succeeded.
     */
    inner class FavoritesUploadRetryObserver : ResultObserver() {
        override fun onError(err: Error) {
            loadHistoryForUpload()
        }

        override fun onSuccess(data: Any?) {
            data as SuccessResponse
            loadHistoryForUpload()
        }
    }

    /**
     * Whichever of the two reads finishes second triggers the upload; the first call returns
     * early.
     */
    inner class MovieHistoryForUploadObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            movieHistoryForSync = data as List<MovieHistory>
            uploadSyncedHistory()
        }

        override fun onError(err: Error) {
        }
    }

    /**
     * Stores the series list and tries the upload; it goes ahead only if the movie list is already
     * loaded.
     */
    inner class SeriesHistoryForUploadObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            seriesHistoryForSync = data as List<ContentItem>
            uploadSyncedHistory()
        }

        override fun onError(err: Error) {
        }
    }

    /**
     * Builds one item per movie history row and fills episode fields from the series row with the
     * same movieId. Example: movie 7 with series row (3, 10, t) gives episodes 3 of 10 and time t.
     * Movie 8 with no series row gets nulls. Series rows without a movie row are not sent.
     */
    private fun uploadSyncedHistory() {
        val movies = movieHistoryForSync ?: return
        val series = seriesHistoryForSync ?: return
        val items = movies.map { movie ->
            val seriesItem = series.find { it.movieId == movie.movieId }
            UserHistoryItem(
                movie.movieId,
                movie.lastEpisodeWatched,
                movie.updateAt,
                movie.lastTimeWatched,
                seriesItem?.currentEpisode,
                seriesItem?.totalEpisode,
                seriesItem?.seriUpdateTime
            )
        }
        compositeDisposable.add(
            movieRepository.syncUserHistory(
                UserHistoryRequest(
                    data = items.toMutableList()
                )
            ).subscribeWith(HistoryUploadAckObserver())
        )
    }

    /**
     * Records the read result and its state, then lets uploadLocalHistory decide whether both
     * reads are done.
     */
    inner class MovieHistoryFromDbObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val local = data as List<MovieHistory>
            movieHistoryState = stateSuccess
            localMovieHistory = local
            uploadLocalHistory()
        }

        override fun onError(err: Error) {
            movieHistoryState = stateFailed
            uploadLocalHistory()
        }
    }

    /**
     * Same as the movie read, for series history.
     */
    inner class SeriesHistoryFromDbObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val local = data as List<ContentItem>
            seriesHistoryState = stateSuccess
            localSeriesHistory = local
            uploadLocalHistory()
        }

        override fun onError(err: Error) {
            seriesHistoryState = stateFailed
            uploadLocalHistory()
        }
    }

    /**
     * Waits while either read is pending. If either read failed, or a list is missing, the sync
     * ends without an upload. Otherwise it merges the lists the same way as uploadSyncedHistory.
     */
    private fun uploadLocalHistory() {
        if (movieHistoryState == statePending || seriesHistoryState == statePending) {
            return
        }
        if (movieHistoryState == stateFailed || seriesHistoryState == stateFailed) {
            finishHistorySync()
            return
        }
        val movies = localMovieHistory ?: run {
            finishHistorySync()
            return
        }
        val series = localSeriesHistory ?: run {
            finishHistorySync()
            return
        }
        val items = movies.map { movie ->
            val seriesItem = series.find { it.movieId == movie.movieId }
            UserHistoryItem(
                movie.movieId,
                movie.lastEpisodeWatched,
                movie.updateAt,
                movie.lastTimeWatched,
                seriesItem?.currentEpisode,
                seriesItem?.totalEpisode,
                seriesItem?.seriUpdateTime
            )
        }
        compositeDisposable.add(
            movieRepository.syncUserHistory(
                UserHistoryRequest(
                    data = items.toMutableList()
                )
            ).subscribeWith(HistoryUploadObserver())
        )
    }

    /**
     * The upload path ends the same way whether the history upload succeeded or failed.
     */
    inner class HistoryUploadObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            data as SuccessResponse
            finishHistorySync()
        }

        override fun onError(err: Error) {
            finishHistorySync()
        }
    }

    /**
     * Ends the retry chain. The result is only cast, and neither outcome changes any state or
     * LiveData.
     */
    inner class HistoryUploadAckObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            data as SuccessResponse
        }

        override fun onError(err: Error) {
        }
    }
}
