/*
 * A custom ConstraintLayout draws one poll answer as a tinted button with its text, an optional
 * image and an optional percentage bar. Assigning answer or viewState calls updateState, which
 * reapplies colors, image, text and progress from the current values. isPublic has no setter
 * logic, so set it before answer or viewState. A button click reports the answer's id only when an
 * answer is set.
 */
package nl.teltetro.ui.poll

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.poll_answer_item.view.*
import nl.teltetro.app.R
import nl.teltetro.data.poll.PollAnswer

class PollAnswerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Receives the clicked answer's id; never called while answer is null.
   */
  var onClickListener: ((Long?) -> Unit)? = null
  /**
   * Read only in updateState, so a change shows only on the next answer or viewState assignment.
   */
  var isPublic: Boolean = false
  /**
   * Assigning null also redraws: the text is cleared and the image and progress are hidden.
   */
  var answer: PollAnswer? = null
    set(value) {
      field = value
      updateState()
    }
  var viewState: AnswerState = AnswerState.DEFAULT
    set(value) {
      field = value
      updateState()
    }

  /**
   * Each color is looked up from resources on first use and then cached.
   */
  private val textColorDefault by lazy { ContextCompat.getColor(context, R.color.qDarkGrey) }
  private val textColorSelected by lazy { ContextCompat.getColor(context, R.color.qWhite) }
  private val votedColor by lazy { ContextCompat.getColor(context, R.color.qPollVotedColor) }
  private val defaultColor by lazy { ContextCompat.getColor(context, R.color.qWhite) }
  private val wonColor by lazy { ContextCompat.getColor(context, R.color.qGreenLight) }

  init {
    // With attachToRoot true, the inflated views are added to this view, where the synthetic
    // properties such as pollAnswerButton find them.
    LayoutInflater.from(context).inflate(R.layout.poll_answer_item, this, true)
    pollAnswerButton.setOnClickListener { answer?.let { onClickListener?.invoke(it.id) } }
    // Animates layout changes of this view's direct children.
    layoutTransition = LayoutTransition()
  }

  private fun hideProgress() {
    pollAnswerProgressText.visibility = View.GONE
    pollAnswerProgressBar.visibility = View.GONE
  }

  private fun showProgress() {
    pollAnswerProgressText.visibility = View.VISIBLE
    pollAnswerProgressBar.visibility = View.VISIBLE
    pollAnswerProgressText.text = answer?.inPercentsText
    // A missing percentage shows an empty bar.
    pollAnswerProgressBar.progress = answer?.scaledPercentage?.toInt() ?: 0
  }

  /**
   * Colors go first, then image and text. Progress comes last because its checks return early.
   */
  private fun updateState() {
    when (viewState) {
      // DEFAULT pairs a white tint with dark text and shows the border. WON and VOTED_FOR pair a
      // colored tint with white text and hide it.
      AnswerState.DEFAULT -> {
        pollAnswerButton.setColorFilter(defaultColor)
        pollAnswerText.setTextColor(textColorDefault)
        pollAnswerProgressText.setTextColor(textColorDefault)
        pollAnswerButtonBorder.visibility = VISIBLE
      }
      AnswerState.WON -> {
        pollAnswerButton.setColorFilter(wonColor)
        pollAnswerText.setTextColor(textColorSelected)
        pollAnswerProgressText.setTextColor(textColorSelected)
        pollAnswerButtonBorder.visibility = GONE
      }
      AnswerState.VOTED_FOR -> {
        pollAnswerButton.setColorFilter(votedColor)
        pollAnswerText.setTextColor(textColorSelected)
        pollAnswerProgressText.setTextColor(textColorSelected)
        pollAnswerButtonBorder.visibility = GONE
      }
    }

    // Picasso loads asynchronously, showing a placeholder color until then. It scales the image to
    // fit inside the view without cropping.
    if (answer?.resolvedImageUrl != null) {
      pollAnswerImage.visibility = View.VISIBLE
      Picasso.get()
        .load(answer?.resolvedImageUrl)
        .placeholder(R.color.qGreyLightest)
        .fit()
        .centerInside()
        .into(pollAnswerImage)
    } else {
      pollAnswerImage.visibility = View.GONE
    }

    pollAnswerText.text = answer?.body

    // Progress is only shown when the answer has a percentage and the poll is public
    answer?.scaledPercentage ?: return hideProgress()

    if (!isPublic) {
      hideProgress()
      return
    }

    // Reached only with a non-null scaledPercentage and isPublic true.
    showProgress()
  }
}
