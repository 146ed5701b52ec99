/*
 * Wraps the ApiService requests for the timeline, videos, URL-addressed pages and search. Every
 * public method passes its response through applyConsentFilter, which waits for the timeline
 * response and then for the consents before it emits.
 */
package nl.teltetro.data.timeline

import io.reactivex.Single
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.ui.timeline.TimelineMode

class TimelineFetcher(private val api: ApiService, private val consentRepository: ConsentRepository) {

    // Social items are dropped unless the consents allow them
    private fun applyConsentFilter(input: Single<TimelineResponse>): Single<TimelineResponse> {
        val consentsSingle = consentRepository.firstConsents()
        return input.flatMap { timelineResponse: TimelineResponse ->
            consentsSingle.map { consents ->
                if (consents.allPurposes) {
                    timelineResponse
                } else {
                    // The copy replaces only the items, so pagination and tags stay as the API
                    // returned them.
                    timelineResponse.copy(items = timelineResponse.items.filter { it is SocialItem == false })
                }
            }
        }
    }

    fun fetchPageByUrl(url: String): Single<TimelineResponse> {
        return applyConsentFilter(api.getTimelinePageByUrl(url))
    }

    fun fetchTimeline(mode: TimelineMode, tagId: Int?, page: Int): Single<TimelineResponse> {
        val input = when (mode) {
            // The page argument is the size requested by the caller and is sent as the limit for
            // tagged requests. A tagged request uses getTimeline in both modes.
            TimelineMode.TIMELINE -> if (tagId == null) api.getTimeline(page) else api.getTimeline(tag = tagId, limit = page)
            TimelineMode.VIDEOS -> if (tagId == null) api.getVideos(page) else api.getTimeline(tag = tagId, limit = page)
        }

        return applyConsentFilter(input)
    }

    fun fetchFeedByUrl(url: String): Single<TimelineResponse> {
        return applyConsentFilter(api.getTimelineByUrl(url))
    }

    fun search(query: String, page: Int): Single<TimelineResponse> {
        return applyConsentFilter(api.getContentBySearch(page, query))
    }
}
