package nl.teltetro.data.user.consent

import f.a.n_2
import f.a.t

/**
 * Saves consents and exposes them as a stream and as a first value.
 */
interface ConsentRepository {
    fun save(consents: Consents)
    fun consentsStream(): n_2<Consents>
    fun firstConsents(): t<Consents>
}
