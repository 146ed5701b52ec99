package app.util

import android.os.Parcel
import java.util.Date

object DateParceler: h.a.a.a<Date?> {
    override fun b(parcel: Parcel): Date? =
        if (parcel.readInt() != 0) {
            Date(parcel.readLong())
        } else {
            null
        }

    override fun a(date: Date?, parcel: Parcel, flags: Int) {
        if (date != null) {
            parcel.writeInt(1)
            parcel.writeLong(date.time)
        } else {
            parcel.writeInt(0)
        }
    }
}
