package app.onboarding

import android.content.SharedPreferences

/**
 * Remembers whether the user went through onboarding, where the cookie consent is given. The
 * splash screen shows onboarding until it has been completed (or skipped) once.
 */
class CookieConsentStore(private val prefs: SharedPreferences) {

    val isCookieConsentGiven: Boolean
        get() = prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false)

    fun setOnboardingCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_ONBOARDING_COMPLETED, completed).apply()
    }

    private companion object {
        const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
    }
}
