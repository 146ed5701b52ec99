/*
 * Tells image or video content apart by checking the ContentResolver's MIME type; an unknown type
 * yields false.
 */
package app.util

import android.content.Context
import android.net.Uri

fun Uri.isImage(context: Context): Boolean {
    val type = context.contentResolver.getType(this)
    return type?.contains("image") == true
}

fun Uri.isVideo(context: Context): Boolean {
    val type = context.contentResolver.getType(this)
    return type?.contains("video") == true
}
