package nl.teltetro.ui.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.os.Environment
import java.io.File
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.server.JsonObj
import nl.teltetro.stub.server.Media
import nl.teltetro.ui.image.ImageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import java.time.Duration

/** A signed-in user sends a text, a voice recording, a photo and a video to the studio. */
class SendMessageTest : AppTest() {

    private val server get() = AppLauncher.server

    private fun openMessagesSignedIn(): Activity {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        assertTrue(AppLauncher.tap(activity, "Messages"))
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesRecyclerView)
        assertTrue(AppLauncher.waitFor { (list.adapter?.itemCount ?: 0) >= 2 })
        return activity
    }

    /** The member's messages on the server, newest last. */
    private fun sent(): List<JsonObj> = synchronized(server.state.lock) {
        server.state.messages.map { @Suppress("UNCHECKED_CAST") (it as JsonObj) }.filter { it["type"] == "membermessage" }.map { it.toMutableMap() }
    }

    private fun mediaType(message: JsonObj?) = (message?.get("media") as? Map<*, *>)?.get("type")

    private fun posts() = server.requests.count { it.method == "POST" && it.path == "/2.7/messages" }

    @Test
    fun sendsATextButNotABlankOne() {
        val activity = openMessagesSignedIn()
        val input = activity.findViewById<EditText>(R.id.bottomBarInputField)
        val send = activity.findViewById<View>(R.id.bottomBarActionIcon)

        val before = posts()
        input.setText("   ")
        send.performClick()
        AppLauncher.waitFor(500) { false }
        assertEquals(before, posts())

        input.setText("Hallo studio!")
        send.performClick()
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "Hallo studio!") })
        assertTrue(AppLauncher.waitFor { sent().any { it["message"] == "Hallo studio!" } })
        assertEquals(before + 1, posts())
        assertEquals("", input.text.toString())

        // A send that fails offers a retry, which sends the same text again.
        server.failNext("messages")
        input.setText("Nog een keer")
        send.performClick()
        assertTrue(AppLauncher.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppLauncher.waitFor { sent().any { it["message"] == "Nog een keer" } })
        assertEquals(before + 3, posts())
    }

    @Test
    fun recordsPreviewsAndSendsAVoiceMessage() {
        val activity = openMessagesSignedIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = activity.findViewById<View>(R.id.bottomBarActionIcon)

        // Holding the microphone records; MediaRecorder is shadowed, so the microphone's part (the
        // sound in the recorder's file) is played here.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(activity.findViewById<View>(R.id.bottomBarRecordLayout).isShown)
        val recorder = nl.teltetro.ui.base.QMessagingBottomBar::class.java.getDeclaredField("audioUtils")
            .apply { isAccessible = true }.get(activity.findViewById(R.id.messagesBottomBar)) as app.audio.AudioRecorder
        recorder.outputFile!!.writeBytes(Media.wav)

        // Letting go stops the recording and shows its preview with the send button.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppLauncher.idle()
        assertTrue(activity.findViewById<View>(R.id.bottomBarPlayerLayout).isShown)
        activity.findViewById<View>(R.id.bottomBarPlayerSendButton).performClick()

        assertTrue(AppLauncher.waitFor { mediaType(sent().lastOrNull()) == "audio" })
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.messagesRecyclerView)
        assertTrue(AppLauncher.waitFor { list.findViewById<View>(R.id.message_bubble_player_button)?.isShown == true })
    }

    @Test
    fun sendsAPhotoAndAVideoThroughThePreviewScreens() {
        val activity = openMessagesSignedIn()

        // Photo: the camera icon opens the camera; the camera app writes the picture and returns.
        activity.findViewById<View>(R.id.bottomBarCameraIcon).performClick()
        sendFromPreview(activity, MediaStore.ACTION_IMAGE_CAPTURE, Media.png("/photo")) { preview ->
            preview.findViewById<EditText>(R.id.captionText).setText("Mijn foto")
            preview.findViewById<View>(R.id.closeBt).performClick()
        }
        assertTrue(AppLauncher.waitFor { sent().lastOrNull()?.let { it["message"] == "Mijn foto" && mediaType(it) == "image" } == true })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "Mijn foto") })

        // Opening the photo in the list goes to the image viewer.
        val image = activity.findViewById<View>(R.id.messageImage)
        assertTrue(image.isShown)
        image.performClick()
        assertEquals(ImageDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Video: the attachment menu's "record a video" opens the camera for a video.
        activity.findViewById<View>(R.id.bottomBarPlusIcon).performClick()
        AppLauncher.idle()
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val video = (0 until menu.adapter.count).first { menu.adapter.getItem(it) == activity.getString(R.string.util_picker_video) }
        menu.performItemClick(menu.adapter.getView(video, null, menu), video, menu.adapter.getItemId(video))
        AppLauncher.idle()
        sendFromPreview(activity, MediaStore.ACTION_VIDEO_CAPTURE, Media.wav) { preview ->
            preview.findViewById<EditText>(R.id.videoPreviewVideoCaptionEditText).setText("Mijn video")
            preview.findViewById<View>(R.id.videoPreviewActionButton).performClick()
        }
        assertTrue(AppLauncher.waitFor { sent().lastOrNull()?.let { it["message"] == "Mijn video" && mediaType(it) == "video" } == true })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(activity, "Mijn video") })
        assertTrue(activity.findViewById<View>(R.id.messageVideoOverlay).isShown)
    }

    /**
     * The host's part around the app's own screens: the camera app (asked for with [action])
     * writes [bytes] where the app told it to and returns OK; the app opens its preview screen,
     * [send] acts there, and the preview's result goes back to the main screen.
     */
    private fun sendFromPreview(activity: Activity, action: String, bytes: ByteArray, send: (Activity) -> Unit) {
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The app's FileProvider names the file (file_paths.xml: pictures/, movies/).
        val dir = if (output.pathSegments[0] == "pictures") Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
        File(activity.getExternalFilesDir(dir), output.lastPathSegment!!).writeBytes(bytes)
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        AppLauncher.idle()

        val started = shadowOf(activity).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val preview = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        send(preview)
        assertTrue(AppLauncher.waitFor { preview.isFinishing })
        assertFalse(shadowOf(preview).resultCode != Activity.RESULT_OK)
        shadowOf(activity).receiveResult(started.intent, shadowOf(preview).resultCode, shadowOf(preview).resultIntent)
        AppLauncher.idle()
    }
}
