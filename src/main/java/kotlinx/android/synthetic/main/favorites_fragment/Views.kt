// View properties of layout favorites_fragment (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.favorites_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader
import nl.teltetro.ui.base.QToolbar

/**
 * Each read goes through requireView(), which throws IllegalStateException before onCreateView has
 * returned a view or after that view is destroyed, so these properties work only while the
 * fragment's view exists.
 */
val Fragment.favoritesToolbar: QToolbar get() = requireView().findViewById(R.id.favoritesToolbar)
val Fragment.favoritesRefreshLayout: RecyclerRefreshLayout get() = requireView().findViewById(R.id.favoritesRefreshLayout)
/**
 * The list is searched for again on every read; nothing is cached between calls.
 */
val Fragment.favoritesList: RecyclerView get() = requireView().findViewById(R.id.favoritesList)
val Fragment.favoritesLoader: QLoader get() = requireView().findViewById(R.id.favoritesLoader)
val Fragment.favoritesErrorLayout: QErrorLayout get() = requireView().findViewById(R.id.favoritesErrorLayout)
