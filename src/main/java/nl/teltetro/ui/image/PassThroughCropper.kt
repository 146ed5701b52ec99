/*
 * Provides a crop shape whose mask step returns the cropped bitmap unchanged, so no shape mask is
 * applied to the output.
 */
package nl.teltetro.ui.image

import android.graphics.Bitmap
import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig
import com.steelkiwi.cropiwa.shape.CropIwaShape
import com.steelkiwi.cropiwa.shape.CropIwaShapeMask

internal class PassThroughCropper(config: CropIwaOverlayConfig) : CropIwaShape(config) {

    /**
     * Builds a new processor on each call; it holds no state.
     */
    override fun getMaskApplier(): CropIwaShapeMask = PassThroughProcessor()

    // Hands the cropped region back unchanged
    private class PassThroughProcessor : CropIwaShapeMask {
        override fun applyMaskTo(croppedRegion: Bitmap): Bitmap = croppedRegion
    }
}
