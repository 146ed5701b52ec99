/*
 * Koin definition function that builds a ChannelRepository from the scope's api, socket and
 * channelDao bindings, ignoring definition parameters.
 */
package app.di

import nl.teltetro.data.channel.ChannelRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ChannelFactory : (Scope, ParametersHolder) -> ChannelRepository {
    override fun invoke(scope: Scope, it: ParametersHolder) = ChannelRepository(
        api = scope.get(),
        socket = scope.get(),
        channelDao = scope.get()
    )
}
