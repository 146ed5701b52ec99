/*
 * Top-level tab bar payload: the list of items under the "menu" key.
 */
package nl.teltetro.data.tabbar

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MenuResponse(
    @Json(name = "menu")
    val menu: List<TabBarItemResponse>
)
