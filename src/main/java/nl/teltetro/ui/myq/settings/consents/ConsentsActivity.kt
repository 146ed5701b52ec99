/*
 * Hosts the consent flow. It attaches the consent manager to this activity through the view model
 * and reacts to each ConsentEvent: it embeds the supplied consent view, hides it behind a progress
 * bar while closing, shows an error dialog, or finishes. Every resume asks the manager to show
 * purposes again, and start opens the screen from any Context.
 */
package nl.teltetro.ui.myq.settings.consents

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.util.showDialog
import nl.teltetro.app.R
import nl.teltetro.data.user.consent.ConsentEvent
import org.koin.androidx.viewmodel.ext.android.viewModel

class ConsentsActivity : AppCompatActivity() {
    private val viewModel: ConsentViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_consents)

        // With this activity as the lifecycle owner, events arrive only while it is started. A
        // recreated activity receives the latest event again.
        viewModel.consentState.observe(this, Observer {
            when (it) {
                is ConsentEvent.PresentConsentUi -> showContent(it.view)
                is ConsentEvent.DismissConsentUi -> showProgressAndFinish(it.view)
                is ConsentEvent.ConsentError -> showDialog()
                is ConsentEvent.ConsentGiven -> finish()
            }
        })

        viewModel.requestConsents(this)
    }

    override fun onResume() {
        super.onResume()

        viewModel.reload()
    }

    companion object {
        fun start(context: Context) {
            Intent(context, ConsentsActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }

    /**
     * The consent view is taken out of its parent before finishing, so the progress bar is what
     * remains visible while the activity closes.
     */
    private fun showProgressAndFinish(view: View) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        (view.parent as? ViewGroup)?.removeView(view)

        finish()
    }

    /**
     * Dismissing the error with the OK button closes the screen.
     */
    private fun showDialog() {
        showDialog(
            getString(R.string.general_dialog_title),
            getString(R.string.general_dialog_description),
            getString(R.string.ok),
            { finish() }
        )
    }

    private fun showContent(view: View) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        (view.parent as? ViewGroup)?.removeView(view)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        view.bringToFront()
        view.requestLayout()
        // The root is cleared first, so a repeated PresentConsentUi leaves a single consent view
        // in place.
        findViewById<FrameLayout>(R.id.flConsentRoot).removeAllViews()
        findViewById<FrameLayout>(R.id.flConsentRoot).addView(view)
        // The view starts fully transparent and fades in.
        view.alpha = 0F
        view.animate().alpha(1F)
    }
}
