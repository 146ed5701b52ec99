/*
 * Declares the HTTP endpoints as a Retrofit interface whose calls return RxJava Single or
 * Completable, so nothing is sent until a caller subscribes. Endpoints marked with Moshi's Wrapped
 * adapter read only the JSON value under the named key, such as the station object of the app
 * response. Most calls take an AuthorizationState that Retrofit attaches to the OkHttp request as
 * a tag, defaulting to AUTHORIZED, while calls without that parameter carry no such tag. Lists are
 * paged either with limit, upto and since queries or by passing a page URL to the @Url variants.
 */
package nl.teltetro.data.api

import com.serjltt.moshi.adapters.Wrapped
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Date
import nl.teltetro.app.BuildConfig
import nl.teltetro.data.channel.ChannelResponse
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentReportReason
import nl.teltetro.data.comments.CommentResponse
import nl.teltetro.data.favorites.FavoriteResponse
import nl.teltetro.data.login.api.AccountResponse
import nl.teltetro.data.login.api.SessionResponse
import nl.teltetro.data.message.api.AsyncMessageItemResponse
import nl.teltetro.data.message.api.MessageResponse
import nl.teltetro.data.message.api.MessagesOnboardingResponse
import nl.teltetro.data.offer.OfferSubscribedResponse
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.rating.RatedTracksResponse
import nl.teltetro.data.rating.RatingResponse
import nl.teltetro.data.spotify.TokenSwapResponse
import nl.teltetro.data.tabbar.MenuResponse
import nl.teltetro.data.timeline.FavoritesTimelineResponse
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.TimelineResponse
import nl.teltetro.data.timeline.search.SearchSuggestionsResponse
import nl.teltetro.data.track.TracksResponse
import nl.teltetro.data.universalLink.ResolvableLink
import nl.teltetro.data.user.UserResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag
import retrofit2.http.Url

/**
 * Relative paths resolve against the Retrofit base URL. Date and enum parameters become text
 * through a registered string converter, or through toString() when none is registered, and any
 * null query parameter is left out of the URL.
 */
interface ApiService {

    // region App

    @GET("app?beta=true")
    @Wrapped(path = ["station"])
    fun getAppMenu(): Single<MenuResponse>

    // endregion

