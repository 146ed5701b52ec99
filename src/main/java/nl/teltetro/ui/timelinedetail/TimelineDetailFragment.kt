package nl.teltetro.ui.timelinedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.ui.image.ImageHelper
import app.core.ui.view.ViewHelper
import app.core.util.openWebUrl

import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.app.R
import nl.teltetro.data.comments.CommentMediaItemDefaults
import nl.teltetro.ui.comments.CommentAdapter
import nl.teltetro.ui.main.PlayerViewModel
import nl.teltetro.ui.timeline.TimelineItemAdapter

import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.getScopeId

class TimelineDetailFragment : Fragment() {

    /**
     * Scoped to this fragment.
     */
    val viewModel by viewModel<TimelineDetailViewModel>()
    /**
     * Scoped to the hosting activity and shared with its other fragments.
     */
    private val mainViewModel by sharedViewModel<PlayerViewModel>()
    private val analyticsTracker by inject<AnalyticsTracker>()

    // Pool taken from the Koin scope of the hosting activity
    private val recyclerViewPool by lazy {
        // The scope is keyed by the activity's scope id, so every fragment in that activity gets
        // the same pool. Both lists below use it as well.
        getKoin().getOrCreateScope<ComponentActivity>(requireActivity().getScopeId())
                .get<RecyclerView.RecycledViewPool>()
    }

    private val commentMediaItemDefaults by inject<CommentMediaItemDefaults>()

    private val viewHelper by lazy { ViewHelper() }
    private val imageHelper by lazy { ImageHelper() }

    /**
     * Built on first use in onViewCreated, after viewModel is available.
     */
    private val relatedListAdapter by lazy { TimelineItemAdapter(viewModel::openRelatedArticle) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.prompt_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Offset the top padding by the window insets
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPadding(v.paddingLeft, -insets.l(), v.paddingRight, v.paddingBottom)
            insets
        }

        val webView = view.findViewById<TimelineDetailWebView>(R.id.web_view)

        view.findViewById<RecyclerView>(R.id.related_list).apply {
            adapter = relatedListAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setRecycledViewPool(recyclerViewPool)
        }

        // Show the webview contents
        webView.post {
            // The first change of the webview's bottom edge hides the shimmer. The listener then
            // removes itself, so later resizes are ignored.
            webView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // if content height != webview height
                    if (bottom != oldBottom) {
                        requireView().findViewById<View>(R.id.contentShimmer).visibility = View.GONE
                        webView.removeOnLayoutChangeListener(this)
                    }
                }
            })
            webView.markReady()
            // The nullable lookup skips this when the fragment has no view by the time the post
            // runs.
            this.view?.findViewById<LinearLayout>(R.id.content_root)?.isVisible = true
        }

        viewModel.timelineItemLiveData.observe(this, Observer { item ->
            view.findViewById<TextView>(R.id.title).setText(item.subtitle)
            // The handler is reassigned on every emission of the item.
            webView.openUrlHandler = this::openWebUrl
        })

        val commentAdapter = CommentAdapter(
            commentMediaItemDefaults = commentMediaItemDefaults,
            accountManager = mainViewModel.accountManager
        )

        // Comment state updates are applied to the adapter as they arrive.
        viewModel.commentResourceUpdateLiveData.observe(this, Observer(commentAdapter::updateItemState))

        with(view.findViewById<RecyclerView>(R.id.comments_list)) {
            adapter = commentAdapter
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            // Shares the activity pool with the related list above.
            setRecycledViewPool(recyclerViewPool)
        }
    }
}
