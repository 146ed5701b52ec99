/*
 * Holds the metadata of an embedded Instagram post, each property bound to its snake_case JSON
 * key. Every property except height has a default, so JSON missing those keys still yields an
 * instance; height is nullable with no default, and the adapter passes null for it when the key is
 * absent.
 */
package nl.teltetro.data.instagram

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use InstagramEmbedJsonAdapter, looked up by name, instead of
 * reading this class through reflection.
 */
@JsonClass(generateAdapter = true)
data class InstagramEmbed(

    @Json(name = "author_name")
    val authorName: String = "",

    @Json(name = "provider_url")
    val providerUrl: String = "",

    @Json(name = "title")
    val title: String = "",

    @Json(name = "type")
    val type: String = "",

    @Json(name = "thumbnail_url")
    val thumbnailUrl: String = "",

    @Json(name = "version")
    val version: String = "",

    @Json(name = "author_url")
    val authorUrl: String = "",

    @Json(name = "width")
    val width: Int = 0,

    @Json(name = "height")
    val height: Int?,

    @Json(name = "thumbnail_height")
    val thumbnailHeight: Int = 0,

    @Json(name = "thumbnail_width")
    val thumbnailWidth: Int = 0,

    @Json(name = "media_id")
    val mediaId: String = "",

    @Json(name = "html")
    val html: String = "",

    @Json(name = "author_id")
    val authorId: Long = 0,

    @Json(name = "provider_name")
    val providerName: String = ""
)
