/*
 * Converts between a JSON object holding one "onboarding_messages" list and
 * MessagesOnboardingData, handing the list and its elements to Moshi's List<MessageOnboarding>
 * adapter. fromJson walks the object's keys, skips unknown ones and rejects a null or absent list;
 * toJson writes that single key back.
 */
package nl.teltetro.data.message.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MessagesOnboardingDataJsonAdapter(moshi: Moshi) : JsonAdapter<MessagesOnboardingData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("onboarding_messages")

    private val onboardingMessagesAdapter: JsonAdapter<List<MessageOnboarding>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MessageOnboarding::class.java), emptySet(),
            "onboardingMessages")

    override fun fromJson(reader: JsonReader): MessagesOnboardingData {
        reader.beginObject()
        var onboardingMessages: List<MessageOnboarding>? = null
        while (reader.hasNext()) {
            // selectName returns 0 for "onboarding_messages" and -1 for any other key; a repeated
            // key is read again, so its last value wins.
            when (reader.selectName(options)) {
                0 ->
                    onboardingMessages = onboardingMessagesAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("onboardingMessages", "onboarding_messages", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object with no "onboarding_messages" key, such as {}, reaches here with a null list
        // and throws instead of producing an empty list.
        return MessagesOnboardingData(
            onboardingMessages
                ?: throw Util.missingProperty("onboardingMessages", "onboarding_messages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MessagesOnboardingData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("onboarding_messages")
        onboardingMessagesAdapter.toJson(writer, value_.onboardingMessages)
        writer.endObject()
    }

    /**
     * The capacity of 44 is the exact length of the built string: 21 characters for
     * "GeneratedJsonAdapter(", 22 for the class name and 1 for ")".
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MessagesOnboardingData").append(')')
    }
}
