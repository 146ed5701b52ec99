/*
 * Resolves a permalink by passing it straight to the API and returning that Single unchanged.
 */
package nl.teltetro.data.universalLink

import io.reactivex.Single
import nl.teltetro.data.api.ApiService

class ResolvableLinkRepository(private val api: ApiService) {
    fun resolve(permalink: String): Single<ResolvableLink> {
        return api.getItemByPermalink(permalink)
    }
}
