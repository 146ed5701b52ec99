package app.di

import com.google.android.exoplayer2.audio.AudioAttributes
import d.e.a.b.x0
import d.e.a.b.z0
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class PlayerModule2 : (Module) -> Unit {

    override fun invoke(module: Module) {
        // Registered under a qualifier, so only lookups with the same named qualifier find it.
        module.factory(named(PlayerType.Video), AudioPlayerDefinition)
    }

    companion object {

        val instance: PlayerModule2 = PlayerModule2()
    }


    object AudioPlayerDefinition : (Scope, ParametersHolder) -> z0 {

        override fun invoke(scope: Scope, params: ParametersHolder): z0 {
            // Each lookup builds a separate instance, with its audio attributes set before it is
            // returned.
            return z0.b_2(scope.androidContext(), scope.get<x0>()).a().also { it.L0(AudioAttributes.Builder().b(3).c(1).build(), true) }
        }
    }
}
