/*
 * Provides a chat input bar that switches between typing, voice-recording and recorded-audio
 * playback, each shown in its own inflated sub-layout. Two delegated properties drive everything:
 * assigning the content state reruns applyState, which picks the visible layout and rebinds the
 * action and play buttons, and assigning the layout state reruns applyLayoutState, which swaps
 * between two ConstraintSets cloned from the inflated layout. Signed-in checks against the
 * injected UserStore gate typing, attachments and recording. Recording runs through the supplied
 * audio helper, and a posted Runnable updates the timer each second. The avatar's visibility and
 * image come from an Rx subscription held only while the view is attached.
 */
package nl.teltetro.ui.base

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.jakewharton.rxrelay2.BehaviorRelay
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.audio.AudioRecorder as AudioUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import nl.teltetro.app.R
import nl.teltetro.app.R.styleable as StyleableAttrIds
import nl.teltetro.data.user.UserStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.util.formatMillisAsTime
import app.util.hasPermission
import app.util.onTouch
import app.util.showNotLoggedInDialog

class QMessagingBottomBar(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs), KoinComponent {

    /**
     * Content mode of the bar; updateVisibility maps each value to exactly one visible sub-layout:
     * input for idle or typing, record for recording, player for playing or paused.
     */
    enum class BottomBarState {
        IsIdle,
        IsTyping,
        IsRecording,
        IsPlaying,
        IsPaused
    }

    /**
     * Collapsed keeps the layout as inflated, with the avatar allowed; expanded applies
     * expandedConstraints and shows the cancel button.
     */
    enum class BottomBarLayoutState {
        IsCollapsed,
        IsExpanded,
    }

