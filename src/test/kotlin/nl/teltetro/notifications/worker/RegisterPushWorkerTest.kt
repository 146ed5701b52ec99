/*
 * Hands a new token straight to QMessagingService.onNewToken, then polls the push tokens recorded
 * in the server state until the registration arrives. The first registration has no uid; after
 * signing in, the same token must be registered again with the member's uid.
 */
package nl.teltetro.notifications.worker

import nl.teltetro.notifications.QMessagingService
import nl.teltetro.stub.AppLauncher
import nl.teltetro.stub.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** A new push token goes through WorkManager's RegisterPushWorker to POST app/push_tokens. */
class RegisterPushWorkerTest : AppTest() {

    /**
     * Returns the latest registration for this token. Earlier ones stay in the list, so after
     * sign-in the newest one is the one that carries the uid.
     */
    private fun registered(token: String) = AppLauncher.server.state.pushTokens.lastOrNull { it["id"] == token }

    @Test
    fun newTokenReachesTheServerAndFollowsTheSignIn() {
        AppLauncher.reachMain()
        Robolectric.buildService(QMessagingService::class.java).create().get().onNewToken("fcm-token-1")

        assertTrue(AppLauncher.waitFor(10_000) { registered("fcm-token-1") != null })
        val token = registered("fcm-token-1")!!
        assertEquals("messages,comments,call_to_action", token["notifications"])
        assertEquals(null, token["uid"])

        // Signing in registers the stored token again, now for the member.
        AppLauncher.signIn()
        val uid = AppLauncher.server.state.users.first().let { (it as Map<*, *>)["uid"] }
        assertTrue(AppLauncher.waitFor(10_000) { registered("fcm-token-1")?.get("uid") == uid })
    }
}
