/*
 * Holds a minimal timeline entry of id, publication date and hybrid, read from JSON by Moshi and
 * Parcelable, with dates handled by DateParceler.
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
data class HybridItem(
    @Json(name = "id") override val id: Int,
    @Json(name = "publishedAt") override val publishedAt: Date,
    @Json(name = "hybrid") val hybrid: Hybrid
) : TimelineItem(id, publishedAt)
