/*
 * Contract for saving consents and reading them as a stream or once.
 */
package nl.teltetro.data.user.consent

import io.reactivex.Observable
import io.reactivex.Single

interface ConsentRepository {
    fun save(consents: Consents)
    fun consentsStream(): Observable<Consents>
    fun firstConsents(): Single<Consents>
}
