// A stand-in for the Sourcepoint consent platform (com.sourcepoint.cmplibrary), because its
// message and consent servers cannot be reached here. Only the members the app calls.
package com.sourcepoint.cmplibrary.creation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ActionType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

fun makeConsentLib(spConfig: SpConfig, activity: Activity, spClient: SpClient): SpConsentLib =
    StandInConsentLib(spConfig, activity, spClient)

/**
 * Shows a plain message with "Accept all" and "Refuse all" and hands the choice to the SpClient
 * (onAction, onUIFinished, onConsentReady, onSpFinished). The choice is kept per property in the
 * app's preferences, as the real library keeps it, so a later loadMessage gives it without a message.
 */
private class StandInConsentLib(
    private val spConfig: SpConfig,
    private var activity: Activity?,
    private val spClient: SpClient
) : SpConsentLib {
    private val prefs = activity!!.getSharedPreferences("sp_standin_" + spConfig.propertyName, Context.MODE_PRIVATE)

    override fun loadMessage(authId: String?) {
        val stored = prefs.getString(KEY_ACTION, null)
        if (stored != null) deliver(ActionType.valueOf(stored)) else showMessage()
    }

    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) = showMessage()

    override fun dispose() {
        activity = null
    }

    private fun showMessage() {
        val context = activity ?: return
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
        }
        view.addView(TextView(context).apply {
            text = "We use cookies for analytics, personalised content and advertising."
            gravity = Gravity.CENTER
        })
        for (type in ActionType.values()) {
            view.addView(Button(context).apply {
                text = if (type == ActionType.ACCEPT_ALL) "Accept all" else "Refuse all"
                setOnClickListener { onChoice(view, type) }
            })
        }
        spClient.onUIReady(view)
    }

    private fun onChoice(view: View, type: ActionType) {
        val action = spClient.onAction(view, ConsentAction(type))
        prefs.edit().putString(KEY_ACTION, action.actionType.name).apply()
        spClient.onUIFinished(view)
        deliver(action.actionType)
    }

    private fun deliver(type: ActionType) {
        val accepted = if (type == ActionType.ACCEPT_ALL) PROPERTY_CATEGORIES else emptyList()
        val consents = SPConsents(SPGDPRConsent(GDPRConsent("standin." + type.name.lowercase(), accepted)))
        spClient.onConsentReady(consents)
        spClient.onSpFinished(consents)
    }

    companion object {
        private const val KEY_ACTION = "action"

        /** The purpose (category) ids the property's vendor list offers. */
        private val PROPERTY_CATEGORIES = listOf(
            "5ebba5d67628075a26a302e7", "5ebba5d67628075a26a302e4", "5ebba5d67628075a26a302dd",
            "5ebba5d67628075a26a30293", "5ebba5d67628075a26a30257", "5ebba5d67628075a26a30258",
            "5ebba5d67628075a26a30256", "5ebba5d67628075a26a30259", "5ebba5d67628075a26a3025a",
            "5ebba5d67628075a26a3025c"
        )
    }
}
