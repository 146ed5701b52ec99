// View properties of layout fragment_search_timeline (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_search_timeline

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.refresh.RecyclerRefreshLayout
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QLoader

/**
 * Each read calls requireView(), which throws IllegalStateException while the fragment has no
 * view, and then finds the view again, so the search is repeated on every access.
 */
val Fragment.searchRoot: View get() = requireView().findViewById(R.id.searchRoot)
val Fragment.btnBack: ImageButton get() = requireView().findViewById(R.id.btnBack)
/**
 * This is the androidx.appcompat SearchView; a framework android.widget.SearchView under this id
 * is not a subclass of it and throws ClassCastException when read.
 */
val Fragment.searchView: SearchView get() = requireView().findViewById(R.id.searchView)
val Fragment.suggestionsRecyclerView: RecyclerView get() = requireView().findViewById(R.id.suggestionsRecyclerView)
val Fragment.searchResultRecyclerView: RecyclerView get() = requireView().findViewById(R.id.searchResultRecyclerView)
val Fragment.resultsSwipeRefreshLayout: RecyclerRefreshLayout get() = requireView().findViewById(R.id.resultsSwipeRefreshLayout)
/**
 * errorLayout and loader have the same names, receiver and ids as in fragment_timeline, so
 * importing both packages by wildcard makes these names ambiguous where they are used.
 */
val Fragment.errorLayout: QErrorLayout get() = requireView().findViewById(R.id.errorLayout)
val Fragment.searchSuggestionsTitle: TextView get() = requireView().findViewById(R.id.searchSuggestionsTitle)
val Fragment.loader: QLoader get() = requireView().findViewById(R.id.loader)
val Fragment.noSearchResults: TextView get() = requireView().findViewById(R.id.noSearchResults)
/**
 * Typed as plain View, so any view class under this id is accepted.
 */
val Fragment.searchSuggestionsContainer: View get() = requireView().findViewById(R.id.searchSuggestionsContainer)
