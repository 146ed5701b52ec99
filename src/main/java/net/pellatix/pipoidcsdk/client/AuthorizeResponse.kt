package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The authorization code the login server answers with; "code" is required.
 */
@JsonClass(generateAdapter = true)
data class AuthorizeResponse(@Json(name = "code") val code: String)
