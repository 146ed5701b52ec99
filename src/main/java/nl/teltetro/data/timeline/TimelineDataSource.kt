package nl.teltetro.data.timeline

import androidx.lifecycle.y
import app.di.Resource
import app.di.Status
import f.a.h0.g
import nl.teltetro.ui.timeline.TimelineMode
import java.util.NoSuchElementException

/**
 * Pages are keyed by String: each following page is requested with the URL from pagination.next.
 * Progress and errors go to the state holders, not the callbacks.
 */
class TimelineDataSource(
    private val timelineFetcher: TimelineFetcher,
    private val tagId: Int?,
    private val mode: TimelineMode,
    private val initialLoadingState: y<Resource<Any?>>,
    private val loadingMoreState: y<Resource<Any?>>,
    private val refreshingState: y<Resource<Any?>>,
    private val tagsState: y<List<Tag>>
) : c.q.g_2<String, TimelineItem>() {

    /**
     * The last failed request of each kind is kept with its callback so retryPendingRequests can
     * replay it.
     */
    private var pendingInitialRequest: Pair<c.q.g_2.e_2<String>, c.q.g_2.c_2<String, TimelineItem>>? = null
    private var pendingAfterRequest: Pair<c.q.g_2.f_2<String>, c.q.g_2.a<String, TimelineItem>>? = null

    private var initialLoadDisposable = f.a.z.d_2.a()
    private var afterLoadDisposable = f.a.z.d_2.a()

    fun invalidateData() {
        d()
    }

    /**
     * Each slot is cleared before its replay, so a repeated call does not run the same request
     * twice. A new failure stores it again.
     */
    fun retryPendingRequests() {
        pendingInitialRequest?.let {
            pendingInitialRequest = null
            s(it.first, it.second)
        }
        pendingAfterRequest?.let {
            pendingAfterRequest = null
            q(it.first, it.second)
        }
    }

    // Loads the page that follows the key in params
    override fun q(
        params: c.q.g_2.f_2<String>,
        callback: c.q.g_2.a<String, TimelineItem>
    ) {
        loadingMoreState.m(Resource.loading())
        afterLoadDisposable.d()
        afterLoadDisposable = timelineFetcher.fetchPageByUrl(params.a).g(onError = { throwable ->
            o.a.a.e(throwable, "Failed to load after timeline for key: ${params.a}")
            pendingAfterRequest = params to callback
            loadingMoreState.m(Resource.error(throwable))
        }) {
            o.a.a.a("Received upto (${params.a}) timeline items! Count: ${it.items.size}")
            // A null pagination.next is passed on as the next key unchanged.
            callback.a(it.items, it.pagination.next)

            loadingMoreState.m(Resource(Status.SUCCESS))
        }
    }

    override fun r(params: c.q.g_2.f_2<String>, callback: c.q.g_2.a<String, TimelineItem>) {
        // not implemented
    }

    // Loads the first page, sized by params.a
    override fun s(
        params: c.q.g_2.e_2<String>,
        callback: c.q.g_2.c_2<String, TimelineItem>
    ) {
        o.a.a.a("Loading ${params.a} initial timeline items")
        initialLoadingState.m(Resource.loading())
        initialLoadDisposable.d()
        initialLoadDisposable = timelineFetcher.fetchTimeline(mode, tagId, params.a)
            .p(TimelineResponseValidator)
            .g(onError = { throwable ->
                o.a.a.e(throwable, "Failed to load initial timeline")
                pendingInitialRequest = params to callback
                initialLoadingState.m(Resource.error(throwable))
            }) {
                o.a.a.a("Received initial timeline items! Count: ${it.items.size}")

                // Missing tags count as an empty list, so the checks below never see null.
                val tags = it.tags ?: listOf()

                // The tag list is only published for the untagged timeline. A tagged source leaves
                // tagsState untouched.
                if (tagId == null) {
                    tagsState.m(tags)
                }

                val items = it.items.toMutableList()

                val isTimeline = mode == TimelineMode.TIMELINE
                val noTagId = tagId == null
                // This is true when tagId equals the first tag's id. It is also true when both are
                // null.
                val isSpecificTimeline = tagId == tags.firstOrNull()?.id

                // Three placeholder items are put at positions 0 to 2 ahead of the fetched ones.
                // For example, 10 fetched items give a list of 13.
                if (isTimeline && (noTagId || isSpecificTimeline)) {
                    items.add(0, ErrorItem)
                    items.add(1, LoadingItem)
                    items.add(2, EmptyItem)
                }

                callback.b(
                    items,
                    it.pagination.previous,
                    it.pagination.next
                )

                initialLoadingState.m(Resource(Status.SUCCESS))
            }
    }

    private object TimelineResponseValidator : f.a.b0.h_2<TimelineResponse, TimelineResponse> {
        override fun apply(response: TimelineResponse): TimelineResponse {
            // An empty response is thrown as an error, so it takes the onError path and is stored
            // for retry instead of showing an empty list.
            if (response.items.isEmpty()) {
                throw NoSuchElementException("No Timeline Items")
            }

            return response
        }
    }
}
