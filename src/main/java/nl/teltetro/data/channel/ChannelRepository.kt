/*
 * Serves channel data by combining a local channel store, the server API and a socket
 * subscription. Reads come from the DAO and are mapped to Channel objects by small stateless
 * function objects. refreshChannels fetches from the server and overwrites the stored set, and
 * observeChannels falls back to that refresh when nothing is stored. Program updates for one
 * channel arrive as socket frames and are reduced to a station and program pair.
 */
package nl.teltetro.data.channel

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.broadcast.ProgramResponse
import nl.teltetro.data.channel.dao.ChannelDao
import nl.teltetro.data.channel.dao.ChannelStorageModel
import nl.teltetro.data.websocket.ProgramResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager
import timber.log.Timber

class ChannelRepository(
        private val api: ApiService,
        private val socket: SubscriptionManager,
        private val channelDao: ChannelDao) {

    fun getChannel(channelId: String): Single<Channel> {
        // Only this read is moved to the io scheduler; the other methods here add no scheduler of
        // their own.
        return channelDao.getChannel(channelId)
                .map(ToChannelMapper)
                .subscribeOn(Schedulers.io())
    }

    fun getChannels(): Flowable<List<Channel>> {
        return channelDao.getChannels()
                .map(ToChannelListMapper)
                .distinctUntilChanged()
    }

    // Stored channels, or the channels fetched from the server when none are stored
    fun observeChannels(): Single<List<Channel>> {
        // Only the first stored list is used. An empty list, or a source that completes without
        // emitting, falls through to a server fetch: zero stored rows leads to refreshChannels.
        return getChannels().firstElement()
                .filter(HasChannelsPredicate)
                .switchIfEmpty(refreshChannels())
    }

    fun observeProgram(channelId: String): Flowable<Pair<String, ProgramResponse>> {
        val action = SubscriptionManager.programChanges(channelId)
        return socket.join(action, ProgramResponseFrame::class.java)
                .map(ProgramResponsePairMapper)
    }

    fun refreshChannels(): Single<List<Channel>> {
        return api.getChannels()
                .map(ChannelResponseListMapper)
                .doOnSuccess { channels: List<Channel> ->
                    channelDao.replaceChannels(channels.map { ChannelStorageModel.create(it) })
                    Timber.d("Fetched channels from server and persisted in local database")
                }
    }

    private object ToChannelListMapper : Function<List<ChannelStorageModel>, List<Channel>> {
        override fun apply(t: List<ChannelStorageModel>): List<Channel> {
            return t.map { Channel.fromEntity(it) }
        }
    }

    private object ChannelResponseListMapper : Function<List<ChannelResponse>, List<Channel>> {
        override fun apply(t: List<ChannelResponse>): List<Channel> {
            return t.map { Channel.fromResponse(it) }
        }
    }

    private object ToChannelMapper : Function<ChannelStorageModel, Channel> {
        override fun apply(t: ChannelStorageModel): Channel {
            return Channel.fromEntity(t)
        }
    }

    private object ProgramResponsePairMapper : Function<ProgramResponseFrame, Pair<String, ProgramResponse>> {
        override fun apply(t: ProgramResponseFrame): Pair<String, ProgramResponse> {
            return Pair(t.station, t.program)
        }
    }

    private object HasChannelsPredicate : Predicate<List<Channel>> {
        override fun test(t: List<Channel>): Boolean {
            return t.isNotEmpty()
        }
    }

}
