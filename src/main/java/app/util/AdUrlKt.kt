package app.util

import android.net.Uri

/**
 * Turns an ad tag into the URL the video ad loader requests: the tag with a fresh `correlator`
 * (the cache-buster an ad server expects on every request). Null for a blank tag.
 */
fun String.generateAdUrl(): Uri? {
    if (isBlank()) return null
    val uri = Uri.parse(this)
    val builder = uri.buildUpon().clearQuery()
    uri.queryParameterNames.filter { it != "correlator" }.forEach { name ->
        uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
    }
    return builder.appendQueryParameter("correlator", System.currentTimeMillis().toString()).build()
}