    /**
     * afterChange runs after every assignment, including one that repeats the current value, so
     * setting the same state still rebinds the buttons.
     */
    private class StateObserver(
        initialValue: BottomBarState,
        private val bottomBar: QMessagingBottomBar
    ) :
        ObservableProperty<BottomBarState>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: BottomBarState, newValue: BottomBarState) {
            bottomBar.applyState()
        }
    }

    /**
     * Like StateObserver, this reapplies the layout after each assignment, even when the value has
     * not changed.
     */
    private class LayoutStateObserver(
        initialValue: BottomBarLayoutState,
        private val bottomBar: QMessagingBottomBar
    ) :
        ObservableProperty<BottomBarLayoutState>(initialValue) {

        override fun afterChange(
            property: KProperty<*>,
            oldValue: BottomBarLayoutState,
            newValue: BottomBarLayoutState
        ) {
            bottomBar.applyLayoutState()
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the view's default handling, including click
     * listeners, still runs; this replaces the idle-mode touch handler while typing.
     */
    private object NoOpTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent) = false
    }

    companion object

    private var sendListener: ((String) -> Unit)? = null

    private var recordListener: (() -> Unit)? = null

    private var showHintListener: (() -> Unit)? = null

    /**
     * Stays null until setAudioUtils is called; until then, recording and playback calls do
     * nothing.
     */
    private var audioUtils: AudioUtils? = null

    /**
     * Holds the current timer Runnable so pausePlayback and onDetachedFromWindow can remove its
     * pending posts.
     */
    private var timerRunnable: Runnable? = null

    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * Starts already disposed, so the dispose call on first attach has no effect.
     */
    private var disposable = Disposables.disposed()

    /**
     * Property delegates are created before the init block runs, and no afterChange fires for the
     * initial value; the first applyState call comes from setupListeners.
     */
    private var currentState: BottomBarState by StateObserver(BottomBarState.IsIdle, this)

    private var currentLayoutState: BottomBarLayoutState by LayoutStateObserver(BottomBarLayoutState.IsCollapsed, this)

    private val collapsedConstraints = ConstraintSet()

    private val expandedConstraints = ConstraintSet()

    /**
     * A BehaviorRelay keeps its latest value, so the avatar flag read in readStyleAttributes is
     * delivered to a subscription made later in onAttachedToWindow.
     */
    private val showAvatarRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    private val userStore by inject<UserStore>()

    fun getState(): BottomBarState = currentState

    fun getText(): String = findViewById<EditText>(R.id.bottomBarInputField).text.toString()

    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE, a 100 ms pulse at the
            // device default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(100L, -1))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(100L)
        }
    }

    /**
     * Inflation must come first because every later step looks up child views by id; the style
     * attributes are read after the initial layout is applied, so the avatar flag affects
     * visibility through the relay subscription.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.message_bottombar, this, true)
        setupListeners()
        readStyleAttributes(context, attrs, 0)
    }

    //region Setup
    private fun readStyleAttributes(context: Context, attrs: AttributeSet?, attributeSetId: Int) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttrIds.messageBottomBar,
            attributeSetId,
            0
        )

        // Index 0 is the first attribute in the messageBottomBar styleable; if the attribute is
        // absent, the value is false and the avatar stays hidden.
        showAvatarRelay.accept(typedArray.getBoolean(0, false))

        typedArray.recycle()
    }

    /**
     * Both sets start from the same snapshot of the inflated layout, so collapsed means exactly
     * the XML layout and expanded differs only in the connections and visibility set below.
     */
    private fun configureConstraints() {
        collapsedConstraints.clone(findViewById<ConstraintLayout>(R.id.bottomBarInputLayout))
        expandedConstraints.clone(findViewById<ConstraintLayout>(R.id.bottomBarInputLayout))

        with(expandedConstraints) {

            // Connect the buttons to the background view
            connect(R.id.bottomBarCameraIcon, TOP, R.id.bottomBarInputBackground, BOTTOM)
            connect(R.id.bottomBarPlusIcon, TOP, R.id.bottomBarInputBackground, BOTTOM)

            // Stretch the background to the parent's left and place it above the camera icon
            connect(R.id.bottomBarInputBackground, LEFT, PARENT_ID, LEFT)
            connect(R.id.bottomBarInputBackground, BOTTOM, R.id.bottomBarCameraIcon, TOP)
            setVisibility(R.id.avatarImageView, GONE)
        }
    }

    private fun setupListeners() {

        // Only ACTION_UP is inspected. A signed-out user gets the login dialog and the event is
        // consumed (true), so the field does not handle the tap; a signed-in user's tap is passed
        // on (false) after focus is requested.
        findViewById<EditText>(R.id.bottomBarInputField).setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                return@setOnTouchListener if (!userStore.isSignedIn()) {
                    (context as? AppCompatActivity)?.showNotLoggedInDialog()
                    findViewById<EditText>(R.id.bottomBarInputField).clearFocus()
                    true
                } else {
                    findViewById<EditText>(R.id.bottomBarInputField).requestFocus()
                    false
                }
            }

            return@setOnTouchListener false
        }

        findViewById<EditText>(R.id.bottomBarInputField)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Expanded mode counts as typing even with empty text, so the send icon stays
                    // in place; when collapsed, clearing the text returns the bar to idle.
                    currentState = if (currentLayoutState == BottomBarLayoutState.IsExpanded || !s.isNullOrEmpty()) {
                        BottomBarState.IsTyping
                    } else {
                        BottomBarState.IsIdle
                    }
                }
            })

        with(findViewById<ImageButton>(R.id.bottomBarRecordStopButton)) {
            setOnClickListener {
                pausePlayback()
            }
        }

        with(findViewById<ImageButton>(R.id.bottomBarDeleteButton)) {
            setOnClickListener {
                currentState = BottomBarState.IsIdle
                audioUtils?.release()
            }
        }

        configureConstraints()

        findViewById<TextView>(R.id.bottomBarCancelButton).setOnClickListener {
            // windowToken here resolves to the bar's own token, since InputMethodManager has no
            // such property. clearInput then fires the TextWatcher, which keeps the typing state
            // while the bar is expanded.
            with(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                hideSoftInputFromWindow(windowToken, 0)
                clearInput()
            }
        }

        // Applies the initial states, because the delegates did not fire for their initial values.
        applyState()
        applyLayoutState()
    }

    private fun applyLayoutState() {

        when (currentLayoutState) {
            BottomBarLayoutState.IsCollapsed -> {
                collapsedConstraints.applyTo(findViewById<ConstraintLayout>(R.id.bottomBarInputLayout))
                findViewById<TextView>(R.id.bottomBarCancelButton).visibility = View.GONE
                // Reads the relay's current value; before attach and style reading it is false, so
                // the avatar starts hidden.
                findViewById<CircleImageView>(R.id.avatarImageView).visibility =
                    if (showAvatarRelay.value != true) View.GONE else View.VISIBLE
            }
            BottomBarLayoutState.IsExpanded -> {
                expandedConstraints.applyTo(findViewById<ConstraintLayout>(R.id.bottomBarInputLayout))
                findViewById<TextView>(R.id.bottomBarCancelButton).visibility = View.VISIBLE
            }
        }
    }

    fun applyState() {

        with (findViewById<ImageButton>(R.id.bottomBarActionIcon)) {
            // Example: expanded with empty text gives false, so the button gets the grey
            // background; collapsed always gives true.
            isEnabled = getText().isNotEmpty() ||
                currentLayoutState == BottomBarLayoutState.IsCollapsed
        }
        val sendButtonBackgroundId =
            when (findViewById<ImageButton>(R.id.bottomBarActionIcon).isEnabled) {
                true -> R.drawable.circle_button_back
                false -> R.drawable.circle_grey
            }
        findViewById<ImageButton>(R.id.bottomBarActionIcon).setBackgroundResource(sendButtonBackgroundId)

        updateVisibility()
        // The background above was chosen from the enabled value before this branch, so the idle
        // branch's later enable does not change it.
        when(currentState) {
            BottomBarState.IsRecording -> {}
            BottomBarState.IsIdle -> {

                with(findViewById<ImageButton>(R.id.bottomBarActionIcon)) {
                    isEnabled = true
                    setImageResource(R.drawable.icon_microphone)

                    // Four callbacks go to the onTouch helper; each one checks sign-in on its own,
                    // so a signed-out user only ever gets the dialog and never a vibration or
                    // recording.
                    onTouch(
                        {
                            // Only vibrate if signed in
                            if (userStore.isSignedIn()) { vibrate() }
                        },
                        {
                            if (!userStore.isSignedIn()) {
                                (context as? AppCompatActivity)?.showNotLoggedInDialog()
                            } else {
                                showHintListener?.invoke()
                            }
                        },
                        {
                            if (userStore.isSignedIn()) {
                                recordListener?.invoke()
                            }
                        },
                        {
                            if (!userStore.isSignedIn()) {
                                (context as? AppCompatActivity)?.showNotLoggedInDialog()
                            } else {
                                // Moves from recording to the paused player only when the
                                // microphone permission is held and a recording is actually
                                // running.
                                if (context.hasPermission(Manifest.permission.RECORD_AUDIO) && currentState == BottomBarState.IsRecording) {
                                    pausePlayback()
                                }
                            }
                        }
                    )
                }

                with(findViewById<SeekBar>(R.id.bottomBarPlayerSeekBar)) {
                    // Rewinds the player seek bar so a later recording does not show the old
                    // position.
                    progress = 0
                }
            }
            BottomBarState.IsTyping -> {

                with(findViewById<ImageButton>(R.id.bottomBarActionIcon)) {
                    setImageResource(R.drawable.icon_send)
                    // Removes the idle-mode touch handler, whose callbacks would otherwise still
                    // start recordings while the icon shows send.
                    setOnTouchListener(NoOpTouchListener)
                    setOnClickListener {
                        // Sends the raw field text; clearing the field after a send is left to the
                        // caller through clearInput.
                        sendListener?.invoke(this@QMessagingBottomBar.findViewById<EditText>(R.id.bottomBarInputField).text.toString())
                    }
                }
            }
            BottomBarState.IsPlaying -> {

                with(findViewById<ImageButton>(R.id.bottomBarPlayButton)) {
                    setImageResource(R.drawable.icon_pause_clean)
                    setOnClickListener {
                        // The state is set before the player is paused, so the button is rebound
                        // to its play action immediately.
                        currentState = BottomBarState.IsPaused
                        audioUtils?.pause()
                    }
                }
            }
            BottomBarState.IsPaused -> {

                with(findViewById<ImageButton>(R.id.bottomBarPlayButton)) {
                    setImageResource(R.drawable.icon_play_clean)
                    setOnClickListener {
                        currentState = BottomBarState.IsPlaying
                        audioUtils?.play()
                    }
                }
            }
        }
    }

    private fun updateVisibility() {
        with(findViewById<ConstraintLayout>(R.id.bottomBarInputLayout)) {
            visibility = when (currentState) {
                BottomBarState.IsTyping, BottomBarState.IsIdle -> View.VISIBLE
                else -> View.GONE
            }
        }

        with(findViewById<ConstraintLayout>(R.id.bottomBarRecordLayout)) {
            visibility = if (currentState == BottomBarState.IsRecording) View.VISIBLE else View.GONE
        }

        with(findViewById<ConstraintLayout>(R.id.bottomBarPlayerLayout)) {
            visibility = when (currentState) {
                BottomBarState.IsPlaying, BottomBarState.IsPaused -> View.VISIBLE
                else -> View.GONE
            }
        }
    }

    fun startRecording() {
        // Does nothing when no audio helper has been set. startTime is taken before recording
        // starts, so the timer measures from this call.
        audioUtils?.let { audioEngine ->
            val startTime = SystemClock.uptimeMillis()

            currentState = BottomBarState.IsRecording
            var duration: Long = 0
            audioEngine.startRecording(context) {
                // Reposts itself every second. Example: at 59,999 ms, 59,999/1000 is 59, so it
                // reposts; at 60,000 ms the quotient is 60, and pausePlayback stops the recording.
                timerRunnable = Runnable {
                    duration = SystemClock.uptimeMillis() - startTime
                    findViewById<TextView>(R.id.bottomBarRecordTimer).text = duration.toInt().formatMillisAsTime()

                    if (duration / 1000 < 60) {
                        postDelayed(timerRunnable, 1000)
                    } else {
                        pausePlayback()
                    }
                }
                post(timerRunnable)
            }
        }
    }

    fun pausePlayback() {
        // Switching to paused hides the record layout and shows the player before the recording is
        // stopped and the player prepared.
        currentState = BottomBarState.IsPaused

        audioUtils?.stopRecording()
        // Removes any pending timer post so the recording timer stops updating once playback is
        // prepared.
        removeCallbacks(timerRunnable)

        audioUtils?.preparePlayer(findViewById<SeekBar>(R.id.bottomBarPlayerSeekBar),
            findViewById<TextView>(R.id.bottomBarPlayerTimer)) {
            // The callback sets the paused state again, so the play button shows its play icon
            // whenever the helper invokes it.
            currentState = BottomBarState.IsPaused
        }
    }
    //endregion

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Disposes any earlier subscription so repeated attaches do not stack duplicate
        // subscribers.
        disposable.dispose()
        disposable = Observables.combineLatest(
            showAvatarRelay.hide().distinctUntilChanged(),
            userStore.observeUserInfo().distinctUntilChanged()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = { (showAvatar, userInfo) ->
                    with(findViewById<CircleImageView>(R.id.avatarImageView)) {
                        // The avatar shows only when the style flag is set and the bar is
                        // collapsed, matching applyLayoutState.
                        visibility = if (showAvatar && currentLayoutState == BottomBarLayoutState.IsCollapsed) View.VISIBLE else View.GONE
                        if (showAvatar) {
                            Picasso.get()
                                .load(userInfo.toNullable()?.thumbnailUrl)
                                .placeholder(R.drawable.avatar_user_placeholder)
                                .resizeDimen(
                                    R.dimen.message_bubble_sender_icon_size,
                                    R.dimen.message_bubble_sender_icon_size
                                )
                                .centerCrop()
                                .into(findViewById<CircleImageView>(R.id.avatarImageView))
                            }
                    }
                }
            )
    }

    /**
     * Tears down in reverse: the avatar subscription, the audio helper's resources and any pending
     * timer tick.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.dispose()
        audioUtils?.release()
        removeCallbacks(timerRunnable)
    }

    fun clearInput() {
        // Clearing the Editable fires afterTextChanged, which moves a collapsed bar back to idle.
        findViewById<EditText>(R.id.bottomBarInputField).text.clear()
    }

    fun isExpanded() = currentLayoutState == BottomBarLayoutState.IsExpanded

    fun setOnCameraClicked(clickListener: () -> Unit) {
        with(findViewById<ImageButton>(R.id.bottomBarCameraIcon)) {
            setOnClickListener {
                // Every attachment action is gated the same way: a signed-out user gets the login
                // dialog and the listener is not called.
                if (!userStore.isSignedIn()) {
                    (context as? AppCompatActivity)?.showNotLoggedInDialog()
                } else {
                    clickListener.invoke()
                }
            }
        }
    }

    fun setOnPlusClicked(clickListener: () -> Unit) {
        with(findViewById<ImageButton>(R.id.bottomBarPlusIcon)) {
            setOnClickListener {
                if (!userStore.isSignedIn()) {
                    (context as? AppCompatActivity)?.showNotLoggedInDialog()
                } else {
                    clickListener.invoke()
                }
            }
        }
    }

    fun setOnRecordClicked(clickListener: () -> Unit) {
        // Only stored here; applyState calls it from the idle-mode touch callbacks when the user
        // is signed in.
        recordListener = clickListener
    }

    fun setOnSendAudioClicked(clickListener: () -> Unit) {
        with(findViewById<ImageButton>(R.id.bottomBarPlayerSendButton)) {
            setOnClickListener {
                // Uses the main action icon's enabled flag as the gate, so the audio send listener
                // is skipped whenever applyState last disabled that icon.
                with(this@QMessagingBottomBar.findViewById<ImageButton>(R.id.bottomBarActionIcon)) {
                    if (!isEnabled) {
                        return@setOnClickListener
                    }
                }
                clickListener.invoke()
            }
        }
    }

    fun setOnSendClicked(clickListener: (String) -> Unit) {
        sendListener = clickListener
    }

    fun setOnShowHint(clickListener: () -> Unit) {
        showHintListener = clickListener
    }

    fun setAudioUtils(audioUtils: AudioUtils) {
        this.audioUtils = audioUtils
    }

    fun collapse() {
        // The layout is set before the state so applyState sees the new layout when it computes
        // the action button's enabled flag.
        if (currentLayoutState != BottomBarLayoutState.IsCollapsed) {
            currentLayoutState = BottomBarLayoutState.IsCollapsed
            currentState = if (getText().isEmpty()) BottomBarState.IsIdle else BottomBarState.IsTyping
        }
    }

    fun expand() {
        // Always switches to typing, even with empty text; that typing state with an empty field
        // then disables the send icon in applyState.
        if (currentLayoutState != BottomBarLayoutState.IsExpanded) {
            currentLayoutState = BottomBarLayoutState.IsExpanded
            currentState = BottomBarState.IsTyping
        }
    }

    fun setIdleState() {
        currentState = BottomBarState.IsIdle
    }
}
