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
 * Relative paths resolve against the Retrofit client's base URL, and every call returns the
 * wrapper jj6.
 */
interface ApiService {

    @GET("app-config")
    fun getAppConfig(): jj6<AppConfigData>

    /**
     * A null userId drops the user_id query parameter, so only device_id is sent.
     */
    @GET("user-info")
    fun getUserInfo(
        @Query("user_id") userId: Int?,
        @Query("device_id") deviceId: String,
    ): jj6<UserInfo>

    @POST("user/register")
    fun register(@Body request: LoginRequest): jj6<UserInfo>

    @POST("user/login")
    fun login(@Body request: LoginRequest): jj6<UserInfo>

    @POST("user/set-name")
    fun setUserName(@Body request: SetUserNameRequest): jj6<UserInfo>

    @GET("user/verify")
    fun verifyUser(): jj6<SuccessResponse>

    @POST("user/use-coin")
    fun useCoin(@Body request: UseCoinRequest): jj6<SuccessResponse>

    @POST("user/coin-bonus")
    fun claimCoinBonus(@Body request: UserGetCoinBonusRequest): jj6<SuccessResponse>

    @GET("home/movies")
    fun getHomeMovies(
        @Query("type") type: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): jj6<HomeMovies>

    @GET("categories")
    fun getCategories(): jj6<CategoryData>

    /**
     * Every text filter is required, while a null page or limit leaves that parameter out of the
     * query string.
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
    ): jj6<SearchData>

    @GET("home/movie_event")
    fun getMovieEvents(): jj6<MovieEventData>

    @GET("home/banners")
    fun getBanners(): jj6<BannerData>

    @GET("movie/{id}")
    fun getMovieDetail(@Path("id") id: Int): jj6<MovieDetailData>

    /**
     * Here limit comes before page, unlike the other paged calls; a null position omits
     * start_position.
     */
    @GET("movie/{id}/episodes")
    fun getEpisodes(
        @Path("id") id: Int,
        @Query("limit") limit: Int,
        @Query("page") page: Int,
        @Query("start_position") position: Int?,
    ): jj6<ListEpisodeData>

    @GET("movie/{id}/suggestion")
    fun getMovieSuggestions(@Path("id") id: Int): jj6<MovieSuggestionData>

    @POST("movie/{id}/comment")
    fun postComment(
        @Path("id") id: Int,
        @Body request: CommentRequest,
    ): jj6<PostCommentResponse>

    /**
     * user_id is a non-null Int here, so it is always sent with this request.
     */
    @GET("movie/{id}/comments")
    fun getComments(
        @Path("id") id: Int,
        @Query("user_id") userId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): jj6<GetCommentResponse>

    /**
     * Comment ids are Long, while movie ids in this interface are Int.
     */
    @POST("comment/{id}/report")
    fun reportComment(
        @Path("id") id: Long,
        @Body request: ReportCommentRequest,
    ): jj6<SuccessResponse>

    @POST("comment/{id}/like")
    fun likeComment(
        @Path("id") id: Long,
        @Body request: LikeCommentRequest,
    ): jj6<SuccessResponse>

    @POST("movie/{id}/vote")
    fun voteMovie(
        @Path("id") id: Int,
        @Body request: VoteRequest,
    ): jj6<SuccessResponse>

    /**
     * The download entries come back as a list, not inside a wrapper object.
     */
    @POST("episode/download")
    fun getEpisodeDownloads(@Body request: EpisodeDownloadRequest): jj6<List<DownloadData>>

    /**
     * The caller supplies the URL; an absolute URL replaces the base URL entirely.
     */
    @GET
    fun fetchUrlToken(@Url url: String): jj6<UrlTokenData>

    @POST("movie/{id}/report")
    fun reportMovie(
        @Path("id") id: Int,
        @Body request: ReportRequest,
    ): jj6<SuccessResponse>

    @GET("app-theme")
    fun getAppTheme(): jj6<AppThemeConfig>

    /**
     * This shares its path with syncWatchHistory; only the HTTP method separates reading from
     * uploading.
     */
    @GET("user/sync/watch-history")
    fun getWatchHistory(): jj6<List<UserHistory>>

    @POST("user/sync/watch-history")
    fun syncWatchHistory(@Body request: UserHistoryRequest): jj6<SuccessResponse>

    /**
     * As with watch history, GET reads the favorites and POST uploads them.
     */
    @GET("user/sync/favorites")
    fun getFavorites(): jj6<List<UserFavorite>>

    @POST("user/sync/favorites")
    fun syncFavorites(@Body request: UserFavoriteRequest): jj6<SuccessResponse>

    @GET("shop/avatars")
    fun getShopAvatars(@Query("user_id") userId: Int): jj6<ShopAvatarData>

    @GET("shop/avatar-frames")
    fun getAvatarFrames(): jj6<List<FrameData>>

    @GET("coin-bonus")
    fun getCoinConfig(): jj6<CoinConfigData>

    /**
     * This is sent as multipart form data: user_id as a named part, and the image part carrying
     * its own headers.
     */
    @Multipart
    @POST("shop/user/upload-avatar")
    fun uploadAvatar(
        @Part("user_id") userId: Int,
        @Part image: MultipartBody.Part,
    ): jj6<List<AvatarData>>

    @POST("shop/user/select-avatar")
    fun selectAvatar(@Body request: SelectAvatarRequest): jj6<SuccessResponse>

    @POST("shop/user/select-avatar-frame")
    fun selectAvatarFrame(@Body request: SelectFrameRequest): jj6<SuccessResponse>

    /**
     * Buying and selecting a frame share SelectFrameRequest; only the path differs.
     */
    @POST("shop/user/buy-avatar-frame")
    fun buyAvatarFrame(@Body request: SelectFrameRequest): jj6<SuccessResponse>

}

typealias jj6<T> = io.reactivex.Observable<T>
