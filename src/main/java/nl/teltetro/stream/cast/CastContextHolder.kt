/*
 * Keeps the Cast context of the most recently created activity: as lifecycle callbacks it
 * overwrites one shared field on each activity creation and ignores every other event, so the
 * field is null until an activity is created.
 */
package nl.teltetro.stream.cast

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.google.android.gms.cast.framework.CastContext

import app.util.getCastContext

/**
 * Holds the Cast context obtained when an activity is created.
 */
object CastContextHolder : Application.ActivityLifecycleCallbacks {

    /**
     * Nothing in this object clears it, not even onActivityDestroyed.
     */
    private var castContext: CastContext? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        castContext = activity.getCastContext()
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
