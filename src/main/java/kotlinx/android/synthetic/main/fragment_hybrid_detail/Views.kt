// View properties of layout fragment_hybrid_detail (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_hybrid_detail

import androidx.fragment.app.Fragment
import nl.teltetro.app.R
import nl.teltetro.ui.base.HybridView
import nl.teltetro.ui.base.QToolbar

val Fragment.hybridView: HybridView get() = requireView().findViewById(R.id.hybridView)
val Fragment.hybridToolbar: QToolbar get() = requireView().findViewById(R.id.hybridToolbar)
