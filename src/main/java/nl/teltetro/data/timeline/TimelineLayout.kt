/*
 * Card layouts for timeline items. Moshi maps JSON names such as "titleOnImage" to these
 * constants, and Parcelize lets a value be written into a Parcel.
 */
package nl.teltetro.data.timeline

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@com.squareup.moshi.JsonClass(generateAdapter = false)
enum class TimelineLayout : Parcelable {
    @com.squareup.moshi.Json(name = "imageOnly")
    IMAGE_ONLY,

    @com.squareup.moshi.Json(name = "titleOnImage")
    TITLE_ON_IMAGE,

    @com.squareup.moshi.Json(name = "titleBelowImage")
    TITLE_BELOW_IMAGE,

    @com.squareup.moshi.Json(name = "full")
    FULL,
}
