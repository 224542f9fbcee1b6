/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, and Retrofit generates the
 * implementation that turns each call into a request. Each @Query value is appended to the URL,
 * each @Path value replaces the matching braces, and each @Body object is serialized by the
 * client's converter. With the RxJava call adapter, nothing is sent when a method is called. The
 * request runs when the returned Observable is subscribed, and each new subscription sends it
 * again. Results decode into the imported model types, some as bare lists.
 */
package unnamed

import com.soltelix.base.api.model.AppConfigData
import com.soltelix.base.api.model.AppThemeConfig
import com.soltelix.base.api.model.AvatarData
import com.soltelix.base.api.model.BannerData
import com.soltelix.base.api.model.CategoryData
import com.soltelix.base.api.model.CoinConfigData
import com.soltelix.base.api.model.CommentRequest
import com.soltelix.base.api.model.DownloadData
import com.soltelix.base.api.model.EpisodeDownloadRequest
import com.soltelix.base.api.model.FrameData
import com.soltelix.base.api.model.GetCommentResponse
import com.soltelix.base.api.model.HomeMovies
import com.soltelix.base.api.model.LikeCommentRequest
import com.soltelix.base.api.model.ListEpisodeData
import com.soltelix.base.api.model.LoginRequest
import com.soltelix.base.api.model.MovieDetailData
import com.soltelix.base.api.model.MovieEventData
import com.soltelix.base.api.model.MovieSuggestionData
import com.soltelix.base.api.model.PostCommentResponse
import com.soltelix.base.api.model.ReportCommentRequest
import com.soltelix.base.api.model.ReportRequest
import com.soltelix.base.api.model.SearchData
import com.soltelix.base.api.model.SelectAvatarRequest
import com.soltelix.base.api.model.SelectFrameRequest
import com.soltelix.base.api.model.SetUserNameRequest
import com.soltelix.base.api.model.ShopAvatarData
import com.soltelix.base.api.model.SuccessResponse
import com.soltelix.base.api.model.UrlTokenData
import com.soltelix.base.api.model.UseCoinRequest
import com.soltelix.base.api.model.UserFavorite
import com.soltelix.base.api.model.UserFavoriteRequest
import com.soltelix.base.api.model.UserGetCoinBonusRequest
import com.soltelix.base.api.model.UserHistory
import com.soltelix.base.api.model.UserHistoryRequest
import com.soltelix.base.api.model.UserInfo
import com.soltelix.base.api.model.VoteRequest
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Relative paths resolve against the Retrofit client's base URL, and every call returns an
 * RxJava Observable.
 */
interface ApiService {

    @GET("app-config")
    fun getAppConfig(): Observable<AppConfigData>

    @GET("user-info")
    fun getUserInfo(
        @Query("user_id") userId: Int?,
        @Query("device_id") deviceId: String,
    ): Observable<UserInfo>

    /**
     * Register and login take the same request type and return the same UserInfo; only the path
     * differs.
     */
    @POST("user/register")
    fun register(@Body request: LoginRequest): Observable<UserInfo>

    @POST("user/login")
    fun login(@Body request: LoginRequest): Observable<UserInfo>

    @POST("user/set-name")
    fun setUserName(@Body request: SetUserNameRequest): Observable<UserInfo>

    @GET("user/verify")
    fun verifyUser(): Observable<SuccessResponse>

    @POST("user/use-coin")
    fun useCoin(@Body request: UseCoinRequest): Observable<SuccessResponse>

    @POST("user/coin-bonus")
    fun claimCoinBonus(@Body request: UserGetCoinBonusRequest): Observable<SuccessResponse>

