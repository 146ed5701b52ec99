/*
 * Reports exceptions by logging them at debug level through Timber and recording them as non-fatal
 * in Firebase Crashlytics. The nested sealed Exception family wraps web socket failures. Where
 * there is an underlying throwable, it is kept as the cause, and the offending frame or data is
 * put into the message.
 */
package nl.teltetro.analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import nl.teltetro.data.websocket.JsonFrame
import timber.log.Timber

class QExceptionsTracker : ExceptionTracker {

    override fun trackException(exception: Exception) {
        Timber.d(exception)

        FirebaseCrashlytics.getInstance().recordException(exception)
    }

    sealed class Exception(message: String, cause: Throwable?) : RuntimeException(message, cause) {

        data class WebSocketConnectionFailed(val throwable: Throwable) : Exception(
            "Web socket connection failed",
            throwable
        )

        data class WebSocketObservingError(val error: Throwable) : Exception(
            "Error while observing web socket",
            error
        )

        /**
         * Frame and data variants pass a null cause, so the report holds only this exception's own
         * stack and message.
         */
        data class WebSocketUnexpectedFrameType(val jsonFrame: JsonFrame) : Exception(
            "Web socket unexpected frame type. jsonFrame: $jsonFrame",
            null
        )

        data class WebSocketUnhandledData(val data: String) : Exception(
            "Web socket unhandled data message: $data",
            null
        )

        data class WebSocketFrameParsingDataError(
            val jsonFrame: JsonFrame,
            val error: Throwable
        ) : Exception(
            "Web socket failed to parse jsonFrame into final object. jsonFrame: $jsonFrame",
            error
        )
    }
}
