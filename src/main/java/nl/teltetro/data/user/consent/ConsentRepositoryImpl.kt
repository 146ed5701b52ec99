package nl.teltetro.data.user.consent

import f.a.n_2
import f.a.t

class ConsentRepositoryImpl(
    private val consentStore: ConsentStore
) : ConsentRepository {
    /**
     * Fetched once, so every caller shares the same stream instance.
     */
    private val streamOfConsents = consentStore.consentsStream()

    override fun save(consents: Consents) {
        consentStore.save(consents)
    }

    override fun consentsStream(): n_2<Consents> {
        return streamOfConsents
    }

    override fun firstConsents(): t<Consents> {
        return consentsStream().x()
    }

}