    /**
     * Unlike search, page and limit here are non-null, so both always appear in the query string.
     */
    @GET("home/movies")
    fun getHomeMovies(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Observable<HomeMovies>

    @GET("categories")
    fun getCategories(): Observable<CategoryData>

    /**
     * The five string filters are non-null and always sent; only page and limit can be dropped, by
     * passing null.
     */
    @GET("search")
    fun search(
        @Query("key_word") keyWord: String,
        @Query("movie_type") movieType: String,
        @Query("sub_type") subType: String,
        @Query("category") category: String,
        @Query("sort_condition") sort: String,
        @Query("page") page: Int?,
        @Query("limit") limit: Int?,
    ): Observable<SearchData>

    @GET("home/movie_event")
    fun getMovieEvents(): Observable<MovieEventData>

    @GET("home/banners")
    fun getBanners(): Observable<BannerData>

    /**
     * The id is placed into the path, so getMovieDetail(42) requests movie/42 relative to the base
     * URL.
     */
    @GET("movie/{id}")
    fun getMovieDetail(@Path("id") id: Int): Observable<MovieDetailData>

    /**
     * The parameter order is limit then page, the reverse of getHomeMovies, so positional callers
     * must keep to it; a null position drops start_position from the query.
     */
    @GET("movie/{id}/episodes")
    fun getEpisodes(
        @Path("id") id: Int,
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("start_position") position: Int?,
    ): Observable<ListEpisodeData>

    @GET("movie/{id}/suggestion")
    fun getMovieSuggestions(@Path("id") id: Int): Observable<MovieSuggestionData>

    @POST("movie/{id}/comment")
    fun postComment(
        @Path("id") id: Int,
        @Body request: CommentRequest,
    ): Observable<PostCommentResponse>

    @GET("movie/{id}/comments")
    fun getComments(
        @Path("id") id: Int,
        @Query("user_id") userId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Observable<GetCommentResponse>

    /**
     * Comment ids are Long while movie ids are Int, so the two kinds of id cannot be passed in
     * place of each other here.
     */
    @POST("comment/{id}/report")
    fun reportComment(
        @Path("id") id: Long,
        @Body request: ReportCommentRequest,
    ): Observable<SuccessResponse>

    @POST("comment/{id}/like")
    fun likeComment(
        @Path("id") id: Long,
        @Body request: LikeCommentRequest,
    ): Observable<SuccessResponse>

    @POST("movie/{id}/vote")
    fun voteMovie(
        @Path("id") id: Int,
        @Body request: VoteRequest,
    ): Observable<SuccessResponse>

    /**
     * The response is decoded as a bare JSON array into a list, not as a wrapper object.
     */
    @POST("episode/download")
    fun getEpisodeDownloads(@Body request: EpisodeDownloadRequest): Observable<List<DownloadData>>

    @GET
    fun fetchUrlToken(@Url url: String): Observable<UrlTokenData>

    @POST("movie/{id}/report")
    fun reportMovie(
        @Path("id") id: Int,
        @Body request: ReportRequest,
    ): Observable<SuccessResponse>

    @GET("app-theme")
    fun getAppTheme(): Observable<AppThemeConfig>

    /**
     * The same path serves both directions: GET reads the stored history and the POST below
     * uploads it.
     */
    @GET("user/sync/watch-history")
    fun getWatchHistory(): Observable<List<UserHistory>>

    @POST("user/sync/watch-history")
    fun syncWatchHistory(@Body request: UserHistoryRequest): Observable<SuccessResponse>

    /**
     * As with watch history, GET reads the favorites and the POST below sends them on the same
     * path.
     */
    @GET("user/sync/favorites")
    fun getFavorites(): Observable<List<UserFavorite>>

    @POST("user/sync/favorites")
    fun syncFavorites(@Body request: UserFavoriteRequest): Observable<SuccessResponse>

    @GET("shop/avatars")
    fun getShopAvatars(@Query("user_id") userId: Int): Observable<ShopAvatarData>

    @GET("shop/avatar-frames")
    fun getAvatarFrames(): Observable<List<FrameData>>

    @GET("coin-bonus")
    fun getCoinConfig(): Observable<CoinConfigData>

    @Multipart
    @POST("shop/user/upload-avatar")
    fun uploadAvatar(
        @Part("user_id") userId: Int,
        @Part image: MultipartBody.Part,
    ): Observable<List<AvatarData>>

    @POST("shop/user/select-avatar")
    fun selectAvatar(@Body request: SelectAvatarRequest): Observable<SuccessResponse>

    /**
     * Selecting and buying a frame use the same request type; only the path differs.
     */
    @POST("shop/user/select-avatar-frame")
    fun selectAvatarFrame(@Body request: SelectFrameRequest): Observable<SuccessResponse>

    @POST("shop/user/buy-avatar-frame")
    fun buyAvatarFrame(@Body request: SelectFrameRequest): Observable<SuccessResponse>

}
