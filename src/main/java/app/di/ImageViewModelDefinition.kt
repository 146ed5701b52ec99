/*
 * Builds an AvatarViewModel for Koin from one dependency, found in the scope by its constructor's
 * parameter type, and keeps one shared definition object in the companion.
 */
package app.di

import nl.teltetro.ui.image.AvatarViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ImageViewModelDefinition : (Scope, ParametersHolder) -> AvatarViewModel {

    override fun invoke(scope: Scope, params: ParametersHolder): AvatarViewModel {

        return AvatarViewModel((scope.get()))
    }

    companion object {

        val instance: ImageViewModelDefinition = ImageViewModelDefinition()
    }
}
