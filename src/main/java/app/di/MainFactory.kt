package app.di

import nl.teltetro.ui.main.MainViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * androidApplication() fails unless the Koin context was started with an Android application.
 */
internal object MainFactory : (Scope, ParametersHolder) -> MainViewModel {
    /**
     * authId is a plain String, so only the named qualifier separates it from other String
     * bindings.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder) =
        MainViewModel(
            application = scope.androidApplication(),
            authId = scope.get<String>(named(AuthType.AuthId)),
            channelRepository = scope.get(),
            trackRepository = scope.get(),
            offerStore = scope.get(),
            userRepository = scope.get(),
            messageRepository = scope.get(),
            streamLiveData = scope.get(),
            mediaSessionConnection = scope.get(),
            playerStateHolder = scope.get(),
        )
}
