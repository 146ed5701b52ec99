/*
 * Persistence contract: write Consents and observe the stored value over time.
 */
package nl.teltetro.data.user.consent

import io.reactivex.Observable

interface ConsentStore {
    fun save(consents: Consents)
    fun consentsStream(): Observable<Consents>
}
