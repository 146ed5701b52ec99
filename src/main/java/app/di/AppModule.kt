/*
 * Binds each data-layer type to the factory object that builds it, inside a Koin module. When
 * invoke runs on a Module it adds seventeen definitions: sixteen through single, so Koin builds
 * each instance once on first resolution and hands out that same object afterwards, and one
 * through factory. The type argument of each call, not the factory object, decides which type
 * callers must ask for.
 */
package app.di

import app.messages.MessageRepository
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.mgp.MgpRepository
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.poll.PollRepository
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.spotify.SpotifyConnector
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.timeline.TimelineRepository
import nl.teltetro.data.track.TrackRepository
import nl.teltetro.data.universalLink.ResolvableLinkRepository
import nl.teltetro.data.user.UserRepository
import nl.teltetro.data.user.consent.ConsentManager
import nl.teltetro.data.user.consent.ConsentRepository
import nl.teltetro.notifications.PushTokenManager
import org.koin.core.module.Module

// Registers the repositories as singletons; the consent manager is created anew on every request.
object AppModule : Function1<Module, Unit> {

    /**
     * Only adds definitions and builds nothing. Each factory runs later, when its type is first
     * resolved, so the order of these registrations does not limit which other definitions a
     * factory may ask its scope for.
     */
    override fun invoke(module: Module) {
        val definition = UserFactory
        // Each factory object is a Function2 of Scope and ParametersHolder, the shape Koin uses
        // for a definition, so it can be passed in directly.
        module.single<UserRepository>(definition = definition)

        val definition2 = ChannelFactory
        module.single<ChannelRepository>(definition = definition2)

        val definition3 = TrackFactory
        module.single<TrackRepository>(definition = definition3)

        val definition4 = RatingFactory
        module.single<RatingRepository>(definition = definition4)

        val definition5 = TimelineFactory
        module.single<TimelineRepository>(definition = definition5)

        val definition6 = AppUiFactory
        module.single<MessageRepository>(definition = definition6)

        val definition7 = FavoritesFactory
        module.single<FavoritesRepository>(definition = definition7)

        val definition8 = SpotifyFactory
        module.single<SpotifyConnector>(definition = definition8)

        val definition9 = TabBarFactory
        module.single<TabBarRepository>(definition = definition9)

        val definition10 = MgpFactory
        module.single<MgpRepository>(definition = definition10)

        val definition11 = OfferFactory
        module.single<OfferSubscriptionStore>(definition = definition11)

        val definition12 = CommentsFactory
        module.single<CommentRepository>(definition = definition12)

        val definition13 = NotificationsFactory
        module.single<PushTokenManager>(definition = definition13)

        val definition14 = PollFactory
        module.single<PollRepository>(definition = definition14)

        val definition15 = ConsentManagerFactory
        // Each get of ConsentManager runs ConsentManagerFactory again and yields a distinct
        // object, so code that needs one shared manager must pass the same reference along itself.
        module.factory<ConsentManager>(definition = definition15)

        val definition16 = UniversalLinkFactory
        module.single<ResolvableLinkRepository>(definition = definition16)

        val definition17 = ConsentFactory
        module.single<ConsentRepository>(definition = definition17)
    }
}
