// A stand-in for the Sourcepoint consent platform (com.sourcepoint.cmplibrary), because its
// message and consent servers cannot be reached here. Only the members the app calls.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents

/** The app's callbacks, called on the thread that loaded the message. */
interface SpClient {
    fun onError(error: Throwable)
    fun onSpFinished(sPConsents: SPConsents)
    fun onConsentReady(consent: SPConsents)
    fun onNoIntentActivitiesFound(url: String)
    fun onUIFinished(view: View)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    fun onUIReady(view: View)
}
