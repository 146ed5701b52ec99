/*
 * Tag Manager custom tag that passes each parameter map to the injected SnowplowTracker, which
 * routes it by its method entry.
 */
package nl.garnolin.gtm.snowplow

import androidx.annotation.Keep
import com.google.android.gms.tagmanager.CustomTagProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Keep
public class SnowplowProvider : CustomTagProvider, KoinComponent {

    val snowplowProvider: SnowplowTracker by inject()

    override fun execute(map: Map<String, Any>) {
        snowplowProvider.track(map)
    }
}
