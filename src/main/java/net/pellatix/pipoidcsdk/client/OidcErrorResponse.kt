/*
 * Holds an OIDC error body, mapping error_description to description and error by name.
 */
package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OidcErrorResponse(
    @Json(name = "error_description")
    val description: String,
    val error: String
)
