/*
 * Declares channel storage reads and writes.
 */
package nl.teltetro.data.channel.dao

import io.reactivex.Flowable
import io.reactivex.Single

interface ChannelDao {

    fun getChannel(channelId: String): Single<ChannelStorageModel>

    fun getChannels(): Flowable<List<ChannelStorageModel>>

    fun insertChannels(channels: List<ChannelStorageModel>): List<Long>

    fun clear()

    // Replaces all stored channels with the given ones
    fun replaceChannels(channels: List<ChannelStorageModel>) {
        // Clearing first drops every channel that is absent from the new list, and insert's
        // returned row ids are ignored.
        clear()
        insertChannels(channels)
    }
}
