package app.audio

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.util.formatMillisAsTime
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AudioRecorder {

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var progressUpdater: Runnable? = null
    private val handler = Handler()
    var outputFile: File? = null
        private set

    companion object {
        /**
         * Milliseconds, so recordings stop after 60 seconds.
         */
        private const val MAX_RECORDING_LENGTH = 60000
    }

    fun release() {
        recorder?.release()
        recorder = null
        player?.release()
        player = null
        progressUpdater?.also(handler::removeCallbacks)
    }

    /**
     * Initialize the player so that it can be used
     *
     * @param seekBar The seekBar to update the progress of playback on
     * @param durationView The TextView that will show the remaining duration
     * @param onComplete A Callback invoked when the playback of the audio file is finished
     */
    fun preparePlayer(seekBar: SeekBar?, durationView: TextView?, onComplete: (() -> Unit)?) {
        player = MediaPlayer()

        seekBar?.also {
            player?.setOnPreparedListener { player ->
                it.max = player.duration
                durationView?.text = String.format("-%s", it.max.formatMillisAsTime())
            }

            progressUpdater = Runnable {
                it.progress = player?.currentPosition ?: 0
                // Re-posts itself every 16 ms until completion, pause or release removes it.
                progressUpdater?.also { handler.postDelayed(it, 16) }
            }

            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Shows the remaining time with a leading minus: max 30000 and progress 12000
                    // show 18000 ms formatted.
                    durationView?.text = String.format("-%s", seekBar?.max?.minus(progress)?.formatMillisAsTime())
                    // Only user drags seek; progress set by the update loop must not seek
                    // playback.
                    if (fromUser) {
                        player?.seekTo(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        }

        player?.setOnCompletionListener {
            progressUpdater?.also(handler::removeCallbacks)
            onComplete?.invoke()
        }

        // prepare is synchronous; a failure is logged and reported, and the player stays assigned.
        try {
            player?.setDataSource(outputFile?.absolutePath)
            player?.prepare()
        } catch (e: Exception) {
            Timber.e(e, "Player prepare() failed")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Start playback
     */
    fun play() {
        // preparePlayer must have run first; otherwise nothing plays.
        if (player == null) {
            Timber.w("Couldn't play the audio file, did you forget to call initPlayer() on the ${AudioRecorder::class.java.simpleName} instance? ")
            return
        }
        progressUpdater?.also { handler.postDelayed(it, 0) }
        player?.start()
    }

    /**
     * Pause playback
     */
    fun pause() {
        player?.pause()
        progressUpdater?.also(handler::removeCallbacks)
    }

    /**
     * Start recording audio from the microphone
     *
     * @param context A context to grab the directory for storing the output file from
     * @param recordingStarts A callback invoked when the recording starts
     */
    fun startRecording(context: Context, recordingStarts: () -> Unit) {
        // Second resolution, so two recordings in the same second share a name.
        val fileName =
            "Q_AUDIO_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
        // Entries can be null for unavailable storage; if no directory exists, nothing is recorded
        // and recordingStarts is not called.
        val storageDir = ContextCompat.getExternalCacheDirs(context).firstOrNull { it?.exists() == true }

        if (storageDir != null) {
            outputFile = File(storageDir, "$fileName.3gp")
            recorder = MediaRecorder().apply {
                // MediaRecorder needs the audio source before the output format, and the format
                // before the encoder.
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setMaxDuration(MAX_RECORDING_LENGTH)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setOutputFile(outputFile?.absolutePath)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            }

            try {
                recorder?.prepare()
            } catch (e: Exception) {
                Timber.e(e, "Recorder prepare() failed")
                FirebaseCrashlytics.getInstance().recordException(e)
                // start() would throw on an unprepared recorder, so nothing is recorded.
                recorder?.release()
                recorder = null
                return
            }

            // Invoked before start, once prepare succeeded.
            recordingStarts()
            recorder?.start()
        }
    }

    /**
     * Stop recording
     */
    fun stopRecording() {
        // stop can throw, for example when called right after start with no data recorded.
        try {
            recorder?.stop()
        } catch (e: Exception) {
            Timber.d(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // Release runs whether or not stop succeeded.
            recorder?.release()
        }
    }
}
