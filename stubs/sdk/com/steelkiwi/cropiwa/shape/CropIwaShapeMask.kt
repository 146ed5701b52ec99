// Stand-in for CropIwa's CropIwaShapeMask (com.steelkiwi:cropiwa), because that library is not
// served here: turns the cropped region into the final bitmap.
package com.steelkiwi.cropiwa.shape

import android.graphics.Bitmap

interface CropIwaShapeMask {
    fun applyMaskTo(croppedRegion: Bitmap): Bitmap
}
