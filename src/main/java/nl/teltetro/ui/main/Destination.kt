/*
 * A sealed set of navigation targets that can be written into an Android Parcel and rebuilt from
 * it, so a chosen destination can travel through bundles or saved state. Each subtype writes its
 * own fields in writeToParcel, and its CREATOR reads them back in the same order. Tab and Timeline
 * wrap other Parcelables and restore them through a class loader. Web and Player write plain
 * values, and Empty is a single shared instance.
 */
package nl.teltetro.ui.main

import android.os.Parcel
import android.os.Parcelable
import nl.teltetro.data.tabbar.TabBarItem
import nl.teltetro.data.timeline.TimelineItem

sealed class Destination: Parcelable {

    /**
     * Tab is a plain class, not a data class, so two Tab instances compare equal only when they
     * are the same object.
     */
    class Tab(val tab: TabBarItem): Destination() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeParcelable(tab, flags)

        companion object {

            @JvmField
            val CREATOR = object: Parcelable.Creator<Tab> {
                // The class loader lets the nested TabBarItem be rebuilt; the `!!` throws if the
                // parcel held null there.
                override fun createFromParcel(`in`: Parcel): Tab = Tab(`in`.readParcelable(Tab::class.java.classLoader)!!)
                override fun newArray(size: Int): Array<Tab?> = arrayOfNulls(size)
            }

        }
    }

    data class Timeline(val timelineItem: TimelineItem): Destination() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeParcelable(timelineItem, flags)

        companion object {

            @JvmField
            val CREATOR = object: Parcelable.Creator<Timeline> {
                override fun createFromParcel(`in`: Parcel): Timeline = Timeline(`in`.readParcelable(Timeline::class.java.classLoader)!!)
                override fun newArray(size: Int): Array<Timeline?> = arrayOfNulls(size)
            }

        }
    }

    data class Web(val url: String): Destination() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(url)

        companion object {

            @JvmField
            val CREATOR = object: Parcelable.Creator<Web> {
                override fun createFromParcel(`in`: Parcel): Web = Web(`in`.readString()!!)
                override fun newArray(size: Int): Array<Web?> = arrayOfNulls(size)
            }

        }
    }

    data class Player(val channelId: String, val autoPlayVideo: Boolean): Destination() {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(channelId)
            // The Boolean is stored as an Int, and it must stay after channelId because
            // createFromParcel reads in the same order.
            parcel.writeInt(if (autoPlayVideo) 1 else 0)
        }

        companion object {

            @JvmField
            val CREATOR = object: Parcelable.Creator<Player> {
                // For example, true is written as 1, and readInt() != 0 turns it back into true.
                override fun createFromParcel(`in`: Parcel): Player = Player(`in`.readString()!!, `in`.readInt() != 0)
                override fun newArray(size: Int): Array<Player?> = arrayOfNulls(size)
            }

        }
    }

    object Empty: Destination() {

        override fun describeContents() = 0

        /**
         * A marker Int is written so that createFromParcel has a value to check when reading.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(1)

        @JvmField
        val CREATOR = object: Parcelable.Creator<Empty> {
            // Returns the singleton when the marker is nonzero and null otherwise, which is why
            // the return type is nullable.
            override fun createFromParcel(`in`: Parcel): Empty? = if (`in`.readInt() != 0) Empty else null
            override fun newArray(size: Int): Array<Empty?> = arrayOfNulls(size)
        }

    }
}
