// View properties of layout fragment_timeline (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_timeline

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader

/**
 * Each read calls requireView(), which throws IllegalStateException before the fragment's view is
 * created or after it is destroyed, and then searches the view tree again.
 */
val Fragment.root: View get() = requireView().findViewById(R.id.root)
/**
 * Typed only as ViewGroup, so any layout class under this id is accepted, and callers get only
 * ViewGroup's API from it.
 */
val Fragment.timelineToolbar: ViewGroup get() = requireView().findViewById(R.id.timelineToolbar)
val Fragment.filterRecycler: RecyclerView get() = requireView().findViewById(R.id.filterRecycler)
val Fragment.filterDivider: View get() = requireView().findViewById(R.id.filterDivider)
val Fragment.swipeRefreshLayout: RecyclerRefreshLayout get() = requireView().findViewById(R.id.swipeRefreshLayout)
val Fragment.timelineRecycler: RecyclerView get() = requireView().findViewById(R.id.timelineRecycler)
/**
 * Typed as QLoader, so another view class under this id throws ClassCastException when read.
 */
val Fragment.loader: QLoader get() = requireView().findViewById(R.id.loader)
val Fragment.errorLayout: QErrorLayout get() = requireView().findViewById(R.id.errorLayout)
