/*
 * Builds the app's Moshi instance in two stages. The first stage registers a polymorphic
 * timeline-item adapter keyed on the JSON "type" field, plus adapters for Rating, RFC 3339 dates,
 * HexColor-qualified ints and Wrapped. The second stage copies that setup with newBuilder and adds
 * a polymorphic ResolvableLink adapter whose fallback is the first stage's timeline-item adapter.
 */
package app.di

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.serjltt.moshi.adapters.Wrapped
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date
import nl.teltetro.data.helper.moshi.HexColor
import nl.teltetro.data.helper.moshi.HexColorAdapter
import nl.teltetro.data.helper.moshi.RatingAdapter
import nl.teltetro.data.rating.Rating
import nl.teltetro.data.timeline.ContentItem
import nl.teltetro.data.timeline.HybridDetailItem
import nl.teltetro.data.timeline.HybridItem
import nl.teltetro.data.timeline.ImagesItem
import nl.teltetro.data.timeline.PlaceholderItem
import nl.teltetro.data.timeline.SocialItem
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.timeline.VideoItem
import nl.teltetro.data.universalLink.RemoteResolvableLinkType
import nl.teltetro.data.universalLink.ResolvableLink
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implements the Koin definition function type, so the object itself can be passed as a
 * definition.
 */
object MoshiDefinition : (Scope, ParametersHolder) -> Moshi {

    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): Moshi {
        // One null-safe instance serves both the primitive int and boxed Integer registrations, so
        // HexColor fields decode the same way whether nullable or not.
        val hcf = HexColorAdapter().nullSafe()

        // This builder is built first so its TimelineItem adapter exists before the link factory
        // needs it. An unrecognised timeline "type", such as "audio", decodes to
        // PlaceholderItem.EMPTY instead of failing the parse.
        val builder = Moshi.Builder()
                .add(PolymorphicJsonAdapterFactory.of(TimelineItem::class.java, "type")
                        .withSubtype(ContentItem::class.java, "content")
                        .withSubtype(VideoItem::class.java, "video")
                        .withSubtype(ImagesItem::class.java, "images")
                        .withSubtype(SocialItem::class.java, "social")
                        .withSubtype(HybridItem::class.java, "hybrid")
                        .withSubtype(HybridDetailItem::class.java, "hybrid-detail")
                        .withDefaultValue(PlaceholderItem.EMPTY))
                .add(Rating::class.java, RatingAdapter())
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .add(Int::class.java, HexColor::class.java, hcf)
                .add(java.lang.Integer::class.java, HexColor::class.java, hcf)
                .add(Wrapped.ADAPTER_FACTORY)
                .build()

        // Links of an unknown type fall back to the timeline item adapter
        return builder
                .newBuilder()
                .add(
                        PolymorphicJsonAdapterFactory.of(ResolvableLink::class.java, "type")
                                .withSubtype(RemoteResolvableLinkType.Tab::class.java, "tab")
                                .withSubtype(RemoteResolvableLinkType.NotSupported::class.java, "not-supported")
                                .withFallbackJsonAdapter(
                                        builder.adapter(TimelineItem::class.java) as JsonAdapter<Any>
                                )
                )
                .build()
    }

}
