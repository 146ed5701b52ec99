/*
 * Singleton timeline item with id -1 and a zero date; parcelling writes one int 1, and reading
 * back yields this same object, or null when the int is 0.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

object ErrorItem : TimelineItem(-1, Date(0L), null) {
  class ErrorItemCreator : Parcelable.Creator<ErrorItem> {
    override fun createFromParcel(parcel: Parcel): ErrorItem? =
        if (parcel.readInt() != 0) { ErrorItem } else { null }

    override fun newArray(size: Int): Array<ErrorItem?> = arrayOfNulls(size)
  }

  @JvmField val CREATOR: Parcelable.Creator<ErrorItem> = ErrorItemCreator()

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(1)
  }
}
