/*
 * Plays back a chosen video with an editable caption and posts it as a comment on an item, then
 * sends the server response back to the calling fragment. start packs the item id, title, video
 * URI and caption into the intent, and the lazy fields read the id and title back out. The action
 * button passes these to CommentSendViewModel. Its result LiveData toggles the loading indicator
 * or picks an error dialog, and on success it sets RESULT_OK with the response and finishes.
 */
package nl.teltetro.ui.comments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.di.Status
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import nl.teltetro.app.R
import nl.teltetro.data.exception.ApiErrorException
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.ui.video.VideoPreviewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class CommentVideoPreviewActivity : VideoPreviewActivity() {

    private val viewModel: CommentSendViewModel by viewModel()
    /**
     * getInt returns 0 for a missing key, so this is null only when the intent has no extras
     * bundle.
     */
    private val itemId: Int? by lazy { intent.extras?.getInt("ITEM_ID") }
    private val itemTitle: String? by lazy { intent.extras?.getString("ITEM_TITLE") }

    companion object {
        /**
         * Uses request code 1200, which differs from the image preview's 1100, so one fragment can
         * launch both and tell their results apart.
         */
        fun start(fragment: Fragment, itemId: Int, itemTitle: String?, videoUri: Uri, caption: String) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), CommentVideoPreviewActivity::class.java).apply {
                putExtra("ITEM_ID", itemId)
                putExtra("ITEM_TITLE", itemTitle)
                putExtra("VIDEO_FILE_URI", videoUri)
                putExtra("VIDEO_CAPTION", caption)
            }, 1200)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.result.observe(this, Observer { result ->
            when (result?.status) {
                null -> {}
                Status.SUCCESS -> {
                    findViewById<FrameLayout>(R.id.videoPreviewLoadingIndicator).visibility = View.GONE
                    val data = Intent().apply {
                        // If result.data is null, the extra is stored as null and the caller still
                        // gets RESULT_OK.
                        putExtra("COMMENT_RESPONSE", result.data?.getContentIfNotHandled())
                    }
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
                Status.LOADING -> {
                    findViewById<FrameLayout>(R.id.videoPreviewLoadingIndicator).visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    findViewById<FrameLayout>(R.id.videoPreviewLoadingIndicator).visibility = View.GONE
                    when {
                        // Retrying from the network or generic error dialog calls onActionClicked
                        // again and resends using the caption currently in the field.
                        result.error == NoNetworkException -> showNoNetworkDialog { onActionClicked() }
                        result.error == NotSignedInException -> showNotLoggedInDialog()
                        result.error is ApiErrorException -> showGeneralErrorDialog(result.message) { onActionClicked() }
                        else -> showGeneralErrorDialog { onActionClicked() }
                    }
                }
            }
        })
    }

    // Sends the entered caption together with the selected video as a comment
    override fun onActionClicked() {
        val caption = findViewById<EditText>(R.id.videoPreviewVideoCaptionEditText).text.toString()
        // The values are copied into locals because delegated properties cannot be smart cast
        // after a null check.
        val itemId = itemId
        val itemTitle = itemTitle

        // Unlike the image preview, a null title also blocks sending, so no request is made and
        // the indicator stays hidden.
        if (itemId != null && itemTitle != null) {
            videoUri?.let {
                viewModel.sendVideoComment(itemId, itemTitle, caption, it)
            }
        }
    }
}
