/*
 * Converts a User to and from a JSON object whose keys are UID, profile_id, token, refreshToken,
 * firstName, lastName, email, photoURL and thumbUrl. Reading collects each known key into a local
 * variable and skips unknown keys. It then checks that the four required values were seen before
 * it builds the User. Writing emits all nine keys in a fixed order. Three delegate adapters are
 * taken from the Moshi instance once, at construction, and every call shares them.
 */
package nl.teltetro.data.login.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * This is the key table for selectName. Each key's position is the index matched in fromJson,
     * so reordering these strings means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "UID", "profile_id", "token", "refreshToken", "firstName",
            "lastName", "email", "photoURL", "thumbUrl"
        )
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "uid")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, kotlin.collections.emptySet(), "profileId")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "firstName")

    /**
     * The capacity 26 is the exact length of GeneratedJsonAdapter(User): 21 characters of prefix,
     * 4 for the name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("User").append(')')
    }

    override fun fromJson(reader: JsonReader): User {
        // Every local starts as null, so after the loop null means the key never appeared. A key
        // repeated in the input overwrites the earlier value.
        var uid: String? = null
        var profileId: Int? = null
        var token: String? = null
        var refreshToken: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var photoUrl: String? = null
        var thumbUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A required key that is present but holds JSON null fails here. A key that is
                // absent is caught after the loop instead.
                0 -> uid = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("uid", "UID", reader))
                1 -> profileId = (intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("profileId", "profile_id", reader))
                2 -> token = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("token", "token", reader))
                3 -> refreshToken = (stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("refreshToken", "refreshToken", reader))
                4 -> firstName = nullableStringAdapter.fromJson(reader)
                5 -> lastName = nullableStringAdapter.fromJson(reader)
                6 -> email = nullableStringAdapter.fromJson(reader)
                7 -> photoUrl = nullableStringAdapter.fromJson(reader)
                8 -> thumbUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returned -1 for a key outside the table, so the name and its
                    // whole value are discarded, even when that value is a nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The required checks run in this order, so when several keys are missing the error names
        // uid first. For example, an object holding only token and refreshToken fails on uid.
        if (uid == null) {
            throw Util.missingProperty("uid", "UID", reader)
        }
        if (profileId == null) {
            throw Util.missingProperty("profileId", "profile_id", reader)
        }
        if (token == null) {
            throw Util.missingProperty("token", "token", reader)
        }
        if (refreshToken == null) {
            throw Util.missingProperty("refreshToken", "refreshToken", reader)
        }
        return User(uid, profileId, token, refreshToken, firstName, lastName, email, photoUrl, thumbUrl)
    }

    override fun toJson(writer: JsonWriter, value: User?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("UID")
        this.stringAdapter.toJson(writer, value.uid)
        writer.name("profile_id")
        this.intAdapter.toJson(writer, (value.profileId))
        writer.name("token")
        this.stringAdapter.toJson(writer, value.token)
        writer.name("refreshToken")
        this.stringAdapter.toJson(writer, value.refreshToken)
        writer.name("firstName")
        this.nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        this.nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("email")
        this.nullableStringAdapter.toJson(writer, value.email)
        writer.name("photoURL")
        this.nullableStringAdapter.toJson(writer, value.photoUrl)
        writer.name("thumbUrl")
        this.nullableStringAdapter.toJson(writer, value.thumbUrl)
        writer.endObject()
    }
}
