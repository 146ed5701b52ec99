package nl.teltetro.ui.image

import android.graphics.Bitmap
import com.steelkiwi.cropiwa.j.c_2
import com.steelkiwi.cropiwa.l.d_2

internal class PassThroughCropper(config: c_2) : com.steelkiwi.cropiwa.l.a(config) {

    /**
     * Every crop goes through the pass-through processor, so no extra transformation is applied.
     */
    override fun g(): d_2 = PassThroughProcessor()

    // Hands the cropped region back unchanged
    private class PassThroughProcessor : d_2 {
        override fun E(croppedRegion: Bitmap): Bitmap = croppedRegion
    }
}
