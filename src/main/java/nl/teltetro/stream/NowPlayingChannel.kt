/*
 * Pairs the current channel, possibly null, with its playback state.
 */
package nl.teltetro.stream

import nl.teltetro.data.channel.Channel
import nl.teltetro.ui.player.PlaybackState

data class NowPlayingChannel(
    val channel: Channel? = null,
    val state: PlaybackState = PlaybackState.AUDIO_PAUSED
)
