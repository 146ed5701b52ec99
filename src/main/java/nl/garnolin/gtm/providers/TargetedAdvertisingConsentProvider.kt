/*
 * Supplies Tag Manager with a custom variable, returning "true" or "false": whether all consent
 * purposes are granted, read by blocking on the repository's first consents value.
 */
package nl.garnolin.gtm.providers

import com.google.android.gms.tagmanager.CustomVariableProvider
import nl.teltetro.data.user.consent.ConsentRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class TargetedAdvertisingConsentProvider : CustomVariableProvider, KoinComponent {

  private val consent: ConsentRepository by inject()

  override fun getValue(params: Map<String, Any>?): String = consent.firstConsents().blockingGet().allPurposes.toString()
}
