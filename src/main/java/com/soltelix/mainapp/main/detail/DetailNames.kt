package com.soltelix.mainapp.main.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.soltelix.base.api.model.CommentRequest
import com.soltelix.base.api.model.Server
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.api.model.UseCoinRequest
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import unnamed.ApiService
import unnamed.AppPreferences
import unnamed.AppRepository
import unnamed.ContentItem
import unnamed.DetailViewModel
import unnamed.EPISODES_PER_BLOCK
import unnamed.MovieHistory
import unnamed.MovieRepository
import unnamed.UserDataViewModel

// The detail screen reaches the same members under other names; each name here points at the
// member that is declared.

/** The screen's own view model. */
fun DetailFragment.getPlayerState(): DetailViewModel = detailViewModel
fun DetailFragment.getMovieViewModel(): DetailViewModel = detailViewModel

/** The view model the screen shares with MainActivity. */
fun DetailFragment.getAppSettings(): UserDataViewModel = appSettings
@JvmName("sharedUserViewModel")
fun DetailFragment.getUserViewModel(): UserDataViewModel = appSettings
val DetailFragment.userViewModel: UserDataViewModel get() = appSettings
val DetailFragment.adViewModel: UserDataViewModel get() = appSettings

val UserDataViewModel.adData get() = adDataLiveData
val UserDataViewModel.adLiveData get() = adDataLiveData
val UserDataViewModel.coinConfig get() = coinConfigLiveData
val UserDataViewModel.isLoading get() = loadingLiveData
val UserDataViewModel.savedUserId get() = getSavedUserId()
val UserDataViewModel.savedUserName get() = getSavedUserName()
fun UserDataViewModel.getUserId() = getSavedUserId()
fun UserDataViewModel.getGalsCount() = getSavedUserId()
val UserDataViewModel.preferences get() = appPreferences
/** True while the app is in review: the detail keeps its content and suggestions hidden. */
val UserDataViewModel.fragmentEvent get() = inReviewLiveData
val UserDataViewModel.hideSuggestions get() = inReviewLiveData
/** The user's info arrived, or could not be fetched. */
val UserDataViewModel.statusEvent get() = userInfoLiveData
val UserDataViewModel.processEvent get() = userInfoErrorLiveData
/** An ad network finished starting: AdMob, Audience Network, MoPub, Tapjoy, Unity. */
val UserDataViewModel.controlVisibility get() = admobInitialized
val UserDataViewModel.controlLock get() = fanInitialized
val UserDataViewModel.controlState get() = adSdkReady
val UserDataViewModel.controlMode get() = tapjoyInitialized
val UserDataViewModel.controlTimeout get() = unityInitialized
/** Bought premium or ad removal; no purchase is made in this app, so both stay false. */
val UserDataViewModel.isPremium get() = appPreferences.preferences.getBoolean("is_premium", false)
val UserDataViewModel.isAdsRemoved get() = appPreferences.preferences.getBoolean("is_ads_removed", false)

val AppPreferences.sharedPreferences get() = preferences

val DetailViewModel.preferences get() = appPreferences
val DetailViewModel.movieInfo get() = movieDetail
val DetailViewModel.detailLiveData get() = movieDetail
val DetailViewModel.detail get() = movieDetail.value
val DetailViewModel.episodes get() = episodeListData
val DetailViewModel.episodeList get() = episodeListData
val DetailViewModel.listEpisode get() = episodeListData
val DetailViewModel.history get() = seriesHistory
/** Whether the title is among the favorites. */
val DetailViewModel.detailEvent get() = favorite
/** The number of comments in all. */
val DetailViewModel.currentValue: LiveData<Int> get() = Transformations.map(comments) { it.totalItems ?: 0 }
/** The number of episodes in all. */
val DetailViewModel.selectedValue: LiveData<Int> get() = Transformations.map(episodeListData) { it.totalItems ?: 0 }
/** An episode plays, so a download asked for names it rather than the selected row. */
val DetailViewModel.isPlaying get() = selectedServer != null
val DetailViewModel.isSeries get() = movieDetail.value?.movieType?.equals("Movie", true) == false
/** The size of an episode request: one block. */
val DetailViewModel.isDesc get() = EPISODES_PER_BLOCK
val DetailViewModel.episodeQuery get() = EPISODES_PER_BLOCK
/** The episode whose download links were fetched, so the one downloaded. */
val DetailViewModel.pendingServer get() = downloadEpisode?.server
/** The episode chosen. */
val DetailViewModel.server get() = currentEpisode
val DetailViewModel.disposables get() = compositeDisposable
val DetailViewModel.repository get() = this
fun DetailViewModel.setServerList(servers: List<ServerData>) = setServers(servers)
fun DetailViewModel.rewardVideoBonus(userId: Int, amount: Int) = addCoins(userId, amount)

val MovieRepository.remoteDataSource get() = appRepository
val MovieRepository.dataSource get() = appRepository
val MovieRepository.movieApi get() = appRepository.movieApi
val MovieRepository.schedulers get() = appRepository.schedulers
val AppRepository.schedulerProvider get() = schedulers

fun ApiService.postUserComment(movieId: Int, request: CommentRequest) = postComment(movieId, request)
fun ApiService.postUserUseCoin(request: UseCoinRequest) = useCoin(request)
fun ApiService.fetchMovieDetail(id: Int) = getMovieDetail(id)
fun ApiService.fetchMovieSuggestion(id: Int) = getMovieSuggestions(id)

/** Series history: the episode reached and the episodes in all. */
val ContentItem.position get() = currentEpisode
val ContentItem.episodes get() = totalEpisode
/** Movie history: the position reached (ms) and the episode, e.g. "Episode 3". */
val MovieHistory.position get() = lastTimeWatched
val MovieHistory.episode get() = lastEpisodeWatched

fun Server.setSelected(selected: Boolean) {
    isSelected = selected
}

/** subscribeOn, observeOn and subscribe, under the names some of the screen's code uses. */
fun <T> Observable<T>.e(scheduler: Scheduler): Observable<T> = subscribeOn(scheduler)
fun <T> Observable<T>.b(scheduler: Scheduler): Observable<T> = observeOn(scheduler)
fun <T, O : DisposableObserver<in T>> Observable<T>.c(observer: O): O = subscribeWith(observer)
fun CompositeDisposable.b(disposable: Disposable) = add(disposable)
