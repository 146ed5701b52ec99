/*
 * Holds three colour values as Ints, each converted through whatever adapter Moshi registers for
 * the HexColor qualifier.
 */
package nl.teltetro.data.channel

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.teltetro.data.helper.moshi.HexColor

@JsonClass(generateAdapter = true)
data class Color(
    @Json(name = "background") @HexColor val background: Int,
    @Json(name = "foreground") @HexColor val foreground: Int,
    @Json(name = "extra") @HexColor val extra: Int
)
