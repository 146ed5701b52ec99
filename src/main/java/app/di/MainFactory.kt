/*
 * Builds the ui.main PlayerViewModel from one Koin scope: the Android application, a qualified
 * auth id string, repositories and playback collaborators.
 */
package app.di

import nl.teltetro.ui.main.PlayerViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MainFactory : (Scope, ParametersHolder) -> PlayerViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        PlayerViewModel(
            app = scope.androidApplication(),
            authId = scope.get<String>(named(AuthType.AuthId)),
            channelRepository = scope.get(),
            trackRepository = scope.get(),
            offerRepository = scope.get(),
            userRepository = scope.get(),
            messagesRepository = scope.get(),
            nowPlayingAudioStreamLiveData = scope.get(),
            musicPlayer = scope.get(),
            onStreamStateChanged = scope.get(),
        )
}
