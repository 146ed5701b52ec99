/*
 * Forwards saves to a ConsentStore and exposes the store's stream, fetched once at construction
 * and shared by every caller. firstConsents takes the first emitted value and errors if the stream
 * completes without one.
 */
package nl.teltetro.data.user.consent

import io.reactivex.Observable
import io.reactivex.Single

class ConsentRepositoryImpl(
    private val consentStore: ConsentStore
) : ConsentRepository {
    private val streamOfConsents = consentStore.consentsStream()

    override fun save(consents: Consents) {
        consentStore.save(consents)
    }

    override fun consentsStream(): Observable<Consents> {
        return streamOfConsents
    }

    override fun firstConsents(): Single<Consents> {
        return consentsStream().firstOrError()
    }

}
