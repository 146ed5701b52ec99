/*
 * Two timeline modes, made parcelable so they can travel in a Bundle.
 */
package nl.teltetro.ui.timeline

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
enum class TimelineMode : Parcelable {
    TIMELINE,
    VIDEOS;
}
