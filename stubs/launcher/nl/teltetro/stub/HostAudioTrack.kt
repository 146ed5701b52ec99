// The host's part, for the start command and tests: a device's AudioTrack plays what it is given
// at its sample rate, where Robolectric's counts every written frame as played at once (so a
// player's buffer was gone the moment it started and it went back to buffering). This shadow
// (robolectric.properties) moves the play head on with the time since play, up to what was written.
package nl.teltetro.stub

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

@Implements(AudioTrack::class)
class HostAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack

    /** The play head at [since] (System.nanoTime), or for good while paused ([since] < 0). */
    private var frames = 0L
    private var since = -1L

    @Implementation protected fun native_start() {
        if (since < 0) since = System.nanoTime()
    }

    @Implementation protected fun native_pause() {
        frames = getPlaybackHeadPosition().toLong()
        since = -1
    }

    @Implementation override fun flush() {
        super.flush()
        frames = 0
    }

    @Implementation override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition().toLong()
        if (since < 0) return minOf(frames, written).toInt()
        val now = System.nanoTime()
        val head = frames + (now - since) * track.sampleRate / 1_000_000_000
        // Played out: the head waits at the end of what was written until more comes.
        if (head >= written) { frames = written; since = now }
        return minOf(head, written).toInt()
    }
}
