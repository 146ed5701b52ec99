/*
 * Builds a DataRefresher whose seven dependencies are each wrapped in a lazy, so none is resolved
 * from the scope until DataRefresher first reads it; a missing definition therefore fails at that
 * read rather than when the refresher is created.
 */
package app.di

import app.messages.MessageRepository
import app.refresh.DataRefresher
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.user.UserRepository
import nl.teltetro.notifications.PushTokenManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RepositoriesDefinition : (Scope, ParametersHolder) -> DataRefresher {
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        DataRefresher(lazy { scope.get<UserRepository>() },
                lazy { scope.get<MessageRepository>() },
                lazy { scope.get<CommentRepository>() },
                lazy { scope.get<FavoritesRepository>() },
                lazy { scope.get<RatingRepository>() },
                lazy { scope.get<PushTokenManager>() },
                lazy { scope.get<OfferSubscriptionStore>() })
}
