/*
 * Converts PollItemResponse to and from JSON with Moshi, sharing one delegate adapter per value
 * type across all fields of that type. Reading collects each field into a nullable local while
 * scanning the object, then builds the response once the object has closed. Only state and id are
 * required: a JSON null for either fails at once, and a missing key fails at construction.
 */
package nl.teltetro.data.poll

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PollItemResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PollItemResponse>() {

    /**
     * Indices 0 to 10 in this order are what selectName returns and what the when branches in
     * fromJson match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("state", "authentication_required",
            "complete_message", "content", "id", "image_url", "title",
            "card_background_image_url", "answers", "finished_message", "public")

    private val stateAdapter = moshi.adapter<PollState>(PollState::class.java, emptySet(), "state")

    /**
     * Serves both authentication_required and public.
     */
    private val booleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "authenticationRequired")

    /**
     * One String adapter serves all six string fields.
     */
    private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "completedText")

    /**
     * Long::class.java is the primitive long type, matching the non-null id, unlike the boxed
     * Boolean type used above.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.java, emptySet(), "id")

    /**
     * Builds the List<PollAnswer> type so Moshi supplies a list adapter that reads each element
     * with the PollAnswer adapter.
     */
    private val answersAdapter = moshi.adapter<List<PollAnswer>?>(Types.newParameterizedType(List::class.java, PollAnswer::class.java), emptySet(), "answers")

    override fun toJson(writer: JsonWriter, value: PollItemResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("state")
        stateAdapter.toJson(writer, value.state)
        writer.name("authentication_required")
        booleanAdapter.toJson(writer, value.authenticationRequired)
        writer.name("complete_message")
        stringAdapter.toJson(writer, value.completedText)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("card_background_image_url")
        stringAdapter.toJson(writer, value.cardBackgroundImage)
        writer.name("answers")
        answersAdapter.toJson(writer, value.answers)
        writer.name("finished_message")
        stringAdapter.toJson(writer, value.finishedText)
        writer.name("public")
        booleanAdapter.toJson(writer, value.isPublic)
        writer.endObject()
    }

    override fun fromJson(reader: JsonReader): PollItemResponse {
        // Locals are nullable even for state and id, so a key that was never seen can be detected
        // after the loop.
        var state: PollState? = null
        var authenticationRequired: Boolean? = null
        var completedText: String? = null
        var content: String? = null
        var id: Long? = null
        var imageUrl: String? = null
        var title: String? = null
        var cardBackgroundImage: String? = null
        var answers: List<PollAnswer>? = null
        var finishedText: String? = null
        var isPublic: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field is rejected here, naming the field
                // and the reader's path.
                0 -> state = stateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                1 -> authenticationRequired = booleanAdapter.fromJson(reader)
                2 -> completedText = stringAdapter.fromJson(reader)
                3 -> content = stringAdapter.fromJson(reader)
                4 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                5 -> imageUrl = stringAdapter.fromJson(reader)
                6 -> title = stringAdapter.fromJson(reader)
                7 -> cardBackgroundImage = stringAdapter.fromJson(reader)
                8 -> answers = answersAdapter.fromJson(reader)
                9 -> finishedText = stringAdapter.fromJson(reader)
                10 -> isPublic = booleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys and their values, nested objects included, are skipped so extra
                    // server fields don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that never appeared throws here, e.g. an object without "id" fails even
        // if everything else parsed.
        return PollItemResponse(
                state = state ?: throw Util.missingProperty("state", "state", reader),
                authenticationRequired = authenticationRequired,
                completedText = completedText,
                content = content,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                imageUrl = imageUrl,
                title = title,
                cardBackgroundImage = cardBackgroundImage,
                answers = answers,
                finishedText = finishedText,
                isPublic = isPublic
        )
    }

    override fun toString(): String {
        // Capacity 38 is the exact length: 21 characters of prefix, 16 of the class name and one
        // closing parenthesis.
        return StringBuilder(38).append("GeneratedJsonAdapter(").append("PollItemResponse").append(')').toString()
    }
}
