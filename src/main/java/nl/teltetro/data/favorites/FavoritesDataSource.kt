package nl.teltetro.data.favorites

import androidx.lifecycle.y

import c.q.g_2

import f.a.b0.h_2
import f.a.h0.g

import app.di.Resource
import app.di.Status

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.timeline.FavoritesTimelineResponse
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.user.UserStore

import java.util.NoSuchElementException

class FavoritesDataSource(
    private val qApi: ApiService,
    private val userStore: UserStore,
    private val initialLoadingState: y<Resource<Status>>,
    private val loadingMoreState: y<Resource<Status>>,
    private val refreshingState: y<Resource<Status>>
) : g_2<String, TimelineItem>() {

    // Kept when a before-load returned no items, so a refresh can ask again
    private var retryBeforeEmpty: Pair<g_2.f_2<String>, g_2.a<String, TimelineItem>>? = null
    private var retryInitial: Pair<g_2.e_2<String>, g_2.c_2<String, TimelineItem>>? = null
    private var retryAfter: Pair<g_2.f_2<String>, g_2.a<String, TimelineItem>>? = null
    private var retryBefore: Pair<g_2.f_2<String>, g_2.a<String, TimelineItem>>? = null

    /**
     * Each holds the newest subscription of its kind, and starting another load of that kind
     * disposes it first.
     */
    private var initialDisposable: f.a.z.c_2 = f.a.z.d_2.a()
    private var afterDisposable: f.a.z.c_2 = f.a.z.d_2.a()
    private var beforeDisposable: f.a.z.c_2 = f.a.z.d_2.a()

    // Fails the initial load when the response holds no favorites
    private object EmptyFavoritesValidator : h_2<FavoritesTimelineResponse, FavoritesTimelineResponse> {
        override fun apply(response: FavoritesTimelineResponse): FavoritesTimelineResponse {
            // Throwing sends an empty response down the error path, so the pair is kept in
            // retryInitial and initialLoadingState reports the error.
            return if (response.items.isEmpty()) throw NoSuchElementException("No Favorite Items") else response
        }
    }

    fun retryRefresh() {
        // An empty before-load is retried ahead of a failed one. Each slot is cleared before the
        // call, so r can store it again.
        if (retryBeforeEmpty != null) {
            val (params, callback) = retryBeforeEmpty!!
            refreshingState.m(Resource.loading())
            retryBeforeEmpty = null
            r(params, callback)
        } else if (retryBefore != null) {
            val (params, callback) = retryBefore!!
            refreshingState.m(Resource.loading())
            retryBefore = null
            r(params, callback)
        }

    }

    /**
     * Each slot is cleared before rerunning, so a new failure can store it afresh.
     * retryBeforeEmpty is left for retryRefresh.
     */
    fun retryAll() {
        if (retryInitial != null) {
            val (params, callback) = retryInitial!!
            retryInitial = null
            s(params, callback)
        }
        if (retryAfter != null) {
            val (params, callback) = retryAfter!!
            retryAfter = null
            q(params, callback)
        }
        if (retryBefore != null) {
            val (params, callback) = retryBefore!!
            retryBefore = null
            r(params, callback)
        }
    }

    override fun q(
        params: g_2.f_2<String>,
        callback: g_2.a<String, TimelineItem>
    ) {
        loadingMoreState.m(Resource.loading())
        // Disposing the previous subscription stops a stale response from reaching its callback.
        afterDisposable.d()
        afterDisposable = qApi.getFavoritesTimelinePage(params.a)
            .g(
                { throwable ->
                    o.a.a.e(throwable, "Failed to load after favorite for key: ${params.a}")
                    retryAfter = params to callback
                    loadingMoreState.m(Resource.error(throwable))
                },
                { response ->
                    o.a.a.a("Received upto (${params.a}) favorite items! Count: ${response.items.size}")
                    callback.a(response.items, response.pagination.nextKey)
                    loadingMoreState.m(Resource(Status.SUCCESS))
                }
            )
    }

    override fun r(
        params: g_2.f_2<String>,
        callback: g_2.a<String, TimelineItem>
    ) {
        // No loading state is set here. retryRefresh sets refreshingState to loading before
        // calling.
        beforeDisposable.d()
        beforeDisposable = qApi.getFavoritesTimelinePage(params.a)
            .g(
                { throwable ->
                    o.a.a.e(throwable, "Failed to load before favorite for key: ${params.a}")
                    retryBefore = params to callback
                    refreshingState.m(Resource.error(throwable))
                },
                { response ->
                    o.a.a.a("Received since (${params.a}) favorite items! Count: ${response.items.size}")
                    // The callback is not called on an empty response, so the pair is kept for
                    // retryRefresh. refreshingState still reports success.
                    if (response.items.isEmpty()) {
                        retryBeforeEmpty = params to callback
                    } else {
                        callback.a(response.items, response.pagination.previousKey)
                    }
                    refreshingState.m(Resource(Status.SUCCESS))
                }
            )
    }

    override fun s(
        params: g_2.e_2<String>,
        callback: g_2.c_2<String, TimelineItem>
    ) {
        o.a.a.a("Loading ${params.a} initial favorite items")
        // This is thrown before any state change or subscription, so nothing is stored for
        // retryAll.
        if (!userStore.isSignedIn()) throw NotSignedInException
        initialLoadingState.m(Resource.loading())
        initialDisposable.d()
        initialDisposable = qApi.getFavoritesTimeline(params.a)
            .p(EmptyFavoritesValidator)
            .g(
                { throwable ->
                    o.a.a.e(throwable, "Failed to load initial favorites")
                    retryInitial = params to callback
                    initialLoadingState.m(Resource.error(throwable))
                },
                { response ->
                    o.a.a.a("Received initial favorite items! Count: ${response.items.size}")
                    callback.b(response.items, response.pagination.nextKey, response.pagination.previousKey)
                    initialLoadingState.m(Resource(Status.SUCCESS))
                }
            )
    }
}
