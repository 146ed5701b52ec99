/*
 * Previews a picked image with an editable caption and sends it as a message through
 * MessagesViewModel. A fragment opens it with start. onCloseClicked reads the caption and hands
 * the image Uri to sendImageMessage. The observer registered in onCreate then reacts to the send
 * result: it toggles the loader, finishes with RESULT_OK on success, or shows a dialog whose
 * action calls onCloseClicked again to resend.
 */
package nl.teltetro.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.di.Event
import app.di.Resource
import app.di.Status
import app.util.showErrorDialog
import app.util.showGeneralErrorDialog
import app.util.showNoNetworkDialog
import app.util.showNotLoggedInDialog
import nl.teltetro.app.R
import nl.teltetro.data.exception.ApiErrorException
import nl.teltetro.data.exception.NoNetworkException
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.AsyncMessageItemResponse
import nl.teltetro.ui.image.BaseImagePreviewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class MessageImagePreviewActivity : BaseImagePreviewActivity() {

    companion object {

        fun start(fragment: Fragment, imageUri: Uri, caption: String) {
            val intent = Intent(fragment.activity, MessageImagePreviewActivity::class.java).apply {
                putExtra("IMAGE_FILE_URI", imageUri)
                putExtra("IMAGE_CAPTION", caption)
            }
            // Starting from the fragment, not its activity, means the outcome arrives in that
            // fragment's onActivityResult under request code 1100.
            fragment.startActivityForResult(intent, 1100)
        }

    }

    /**
     * The Koin delegate resolves lazily and is scoped to this activity, so the observer and the
     * send call use the same instance.
     */
    private val viewModel: MessagesViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.sendResult().observe(this, Observer<Resource<Event<AsyncMessageItemResponse>>> {
            // A null resource gives a null status and falls into the empty else branch, leaving
            // the screen unchanged.
            when (it?.status) {
                Status.SUCCESS -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.GONE
                    // The result has to be set before finish so the launching fragment sees
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                Status.LOADING -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.VISIBLE
                }
                Status.ERROR -> {
                    findViewById<FrameLayout>(R.id.imagePreviewLoader).visibility = View.GONE
                    // Every retryable error offers to send the message again
                    when {
                        // The checks run in order and the first match wins. The two exception
                        // objects are compared by equality, while any ApiErrorException instance
                        // is matched by type.
                        it.error == NoNetworkException -> {
                            showNoNetworkDialog {
                                onCloseClicked()
                            }
                        }
                        it.error == NotSignedInException -> {
                            showNotLoggedInDialog()
                        }
                        it.error is ApiErrorException -> {
                            showGeneralErrorDialog(it.message) {
                                onCloseClicked()
                            }
                        }
                        else -> {
                            showErrorDialog {
                                onCloseClicked()
                            }
                        }
                    }
                }
                else -> {}
            }
        })
    }

    override fun onCloseClicked() {
        // The caption is read from the field at send time, so each resend uses whatever text is
        // currently typed.
        val caption = findViewById<EditText>(R.id.captionText).text.toString()

        // Without an imageUri nothing is sent, and the loader keeps its current visibility.
        imageUri?.let {
            viewModel.sendImageMessage(caption, it)
        }
    }
}
