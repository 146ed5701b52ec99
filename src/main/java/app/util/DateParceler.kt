package app.util

import android.os.Parcel
import java.util.Date

object DateParceler: kotlinx.parcelize.Parceler<Date?> {
    override fun create(parcel: Parcel): Date? =
        if (parcel.readInt() != 0) {
            Date(parcel.readLong())
        } else {
            null
        }

    override fun Date?.write(parcel: Parcel, flags: Int) {
        val date = this
        if (date != null) {
            parcel.writeInt(1)
            parcel.writeLong(date.time)
        } else {
            parcel.writeInt(0)
        }
    }

    /** The object itself; some callers reach it through this name. */
    val instance get() = this

    fun writeDate(date: Date?, parcel: Parcel, flags: Int) = date.write(parcel, flags)

    /** For dates that were written non-null. */
    fun readDate(parcel: Parcel): Date = create(parcel)!!
}
