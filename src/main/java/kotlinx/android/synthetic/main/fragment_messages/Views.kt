// View properties of layout fragment_messages (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.fragment_messages

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.ui.base.QErrorLayout
import nl.teltetro.ui.base.QMessagingBottomBar

/**
 * Each read calls requireView(), which throws IllegalStateException when the fragment has no view,
 * that is, before onCreateView returns or after onDestroyView, and then searches the whole view
 * tree again.
 */
val Fragment.messagesRecyclerView: RecyclerView get() = requireView().findViewById(R.id.messagesRecyclerView)
val Fragment.messagesLoadingIncicator: ProgressBar get() = requireView().findViewById(R.id.messagesLoadingIncicator)
val Fragment.messagesErrorLayout: QErrorLayout get() = requireView().findViewById(R.id.messagesErrorLayout)
val Fragment.messagesUnreadMessagesBubble: FrameLayout get() = requireView().findViewById(R.id.messagesUnreadMessagesBubble)
/**
 * The bubble and its counter are two separate lookups, so updating both costs two searches of the
 * tree.
 */
val Fragment.messagesUnreadMessagesBubbleCounter: TextView get() = requireView().findViewById(R.id.messagesUnreadMessagesBubbleCounter)
val Fragment.messagesBottomBar: QMessagingBottomBar get() = requireView().findViewById(R.id.messagesBottomBar)
/**
 * Typed as FrameLayout, so a view of an unrelated class under this id throws ClassCastException
 * when read.
 */
val Fragment.messagesScrollToBottomTab: FrameLayout get() = requireView().findViewById(R.id.messagesScrollToBottomTab)
val Fragment.messagesBottomBarHintBubble: TextView get() = requireView().findViewById(R.id.messagesBottomBarHintBubble)
