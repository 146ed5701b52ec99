/*
 * A WorkManager job that registers a push token, taken from its input Data, through a
 * PushTokenManager obtained from Koin. Callers build the input with createInputData and the
 * constraints with createConstraints.
 */
package nl.teltetro.notifications.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import retrofit2.HttpException
import nl.teltetro.notifications.PushTokenManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RegisterPushWorker(context: Context, params: WorkerParameters) : Worker(context, params), KoinComponent {

    override fun doWork(): Result {
        val manager: PushTokenManager = get()

        // Without a token there is nothing to register, so the work fails without retrying.
        val token = inputData.getString(EXTRA_TOKEN) ?: return Result.failure()
        val fcmResult = manager.registerToken(token).blockingGet()

        // A non-null result is an error: an HTTP error fails the work permanently, any other error
        // asks WorkManager to retry, and null means success.
        fcmResult?.let { exception ->
            if (exception is HttpException) {
                return Result.failure()
            }
            return Result.retry()
        }
        return Result.success()
    }

    companion object {

        private const val EXTRA_TOKEN = "extra_token"

        fun createInputData(fcmToken: String): Data {
            return Data.Builder()
                .putString(EXTRA_TOKEN, fcmToken)
                .build()
        }

        fun createConstraints(): Constraints {
            return Constraints.Builder()
                .build()
        }
    }
}
