package app.util

import java.io.File
import k.d0
import k.y

fun File.asImageRequestBody(): d0 = d0.a_4.a(this, y.c.b("image/*"))
