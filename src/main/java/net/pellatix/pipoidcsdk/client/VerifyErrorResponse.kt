package net.pellatix.pipoidcsdk.client

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The error body of a failed verification; "errorCode" is required.
 */
@JsonClass(generateAdapter = true)
data class VerifyErrorResponse(@Json(name = "errorCode") val errorCode: String)
