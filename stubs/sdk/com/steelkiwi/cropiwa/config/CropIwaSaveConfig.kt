// Stand-in for CropIwa's CropIwaSaveConfig (com.steelkiwi:cropiwa), because that library is not
// served here: where and how the cropped image is saved.
package com.steelkiwi.cropiwa.config

import android.graphics.Bitmap
import android.net.Uri

class CropIwaSaveConfig(val dstUri: Uri) {
    var compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
        private set
    var quality: Int = 90
        private set
    var width: Int = -1
        private set
    var height: Int = -1
        private set

    class Builder(dstUri: Uri) {
        private val config = CropIwaSaveConfig(dstUri)

        fun setCompressFormat(format: Bitmap.CompressFormat) = apply { config.compressFormat = format }
        fun setQuality(quality: Int) = apply { config.quality = quality }
        fun setSize(width: Int, height: Int) = apply { config.width = width; config.height = height }
        fun build(): CropIwaSaveConfig = config
    }
}
