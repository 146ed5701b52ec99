/*
 * Persists Consents in SharedPreferences under two keys and exposes them as a reactive stream. The
 * string and category preferences are observed separately and joined with combineLatest into
 * Consents values, so a change to either key produces a new value. Keys that were never written
 * read as an empty string and an empty set.
 */
package nl.teltetro.data.user.consent

import android.content.SharedPreferences
import com.f2prateek.rx.preferences2.RxSharedPreferences
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class SharedPrefsConsentStore(
    sharedPrefs: SharedPreferences
) : ConsentStore {
    private val rxPrefs = RxSharedPreferences.create(sharedPrefs)
    private val consentStringPref = rxPrefs.getString(KEY_CONSENTS_STRING, "")
    private val acceptedCategoriesPref =
        rxPrefs.getStringSet(KEY_ACCEPTED_CATEGORIES, setOf())

    /**
     * combineLatest waits until both sources have emitted; the preference observables emit their
     * current value on subscribe, so a new subscriber gets a Consents at once.
     */
    private val combinedConsents: Observable<Consents> = Observable.combineLatest(
        consentStringPref.asObservable(),
        acceptedCategoriesPref.asObservable(),
        CombineFunction<String, Set<String>, Consents>()
    )

    private fun setAcceptedCategories(set: Set<String>) = acceptedCategoriesPref.set(set)

    private fun setConsentString(s: String) = consentStringPref.set(s)

    /**
     * The two writes are separate, so a subscriber can first see the new string paired with the
     * old categories before a second emission carries both updates.
     */
    override fun save(consents: Consents) {
        setConsentString(consents.consentString)
        setAcceptedCategories(consents.acceptedCategories)
    }

    override fun consentsStream(): Observable<Consents> = combinedConsents

    // Merges the stored consent string and accepted categories into one Consents value.
    class CombineFunction<T1 : Any, T2 : Any, R : Any> :
        BiFunction<T1, T2, R> {
        @Suppress("UNCHECKED_CAST")
        override fun apply(
            t1: T1,
            t2: T2
        ): R {
            // The casts rely on combinedConsents passing the string source first and the set
            // source second; any other argument types throw ClassCastException.
            val consentString = t1 as String
            val acceptedConsents = t2 as Set<String>
            return Consents(consentString, acceptedConsents) as R
        }
    }

    companion object {
        /**
         * These key names identify the stored data; renaming them leaves previously saved consents
         * unread.
         */
        private const val KEY_ACCEPTED_CATEGORIES = "KEY_ACCEPTED_CATEGORIES"
        private const val KEY_CONSENTS_STRING = "KEY_CONSENTS_STRING"
    }
}
