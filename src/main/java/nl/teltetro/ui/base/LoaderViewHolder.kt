/*
 * RecyclerView row that starts or stops a Lottie loading animation, which it finds once under the
 * id loader.
 */
package nl.teltetro.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import nl.teltetro.app.R

class LoaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val loader: LottieAnimationView = itemView.findViewById(R.id.loader)

    fun showLoader() {
        loader.playAnimation()
    }

    fun hideLoader() {
        loader.cancelAnimation()
    }
}
