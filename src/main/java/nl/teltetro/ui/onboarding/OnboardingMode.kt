/*
 * Selects how onboarding ends and what its skip button says, and travels through fragment
 * arguments as a Parcelable written by enum name.
 */
package nl.teltetro.ui.onboarding

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import nl.teltetro.app.R
import nl.teltetro.ui.main.MainActivity

enum class OnboardingMode(val labelRes: Int) : Parcelable {
    FIRST_TIME_USE(R.string.onboarding_skip),
    NTH_TIME_USE(R.string.onboarding_close);

    fun navigateAfterOnboarding(activity: Activity) {
        // First use starts the main screen and finishes onboarding; later visits only finish.
        when (this) {
            FIRST_TIME_USE -> {
                activity.startActivity(MainActivity.getStartIntent(activity))
                activity.finish()
            }
            NTH_TIME_USE -> activity.finish()
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class OnboardingModeCreator : Parcelable.Creator<OnboardingMode> {
        /**
         * Reads back the name written by writeToParcel; an unknown or missing name throws.
         */
        override fun createFromParcel(source: Parcel): OnboardingMode = valueOf(source.readString()!!)
        override fun newArray(size: Int): Array<out OnboardingMode?> = arrayOfNulls(size)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<OnboardingMode> = OnboardingModeCreator()
    }
}
