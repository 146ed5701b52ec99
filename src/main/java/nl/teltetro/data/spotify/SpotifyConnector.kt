/*
 * Wraps the Spotify account calls to the API, each refused with NotSignedInException when no user
 * is signed in, and three of the four store the resulting connection state in the user store's
 * flag. The sign-in check runs when a method is called, not when the returned stream is
 * subscribed.
 */
package nl.teltetro.data.spotify

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.user.UserStore

class SpotifyConnector constructor(
    private val api: ApiService,
    private val userStore: UserStore
) {

    fun fetchConnectionState(): Single<Boolean> {
        if (!userStore.isSignedIn()) {
            return Single.error(NotSignedInException)
        }

        // Stores the fetched flag so the store matches the server's view of the connection.
        return api.getUser()
                .map(ConnectedMapper.instance)
                .doOnSuccess(userStore::setFlag)

    }

    fun linkSpotify(spotifyCode: String): Completable {
        if (!userStore.isSignedIn()) {
            return Completable.error(NotSignedInException)
        }

        // Exchanges the authorization code for tokens, then passes both to the API; the flag is
        // set only after that second call completes.
        return api.swapSpotifyToken(spotifyCode)
                .flatMapCompletable { api.spotifyAuth(it.accessToken, it.refreshToken) }
                .doOnComplete { userStore.setFlag(true) }
    }

    fun disconnectSpotify(): Completable {
        if (!userStore.isSignedIn()) {
            return Completable.error(NotSignedInException)
        }

        return api.disconnectSpotify()
                .subscribeOn(Schedulers.io())
                .doOnComplete { userStore.setFlag(false) }
    }

    fun connectBySelector(selectorCode: String): Completable {
        if (!userStore.isSignedIn()) {
            return Completable.error(NotSignedInException)
        }

        return api.addTrackToSpotify(selectorCode)
    }
}
