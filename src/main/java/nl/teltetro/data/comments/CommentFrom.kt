/*
 * Comment author data: a required name plus an optional image and profile id, mapped from JSON and
 * passable as a Parcelable.
 */
package nl.teltetro.data.comments

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class CommentFrom(
    @Json(name = "name")
    val name: String,
    @Json(name = "image")
    val image: String?,
    @Json(name = "profileId")
    val profileId: Int?
) : Parcelable
