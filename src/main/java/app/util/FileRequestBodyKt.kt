package app.util

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

fun File.asImageRequestBody(): RequestBody = asRequestBody("image/*".toMediaType())
