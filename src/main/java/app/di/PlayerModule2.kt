/*
 * Adds a factory to a Koin module that builds an ExoPlayer under a qualifier named from
 * MediaType.Video. Because it is a factory, each request gets a new player, and the caller who
 * asked for it owns it and must release it. The player needs both the Android context and a
 * RenderersFactory from the scope.
 */
package app.di

import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class PlayerModule2 : (Module) -> Unit {

    override fun invoke(module: Module) {
        // Consumers must ask for the player with this same qualifier, or Koin will not match this
        // definition.
        module.factory(named(MediaType.Video), AudioPlayerDefinition)
    }

    companion object {

        val instance: PlayerModule2 = PlayerModule2()
    }


    object AudioPlayerDefinition : (Scope, ParametersHolder) -> SimpleExoPlayer {

        override fun invoke(scope: Scope, params: ParametersHolder): SimpleExoPlayer {
            // The audio attributes mark the content as movie and the usage as media, and passing
            // true lets the player handle audio focus by itself.
            return SimpleExoPlayer.Builder(scope.androidContext(), scope.get<RenderersFactory>()).build().also { it.setAudioAttributes(AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MOVIE).setUsage(C.USAGE_MEDIA).build(), true) }
        }
    }
}
