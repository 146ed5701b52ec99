package nl.teltetro.data.mgp

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import nl.teltetro.data.api.ApiService
import nl.teltetro.data.websocket.MgpResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager

/**
 * A repository which retrieves MGP data through API calls and websockets.
 */
class MgpRepository(
    private val api: ApiService,
    private val socket: SubscriptionManager
) {

    /**
     * Votes for the candidate with the given id in the currently open MGP.
     */
    fun loadMgp(id: Long): Completable = api.castMgpVote(id)

    /**
     * Returns a stream of MGP frames for a specific channel, subscribed on the io scheduler.
     */
    fun observeMgpFrames(channelId: String): Flowable<MgpResponseFrame> =
        socket.join(
            SubscriptionManager.mgpChanges(channelId),
            MgpResponseFrame::class.java
        )
            .subscribeOn(Schedulers.io())
}
