/*
 * Drives the main screen into My Q through its profile button, checks that Favourites asks a
 * signed-out user to sign in, then signs in and waits for the profile's name and counts. It then
 * plays the gallery's part with a generated PNG, follows the app to ImageCropActivity and, once
 * that screen finishes, checks the upload on the stub server and the URL kept in UserStore. Native
 * graphics mode lets the test encode and decode real bitmaps.
 */
package nl.teltetro.ui.myq

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import nl.teltetro.app.R
import nl.teltetro.data.user.UserStore
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.server.obj
import nl.teltetro.ui.image.ImageCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** My Q shows the signed-in member's profile, and a new avatar is cropped and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyQFragmentTest : AppTest() {

    /**
     * Shared helper; SettingsFragmentTest and LoginActivityTest start from it too.
     */
    companion object {
        /** The main screen's profile button opens My Q. */
        fun openMyQ(main: Activity) {
            // Right after reachMain the profile button may not be in the view tree yet, and
            // findViewById returns null until it is.
            assertTrue(AppLauncher.waitFor { main.findViewById<View>(R.id.profileMenuItem) != null })
            main.findViewById<View>(R.id.profileMenuItem).performClick()
            // Idling runs the click's work on the main looper, so callers find My Q already shown.
            AppLauncher.idle()
        }
    }

    @Test
    fun myQShowsTheProfileAndANewAvatarIsUploaded() {
        val main = AppLauncher.reachMain()
        openMyQ(main)
        // Signed out, Favourites asks to sign in first.
        main.findViewById<View>(R.id.myQFavoriteItems).performClick()
        AppLauncher.idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's own view tree is searched, since its texts are not part of the main window.
        assertTrue(dialog.isShowing && AppLauncher.visibleTexts(dialog.window!!.decorView).contains(main.getString(R.string.util_not_logged_in_dialog_title)))
        dialog.dismiss()

        // Sign-in happens with My Q still open, so the same screen has to switch to the signed-in
        // profile.
        AppLauncher.signIn()
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Eva de Vries") })
        assertTrue(AppLauncher.waitFor { AppLauncher.shows(main, "Liked tracks (1)") && AppLauncher.shows(main, "Favourites (1)") })

        // The avatar opens the gallery; the launcher plays it and hands back a landscape photo.
        main.findViewById<View>(R.id.avatarImageView).performClick()
        // The avatar click starts an ACTION_PICK for a result, which is taken here in place of a
        // real gallery.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = File(main.cacheDir, "gallery.png")
        // A 300×200 image is not square, so the later 512×512 upload shows the app resized and
        // cropped it.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers RESULT_OK with the photo's file Uri as data, as a gallery app would hand it
        // back.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = AppLauncher.follow(main, 5_000) { it is ImageCropActivity }
        assertEquals(ImageCropActivity::class.java, crop.javaClass)

        crop.findViewById<View>(R.id.cancelButton).performClick()
        assertTrue(AppLauncher.waitFor(8_000) { crop.isFinishing })

        // The expected file name carries the member's uid, e.g. /uploads/avatar-uid-0001-….
        val picture = AppLauncher.server.state.user("uid-0001")!!["user_picture"].obj()["url"] as String
        assertTrue(picture, picture.contains("/uploads/avatar-uid-0001-"))
        // Uploads are keyed by path without the server root; the second part of the pair holds the
        // uploaded bytes.
        val uploaded = AppLauncher.server.api.uploads[picture.removePrefix(AppLauncher.server.root)]!!.second
        val image = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        assertEquals(512, image.width)
        assertEquals(512, image.height)
        // The app stores the URL the server gave back, not a local file.
        assertEquals(picture, GlobalContext.get().get<UserStore>().userInfo!!.photoUrl)
    }
}
