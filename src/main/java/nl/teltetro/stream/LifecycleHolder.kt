package nl.teltetro.stream

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Queries delegate to the owned registry; only onStart/onStop move it.
 */
class LifecycleHolder(
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()
) : Lifecycle by lifecycleRegistry, DefaultLifecycleObserver {

    /** The socket is open while the app is in the foreground (QApp hands this to the process lifecycle). */
    override fun onStart(owner: LifecycleOwner) = onStart()

    override fun onStop(owner: LifecycleOwner) = onStop()

    fun onStart() {
        lifecycleRegistry.onNext(Lifecycle.State.Started)
    }

    fun onStop() {
        lifecycleRegistry.onNext(Lifecycle.State.Stopped.AndAborted)
    }
}
