/*
 * Clears the user-scoped local state and then logs the user out. Each dependency is a Kotlin Lazy,
 * so refreshAll creates a repository only when it first reads that repository's value.
 */
package app.refresh

import app.messages.MessageRepository
import nl.teltetro.data.comments.CommentRepository
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.offer.OfferSubscriptionStore
import nl.teltetro.data.rating.RatingRepository
import nl.teltetro.data.user.UserRepository
import nl.teltetro.notifications.PushTokenManager

class DataRefresher(
    private val userRepository: Lazy<UserRepository>,
    private val messagesRepository: Lazy<MessageRepository>,
    private val commentsRepository: Lazy<CommentRepository>,
    private val favoritesRepository: Lazy<FavoritesRepository>,
    private val ratingRepository: Lazy<RatingRepository>,
    private val notificationRepository: Lazy<PushTokenManager>,
    private val offerRepository: Lazy<OfferSubscriptionStore>
) {

    fun refreshAll() {
        notificationRepository.value.resetPushState()
        messagesRepository.value.clearMessages()
        commentsRepository.value.clearTaggedComments()
        messagesRepository.value.resetMessages()
        favoritesRepository.value.clear()
        ratingRepository.value.clearRatings()
        offerRepository.value.clearSubscriptions()

        // logout runs last, after push state, messages, tagged comments, favorites, ratings and
        // offer subscriptions have been cleared.
        userRepository.value.logout()
    }

}
