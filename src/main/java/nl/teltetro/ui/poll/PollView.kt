/*
 * Shows a poll pushed from the poll repository and lets the user vote on it. While attached to a
 * window, each incoming frame is mapped on the main thread to a PollData. Assigning that data
 * re-renders only when it differs, and render picks the header, answer list and footer for the
 * poll's view state. Answer taps go through voteForAnswer, which may ask the host to log in via
 * onLogin, sends the vote and marks the answer. The voted and winning answer ids live in the
 * companion object and are set while a frame is mapped, so answerStateFor reads them during the
 * render that follows.
 */
package nl.teltetro.ui.poll

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import nl.teltetro.app.R
import nl.teltetro.data.poll.PollItemResponse
import nl.teltetro.data.poll.PollRepository
import nl.teltetro.data.poll.PollState
import nl.teltetro.data.user.UserRepository
import nl.teltetro.data.websocket.PollResponseFrame

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class PollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {
    private val pollRepository: PollRepository by inject()
    private val userRepository: UserRepository by inject()

    /**
     * Both colors are read from resources on first use, through the view's context.
     */
    private val votedColor: Int by lazy { androidx.core.content.ContextCompat.getColor(context, R.color.qPollVotedColor) }
    private val wonColor: Int by lazy { androidx.core.content.ContextCompat.getColor(context, R.color.qGreenLight) }

    private var pollSubscription: Disposable = Disposables.disposed()
    private var voteSubscription: Disposable = Disposables.disposed()

    /**
     * Holds the state of the last finished render; starting at HIDDEN makes the first visible
     * render build the answer views from scratch.
     */
    private var renderedState: PollViewState = PollViewState.HIDDEN
    private val answerViews = mutableListOf<PollAnswerView>()
    /**
     * Assigning a value equal to the current one skips render, so a caller that needs a redraw
     * without a state change must call renderAnswers itself.
     */
    private var pollData: PollData = PollData(0L, viewState = PollViewState.HIDDEN)
        set(value) {
            if (field == value) {
                return
            }
            field = value
            render()
        }

    /**
     * Called when a tap on an answer needs a signed-in user; by default it does nothing.
     */
    var onLogin: () -> Unit = { }

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.view_poll, this, true)

        // Renders the initial hidden data, so every poll part is gone before any frame arrives.
        render()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The mapping runs after observeOn, so toPollData and the shared ids it sets are touched
        // on the main thread.
        pollSubscription = pollRepository
            .observePollResponses()
            .observeOn(AndroidSchedulers.mainThread())
            .map { toPollData(it) }
            .subscribe(
                { pollData = it },
                {
                    // An error ends the stream, so the poll stays hidden until the view is
                    // attached again and subscribes anew.
                    Timber.e(it, "Poll error, hiding...")
                    pollData = PollData(0L, viewState = PollViewState.HIDDEN)
                }
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pollSubscription.dispose()
        voteSubscription.dispose()
    }

    private fun voteForAnswer(answerId: Long?) {
        // A user who is not signed in and already voted cannot change the vote; the tap is ignored
        // without a login prompt.
        if (pollData.viewState == PollViewState.VOTED && userRepository.isSignedIn().not()) {
            return
        }
        // Taps count only while voting is open or after a vote; in RESULTS and HIDDEN they do
        // nothing.
        if (pollData.viewState == PollViewState.VOTING || pollData.viewState == PollViewState.VOTED) {
            // When sign-in is required, a tap from a user who is not signed in asks the host to
            // log in instead of voting.
            if (pollData.isAuthenticationMandatory && userRepository.isSignedIn().not()) {
                onLogin()
                return
            }

            if (answerId != null) {
                // Tapping the answer already chosen sends nothing.
                if (answerId == votedAnswerId) {
                    return
                }

                voteSubscription = pollRepository
                    .submitVote(pollData.pollId, answerId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }, { Timber.e(it, "Vote error") })

                // The choice is recorded at once, without waiting for the request to finish, so
                // the tapped answer shows as voted immediately.
                votedAnswerId = answerId

                // Redraws the answers directly because, when the state is already VOTED, the copy
                // below equals the current data and the setter skips render.
                renderAnswers()

                pollData = pollData.copy(viewState = PollViewState.VOTED)
            }
        }
    }

    /**
     * WON is checked first, so an answer that both won and was voted for shows as WON; a null id
     * always gives DEFAULT.
     */
    private fun answerStateFor(answerId: Long?): AnswerState = when {
        answerId != null && answerId == wonAnswerId -> AnswerState.WON
        answerId != null && answerId == votedAnswerId -> AnswerState.VOTED_FOR
        else -> AnswerState.DEFAULT
    }

    private fun resolvePollStatus(poll: PollItemResponse): PollViewState {
        // Clears the shared winner for each new frame. A stored value of -1 counts as not voted.
        wonAnswerId = -1L
        votedAnswerId = pollRepository.getStoredValue(poll.id)

        val voted: Boolean = votedAnswerId != -1L

        return when (poll.state) {
            PollState.VOTING -> if (voted) PollViewState.VOTED else PollViewState.VOTING
            PollState.RESULTS -> {
                // The highest scaledPercentage wins, and the sort is stable. With 40, 60 and 60
                // the first 60 in the list wins, and null or empty answers leave the winner at -1.
                val answer = poll.answers?.sortedByDescending { a -> a.scaledPercentage }?.firstOrNull()
                wonAnswerId = answer?.id ?: -1L
                PollViewState.RESULTS
            }
            PollState.HIDDEN -> PollViewState.HIDDEN
        }
    }

    private fun updateFooter() {
        findViewById<LinearLayout>(R.id.pollFooterContainer).visibility = View.VISIBLE

        if (pollData.isPublic) {
            val green: Int = wonColor

            findViewById<ImageView>(R.id.pollFooterImage).setColorFilter(green)
            findViewById<TextView>(R.id.pollFooterText).setTextColor(green)

            // The views must be updated first, because the winner's title is read from their view
            // states.
            renderAnswers()

            // Starts empty so the text still formats when no view is WON; if several views are
            // WON, the last one's body is used.
            var wonAnswerTitle: String? = ""

            for (answerView in answerViews) {
                if (answerView.viewState == AnswerState.WON) {
                    wonAnswerTitle = answerView.answer?.body
                }
            }

            findViewById<TextView>(R.id.pollFooterText).text = context.getString(R.string.poll_won_text, wonAnswerTitle)
        } else {
            // Only the text changes here; the icon tint and text color keep whatever was set
            // before.
            val status = findViewById<TextView>(R.id.pollFooterText)
            status.text = pollData.finishedText

            renderAnswers()
        }
    }

    private fun showVotedFooter() {
        findViewById<LinearLayout>(R.id.pollFooterContainer).visibility = View.VISIBLE

        val color = votedColor

        findViewById<ImageView>(R.id.pollFooterImage).setColorFilter(color)
        findViewById<TextView>(R.id.pollFooterText).setTextColor(color)

        val status = findViewById<TextView>(R.id.pollFooterText)
        status.text = pollData.completedText

        renderAnswers()
    }

    private fun showVotingState() {
        findViewById<LinearLayout>(R.id.pollFooterContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.pollAnswersContainer).visibility = View.VISIBLE

        renderAnswers()
    }

    /**
     * Missing flags default to false and missing answers to an empty list. resolvePollStatus runs
     * while the data is built, so the shared ids are current before the setter renders.
     */
    private fun toPollData(frame: PollResponseFrame): PollData {
        val pollResponse = frame.poll;

        return PollData(
            pollResponse.id,
            pollResponse.authenticationRequired ?: false,
            pollResponse.isPublic ?: false,
            resolvePollStatus(pollResponse),
            pollResponse.title,
            pollResponse.content,
            pollResponse.resolvedImageUrl,
            pollResponse.completedText,
            pollResponse.finishedText,
            pollResponse.answers ?: listOf())
    }

    /**
     * Answer views are rebuilt when the previous render was hidden or the answer count changed;
     * otherwise the existing views are updated in place.
     */
    private fun renderAnswers() {
        // When called from render, renderedState still holds the previous state, so going from
        // HIDDEN to VOTING with 3 answers creates 3 new views.
        if (renderedState == PollViewState.HIDDEN || answerViews.size != pollData.answers.size) {
            findViewById<LinearLayout>(R.id.pollAnswersContainer).removeAllViews()
            answerViews.clear()

            for (answer in pollData.answers) {
                val answerView = PollAnswerView(context)

                answerView.isPublic = pollData.isPublic
                answerView.answer = answer
                // Each view passes the value it reports on a tap to voteForAnswer.
                answerView.onClickListener = { voteForAnswer(it) }
                answerView.viewState = answerStateFor(answer.id)

                findViewById<LinearLayout>(R.id.pollAnswersContainer).addView(answerView)

                answerViews.add(answerView)
            }
        } else {
            // Views are matched to answers by position. The counts are equal here, so every
            // answer has a view.
            answerViews.forEachIndexed { index, answerView ->
                val answer = pollData.answers.getOrNull(index) ?: return
                answerView.answer = answer
                answerView.viewState = answerStateFor(answer.id)
            }
        }
    }

    private fun render() {
        val hidden = pollData.viewState == PollViewState.HIDDEN

        findViewById<ImageView>(R.id.pollHeaderImage).visibility = if (hidden) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.pollTitle).visibility = if (hidden) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.pollDescription).visibility = if (hidden || pollData.description.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<View>(R.id.pollBottomDivider).visibility = if (hidden) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.pollAnswersContainer).visibility = if (hidden) View.GONE else View.VISIBLE
        // The footer is shown only in VOTED and RESULTS.
        findViewById<LinearLayout>(R.id.pollFooterContainer).visibility = if (pollData.viewState == PollViewState.HIDDEN || pollData.viewState == PollViewState.VOTING) View.GONE else View.VISIBLE

        // The header image is requested even while hidden, with the placeholder shown until it
        // loads.
        Picasso.get().load(pollData.headerImage).placeholder(R.drawable.poll_header_image).fit().centerCrop().into(findViewById<ImageView>(R.id.pollHeaderImage))

        findViewById<TextView>(R.id.pollTitle).text = pollData.title
        findViewById<TextView>(R.id.pollDescription).text = pollData.description

        when (pollData.viewState) {
            PollViewState.HIDDEN -> { }
            PollViewState.VOTING -> showVotingState()
            PollViewState.VOTED -> showVotedFooter()
            PollViewState.RESULTS -> updateFooter()
        }

        // Stored last so that renderAnswers, called in the branch above, still sees the previous
        // state when it decides whether to rebuild.
        renderedState = pollData.viewState
    }

    companion object {
        // Shared by all poll views: the answer voted for and the winning answer of the current poll
        private var votedAnswerId: Long = -1

        /**
         * Set only by resolvePollStatus; -1 means no winner.
         */
        private var wonAnswerId: Long = -1
    }
}
