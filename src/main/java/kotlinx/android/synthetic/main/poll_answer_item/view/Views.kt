// View properties of layout poll_answer_item (kotlin-android-extensions' synthetic views): each finds its view by id.
package kotlinx.android.synthetic.main.poll_answer_item.view

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.teltetro.app.R

/**
 * These search only the receiving view's subtree, so each answer row finds its own children; each
 * read repeats that search.
 */
val View.pollAnswerButton: ImageView get() = findViewById(R.id.pollAnswerButton)
val View.pollAnswerButtonBorder: View get() = findViewById(R.id.pollAnswerButtonBorder)
val View.pollAnswerImage: ImageView get() = findViewById(R.id.pollAnswerImage)
/**
 * Typed as ProgressBar, so a subclass under this id is accepted, while an unrelated class throws
 * ClassCastException when read.
 */
val View.pollAnswerProgressBar: ProgressBar get() = findViewById(R.id.pollAnswerProgressBar)
val View.pollAnswerProgressText: TextView get() = findViewById(R.id.pollAnswerProgressText)
val View.pollAnswerText: TextView get() = findViewById(R.id.pollAnswerText)
