package app.util

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap

/** @return any string available to ensure it has a valid extension for [ContentResolver.getType] */
fun ContentResolver.getFileName(uri: Uri, extensionFallback: String): String {
    // If the type is unknown, the lookup yields null and the fallback is used.
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getType(uri))
        ?: extensionFallback
    val path = uri.lastPathSegment ?: uri.path ?: "?"
    // Only appends the extension when it is missing, e.g. "photo" with "jpg" gives "photo.jpg".
    return if (path.endsWith(extension, ignoreCase = true)) {
        path
    } else {
        "$path.$extension"
    }
}
