/*
 * Shows a chosen image with an editable caption and posts it as a comment on an item, then returns
 * the server response to the calling fragment. A fragment launches it through start, which packs
 * the item id, title, image URI and caption into the intent, and the lazy fields read the id and
 * title back out. Submitting passes these to CommentSendViewModel, whose result LiveData shows or
 * hides the loader and picks an error dialog. On success it replies with RESULT_OK and finishes.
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
import nl.teltetro.ui.image.BaseImagePreviewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class CommentImagePreviewActivity : BaseImagePreviewActivity() {

    private val viewModel: CommentSendViewModel by viewModel()
    /**
     * getInt returns 0 for a missing key, so this is null only when the intent carries no extras
     * at all.
     */
    private val itemId: Int? by lazy { intent.extras?.getInt("ITEM_ID") }
    private val itemTitle: String? by lazy { intent.extras?.getString("ITEM_TITLE") }

    companion object {
        /**
         * Launches for a result with request code 1100, so the fragment's onActivityResult
         * receives the COMMENT_RESPONSE extra under that code.
         */
        fun start(fragment: Fragment, itemId: Int, itemTitle: String?, imageUri: Uri, caption: String) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), CommentImagePreviewActivity::class.java).apply {
                putExtra("ITEM_ID", itemId)
                putExtra("ITEM_TITLE", itemTitle)
                putExtra("IMAGE_FILE_URI", imageUri)
                putExtra("IMAGE_CAPTION", caption)
            }, 1100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is tied to this activity's lifecycle, and a null result or null status
        // leaves the screen unchanged.
        viewModel.result.observe(this, Observer { result ->
            when (result?.status) {
                null -> {}
                Status.SUCCESS -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.GONE
                    val data = Intent().apply {
                        putExtra("COMMENT_RESPONSE", result.data?.getContentIfNotHandled())
                    }
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
                Status.LOADING -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.GONE
                    when {
                        // The network and generic error dialogs offer a retry that resends through
                        // onCloseClicked, but the not-signed-in dialog gets no retry callback.
                        result.error == NoNetworkException -> showNoNetworkDialog { onCloseClicked() }
                        result.error == NotSignedInException -> showNotLoggedInDialog()
                        result.error is ApiErrorException -> showGeneralErrorDialog(result.message) { onCloseClicked() }
                        else -> showGeneralErrorDialog { onCloseClicked() }
                    }
                }
            }
        })
    }

    // Sends the entered caption together with the selected image as a comment
    override fun onCloseClicked() {
        val caption = findViewById<EditText>(R.id.captionText).text.toString()
        val itemId = itemId

        // Without an item id or image URI nothing is sent, so the loader never appears.
        if (itemId != null) {
            imageUri?.let {
                viewModel.sendImageComment(itemId, itemTitle, caption, it)
            }
        }
    }
}
