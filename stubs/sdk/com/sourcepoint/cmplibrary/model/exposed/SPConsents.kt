// A stand-in for the Sourcepoint consent platform (com.sourcepoint.cmplibrary), because its
// message and consent servers cannot be reached here. Only the members the app calls.
package com.sourcepoint.cmplibrary.model.exposed

data class SPConsents(val gdpr: SPGDPRConsent?)

data class SPGDPRConsent(val consent: GDPRConsent)

/** euconsent is the consent string; acceptedCategories the ids of the accepted purposes. */
data class GDPRConsent(val euconsent: String, val acceptedCategories: List<String>)
