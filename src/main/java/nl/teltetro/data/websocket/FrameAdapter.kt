/*
 * Parses incoming socket text by its first character. 'a' frames carry a JSON list of strings, and
 * each string is read as a JsonFrame whose payload is decoded with the class registered for its
 * first id. The companion registry is shared by all adapter instances. register maps an id to a
 * class before a join, and addPendingId queues an id for removal. A main-looper handler drops
 * every queued id together, 10 seconds after the latest addPendingId call. Frames that cannot be
 * mapped or decoded are reported and passed on as the raw JsonFrame.
 */
package nl.teltetro.data.websocket

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.SparseArray
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.tinder.scarlet.Message
import com.tinder.scarlet.MessageAdapter
import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.QExceptionsTracker
import java.lang.reflect.Type
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

class FrameAdapter private constructor(
    private val moshi: Moshi,
    private val exceptionsTracker: ExceptionTracker
) : MessageAdapter<ResponseFrame> {
    class Factory(private val moshi: Moshi, private val exceptionsTracker: ExceptionTracker) : MessageAdapter.Factory {
        override fun create(type: Type, annotations: Array<Annotation>): MessageAdapter<*> {
            if (type == ResponseFrame::class.java) {
                return FrameAdapter(moshi, exceptionsTracker)
            } else {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Both collections are only touched inside synchronized blocks on themselves, so register,
     * addPendingId and the removal runnable can run on different threads.
     */
    companion object Registry {
        // Synchronized on the collections themselves
        private val frameTypes = SparseArray<Class<out ResponseFrame>>()
        /**
         * A set, so queuing the same id twice still removes it once.
         */
        private val pendingIds = LinkedHashSet<Int>()

        /**
         * Bound to the main looper: addPendingId runs on whatever thread cancels a join.
         */
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        /**
         * Takes frameTypes then pendingIds. register and findType lock only frameTypes, and
         * addPendingId locks only pendingIds, so no shown path takes the two in the opposite
         * order.
         */
        private val removeRunnable by lazy {
            Runnable {
                synchronized(frameTypes) {
                    synchronized(pendingIds) {
                        pendingIds.forEach { frameTypes.remove(it) }
                        pendingIds.clear()
                    }
                }
            }
        }

        private fun scheduleRemoval() {
            // Cancels the pending run posted under this same token before reposting, so each new
            // pending id pushes the whole batch's removal back to 10 seconds from now.
            handler.removeCallbacksAndMessages(this)
            handler.postAtTime(removeRunnable, this, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(10))
        }

        /**
         * SparseArray returns null for an id that was never registered or has already been
         * removed.
         */
        private fun findType(id: Int): Class<out ResponseFrame>? = synchronized(frameTypes) { frameTypes[id] }

        fun register(id: Int, type: Class<out ResponseFrame>) {
            synchronized(frameTypes) { frameTypes.put(id, type) }
        }

        fun addPendingId(id: Int) {
            synchronized(pendingIds) { pendingIds += id }
            scheduleRemoval()
        }
    }

    private val stringListAdapter by lazy {
        moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java)
        )
    }

    /**
     * Only text messages are handled: the cast fails for other message kinds, and an empty text
     * fails the index lookup. Both throw out of this method.
     */
    override fun fromMessage(message: Message): ResponseFrame =
        when ((message as Message.Text).value[0]) {
            'a' -> {
                // substring(1) strips the 'a' prefix, so a["{…}","{…}"] yields two strings, each
                // decoded on its own as a JsonFrame.
                val strList = stringListAdapter.fromJson(message.value.substring(1))!!
                val frames = strList.map { moshi.adapter(JsonFrame::class.java).fromJson(it)!! }
                // Keeps the order of the incoming list; each element is either a decoded payload
                // or the unchanged JsonFrame.
                DataFrames(parseFrames(frames))
            }
            'c' -> ConnectedFrame
            'h' -> HeartbeatFrame
            'o' -> OpenFrame
            else -> {
                // An unknown prefix is reported with the full text and mapped to EmptyIdFilter
                // instead of throwing.
                exceptionsTracker.trackException(QExceptionsTracker.Exception.WebSocketUnhandledData(message.value))
                EmptyIdFilter
            }
        }

    override fun toMessage(data: ResponseFrame): Message =
        Message.Text(moshi.adapter(data.javaClass).toJson(data))

    private fun parseFrames(frames: List<JsonFrame>): List<ResponseFrame> = frames.map { frame ->
        try {
            // Only the first id chooses the class; an empty ids list throws here and lands in the
            // catch below.
            val type = findType(frame.ids.first())
            if (type == null) {
                exceptionsTracker.trackException(QExceptionsTracker.Exception.WebSocketUnexpectedFrameType(frame))
                // With no registered class, the raw JsonFrame is emitted, so subscribers filtering
                // by their response type skip it.
                frame
            } else {
                (moshi.adapter(type).fromJson(frame.data) as ResponseFrame).also {
                    // Copies the frame's ids onto the decoded object so that containsId filtering
                    // downstream can match it to its join.
                    if (it is IdListFilter) it.ids = frame.ids
                }
            }
        } catch (e: Throwable) {
            // Any failure, including a null decode result failing the cast, is reported with the
            // frame, and the raw frame is returned so one bad entry does not drop the rest of the
            // batch.
            exceptionsTracker.trackException((QExceptionsTracker.Exception.WebSocketFrameParsingDataError(frame, e)))
            frame
        }
    }
}
