// Stand-in for CropIwa's CropIwaShape (com.steelkiwi:cropiwa), because that library is not served
// here: the crop area's shape, which hands out the mask applied to the cropped bitmap.
package com.steelkiwi.cropiwa.shape

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig

abstract class CropIwaShape(val overlayConfig: CropIwaOverlayConfig) {
    abstract fun getMaskApplier(): CropIwaShapeMask
}
