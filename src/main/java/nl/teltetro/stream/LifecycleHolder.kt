/*
 * Exposes a Scarlet Lifecycle whose state changes only through explicit onStart and onStop calls,
 * delegating every Lifecycle member to the wrapped registry.
 */
package nl.teltetro.stream

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

class LifecycleHolder(
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()
) : Lifecycle by lifecycleRegistry {

    fun onStart() {
        lifecycleRegistry.onNext(Lifecycle.State.Started)
    }

    fun onStop() {
        lifecycleRegistry.onNext(Lifecycle.State.Stopped.AndAborted)
    }
}