    // region Votes
    @POST("mgp/votes")
    @FormUrlEncoded
    fun castMgpVote(@Field("song_id") songId: Long,
                    @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable
    // endregion

    // region Channels

    @GET("app/channels")
    @Wrapped(path = ["data"])
    fun getChannels(): Single<List<ChannelResponse>>
    // endregion

    // region Login

    @POST("session_tokens")
    @FormUrlEncoded
    @Wrapped(path = ["exchange"])
    fun exchangePipToken(@Field("token") pipIdToken: String): Single<AccountResponse>

    /**
     * Trades a refresh token for a new session read from the session key, and carries no
     * AuthorizationState tag, unlike the member calls below.
     */
    @POST("session_tokens/refresh")
    @FormUrlEncoded
    @Wrapped(path = ["session"])
    fun refreshSession(@Field("refresh_token") refreshToken: String): Single<SessionResponse>

    /**
     * The whole response body is parsed as the user, with no Wrapped unwrapping.
     */
    @GET("members/me")
    fun getUser(@Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<UserResponse>

    /**
     * Sends the picture as the only part of a multipart PUT and returns the updated user.
     */
    @PUT("members/me")
    @Multipart
    fun updateUser(@Part picture: MultipartBody.Part, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<UserResponse>
    // endregion

    // region Timeline
    @GET("content/timeline")
    fun getTimeline(@Query("limit") limit: Int = 20,
                    @Query("upto") upto: Date? = null,
                    @Query("since") since: Date? = null): Single<TimelineResponse>

    /**
     * Search results share the timeline response type; the search text goes in q, and limit
     * defaults to 20.
     */
    @GET("content/search")
    fun getContentBySearch(@Query("limit") limit: Int = 20,
                           @Query("q") query: String,
                           @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<TimelineResponse>

    /**
     * Substitutes itemId into the path and unwraps the single object under the item key.
     */
    @GET("content/{itemId}")
    @Wrapped(path = ["item"])
    fun getTimelineItem(@Path("itemId") itemId: Int,
                        @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<TimelineItem>

    /**
     * The permalink is sent as a query value, which Retrofit URL-encodes, and the item key is
     * parsed as a ResolvableLink.
     */
    @GET("content/by_permalink")
    @Wrapped(path = ["item"])
    fun getItemByPermalink(@Query("permalink") permalink: String): Single<ResolvableLink>

    /**
     * Takes a caller-supplied URL in place of a relative path, either absolute or resolved against
     * the base URL, and attaches no authorization tag.
     */
    @GET
    fun getTimelineByUrl(@Url pageUrl: String): Single<TimelineResponse>
    // endregion

    // region Tracks
    @GET("tracks/plays")
    fun getTrackPlays(
            @Query("limit") limit: Int = 20,
            @Query("page") page: Int? = null,
            @Query("begin") begin: Date? = null,
            @Query("end") end: Date? = null,
            @Query("next") next: Boolean = true,
            @Query("_station_id") channelId: String
    ): Single<TracksResponse>

    /**
     * Same URL-driven fetch as the timeline variant, but the page is parsed as tracks.
     */
    @GET
    fun getTracksByUrl(@Url pageUrl: String): Single<TracksResponse>

    /**
     * Reads the ratings array from members/me/ratings, while getRatings below reads the same key
     * from the /all path.
     */
    @Wrapped(path = ["ratings"])
    @GET("members/me/ratings")
    fun getLastWeeksRatings(@Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<List<RatingResponse>>

    @Wrapped(path = ["ratings"])
    @GET("members/me/ratings/all")
    fun getRatings(@Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<List<RatingResponse>>

    /**
     * Shares the /all path with getRatings but sends track_data=Y by default and parses each entry
     * as RatedTracksResponse instead of RatingResponse.
     */
    @Wrapped(path = ["ratings"])
    @GET("members/me/ratings/all")
    fun getRatingsWithTrackData(@Query("track_data") trackData: String = "Y",
                                @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<List<RatedTracksResponse>>

    /**
     * The selector code goes in the path and the rating goes in the form body as text. The
     * Completable completes on a successful response and ignores the body.
     */
    @POST("tracks/{selectorCode}/ratings")
    @FormUrlEncoded
    fun postTrackVote(@Path("selectorCode") selectorCode: String, @Field("rating") rating: Rating, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable
    // endregion

    // region Favorites

    @GET("members/me/favorites")
    @Wrapped(path = ["favorites"])
    fun getFavorites(@Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<List<FavoriteResponse>>

    /**
     * Only the content id in the path identifies the favorite, and Retrofit sends an empty body
     * for this POST.
     */
    @POST("content/{contentId}/favorites")
    fun addFavorite(@Path("contentId") contentId: Long, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    @HTTP(hasBody = true, method = "DELETE", path = "content/{contentId}/favorites")
    fun removeFavorite(@Path("contentId") contentId: Long, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable
    // endregion

    // region Push
    @POST("app/push_tokens")
    @FormUrlEncoded
    fun addPushToken(@Field("id") id: String,
                     @Field("notifications") notifications: String,
                     @Field("app_identifier") appIdentifier: String = BuildConfig.APP_IDENTIFIER,
                     @Field("app_version") appVersion: String = "7.6.5",
                     @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable
    // endregion

    // region Search
    @GET("search_suggestions")
    fun getSearchSuggestions(): Single<SearchSuggestionsResponse>
    // endregion

    // region Messages
    @GET("messages")
    fun getMessages(@Query("limit") limit: Int = 20,
                    @Query("upto") beforeId: String? = null,
                    @Query("since") fromId: String? = null,
                    @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<MessageResponse>

    /**
     * Uses the messages endpoint with limit 0 and keeps only the unread_messages_count number from
     * the response.
     */
    @Wrapped(path = ["unread_messages_count"])
    @GET("messages")
    fun getUnreadMessagesCount(@Query("limit") limit: Int = 0,
                               @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<Int>

    /**
     * Reads onboarding messages from the data key without any authorization tag.
     */
    @Wrapped(path = ["data"])
    @GET("app/public_onboarding_messages")
    fun getOnboardingMessages(): Single<List<MessagesOnboardingResponse>>

    /**
     * Both parts are optional and Retrofit skips a null part, but OkHttp refuses to build a
     * multipart body with no parts, so null text together with null media makes the call fail. The
     * created message is read from the message key.
     */
    @Wrapped(path = ["message"])
    @POST("messages")
    @Multipart
    fun asyncPostMessage(
            @Part("text") text: String? = null,
            @Part media: MultipartBody.Part?,
            @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED
    ): Single<AsyncMessageItemResponse>

    /**
     * Marks messages read up to messageId with a bodiless PUT and returns the raw response body
     * instead of a parsed model.
     */
    @PUT("messages/{messageId}/read")
    fun markAsReadUpTo(
            @Path("messageId") messageId: String,
            @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<ResponseBody>
    // endregion

    @GET
    fun getTimelinePageByUrl(@Url pageUrl: String): Single<TimelineResponse>

    // region Comments
    @Wrapped(path = ["totalCount"])
    @GET("content/{itemId}/comments")
    fun getCommentCount(@Path("itemId") itemId: Int,
                        @Query("limit") limit: Int = 1): Single<Int>

    /**
     * Paged by upto and since cursor strings. The count request above uses the same path with
     * limit 1 and reads only totalCount.
     */
    @GET("content/{itemId}/comments")
    fun getComments(@Path("itemId") itemId: Int,
                    @Query("limit") limit: Int = 20,
                    @Query("upto") upto: String? = null,
                    @Query("since") since: String? = null): Single<CommentResponse>

    /**
     * Deletes by comment id and completes on any successful status.
     */
    @DELETE("comments/{commentId}")
    fun deleteComment(@Path("commentId") commentId: Long, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    /**
     * Follows the same multipart rules as asyncPostMessage: null parts are skipped, and at least
     * one of text or media must be set. The new comment is read from the comment key.
     */
    @POST("content/{itemId}/comments")
    @Wrapped(path = ["comment"])
    @Multipart
    fun postComment(@Path("itemId") itemId: Int,
                    @Part("text") text: String? = null,
                    @Part media: MultipartBody.Part?,
                    @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Single<CommentItemResponse>


    /**
     * The CommentReportReason becomes a form field through the string conversion described at the
     * top of the interface.
     */
    @POST("comments/{commentId}/report")
    @FormUrlEncoded
    fun reportComment(@Path("commentId") commentId: Long,
                      @Field("reason") reason: CommentReportReason,
                      @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    // endregion

    // region Tags
    @GET("content/tags/{tag}/timeline")
    fun getTimeline(@Path("tag") tag: Int,
                    @Query("limit") limit: Int = 20,
                    @Query("upto") upto: Date? = null,
                    @Query("since") since: Date? = null): Single<TimelineResponse>
    // endregion

    // region Video

    @GET("content/video")
    fun getVideos(
            @Query("limit") limit: Int = 20,
            @Query("upto") upto: String? = null,
            @Query("since") since: String? = null
    ): Single<TimelineResponse>

    //endregion

    // region Offers

    @Multipart
    @POST
    fun subscribeToOffer(@Url apiCallback: String,
                         @Part("dateTime") dateTime: String,
                         @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED
    ): Completable


    /**
     * Checks the subscription at a caller-supplied URL, the counterpart of subscribeToOffer, which
     * posts to a callback URL.
     */
    @GET
    fun wasOfferSubscribed(@Url url: String,
                           @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED
    ): Single<OfferSubscribedResponse>

    // endregion

    // region Spotify

    @GET("members/me/favorites/timeline")
    fun getFavoritesTimeline(
            @Query("limit") limit: Int = 20,
            @Query("upto") upto: String? = null,
            @Query("since") since: String? = null,
            @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED
    ): Single<FavoritesTimelineResponse>

    /**
     * Overload of the favorites timeline that fetches a page from a caller-supplied URL and keeps
     * the authorization tag.
     */
    @GET
    fun getFavoritesTimeline(
            @Url pageUrl: String,
            @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED
    ): Single<FavoritesTimelineResponse>

    /**
     * Sends both Spotify tokens as form fields for the current member.
     */
    @POST("members/me/spotify")
    @FormUrlEncoded
    fun spotifyAuth(@Field("spotify_access_token") spotify_access_token: String,
                    @Field("spotify_refresh_token") spotify_refresh_token: String,
                    @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    /**
     * Removes the member's Spotify link and reports only completion.
     */
    @DELETE("members/me/spotify")
    fun disconnectSpotify(@Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    /**
     * Sends nothing beyond the selector code in the path.
     */
    @POST("tracks/{selectorCode}/likes/spotify")
    fun addTrackToSpotify(@Path("selectorCode") selectorCode: String, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable

    /**
     * Exchanges a Spotify code for a TokenSwapResponse and, unlike the other Spotify calls,
     * carries no authorization tag.
     */
    @POST("members/me/spotify/token_swap")
    @FormUrlEncoded
    fun swapSpotifyToken(@Field("code") code: String): Single<TokenSwapResponse>

    // endregion

    // region Poll
    @POST("members/votes")
    @FormUrlEncoded
    fun voteForPoll(@Field("vote") answerId: Long, @Tag authorization: AuthorizationState = AuthorizationState.AUTHORIZED): Completable
    // endregion

}
