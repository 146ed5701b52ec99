package nl.teltetro.stream

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

/**
 * Queries delegate to the owned registry; only onStart/onStop move it.
 */
class LifecycleHolder(
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()
) : Lifecycle by lifecycleRegistry, DefaultLifecycleObserver {

    fun onStart() {
        lifecycleRegistry.onNext(Lifecycle.State.Started)
    }

    fun onStop() {
        lifecycleRegistry.onNext(Lifecycle.State.Stopped.AndAborted)
    }

    /** As an observer of the app's process: the socket is up while the app is in the foreground. */
    override fun onStart(owner: LifecycleOwner) = onStart()

    override fun onStop(owner: LifecycleOwner) = onStop()
}
