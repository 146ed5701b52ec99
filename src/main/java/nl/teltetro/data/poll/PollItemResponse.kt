/*
 * Holds one poll as decoded from JSON: state and id must be present, while every other field, the
 * answer list included, may be null.
 */
package nl.teltetro.data.poll

import app.di.ImageUrls
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PollItemResponse(
        @Json(name = "state") val state: PollState,
        @Json(name = "authentication_required") val authenticationRequired: Boolean?,
        @Json(name = "complete_message") val completedText: String?,
        @Json(name = "content") val content: String?,
        @Json(name = "id") val id: Long,
        @Json(name = "image_url") val imageUrl: String?,
        @Json(name = "title") val title: String?,
        @Json(name = "card_background_image_url") val cardBackgroundImage: String?,
        @Json(name = "answers") val answers: List<PollAnswer>?,
        @Json(name = "finished_message") val finishedText: String?,
        @Json(name = "public") val isPublic: Boolean?
) {
    /**
     * Sized through the 1200 variant of ImageUrls, while each answer uses the 480 one.
     */
    val resolvedImageUrl: String? get() = ImageUrls.instance.imageUrl1200(imageUrl)
}
