/*
 * Holds the single subscribed flag that Moshi reads from a JSON object.
 */
package nl.teltetro.data.offer

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OfferSubscribedResponse(
	@Json(name = "subscribed") val subscribed: Boolean
)
