/*
 * Links Spotify from the detail screen of track TT0003, adds the track to Spotify, then unlinks
 * it, checking the server's state after each step. The test signs in, waits on the Listen tab for
 * the centred cover of TT0003 and opens it. spotifySignIn stands in for Spotify's sign-in: it
 * catches the app's start of Spotify's LoginActivity and sends back a result carrying an
 * authorization code. spotifyConnected and the spotifyLikes check read the server's state under
 * its lock. Unlinking goes through a confirmation dialog and ends with "Add to Spotify" showing
 * again.
 */
package trackdetail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.spotify.sdk.android.auth.LoginActivity
import nl.teltetro.app.R
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import nl.teltetro.stub.AppLauncher.Companion.server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * From a track's detail screen a signed-in member links Spotify (through Spotify's
 * sign-in), adds the track to Spotify, and unlinks it again; each step reaches the server.
 */
class SpotifyTest : AppTest() {

    /**
     * Reads under the server state's lock; true only when the first user's "spotify_connected"
     * value is exactly true, and first() throws if there are no users.
     */
    private fun spotifyConnected() = synchronized(server.state.lock) {
        (server.state.users.first() as Map<*, *>)["spotify_connected"] == true
    }

    /** Spotify's sign-in, played as Spotify's login activity ends: it hands back an authorization code. */
    private fun spotifySignIn(activity: Activity) {
        // Declared outside the wait so the matching request survives the loop and the result below
        // can be sent to it.
        var started: ShadowActivity.IntentForResult? = null
        assertTrue(AppLauncher.waitFor(5_000) {
            // Drains every started-for-result intent recorded so far, keeping the first one aimed
            // at LoginActivity; the wait repeats because the app only starts it after asking the
            // server.
            started = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == LoginActivity::class.java.name }
            started != null
        })
        // The authorization response is built from a callback URI whose code parameter is
        // "spotify-code-1".
        val response = AuthorizationResponse.fromUri(Uri.parse("teltetro://spotify-callback?code=spotify-code-1"))
        // The response goes into a Bundle under LoginActivity.RESPONSE_KEY, and that bundle into
        // the intent under "EXTRA_AUTH_RESPONSE".
        val reply = Intent().putExtra("EXTRA_AUTH_RESPONSE", Bundle().apply { putParcelable(LoginActivity.RESPONSE_KEY, response) })
        // Sent with the recorded intent, so the result is paired with the request the app actually
        // made.
        shadowOf(activity).receiveResult(started!!.intent, Activity.RESULT_OK, reply)
        AppLauncher.idle()
    }

    @Test
    fun linkAddATrackAndUnlinkSpotify() {
        val activity = AppLauncher.reachMain()
        AppLauncher.signIn()
        assertTrue(AppLauncher.tap(activity, "Listen"))
        assertTrue(AppLauncher.waitFor(20_000) { activity.findViewById<TextView>(R.id.nowPlayingSongTitle).text.toString() == "Rode Draad" })
        // centredCover returns null while the history scrolls or has pending adapter updates, so
        // the wait lasts until the list rests with TT0003 in the centre.
        assertTrue(AppLauncher.waitFor(20_000) { centredCover(activity, "TT0003") != null })
        // Looked up again rather than reused, since the view found in the wait may have been
        // recycled since.
        centredCover(activity, "TT0003")!!.performClick()
        assertTrue(AppLauncher.waitFor(20_000) { AppLauncher.shows(activity, "Add to Spotify") })

        // Not linked yet: the app asks the server, then opens Spotify's sign-in.
        assertTrue(AppLauncher.tap(activity, "Add to Spotify"))
        spotifySignIn(activity)

        assertTrue(AppLauncher.waitFor(20_000) { AppLauncher.shows(activity, "Added to Spotify") })
        assertTrue(spotifyConnected())
        // The like is recorded on the server with the track's selector code.
        assertTrue(synchronized(server.state.lock) { server.state.spotifyLikes.any { it["selector_code"] == "TT0003" } })

        // Unlink, after the question.
        assertTrue(AppLauncher.waitFor(20_000) { AppLauncher.shows(activity, "Unlink Spotify") })
        assertTrue(AppLauncher.tap(activity, "Unlink Spotify"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The unlink counts as done only once the server's flag has turned off.
        assertTrue(AppLauncher.waitFor(20_000) { !spotifyConnected() })
        assertTrue(AppLauncher.waitFor(20_000) { !AppLauncher.shows(activity, "Unlink Spotify") })
        assertTrue(AppLauncher.shows(activity, "Add to Spotify"))
    }
}
