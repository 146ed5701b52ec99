/*
 * Refreshes remote configuration each time an observed lifecycle owner reaches the started state;
 * the returned fetch task is discarded.
 */
package nl.teltetro.data.remoteConfig

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigRefresher : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // Triggers a remote config refresh
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

}
