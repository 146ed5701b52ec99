/*
 * Maps a user response to its Spotify-connected flag; one shared instance serves as an Rx map
 * function.
 */
package nl.teltetro.data.spotify

import io.reactivex.functions.Function

import nl.teltetro.data.user.UserResponse

internal class ConnectedMapper : Function<UserResponse, Boolean> {

    override fun apply(it: UserResponse): Boolean {
        return it.spotifyConnected
    }

    companion object {
        val instance = ConnectedMapper()
    }
}
