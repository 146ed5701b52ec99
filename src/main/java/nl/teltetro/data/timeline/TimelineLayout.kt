package nl.teltetro.data.timeline

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@d.l.a.g_2(generateAdapter = false)
enum class TimelineLayout : Parcelable {
    @d.l.a.e_2(name = "imageOnly")
    IMAGE_ONLY,

    @d.l.a.e_2(name = "titleOnImage")
    TITLE_ON_IMAGE,

    @d.l.a.e_2(name = "titleBelowImage")
    TITLE_BELOW_IMAGE,

    @d.l.a.e_2(name = "full")
    FULL,
}
