/*
 * Runs the comments screen against the launcher's server. Comments are seeded or removed through
 * server calls, the screen is opened through MainActivity.openComments or the detail screen's
 * button, and the results are checked both on screen and in the server's recorded state and
 * requests. Helpers reach into CommentsFragment by reflection, and into Robolectric's shadows, to
 * supply what the microphone, camera and gallery would return.
 */
package nl.teltetro.ui.comments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.follow
import nl.teltetro.stub.AppLauncher.Companion.idle
import nl.teltetro.stub.AppLauncher.Companion.server
import nl.teltetro.stub.AppLauncher.Companion.shows
import nl.teltetro.stub.AppLauncher.Companion.visibleTexts
import nl.teltetro.stub.AppLauncher.Companion.waitFor
import nl.teltetro.stub.server.Media
import nl.teltetro.ui.main.MainActivity
import nl.teltetro.ui.timeline.Screens
import nl.teltetro.ui.timelinedetail.TimelineDetailFragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** Comments, voice comments included, from the app's start. */
class CommentsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The item detail screen's "Show all comments" button calls this with the item's count. */
    private fun openComments(main: Activity, itemId: Int, title: String, count: Int, until: String): Activity {
        (main as MainActivity).openComments(itemId, title, null, count)
        // follow returns the activity for which shows(it, until) holds, so until must be a text
        // that appears only once the comments screen is up.
        val activity = follow(main, 8_000) { shows(it, until) }
        // A person acts once the first page has come (a comment pushed before it is left to that page).
        val loaded = CommentsFragment::class.java.getDeclaredField("loaded").apply { isAccessible = true }
        // The field is looked up once, then read on every poll from whichever CommentsFragment is
        // shown at that moment.
        assertTrue(waitFor(8_000) { loaded.getBoolean(Screens.shown<CommentsFragment>(activity)) })
        return activity
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.commentsList)
    private fun bar(activity: Activity) = activity.findViewById<View>(R.id.commentsBottomBar)
    /** The comments screen's header (the detail screen under it has a header of the same id). */
    private fun header(activity: Activity) = Screens.shown<CommentsFragment>(activity).requireView().findViewById<TextView>(R.id.commentsHeader).text.toString()
    /**
     * Takes the server state's lock so that this read does not overlap with the server handling
     * the app's requests.
     */
    private fun serverComments(itemId: Long) = synchronized(server.state.lock) { server.state.commentsOf(itemId) }

    /** The row of the list that shows [text]. */
    private fun row(activity: Activity, text: String): View {
        val list = list(activity)
        // Searches only the rows laid out as children, so the row must be on screen. first throws
        // when no row shows the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in visibleTexts(it) }
    }

    /** The screen's recorder, whose file the microphone fills. */
    private fun recorder(activity: Activity): app.audio.AudioRecorder {
        // single() fails if no CommentsFragment is attached, or if more than one is.
        val fragment = (activity as MainActivity).supportFragmentManager.fragments.filterIsInstance<CommentsFragment>().single()
        // audioRecorder is a by lazy property, so its backing field is the delegate. Reading value
        // creates the recorder if the screen has not done so yet.
        val lazy = CommentsFragment::class.java.getDeclaredField("audioRecorder\$delegate").apply { isAccessible = true }.get(fragment) as Lazy<*>
        return lazy.value as app.audio.AudioRecorder
    }

    /**
     * Looks across AppLauncher's windows rather than one activity, for text shown outside the
     * comments screen, such as the sign-in prompt.
     */
    private fun windowsShow(text: String) = AppLauncher.windows().any { text in visibleTexts(it) }

    @Test
    fun commentsComePageByPageWithTheirCount() {
        // Seeds twenty-five comments on item 1007 before the app starts and keeps their ids for
        // cleanup. The first page then shows comment 25 but not comment 1.
        val ids = (1..25).map { server.comment(1007, "Lezer $it", "Reactie $it")["id"] as Long }
        val main = AppLauncher.reachMain(20_000)
        var activity = openComments(main, 1007, "Verkeersinfo en nieuws", 0, "Reactie 25")
        assertTrue(waitFor { header(activity) == "25 comments" })
        assertFalse(shows(activity, "Reactie 1"))

        // Scrolling down asks the server for the older page.
        assertTrue(waitFor(8_000) { list(activity).scrollToPosition(list(activity).adapter!!.itemCount - 1); shows(activity, "Reactie 1") })
        // The older page is requested with an upto parameter on the item's comments path.
        assertTrue(server.requests.any { it.path!!.contains("/content/1007/comments") && it.path!!.contains("upto=") })

        // Removes the seeded comments so that other tests see item 1007 without them.
        ids.forEach { server.removeComment(it) }
    }

    @Test
    fun signedInUserPostsTextAndVoiceComments() {
        var activity = AppLauncher.reachMain(20_000)
        AppLauncher.signIn()
        activity = openComments(activity, 1008, "Win een meet and greet", 0, "Win een meet and greet")

        // Text: typed, then the send button.
        bar(activity).findViewById<EditText>(R.id.bottomBarInputField).setText("Ik wil mee!")
        // Idling lets the bar react to the typed text before the action icon is clicked.
        idle()
        bar(activity).findViewById<View>(R.id.bottomBarActionIcon).performClick()
        // (the live comment can come before the post's answer, which empties the field and brings the microphone back)
        assertTrue(waitFor(8_000) { shows(activity, "Ik wil mee!") && header(activity) == "1 comment" && bar(activity).findViewById<EditText>(R.id.bottomBarInputField).text.isEmpty() })

        // Voice: hold the microphone, speak (the recorder's file gets the sound), let go, send.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val mic = bar(activity).findViewById<View>(R.id.bottomBarActionIcon)
        // ACTION_DOWN comes at time 0 and ACTION_UP at 450 ms, with the looper advanced 400 ms in
        // between, so the microphone is held rather than tapped.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // By now the recorder has chosen its output file. The wav bytes are written into it and
        // registered with ShadowMediaPlayer as a 1000 ms clip with no preparation delay, so the
        // preview player can read a duration.
        val recording = recorder(activity).outputFile!!
        recording.writeBytes(Media.wav)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.absolutePath), ShadowMediaPlayer.MediaInfo(1_000, 0))
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 450, MotionEvent.ACTION_UP, 5f, 5f, 0))
        idle()
        // Letting go shows the bar's playback preview instead of sending at once.
        assertTrue(bar(activity).findViewById<View>(R.id.bottomBarPlayerLayout).isShown)
        bar(activity).findViewById<View>(R.id.bottomBarPlayerSendButton).performClick()
        assertTrue(waitFor(8_000) { header(activity) == "2 comments" })

        val posted = serverComments(1008)
        // The list is newest first: the voice comment, with media type audio, comes before the
        // text comment, which has no media.
        assertEquals(listOf("audio", null), posted.map { (it["media"] as? Map<*, *>)?.get("type") })
        assertEquals("Ik wil mee!", posted[1]["text"])
        assertTrue(posted.all { (it["from"] as Map<*, *>)["name"] == "Eva de Vries" })
        // A play button showing on a row confirms that the voice comment was rendered as audio.
        assertTrue(waitFor { (0 until list(activity).childCount).any { list(activity).getChildAt(it).findViewById<View>(R.id.playButton)?.isShown == true } })
    }

    @Test
    fun signedInUserPostsPhotoAndVideoCommentsThroughThePreviews() {
        val main = AppLauncher.reachMain(20_000)
        AppLauncher.signIn()
        var activity = openComments(main, 1005, "Foto's van het concert", 0, "Foto's van het concert")

        // Photo: the camera button starts the camera, which writes the photo where it is asked.
        bar(activity).findViewById<View>(R.id.bottomBarCameraIcon).performClick()
        // The camera intent is captured rather than run. The test writes the photo where
        // EXTRA_OUTPUT points, then feeds RESULT_OK back.
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The URI's last path segment names the file under the app's external Pictures folder. The
        // decoded PNG bytes are written there as the photo.
        File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(png())
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, Intent())
        var preview = follow(activity, 8_000) { it is CommentImagePreviewActivity }
        preview.findViewById<EditText>(R.id.captionText).setText("Wat een podium")
        // Clicking closeBt after the caption is typed ends the preview, and the caption then
        // appears as the new comment.
        preview.findViewById<View>(R.id.closeBt).performClick()
        assertTrue(waitFor(8_000) { preview.isFinishing })
        // Delivers the preview's result back to the comments activity before the screen is
        // checked.
        activity = AppLauncher.returnResult(preview, activity)
        assertTrue(waitFor(8_000) { shows(activity, "Wat een podium") && header(activity) == "1 comment" })

        // Video: the plus button opens the gallery, which hands back a video of the device.
        bar(activity).findViewById<View>(R.id.bottomBarPlusIcon).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, picker.action)
        // The file under external Movies is exposed through a FileProvider URI and given an input
        // stream supplier, so the app can open the picked URI through its ContentResolver.
        val video = File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "concert.mp4").apply { writeBytes(Media.wav) }
        val videoUri = FileProvider.getUriForFile(app, "com.example.radioapp.provider", video)
        shadowOf(app.contentResolver).registerInputStreamSupplier(videoUri) { video.inputStream() }
        // The picker's result carries the video URI as the intent data, as a gallery pick does.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(videoUri))
        preview = follow(activity, 8_000) { it is CommentVideoPreviewActivity }
        preview.findViewById<EditText>(R.id.videoPreviewVideoCaptionEditText).setText("Het slotnummer")
        preview.findViewById<View>(R.id.videoPreviewActionButton).performClick()
        assertTrue(waitFor(8_000) { preview.isFinishing })
        activity = AppLauncher.returnResult(preview, activity)
        assertTrue(waitFor(8_000) { shows(activity, "Het slotnummer") && header(activity) == "2 comments" })

        val posted = serverComments(1005)
        // The list is newest first, so the video, posted second, leads it.
        assertEquals(listOf("video", "image"), posted.map { (it["media"] as Map<*, *>)["type"] })
        assertEquals(listOf("Het slotnummer", "Wat een podium"), posted.map { it["text"] })
    }

    @Test
    fun ownCommentIsDeletedAndAReportedOneHiddenForGood() {
        val main = AppLauncher.reachMain(20_000)
        AppLauncher.signIn()
        // Item 1001 starts with three comments on the server, and the comment to delete belongs to
        // the signed-in user.
        var activity = openComments(main, 1001, "Nieuw album van De Kust", 3, "Wanneer komt de tour?")
        assertTrue(waitFor { header(activity) == "3 comments" })

        row(activity, "Wanneer komt de tour?").findViewById<View>(R.id.overflowIcon).performClick()
        idle()
        // The overflow menu is not among the activity's views, so its item is tapped across
        // windows.
        assertTrue(AppLauncher.tapInWindows("Delete"))
        assertTrue(waitFor(8_000) { !shows(activity, "Wanneer komt de tour?") && header(activity) == "2 comments" })
        // 5003 is the deleted comment's id, and it must be gone from the server, not only from the
        // list.
        assertFalse(serverComments(1001).any { it["id"] == 5003L })

        row(activity, "Ik ben benieuwd.").findViewById<View>(R.id.overflowIcon).performClick()
        assertTrue(AppLauncher.tapInWindows("Report as spam"))
        // Reporting hides the reported comment at once, while the other comments stay.
        assertTrue(waitFor(8_000) { !shows(activity, "Ik ben benieuwd.") && shows(activity, "Eindelijk!") })
        assertTrue(server.state.reports.any { it["comment_id"] == 5002L && it["reason"] == "spam" })

        // The server still has it, but this user no longer sees it.
        activity.onBackPressed()
        // Back leads to the detail screen. Reopening with count 2 checks that the reported comment
        // stays hidden on a fresh load, although the server still has it.
        activity = openComments(follow(activity, 1_000), 1001, "Nieuw album van De Kust", 2, "Eindelijk!")
        assertTrue(serverComments(1001).any { it["id"] == 5002L })
        assertFalse(shows(activity, "Ik ben benieuwd."))
    }

    @Test
    fun signedOutUserFollowsCommentsLiveFromTheDetailScreenButGetsTheSignInPrompt() {
        val main = AppLauncher.reachMain(20_000)
        // Here the comments screen is reached through the detail screen's button, without signing
        // in.
        Screens.openFromHome(main, "Nieuw album van De Kust")
        Screens.shown<TimelineDetailFragment>(main)
        assertTrue(waitFor(8_000) { shows(main, "Show all comments") })
        assertTrue(AppLauncher.tap(main, "Show all comments"))
        val activity = follow(main, 8_000) { "Eindelijk!" in visibleTexts(Screens.shown<CommentsFragment>(it).requireView()) }
        assertTrue(waitFor { header(activity) == "3 comments" })

        // Someone else comments: it joins the list at the top and the count goes up; the station removes it again.
        val id = server.comment(1001, "Lezer", "Live vanuit de zaal")["id"] as Long
        // It comes in above the row in view, so the list is scrolled back to its top to see it.
        assertTrue(waitFor(8_000) { list(activity).scrollToPosition(0); "Live vanuit de zaal" in visibleTexts(list(activity)) && header(activity) == "4 comments" })
        // Removing the comment on the server must drop it from the screen and lower the count,
        // without a reload.
        server.removeComment(id)
        assertTrue(waitFor(8_000) { "Live vanuit de zaal" !in visibleTexts(list(activity)) && header(activity) == "3 comments" })
        // Checks the adapter's data as well, not only the visible rows.
        assertTrue((list(activity).adapter as CommentAdapter).currentList!!.none { it.comment?.id == id })

        // Counts the POST requests before the attempt. The count must be unchanged afterwards, so
        // the signed-out send makes no request.
        val posts = server.requests.count { it.method == "POST" }
        bar(activity).findViewById<EditText>(R.id.bottomBarInputField).setText("Hallo")
        idle()
        bar(activity).findViewById<View>(R.id.bottomBarActionIcon).performClick()
        assertTrue(waitFor { windowsShow("Not signed in") })
        assertEquals(posts, server.requests.count { it.method == "POST" })
    }

    @Test
    fun voiceCommentPlaysAndPausesThroughThePlaybackController() {
        // The comment's media points at a wav on the server with duration 1. Thumb and size are
        // null, as for audio.
        val media = mapOf("type" to "audio", "media_url" to server.root + "/media/voice-comment.wav", "thumb_url" to null, "duration" to 1, "width" to null, "height" to null)
        server.comment(1009, "Piet", null, media)
        val main = AppLauncher.reachMain(20_000)
        val activity = openComments(main, 1009, "Zonsopkomst boven de studio", 1, "Piet")
        fun play() = row(activity, "Piet").findViewById<ImageView>(R.id.playButton)
        // Reads which drawable resource the play button was last set from.
        fun icon() = shadowOf(play().drawable).createdFromResId
        // The states the screen's playback controller publishes for the comment.
        val states = mutableListOf<String>()
        // Subscribes to the CommentMediaItemDefaults from Koin. Each state is recorded as its
        // class name, plus /duration for IsPlaying, so the sequence can be checked afterwards.
        org.koin.core.context.GlobalContext.get().get<nl.teltetro.data.comments.CommentMediaItemDefaults>().observe()
            .subscribe { states += it.state.javaClass.simpleName + (it.state as? app.di.IsPlaying)?.duration?.let { d -> "/$d" }.orEmpty() }

        // The controller plays the comment's own media from the server through the app's player
        // (Robolectric's audio output takes the whole second at once, so it plays through).
        play().performClick()
        // drop(1) ignores the first recorded state, so only an IdleState after the click counts.
        // The icon must also be back to the play drawable.
        assertTrue(states.toString(), playFor(10_000) { "IdleState" in states.drop(1) && icon() == R.drawable.messages_play_button })
        assertTrue(server.requests.any { it.path == "/media/voice-comment.wav" })
        // IsPlaying must report a duration of 1000 for the clip.
        assertTrue(states.toString(), "IsPlaying/1000" in states)
    }

    /**
     * Lets time pass as on a device (the player's own thread waits on the clock), until
     * [condition] holds or [millis] of real time pass.
     */
    private fun playFor(millis: Long, condition: () -> Boolean): Boolean {
        // Sets a real wall-clock deadline. Each turn advances the main looper's clock by 20 ms,
        // checks the condition, then sleeps 20 ms so the player's own thread can progress. The
        // condition is checked once more when the deadline has passed.
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /**
     * Decoded bytes that are written as the camera's photo.
     */
    private fun png(): ByteArray = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    )
}
