/*
 * Holds the chat screen's state as LiveData fed by RxJava streams that subscribe on the io
 * scheduler and deliver on the main thread. Whether the profile stream carries an id picks the
 * paged message source, and the list and network state are both read from that source. The loaded
 * list drives onMessageOpened, which logs analytics for messages up to the visible one and asks
 * the repository to mark them as read. Socket messages from reloadMessages raise the stored unread
 * count. Sends publish loading, then an error or a success on sendResult, and subscriptions end in
 * onCleared.
 */
package nl.teltetro.ui.message

import android.app.Activity
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import app.ui.KeyboardState
import app.ui.KeyboardVisibilityLiveData
import app.di.Event
import app.di.KeyedPagedResource
import app.di.Resource
import app.messages.MessageRepository
import app.chat.model.UnreadMessagesPreference
import app.chat.state.MessageItem
import app.chat.state.MessageItemState
import com.gojuno.koptional.Some
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.AnalyticsMessagesObject
import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.message.api.AsyncMessageItemResponse
import nl.teltetro.data.message.api.MediaType
import nl.teltetro.data.user.UserRepository
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

class MessageViewModel(
    private val messagesRepo: MessageRepository,
    private val messageStore: UnreadMessagesPreference,
    private val messageStateMachine: MessageItemState,
    private val userRepo: UserRepository,
    private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

    /**
     * Audio and text sends share this value. Each send sets loading first and then an error, or a
     * success whose response is wrapped in an Event, so a later send replaces an earlier send's
     * result.
     */
    private val sendResult: MutableLiveData<Resource<Event<AsyncMessageItemResponse>>> = MutableLiveData()
    private val messageState: MutableLiveData<MessageItem> = MutableLiveData()
    /**
     * Starts at 0, so the socket handler in reloadMessages has a number to add to before the store
     * first emits.
     */
    private val unreadCount: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Has no initial value. Until the profile stream emits, messageResource and the paged list
     * stay empty and onMessageOpened returns at once.
     */
    private val userLoggedIn: MutableLiveData<Boolean> = MutableLiveData()

    private val disposables = CompositeDisposable()
    /**
     * Both start as already-disposed placeholders, so dispose() can be called before any real
     * subscription without a null check.
     */
    private var markReadDisposable: Disposable = Disposables.disposed()
    private var socketDisposable: Disposable = Disposables.disposed()
    /**
     * Newest sentAt that onMessageOpened has acted on; null means none yet.
     */
    private var lastReadTimestamp: Long? = null

    /**
     * Runs for every userLoggedIn value. Moving from one profile id to another sets true again, so
     * a fresh boundary resource is requested.
     */
    private val messageResource = Transformations.map(userLoggedIn) { isUserLoggedIn ->
        if (isUserLoggedIn) {
            messagesRepo.getMessagesWithBoundary()
        } else {
            // Cleared on logout so that, after the next login, the first opened message is acted
            // on again.
            lastReadTimestamp = null
            messagesRepo.getMessagesPaged()
        }
    }
    /**
     * Both selectors read the same KeyedPagedResource, so the list and its network state always come
     * from one source and switch together.
     */
    private val pagedMessages: LiveData<PagedList<MessageItem>> = Transformations.switchMap(messageResource, MessageListSelector)
    private val networkState: LiveData<Resource<*>> = Transformations.switchMap(messageResource, NetworkStateSelector)

    init {
        // The streams start at construction, before any view observes the LiveData.
        subscribeToStreams()
    }

    private fun subscribeToStreams() {
        val messageStream = messageStateMachine.observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // An error ends this stream for good: it is logged and never resubscribed.
        disposables += messageStream.subscribeBy(
            onError = LoadErrorLogger::logError,
            onNext = { messageState.setValue(it) }
        )

        val unreadStream = messageStore.getUnreadMessagesCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposables += unreadStream.subscribeBy(
            onError = UnreadCountErrorLogger::logError,
            onNext = { unreadCount.setValue(it) }
        )

        // Only the presence of an id matters below (Some means logged in), but the distinct check
        // is on the id itself, so the same id emitted twice is dropped.
        val userStream = userRepo.observeProfileId().distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        disposables += userStream.subscribeBy(
            onError = UserStateErrorLogger::logError,
            onNext = { userLoggedIn.setValue(it is Some<*>) }
        )

        // Runs once per view model, fire-and-forget. onErrorComplete swallows any failure, so
        // nothing is logged.
        disposables += Completable
            .fromAction { messagesRepo.markMessagesRead() }
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }

    // Logs every message up to the given position as opened and marks them as read.
    fun onMessageOpened(newestVisibleItemPosition: Int) {
        if (userLoggedIn.value != true) {
            return
        }
        val messages = pagedMessages.value ?: return
        // Guards the index against the loaded list size before it is read.
        if (messages.size <= newestVisibleItemPosition || newestVisibleItemPosition < 0) {
            return
        }
        // This item's mediaId becomes the upper bound passed to markAsReadUpTo below.
        val mediaId = messages[newestVisibleItemPosition]?.mediaId ?: return
        if (messages.size <= newestVisibleItemPosition || newestVisibleItemPosition < 0) {
            return
        }

        val messageItem = messages[newestVisibleItemPosition] ?: return
        val timestamp = messageItem.message?.sentAt ?: return

        // Only positions newer than any handled before continue. Example: stored 100 and visible
        // sentAt 100 returns; visible 150 stores 150 and goes on.
        val storedTimestamp = lastReadTimestamp
        if (storedTimestamp == null || storedTimestamp < timestamp) {
            lastReadTimestamp = timestamp
        } else {
            return
        }

        // Walks the loaded list. Null entries and items without sentAt fail the filter; every item
        // sent at or before the visible one passes.
        messages
            .filter { item ->
                item?.message?.sentAt?.let { it <= timestamp } ?: false
            }
            .let { message ->

                message.forEach {
                    // Maps the media type string to an analytics type. Unknown or null types count
                    // as TEXT.
                    val messageType = when (it.message?.mediaType) {
                        MediaType.IMAGE.value -> AnalyticsMessagesObject.MessageType.PICTURE
                        MediaType.VIDEO.value -> AnalyticsMessagesObject.MessageType.VIDEO
                        MediaType.AUDIO.value -> AnalyticsMessagesObject.MessageType.AUDIO
                        else -> AnalyticsMessagesObject.MessageType.TEXT
                    }

                    // Audio and video report their duration, which may be null. Any other type
                    // reports its text length, or 0 with no text. Example: text "hi" gives 2.
                    val messageLength = when (it.message?.mediaType) {
                        MediaType.AUDIO.value, MediaType.VIDEO.value -> (it.message?.mediaDuration)?.toLong()
                        else -> (it.message?.message?.length)?.toLong() ?: 0L
                    }

                    val data =
                        AnalyticsMessagesObject(
                            messageId = it.message?.id,
                            messageType = messageType,
                            messageLength = messageLength
                        ).toBundle()
                    // One event is logged per message that passed the filter.
                    analyticsTracker.logEvent("message_open", data)
                }
            }

        // Disposing first keeps only the latest mark-as-read subscription alive. Errors are logged
        // and completion is ignored.
        markReadDisposable.dispose()
        markReadDisposable = messagesRepo.markAsReadUpTo(mediaId)
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(MarkAsReadErrorLogger::logError, NoOpAction::noOp)
    }

    fun getSendResults(): LiveData<Resource<Event<AsyncMessageItemResponse>>> = sendResult

    fun getMessageStateLiveData(): LiveData<MessageItem> = messageState

    fun reloadMessages() {
        // One socket subscription at a time, so each new message is counted once.
        socketDisposable.dispose()
        socketDisposable = userRepo
            .authenticateSocket()
            // The first frame, while the authentication stays subscribed (and is sent again after a reconnect).
            .publish { frames -> frames.take(1L).mergeWith(frames.ignoreElements()) }
            .flatMap {
                // Every frame that passes the publish step subscribes to the message stream. Each
                // emitted message stores the current count plus one, for example 3 becomes 4.
                messagesRepo.observeMessages()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = SocketErrorLogger::logError,
                onNext = {
                    val count = unreadCount.value
                    messageStore.setUnreadMessagesCount(count?.plus(1))
                }
            )
    }

    fun dispatchRetry(messageId: String? = null) {
        // Does nothing while no paged resource exists, that is, before the profile stream has
        // emitted.
        messageResource.value?.retry?.invoke()
    }

    fun dispatchRefresh() {
        // Refreshes the current paged resource with a null argument; nothing happens if there is
        // no resource yet.
        messageResource.value?.refresh?.invoke(null)
    }

    fun sendAudioMessage(file: File) {
        // Set synchronously before subscribing, so observers see loading before any result.
        sendResult.setValue(Resource.loading())
        disposables += messagesRepo.sendAudioMessage(file)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { e -> sendResult.setValue(Resource.error(e)) },
                { resp ->
                    sendResult.setValue(Resource.success(Event(resp)))
                })
    }

    fun sendTextMessage(text: String) {
        // An empty or blank text is never sent.
        if (text.isBlank()) return
        sendResult.setValue(Resource.loading())
        disposables += messagesRepo.sendTextMessage(text)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                { e -> sendResult.setValue(Resource.error(e)) },
                { resp ->
                    sendResult.setValue(Resource.success(Event(resp)))
                })
    }

    fun getPagedMessages(): LiveData<PagedList<MessageItem>> = pagedMessages

    fun getNetworkState(): LiveData<Resource<*>> = networkState

    /**
     * Builds a new keyboard LiveData for the given activity on each call; the view model keeps no
     * reference to it.
     */
    fun getActivityDelegate(activity: Activity): LiveData<KeyboardState> = KeyboardVisibilityLiveData(activity)

    fun getUnreadCountLiveData(): LiveData<Int> = unreadCount

    override fun onCleared() {
        // clear() disposes the shared subscriptions. The socket and mark-as-read subscriptions
        // live outside the composite, so they are disposed on their own.
        disposables.clear()
        socketDisposable.dispose()
        markReadDisposable.dispose()
        super.onCleared()
    }

    /**
     * Stateless singletons, so one instance serves every switchMap call.
     */
    private object MessageListSelector : Function<KeyedPagedResource<String, MessageItem>, LiveData<PagedList<MessageItem>>> {
        override fun apply(input: KeyedPagedResource<String, MessageItem>): LiveData<PagedList<MessageItem>> {
            return input.pagedListLiveData
        }
    }

    private object NetworkStateSelector : Function<KeyedPagedResource<String, MessageItem>, LiveData<Resource<*>>> {
        override fun apply(input: KeyedPagedResource<String, MessageItem>): LiveData<Resource<*>> {
            return input.networkStateLiveData
        }
    }

    private object UnreadCountErrorLogger {
        fun logError(throwable: Throwable) {
            // This logger and the user-state and socket loggers warn with the message text only.
            // The mark-as-read and load loggers log at error level with the throwable.
            Timber.w("Error observing unread messages count: ${throwable.message}")
        }
    }

    private object MarkAsReadErrorLogger {
        fun logError(throwable: Throwable) {
            Timber.e(throwable, "Error when marking as read - ${throwable.message}")
        }
    }

    private object UserStateErrorLogger {
        fun logError(throwable: Throwable) {
            Timber.w("Error observing user state: ${throwable.message}")
        }
    }

    private object NoOpAction {
        /**
         * Serves as the completion callback of the mark-as-read subscription.
         */
        fun noOp() {
        }
    }

    private object LoadErrorLogger {
        fun logError(throwable: Throwable) {
            Timber.e(throwable, "Error when loading messages")
        }
    }

    private object SocketErrorLogger {
        fun logError(throwable: Throwable) {
            Timber.w("ERROR - ${throwable.message}")
        }
    }

    companion object
}
