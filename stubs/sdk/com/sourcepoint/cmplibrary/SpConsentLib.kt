// A stand-in for the Sourcepoint consent platform (com.sourcepoint.cmplibrary), because its
// message and consent servers cannot be reached here. Only the members the app calls.
package com.sourcepoint.cmplibrary

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.PMTab

/** The consent library an activity gets from makeConsentLib. */
interface SpConsentLib {
    /** Shows the consent message unless a choice is stored; then hands the stored consent over. */
    fun loadMessage(authId: String?)

    /** Always shows the consent message, so the user can change the choice. */
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType)

    fun dispose()
}
