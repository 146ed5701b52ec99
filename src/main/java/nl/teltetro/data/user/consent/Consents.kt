/*
 * Holds a consent string and the set of accepted category ids, and derives yes-or-no flags from
 * that set. Each purpose flag is computed once at construction and is true only when its id is in
 * acceptedCategories, while the essential flags are always true. Because the flags are body
 * properties, equals and hashCode compare only the two constructor values.
 */
package nl.teltetro.data.user.consent

data class Consents(
    val consentString: String,
    val acceptedCategories: Set<String>
) {
    val essential1 = true

    val essential2 = true

    val purpose1 = containsCategories("5ebba5d67628075a26a302e7")
    val purpose2 = containsCategories("5ebba5d67628075a26a302e4")
    val purpose3 = containsCategories("5ebba5d67628075a26a302dd")
    val purpose4 = containsCategories("5ebba5d67628075a26a30293")
    val purpose5 = containsCategories("5ebba5d67628075a26a30257")
    val purpose6 = containsCategories("5ebba5d67628075a26a30258")
    val purpose7 = containsCategories("5ebba5d67628075a26a30256")
    val purpose8 = containsCategories("5ebba5d67628075a26a30259")
    val purpose9 = containsCategories("5ebba5d67628075a26a3025a")
    val purpose10 = containsCategories("5ebba5d67628075a26a3025c")

    // True only when every category from purpose4 through purpose10 is accepted.
    val allPurposes =
        purpose4 && purpose5 && purpose6 && purpose7 && purpose8 && purpose9 && purpose10

    /**
     * containsAll requires every given id to be present; with the single id each flag passes, a
     * set holding only purpose1's id makes purpose1 true and the other nine false.
     */
    private fun containsCategories(
        vararg ids: String
    ): Boolean = acceptedCategories.containsAll(ids.asList())
}
