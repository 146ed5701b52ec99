/*
 * Combines the socket, the API and the local vote store for polls: live vote frames stream from a
 * socket subscription on the IO scheduler, and each vote goes to both the store and the API.
 */
package nl.teltetro.data.poll

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.websocket.JoinAction
import nl.teltetro.data.websocket.PollResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager

class PollRepository(
        private val api: ApiService,
        private val socket: SubscriptionManager,
        private val pollStore: PollStore
) {

    fun observePollResponses(): Flowable<PollResponseFrame> {
        val action: JoinAction = SubscriptionManager.memberPollVotes()
        return socket.join(action, PollResponseFrame::class.java)
                .subscribeOn(Schedulers.io())
    }

    fun submitVote(pollId: Long, answerId: Long): Completable {
        // The vote is stored as soon as this is called, before the returned Completable is
        // subscribed, and it is kept even if the request fails.
        pollStore.putValue(pollId, answerId)
        return api.voteForPoll(answerId)
    }

    fun getStoredValue(pollId: Long): Long {
        return pollStore.getValue(pollId)
    }

}
