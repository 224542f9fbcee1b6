/*
 * Wraps the API's favorite sync, history sync, episode list and download calls. Each one converts
 * the Retrofit response into a Result through retrofitResponseToResult and gets the same
 * scheduling.
 */
package unnamed

import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.EpisodeDownloadRequest
import com.soltelix.base.api.model.ListEpisodeData
import com.soltelix.base.api.model.SuccessResponse
import com.soltelix.base.api.model.UserFavoriteRequest
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.base.datahandling.Result
import com.soltelix.base.datahandling.retrofitResponseToResult
import io.reactivex.Observable

/** Server calls that the view models share, already scheduled on io and delivered on the main thread. */
class MovieRepository(val appRepository: AppRepository) {
    /**
     * subscribeOn runs the network call on the io scheduler, and observeOn delivers results on the
     * main thread, so subscribers can update views directly; both schedulers come from
     * appRepository.
     */
    private fun <T> Observable<T>.scheduled(): Observable<T> =
        subscribeOn(appRepository.schedulers.io()).observeOn(appRepository.schedulers.androidMainThread())

    /**
     * These Retrofit observables are cold: nothing is sent until something subscribes, and each
     * subscription sends the request again.
     */
    fun syncUserFavorites(request: UserFavoriteRequest): Observable<Result<SuccessResponse>> =
        appRepository.movieApi.syncFavorites(request).retrofitResponseToResult().scheduled()

    fun syncUserHistory(request: UserHistoryRequest): Observable<Result<SuccessResponse>> =
        appRepository.movieApi.syncWatchHistory(request).retrofitResponseToResult().scheduled()

    /**
     * startPosition may be null; it is passed to getEpisodes unchanged, along with limit and page.
     */
    fun fetchListEpisode(movieId: Int, limit: Int, page: Int, startPosition: Int?): Observable<Result<ListEpisodeData>> =
        appRepository.movieApi.getEpisodes(movieId, limit, page, startPosition).retrofitResponseToResult().scheduled()

    /** The download links behind an episode's download page, which the server reads (episode/download). */
    fun getEpisodeDownloads(pageUrl: String, userAgent: String): Observable<Result<List<DownloadData>>> =
        appRepository.movieApi.getEpisodeDownloads(EpisodeDownloadRequest(pageUrl)).retrofitResponseToResult().scheduled()
}
