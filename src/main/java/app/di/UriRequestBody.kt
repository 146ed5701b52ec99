/*
 * The uri is opened only inside writeTo, so each write reads the content fresh from the resolver;
 * the factories take the type from the resolver with a fallback.
 */
package app.di

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * A request body that streams the content of a content:// or file:// uri when it is written.
 */
class UriRequestBody(
    private val contentResolver: ContentResolver,
    private val uri: Uri,
    private val mediaType: MediaType?
) : RequestBody() {

    override fun contentType(): MediaType? = mediaType

    override fun writeTo(sink: BufferedSink) {
        // A null stream becomes a FileNotFoundException, which fails the write.
        val input = contentResolver.openInputStream(uri) ?: throw java.io.FileNotFoundException(uri.toString())
        input.source().use { sink.writeAll(it) }
    }

    companion object {
        /**
         * An unknown type falls back to video/mp4; toMediaTypeOrNull yields null for a type string
         * it cannot parse.
         */
        fun forVideo(contentResolver: ContentResolver, uri: Uri) =
            UriRequestBody(contentResolver, uri, (contentResolver.getType(uri) ?: "video/mp4").toMediaTypeOrNull())

        fun forImage(contentResolver: ContentResolver, uri: Uri) =
            UriRequestBody(contentResolver, uri, (contentResolver.getType(uri) ?: "image/jpeg").toMediaTypeOrNull())
    }
}
