// Stand-in for CropIwa's CropIwaOverlayConfig (com.steelkiwi:cropiwa), because that library is not
// served here: holds the crop shape; apply() hands it to the view.
package com.steelkiwi.cropiwa.config

import com.steelkiwi.cropiwa.shape.CropIwaShape

class CropIwaOverlayConfig(private val onApply: (CropIwaOverlayConfig) -> Unit = {}) {
    var cropShape: CropIwaShape? = null
        private set

    fun setCropShape(shape: CropIwaShape): CropIwaOverlayConfig {
        cropShape = shape
        return this
    }

    fun apply() = onApply(this)
}
