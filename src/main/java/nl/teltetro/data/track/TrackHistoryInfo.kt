/*
 * Parcelable record of when a track was played and on which channel; DateParceler writes the
 * nullable Date.
 */
package nl.teltetro.data.track

import android.os.Parcelable
import app.util.DateParceler
import java.util.Date
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler

@Parcelize
@TypeParceler<Date?, DateParceler>()
data class TrackHistoryInfo(
    val playedAt: Date?,
    val channelId: String?
) : Parcelable
