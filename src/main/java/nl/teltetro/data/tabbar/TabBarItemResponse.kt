/*
 * One tab bar entry: id, name and url strings plus a nested icon object, all non-null and so
 * required in the JSON.
 */
package nl.teltetro.data.tabbar

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TabBarItemResponse(
        @Json(name = "id")
        val id: String,
        @Json(name = "name")
        val name: String,
        @Json(name = "url")
        val url: String,
        @Json(name = "icon")
        val icon: IconResponse
)
