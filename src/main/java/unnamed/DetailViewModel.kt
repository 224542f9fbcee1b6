package unnamed

import androidx.lifecycle.MutableLiveData
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.Error
import com.soltelix.base.api.model.GetCommentResponse
import com.soltelix.base.api.model.LikeCommentRequest
import com.soltelix.base.api.model.ListEpisodeData
import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.base.api.model.MovieSuggestionData
import com.soltelix.base.api.model.PostCommentResponse
import com.soltelix.base.api.model.ReportCommentRequest
import com.soltelix.base.api.model.ReportRequest
import com.soltelix.base.api.model.Server
import com.soltelix.base.api.model.ServerData
import com.soltelix.base.api.model.SuccessResponse
import com.soltelix.base.api.model.UserGetCoinBonusRequest
import com.soltelix.base.api.model.VoteRequest
import com.soltelix.base.datahandling.Result
import com.soltelix.base.datahandling.ResultObserver
import com.soltelix.base.datahandling.retrofitResponseToResult
import io.reactivex.Observable

/**
 * The detail screen: a title's detail, suggestions, episodes and comments from the server; its
 * favorite and watch history from the device; and the coin, vote and report calls.
 */
class DetailViewModel(val movieRepository: MovieRepository, val db: ContentRepository,
                      val appPreferences: AppPreferences) : BaseViewModel() {
    val movieDetail = MutableLiveData<MovieDetailData>()
    /** The error of a failed detail load. */
    val movieStatus = MutableLiveData<Error>()
    val suggestions = MutableLiveData<MovieSuggestionData>()
    val episodeListData = MutableLiveData<ListEpisodeData>()
    /** The servers of the chosen episode, non-iframe ones first. */
    val servers = MutableLiveData<List<ServerData>>()
    val comments = MutableLiveData<GetCommentResponse>()
    /** Whether the title is among the favorites. */
    val favorite = MutableLiveData<Boolean>()
    /** The answer to a coin call; the user's coins are fetched again after it. */
    val success = MutableLiveData<SuccessResponse>()
    /** The message of a failed call. */
    val errorMessage = MutableLiveData<String>()
    var movieHistory: MovieHistory? = null
    var seriesHistory: ContentItem? = null

    private fun <T> Observable<Result<T>>.deliver(observer: ResultObserver) {
        compositeDisposable.add(subscribeOn(movieRepository.appRepository.schedulers.io())
            .observeOn(movieRepository.appRepository.schedulers.androidMainThread())
            .subscribeWith(observer))
    }

    private val movieApi get() = movieRepository.appRepository.movieApi

    fun loadEpisodes(movieId: Int, limit: Int, page: Int, startPosition: Int?) {
        compositeDisposable.add(movieRepository.fetchListEpisode(movieId, limit, page, startPosition)
            .subscribeWith(ListEpisodeDataObserver()))
    }

    fun setServers(servers: List<ServerData>) {
        this.servers.value = servers.sortedWith(ServerTypeComparator())
    }

    fun loadComments(movieId: Int, userId: Int, page: Int, limit: Int) {
        movieApi.getComments(movieId, userId, page, limit).retrofitResponseToResult().deliver(CommentsObserver())
    }

    fun likeComment(commentId: Long, request: LikeCommentRequest) {
        movieApi.likeComment(commentId, request).retrofitResponseToResult().deliver(ErrorOnlyObserver())
    }

    fun reportComment(commentId: Long, userId: Int, sent: () -> Unit) {
        movieApi.reportComment(commentId, ReportCommentRequest(userId)).retrofitResponseToResult().deliver(SentObserver(sent))
    }

    fun voteMovie(movieId: Int, point: Int, deviceId: String, sent: () -> Unit) {
        movieApi.voteMovie(movieId, VoteRequest(point, deviceId)).retrofitResponseToResult().deliver(SentObserver(sent))
    }

    fun reportMovie(movieId: Int, deviceId: String, content: String, sent: () -> Unit) {
        movieApi.reportMovie(movieId, ReportRequest(deviceId, content)).retrofitResponseToResult().deliver(SentObserver(sent))
    }

    /** Credits a rewarded video's bonus. */
    fun addCoins(userId: Int, amount: Int) {
        movieApi.claimCoinBonus(UserGetCoinBonusRequest(userId, amount)).retrofitResponseToResult().deliver(UseCoinObserver())
    }

    /** Adds the shown title to the favorites, or takes it out. */
    fun toggleFavorite() {
        val detail = movieDetail.value ?: return
        val id = detail.id ?: return
        val add = favorite.value != true
        Observable.fromCallable {
            if (add) db.favoriteDao.insert(FavoriteEntity(id, detail.movieName, detail.subType, detail.movieType,
                detail.thumbnail, detail.yearReleased, detail.rate))
            else db.favoriteDao.delete(id)
            Result(add, null)
        }.deliver(FavoriteObserver())
    }

    /** Reads the title's favorite state and watch history once its detail has arrived. */
    private fun loadLocalState(movieId: Int) {
        loadingFlag.value = true
        historyReads = 2
        val probe = ContentItem(movieId, null, 0, 0, null, 0)
        Observable.create(IsFavoriteObservable(db, probe)).deliver(FavoriteObserver())
        Observable.create(GetSeriesHistoryObservable(db, movieId)).deliver(SeriesHistoryObserver())
        Observable.fromCallable { Result(db.movieHistoryDao.getById(movieId), null) }
            .deliver(MovieHistoryObserver())
    }

    inner class MovieDetailObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            val detail = data as MovieDetailData
            movieDetail.value = detail
            detail.id?.let { loadLocalState(it) }
        }

        override fun onError(err: Error) {
            movieStatus.value = err
        }
    }

    inner class MovieSuggestionDataObserver : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) {
            suggestions.value = data as MovieSuggestionData
        }
    }

    inner class ListEpisodeDataObserver : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) {
            episodeListData.value = data as ListEpisodeData
        }
    }

    /** A later page is added to the comments shown, so [comments] holds every page loaded. */
    inner class CommentsObserver : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) {
            val page = data as GetCommentResponse
            val shown = comments.value?.data.takeIf { (page.currentPage ?: 1) > 1 }.orEmpty()
            comments.value = page.copy(data = shown + page.data.orEmpty())
        }
    }

    /** A posted comment goes to the top of the list. */
    inner class PostCommentObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            commentFlag.value = true
            val posted = (data as PostCommentResponse).data ?: return
            val shown = comments.value
            comments.value = GetCommentResponse(listOf(posted) + shown?.data.orEmpty(), shown?.currentPage,
                (shown?.totalItems ?: 0) + 1)
        }

        override fun onError(err: Error) {
            commentFlag.value = false
            errorMessage.value = err.message
        }
    }

    inner class UseCoinObserver : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) {
            success.value = data as SuccessResponse
        }
    }

    inner class UserVerifyObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            success.value = data as SuccessResponse
        }

        override fun onError(err: Error) {
        }
    }

    inner class FavoriteObserver : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) {
            favorite.value = data as Boolean
        }
    }

    inner class SeriesHistoryObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            seriesHistory = data as ContentItem?
            historyRead()
        }

        override fun onError(err: Error) {
            historyRead()
        }
    }

    inner class MovieHistoryObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            movieHistory = data as MovieHistory?
            historyRead()
        }

        override fun onError(err: Error) {
            historyRead()
        }
    }

    /** Watch history writes report failures only. */
    inner class AddSeriesHistoryObserver : ErrorOnlyObserver()
    inner class UpdateSeriesHistoryObserver : ErrorOnlyObserver()
    inner class AddMovieHistoryObserver : ErrorOnlyObserver()
    inner class UpdateMovieHistoryObserver : ErrorOnlyObserver()

    /** A vote or report the server took: [sent] tells the user. */
    inner class SentObserver(private val sent: () -> Unit) : ErrorOnlyObserver() {
        override fun onSuccess(data: Any?) = sent()
    }

    open inner class ErrorOnlyObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
        }

        override fun onError(err: Error) {
            errorMessage.value = err.message
        }
    }
    // The detail screen's playing state: the episode chosen, the one playing and the one after it,
    // whose servers are prepared so that it can follow on its own.
    var currentEpisode: Server? = null
    var playingEpisode: Server? = null
    var nextEpisodeData: Server? = null
    var nextEpisode = 0
    var matchingCombinedId: Int? = null
    var nextServers: List<ServerData>? = null
    // Written when the detail screen starts a block again; nothing reads them.
    var hasNextPageMutableLiveData: MutableLiveData<Boolean>? = null
    var totalPageLiveData: MutableLiveData<Int>? = null
    var currentPage = 0

    /** A comment post ended: true when it was posted. */
    val commentFlag = MutableLiveData<Boolean>()
    /** The title's favorite state and watch history are being read (true) or were read (false). */
    val loadingFlag = MutableLiveData<Boolean>()
    private var historyReads = 0

    /** Both watch histories were read: the screen may now show the episodes. */
    private fun historyRead() {
        historyReads -= 1
        if (historyReads == 0) loadingFlag.value = false
    }
    /** An episode's download links are being fetched (true) or not (false). */
    val progress = MutableLiveData<Boolean>()
    /** The links of [downloadEpisode] were read (true) or could not be (false). */
    val processState = MutableLiveData<Boolean>()

    var userAgent = ""
    var downloadEpisode: DownloadEpisodeItem? = null
    /** Cleared when an episode's download page is requested, set once it was read. */
    var downloadLinkReady = false
        set(value) {
            field = value
            progress.value = !value
        }

    /**
     * Orders the next episode's servers after [servers] of the one playing: servers that are not
     * iframes first, then those the playing episode has too, in its order.
     */
    fun prepareNextServers(servers: List<ServerData>) {
        val names = servers.map { it.name }
        nextServers = nextEpisodeData?.serverData?.sortedWith(ServerTypeComparator().thenBy { server ->
            names.indexOf(server.name).let { if (it < 0) names.size else it }
        })
    }

    /** Keeps the download links of an episode's download page on its row. */
    inner class EpisodeDownloadsObserver : ResultObserver() {
        override fun onSuccess(data: Any?) {
            @Suppress("UNCHECKED_CAST")
            val links = data as List<DownloadData>
            downloadEpisode?.let { item ->
                item.serverDownloads = links
                item.isLoaded = true
            }
            downloadLinkReady = true
            processState.value = links.isNotEmpty()
        }

        override fun onError(err: Error) {
            downloadLinkReady = true
            processState.value = false
        }
    }
}
