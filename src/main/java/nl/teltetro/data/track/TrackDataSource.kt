package nl.teltetro.data.track

import androidx.lifecycle.y
import app.di.Resource
import app.di.Status
import c.q.g_2
import f.a.h0.g
import nl.teltetro.data.api.ApiService

/**
 * Each load direction has its own retry slot and status holder: pages after the key report to
 * refreshingState, pages before it to loadingMoreState.
 */
class TrackDataSource(
    private val api: ApiService,
    private val channelId: String,
    private val initialLoadingState: y<Resource<*>>,
    private val loadingMoreState: y<Resource<*>>,
    private val refreshingState: y<Resource<*>>
) : g_2<String, TrackResponse>() {
    /**
     * Set when the initial load fails and never cleared here, so retryAll repeats the initial load
     * on every call once it has failed.
     */
    private var initialRetry: Pair<g_2.e_2<String>, g_2.c_2<String, TrackResponse>>? = null
    private var afterRetry: Pair<g_2.f_2<String>, g_2.a<String, TrackResponse>>? = null
    // Kept when a later page came back empty, so it can be requested again
    private var emptyAfterRetry: Pair<g_2.f_2<String>, g_2.a<String, TrackResponse>>? = null
    private var beforeRetry: Pair<g_2.f_2<String>, g_2.a<String, TrackResponse>>? = null
    private var initialDisposable: f.a.z.c_2 = f.a.z.d_2.a()
    private var afterDisposable: f.a.z.c_2 = f.a.z.d_2.a()
    private var beforeDisposable: f.a.z.c_2 = f.a.z.d_2.a()

    override fun s(params: g_2.e_2<String>, callback: g_2.c_2<String, TrackResponse>) {
        o.a.a.a("Requesting initial batch songs for $channelId with page size: ${params.a}")

        initialLoadingState.m(Resource.loading())
        initialDisposable.d()

        initialDisposable = api.getTrackPlays(
            limit = params.a,
            station = channelId
        )
            .p { response ->
                if (response.items.isEmpty()) {
                    // Throwing means an empty first page never reaches callback; it takes the
                    // error branch, which stores the request for retryAll.
                    throw NoSuchElementException("No tracks available")
                }
                response
            }
            .g(
                onError = {
                    o.a.a.d(it)
                    initialRetry = params to callback
                    initialLoadingState.m(Resource.error(it))
                },
                onSuccess = { response ->
                    callback.a(
                        response.items.toList(),
                        0, response.items.size,
                        response.pagination.previous,
                        response.pagination.next
                    )
                    initialLoadingState.m(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun q(params: g_2.f_2<String>, callback: g_2.a<String, TrackResponse>) {
        o.a.a.a("Request songs for $channelId after: ${params.a}")

        afterDisposable.d()
        afterDisposable = api.getTracksByUrl(params.a)
            .g(
                onError = {
                    o.a.a.d(it)
                    afterRetry = params to callback
                    refreshingState.m(Resource.error(it))
                },
                onSuccess = {response ->
                    val items = response.items.toList()

                    if (items.isEmpty()) {
                        // An empty later page gets no callback. The request is held for
                        // retryAfter, yet refreshingState still reports success.
                        emptyAfterRetry = params to callback
                    } else {
                        callback.a(items, response.pagination.next)
                    }

                    refreshingState.m(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    override fun r(params: g_2.f_2<String>, callback: g_2.a<String, TrackResponse>) {
        o.a.a.a("Request songs for $channelId before: ${params.a}")

        loadingMoreState.m(Resource.loading())
        beforeDisposable.d()

        beforeDisposable = api.getTracksByUrl(params.a)
            .g(
                onError = {
                    o.a.a.d(it)
                    beforeRetry = params to callback
                    loadingMoreState.m(Resource.error(it))
                },
                onSuccess = {response ->
                    callback.a(response.items.toList(), response.pagination.previous)
                    loadingMoreState.m(Resource<Any>(Status.SUCCESS))
                }
            )
    }

    /**
     * Repeats only a later-page load that came back empty. Failed loads are left for retryAll.
     */
    fun retryAfter() {
        emptyAfterRetry?.let {
            val (params, callback) = it

            refreshingState.m(Resource.loading())
            // Cleared before calling q so that another empty result can store the request again.
            emptyAfterRetry = null
            q(params, callback)
        }
    }

    fun retryAll() {
        // With no failed load stored, this calls d(), the same call PagedResource gets as
        // onRefresh.
        if (initialRetry == null && afterRetry == null && beforeRetry == null) {
            d()
            return
        }

        initialRetry?.let { (params, callback) ->
            s(params, callback)
        }

        afterRetry?.let { (params, callback) ->
            q(params, callback)
        }

        beforeRetry?.let { (params, callback) ->
            r(params, callback)
        }
    }
}
