/*
 * Parses incoming websocket text with FrameAdapter, while a stub tracker collects every exception
 * the adapter reports. The leading character picks the frame kind. "o", "h" and "c" map to
 * singleton frames, "a" carries a JSON array of frames, and an unknown kind yields EmptyIdFilter
 * plus one tracked exception. Data frames are typed through an id registered on FrameAdapter
 * itself before parsing.
 */
package nl.teltetro.data.websocket

import android.app.Application
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.tinder.scarlet.Message
import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.QExceptionsTracker
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FrameAdapterTest {

    /**
     * Each test instance has its own list, so tracked counts start at zero in each test.
     */
    private val tracked = mutableListOf<QExceptionsTracker.Exception>()
    private val tracker = object : ExceptionTracker {
        override fun trackException(exception: QExceptionsTracker.Exception) {
            tracked += exception
        }
    }
    /**
     * The Date adapter lets Moshi read RFC 3339 timestamps wherever a frame type has Date fields.
     */
    private val moshi = Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build()
    private val adapter = FrameAdapter.Factory(moshi, tracker)
        .create(ResponseFrame::class.java, emptyArray()) as FrameAdapter

    private fun parse(text: String) = adapter.fromMessage(Message.Text(text))

    /**
     * Builds one frame in the shape the adapter reads. The payload under "data" is itself a JSON
     * string, not a nested object.
     */
    private fun frame(id: Int, data: String) =
        JSONObject(mapOf("action" to "play", "ids" to JSONArray(listOf(id)), "data" to data, "key" to "k")).toString()

    @Test
    fun controlFramesAndUnknownKinds() {
        assertSame(OpenFrame, parse("o"))
        assertSame(HeartbeatFrame, parse("h"))
        assertSame(ConnectedFrame, parse("c"))
        assertTrue(tracked.isEmpty())
        // "x" is no known kind, so the whole text is reported as WebSocketUnhandledData.
        assertSame(EmptyIdFilter, parse("x{}"))
        assertEquals(listOf(QExceptionsTracker.Exception.WebSocketUnhandledData("x{}")), tracked)
    }

    @Test
    fun dataFramesParseAsTheTypeRegisteredForTheirId() {
        // Id 910001 is mapped to TrackResponseFrame, and 910002 is left unregistered.
        FrameAdapter.register(910001, TrackResponseFrame::class.java)
        val track = """{"station":"teltetro_nl","entity":"plays","action":"play",""" +
            """"data":{"title":"Song","selector_code":"S1","artist":{"id":1,"name":"Band"},"sub_artists":[]}}"""
        // Three frames go in: a registered id with a full track, an unregistered id, and a
        // registered id whose data lacks the track fields.
        val message = "a" + JSONArray(
            listOf(frame(910001, track), frame(910002, track), frame(910001, """{"station":"x"}"""))
        ).toString()

        // The result keeps one entry per input frame, in input order.
        val frames = (parse(message) as DataFrames).data

        val parsed = frames[0] as TrackResponseFrame
        assertEquals("S1", parsed.track.selectorCode)
        assertEquals("Band", parsed.track.artist.name)
        assertEquals(listOf(910001), parsed.ids)
        // Unknown id and unparsable data come back as the raw frame, each tracked.
        assertEquals(listOf(910002), (frames[1] as JsonFrame).ids)
        assertTrue(frames[2] is JsonFrame)
        // Exceptions are tracked in frame order: first the unknown id, then the failed parse.
        assertTrue(tracked[0] is QExceptionsTracker.Exception.WebSocketUnexpectedFrameType)
        assertTrue(tracked[1] is QExceptionsTracker.Exception.WebSocketFrameParsingDataError)
        assertEquals(2, tracked.size)
    }
}
