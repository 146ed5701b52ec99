/*
 * Fetches message pages from the API when the paged list runs out of data. Each Paging boundary
 * event submits a task to a single-thread TaskExecutor. The task either reports
 * NotSignedInException or calls getMessages on the io scheduler, anchored on the edge item's
 * message id. Results go to handleResponse, the unread count goes to messagesStore, and every
 * outcome is mirrored as a Resource on state.
 */
package app.messages

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import app.chat.model.UnreadMessagesPreference
import app.chat.state.MessageItem
import app.di.Resource
import app.di.Status
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.MessageItemResponse
import nl.teltetro.data.message.api.MessageResponse
import nl.teltetro.data.user.UserStore
import java.util.concurrent.Executors

class MessagesBoundaryCallback(
    private val api: ApiService,
    private val userStore: UserStore,
    private val messagesStore: UnreadMessagesPreference,
    private val handleResponse: (List<MessageItemResponse>) -> Unit
) : PagedList.BoundaryCallback<MessageItem>() {
    /**
     * One background thread serialises the three boundary tasks, and each task is tagged AFTER,
     * BEFORE or INITIAL when it is submitted.
     */
    private val executor = TaskExecutor(Executors.newSingleThreadExecutor())

    /**
     * Receives LOADING, then SUCCESS or ERROR. postValue is used because the updates come from the
     * executor and io threads rather than the main thread.
     */
    private val state = MutableLiveData<Resource<*>>()

    /**
     * Called once the last loaded item is shown; requests the messages older than it.
     */
    override fun onItemAtEndLoaded(itemAtEnd: MessageItem) {
        executor.execute(TaskExecutor.Type.AFTER, object : TaskExecutor.Task {
            override fun run(callback: TaskExecutor.Task.Callback) {
                if (!userStore.isSignedIn()) {
                    handleError(NotSignedInException, callback)
                } else {
                    state.postValue(Resource<Any>(Status.LOADING))
                    val message = itemAtEnd.message
                    // beforeId is the id of the last item's message and is null when that item has
                    // no message.
                    api.getMessages(beforeId = message?.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { messageResponse -> handleMessageResponse(messageResponse, callback) },
                            { throwable -> handleError(throwable, callback) })
                }
            }
        })
    }

    /**
     * Called once the first loaded item is shown; requests the messages starting from it through
     * fromId.
     */
    override fun onItemAtFrontLoaded(itemAtFront: MessageItem) {
        executor.execute(TaskExecutor.Type.BEFORE, object : TaskExecutor.Task {
            override fun run(callback: TaskExecutor.Task.Callback) {
                if (!userStore.isSignedIn()) {
                    handleError(NotSignedInException, callback)
                } else {
                    state.postValue(Resource<Any>(Status.LOADING))
                    val message = itemAtFront.message
                    api.getMessages(fromId = message?.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { messageResponse -> handleMessageResponse(messageResponse, callback) },
                            { throwable -> handleError(throwable, callback) })
                }
            }
        })
    }

    /**
     * Called when the list has no items at all, so it requests the first page with no anchor id.
     */
    override fun onZeroItemsLoaded() {
        executor.execute(TaskExecutor.Type.INITIAL, object : TaskExecutor.Task {
            override fun run(callback: TaskExecutor.Task.Callback) {
                if (!userStore.isSignedIn()) {
                    handleError(NotSignedInException, callback)
                } else {
                    // LOADING is posted only on this branch, so a signed-out user sees ERROR
                    // without a LOADING state first.
                    state.postValue(Resource<Any>(Status.LOADING))
                    api.getMessages()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            { messageResponse -> handleMessageResponse(messageResponse, callback) },
                            { throwable -> handleError(throwable, callback) })
                }
            }
        })
    }

    fun getState(): MutableLiveData<Resource<*>> = state

    /**
     * retry only calls clear on the executor and does not start a request itself.
     */
    fun retry() {
        executor.clear()
    }

    /**
     * Tells the executor that the task failed, then exposes the throwable and its message through
     * state.
     */
    private fun handleError(throwable: Throwable, callback: TaskExecutor.Task.Callback) {
        callback.onError(throwable)
        state.postValue(Resource<Any>(Status.ERROR, throwable, throwable.message))
    }

    /**
     * The order matters to observers: the unread count and the messages are stored before SUCCESS
     * is posted, so SUCCESS arrives after the data has been handed over.
     */
    private fun handleMessageResponse(messageResponse: MessageResponse, callback: TaskExecutor.Task.Callback) {
        messagesStore.setUnreadMessagesCount(messageResponse.unreadMessagesCount)
        handleResponse(messageResponse.messages)
        callback.onSuccess()
        state.postValue(Resource<Any>(Status.SUCCESS))
    }

}
