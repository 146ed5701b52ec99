package nl.teltetro.data.user.consent

import f.a.n_2

/**
 * Backing storage; save writes both fields of a Consents value.
 */
interface ConsentStore {
    fun save(consents: Consents)
    fun consentsStream(): n_2<Consents>
}
