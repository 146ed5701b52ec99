/*
 * A comment as returned by the API: author, timestamp, owning content id, optional text and media,
 * and a nested list of replies of the same type. It is Parcelable, with commentedAt written
 * through DateParceler.
 */
package nl.teltetro.data.comments

import android.os.Parcelable
import app.util.DateParceler
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.WriteWith
import nl.teltetro.data.message.api.MediaResponse
import java.util.Date

@Parcelize
@JsonClass(generateAdapter = true)
data class CommentItemResponse(

    @Json(name = "id") val id: Long,
    @Json(name = "from") val from: CommentFrom,
    @Json(name = "commentedAt") val commentedAt: @WriteWith<DateParceler> Date,
    @Json(name = "contentId") val contentId: Int,
    @Json(name = "text") val text: String?,
    @Json(name = "replies") val replies: List<CommentItemResponse>?,
    @Json(name = "media") val media: MediaResponse?
) : Parcelable
