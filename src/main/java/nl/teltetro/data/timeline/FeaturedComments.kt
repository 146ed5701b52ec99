/*
 * Carries a comment count and an optional list of featured comments, decoded from JSON and passed
 * between Android components as a Parcelable. writeToParcel and FeaturedCommentsCreator must agree
 * on one field order: count, presence flag, then size and each comment in turn. CREATOR is exposed
 * as a static field so Android can find it when rebuilding instances.
 */
package nl.teltetro.data.timeline

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.parcelableCreator
import nl.teltetro.data.comments.CommentItemResponse

@JsonClass(generateAdapter = true)
data class FeaturedComments(
    @Json(name = "count") val count: Int = 0,
    @Json(name = "featured") val featured: List<CommentItemResponse>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(count)
        // a leading 1/0 marks whether the list is present
        if (featured != null) {
            dest.writeInt(1)
            dest.writeInt(featured.size)
            for (response in featured) {
                // Each comment writes itself inline, so the reader must consume exactly size
                // comments before anything that follows.
                response.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    class FeaturedCommentsCreator : Parcelable.Creator<FeaturedComments> {
        override fun createFromParcel(dest: Parcel): FeaturedComments {
            val count = dest.readInt()
            val featured: ArrayList<CommentItemResponse>?
            if (dest.readInt() != 0) {
                // A written empty list gives flag 1 and size 0, so the loop never runs and an
                // empty list comes back rather than null.
                var size = dest.readInt()
                featured = ArrayList(size)
                while (size != 0) {
                    featured.add(parcelableCreator<CommentItemResponse>().createFromParcel(dest))
                    size--
                }
            } else {
                featured = null
            }
            return FeaturedComments(count, featured)
        }

        override fun newArray(size: Int): Array<FeaturedComments?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeaturedComments> = FeaturedCommentsCreator()
    }
}
