/*
 * Serialises websocket actions through an ActionAdapter from its Factory and compares the exact
 * JSON text, each action wrapped as a one-element array inside a Scarlet text message. The
 * expected ids are read from each built action, so the test does not depend on how ids are
 * numbered.
 */
package nl.teltetro.data.websocket

import com.squareup.moshi.Moshi
import com.tinder.scarlet.Message
import org.junit.Assert.assertEquals
import org.junit.Test

class ActionAdapterTest {

    private val factory = ActionAdapter.Factory(Moshi.Builder().build())

    @Suppress("UNCHECKED_CAST")
    private val adapter = factory.create(WebsocketAction::class.java, emptyArray()) as ActionAdapter

    /**
     * Unwraps the text of the message; a message that is not text would fail the cast.
     */
    private fun json(action: WebsocketAction) = (adapter.toMessage(action) as Message.Text).value

    @Test
    fun writesJoinAuthenticateAndLeaveAsOneElementArrays() {
        val auth = SubscriptionManager.authenticate("tok")
        assertEquals(
            """[{"id":${auth.id},"action":"authenticate","station":"teltetro_nl","method":"gigya","token":"tok"}]""",
            json(auth)
        )
        val join = SubscriptionManager.messages(backlog = 5)
        assertEquals(
            """[{"id":${join.id},"sub":{"station":"teltetro_nl","entity":"messages","action":"message","scope":"gigya"},"backlog":5,"action":"join"}]""",
            json(join)
        )
        // The leave action lists the ids of the joins it undoes, here the single join built above.
        assertEquals("""[{"action":"leave","ids":[${join.id}]}]""", json(UnsubscribeAction(ids = listOf(join.id))))
    }

    /**
     * A type other than WebsocketAction, here ResponseFrame, is refused with
     * IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException::class)
    fun factoryRefusesOtherTypes() {
        factory.create(ResponseFrame::class.java, emptyArray())
    }
}
