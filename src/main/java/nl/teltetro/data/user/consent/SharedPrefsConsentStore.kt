package nl.teltetro.data.user.consent

import android.content.SharedPreferences
import f.a.n_2

class SharedPrefsConsentStore(
    sharedPrefs: SharedPreferences
) : ConsentStore {
    private val rxPrefs = d.c.a.a.f_2.a(sharedPrefs)
    /**
     * With nothing saved, these read as an empty string and an empty set.
     */
    private val consentStringPref = rxPrefs.d(KEY_CONSENTS_STRING, "")
    private val acceptedCategoriesPref =
        rxPrefs.e(KEY_ACCEPTED_CATEGORIES, setOf())

    private val combinedConsents: n_2<Consents> = n_2.l(
        consentStringPref.b(),
        acceptedCategoriesPref.b(),
        CombineFunction()
    )

    private fun setAcceptedCategories(set: Set<String>) = acceptedCategoriesPref.set(set)

    private fun setConsentString(s: String) = consentStringPref.set(s)

    override fun save(consents: Consents) {
        setConsentString(consents.consentString)
        setAcceptedCategories(consents.acceptedCategories)
    }

    override fun consentsStream(): n_2<Consents> = combinedConsents

    // Merges the stored consent string and accepted categories into one Consents value.
    class CombineFunction<T1, T2, R> :
        f.a.b0.b_2<T1, T2, R> {
        @Suppress("UNCHECKED_CAST")
        override fun a(
            t1: T1,
            t2: T2
        ): R {
            // These casts depend on the order passed above: the string preference first, then the
            // category set.
            val consentString = t1 as String
            val acceptedConsents = t2 as Set<String>
            return Consents(consentString, acceptedConsents) as R
        }
    }

    companion object {
        /**
         * Renaming these keys leaves values already saved under the old names unread.
         */
        private const val KEY_ACCEPTED_CATEGORIES = "KEY_ACCEPTED_CATEGORIES"
        private const val KEY_CONSENTS_STRING = "KEY_CONSENTS_STRING"
    }
}
