package app.di

import app.messages.MessageRepository
import app.refresh.DataRefresher
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.user.UserRepository
import nl.teltetro.notifications.PushTokenManager

internal object RepositoriesDefinition : (m.a.c.m.a, m.a.c.j.a) -> DataRefresher {
    /**
     * Each dependency is wrapped in lazy, so building DataRefresher resolves none of them. Each
     * one is fetched from the scope on first use and then reused, and a missing registration only
     * fails at that first read.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a) =
        DataRefresher(lazy { scope.g<UserRepository>(UserRepository::class, null, null) },
                lazy { scope.g<MessageRepository>(MessageRepository::class, null, null) },
                lazy { scope.g<CommentRepository>(CommentRepository::class, null, null) },
                lazy { scope.g<FavoritesRepository>(FavoritesRepository::class, null, null) },
                lazy { scope.g<RatingRepository>(RatingRepository::class, null, null) },
                lazy { scope.g<PushTokenManager>(PushTokenManager::class, null, null) },
                lazy { scope.g<OfferSubscriptionStore>(OfferSubscriptionStore::class, null, null) })
}
