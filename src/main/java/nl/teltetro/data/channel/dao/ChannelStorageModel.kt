/*
 * Holds one channel as a flat row with its style fields spread into columns, and builds that row
 * from a Channel through the Factory.
 */
package nl.teltetro.data.channel.dao

import nl.teltetro.data.channel.Channel

data class ChannelStorageModel(
        val id: String,
        val channelName: String,
        val audioUrl: String,
        val videoUrl: String?,
        val headerLogo: String?,
        val squareLogo: String?,
        val backgroundImage: String?,
        val backgroundColor: Int,
        val titleColor: Int,
        val subtitleColor: Int
) {

    companion object Factory {
        /**
         * Copies fields one to one, except that the style colours are renamed: foregroundColor
         * goes to titleColor and extraColor to subtitleColor, so code converting back needs to
         * pair them the same way.
         */
        fun create(channel: Channel): ChannelStorageModel {
            return ChannelStorageModel(
                    id = channel.id,
                    channelName = channel.channelName,
                    audioUrl = channel.audioUrl,
                    videoUrl = channel.videoUrl,
                    headerLogo = channel.style.headerLogo,
                    squareLogo = channel.style.squareLogo,
                    backgroundImage = channel.style.backgroundImage,
                    backgroundColor = channel.style.backgroundColor,
                    titleColor = channel.style.foregroundColor,
                    subtitleColor = channel.style.extraColor
            )
        }
    }

}
