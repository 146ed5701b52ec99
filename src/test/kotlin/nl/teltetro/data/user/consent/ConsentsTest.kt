/*
 * Checks that Consents.allPurposes is true for the full set of seven listed purpose ids. It must
 * be false when any single id is removed, and false for an empty set.
 */
package nl.teltetro.data.user.consent

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConsentsTest {

    private val purposes4To10 = setOf(
        "5ebba5d67628075a26a30293", "5ebba5d67628075a26a30257", "5ebba5d67628075a26a30258",
        "5ebba5d67628075a26a30256", "5ebba5d67628075a26a30259", "5ebba5d67628075a26a3025a",
        "5ebba5d67628075a26a3025c"
    )

    @Test
    fun allPurposesNeedsEveryPurposeFromFourToTen() {
        assertTrue(Consents("s", purposes4To10).allPurposes)
        // The missing id is the assertion message, so a failure names it.
        for (missing in purposes4To10) {
            assertFalse(missing, Consents("s", purposes4To10 - missing).allPurposes)
        }
        assertFalse(Consents("s", emptySet()).allPurposes)
    }
}
