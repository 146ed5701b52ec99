/*
 * Parcelable record of an edition's position, numeric id and optional display name.
 */
package nl.teltetro.data.track

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TrackHistoryEdition(
    val position: Int,
    val editionId: Long,
    val displayName: String?
) : Parcelable
