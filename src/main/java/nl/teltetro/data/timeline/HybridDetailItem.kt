/*
 * Holds a timeline entry with images, an optional link, a hybrid and optional partners. Moshi
 * reads it from JSON, and it is Parcelable, with dates going through DateParceler.
 */
package nl.teltetro.data.timeline

import app.util.DateParceler
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Date, DateParceler>()
@JsonClass(generateAdapter = true)
data class HybridDetailItem(
    @Json(name = "id") override val id: Int,
    @Json(name = "publishedAt") override val publishedAt: Date,
    @Json(name = "images") val images: Images,
    @Json(name = "url") override val url: String?,
    @Json(name = "hybrid") val hybrid: Hybrid,
    @Json(name = "partners") override val partners: List<Partner>?
) : TimelineItem(id, publishedAt) {

    // title is derived from images.formattedCover rather than read from its own key, so the JSON
    // adapter never reads or writes it.
    override val title = images.formattedCover
    override val imageUrl2 = images.formattedTimeline

}
