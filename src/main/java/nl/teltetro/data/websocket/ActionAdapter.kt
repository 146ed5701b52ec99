/*
 * Turns outgoing WebsocketAction objects into Scarlet text messages by wrapping each one in a
 * one-element list and writing it as JSON. The factory accepts only WebsocketAction and throws for
 * any other type. Reading actions back always throws.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Moshi
import com.tinder.scarlet.Message
import com.tinder.scarlet.MessageAdapter
import java.lang.reflect.Type

class ActionAdapter private constructor(moshi: Moshi) : MessageAdapter<WebsocketAction> {
    class Factory(private val moshi: Moshi) : MessageAdapter.Factory {
        override fun create(type: Type, annotations: Array<Annotation>): MessageAdapter<*> {
            if (type == WebsocketAction::class.java) {
                return ActionAdapter(moshi)
            } else {
                throw IllegalArgumentException()
            }
        }
    }

    private val listAdapter = moshi.adapter(List::class.java)


    override fun fromMessage(message: Message): WebsocketAction {
        throw UnsupportedOperationException("Not implemented: Action only used to subscribe to socket.")
    }

    /**
     * For example, a single action becomes a JSON array holding just that action's object.
     */
    override fun toMessage(data: WebsocketAction): Message =
        Message.Text(listAdapter.toJson(listOf(data)))
}
