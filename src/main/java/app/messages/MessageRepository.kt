package app.messages

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.chat.model.MediaMetadata
import app.chat.model.MessageContent
import app.chat.model.MessageDao
import app.chat.model.MessageStorageModel
import app.chat.model.UnreadMessagesPreference
import app.chat.state.MessageItem
import app.chat.state.MessageItemState
import app.di.KeyedPagedResource
import app.di.Resource
import app.di.UriRequestBody
import app.util.getFileName
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.analytics.ExceptionTracker
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.exception.NotSignedInException
import nl.teltetro.data.message.api.AsyncMessageItemResponse
import nl.teltetro.data.message.api.MessageItemResponse
import nl.teltetro.data.message.api.MessageResponse
import nl.teltetro.data.message.api.MessageType
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.websocket.MessageResponseFrame
import nl.teltetro.data.websocket.SubscriptionManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import java.io.File
import java.util.concurrent.Executors

/**
 * The messages between the user and the studio. Signed-in users read them from the local
 * database, which the boundary callback and the websocket fill from the server; signed-out users
 * see the public onboarding messages. Sending posts to the server and shows the message (and a
 * loading row while the request runs) in the local list at once.
 */
class MessageRepository(
    private val context: Context,
    private val apiService: ApiService,
    private val userStore: UserStore,
    private val lastSeenMessage: UnreadMessagesPreference,
    private val messageItemState: MessageItemState,
    private val dao: MessageDao,
    private val ws: SubscriptionManager,
    private val qLogger: ExceptionTracker,
    private val adjust: AdjustTracker,
    private val contentResolver: ContentResolver
) {

    private val disposables = CompositeDisposable()

    /** Database writes of server responses run here, one after the other, off the main thread. */
    private val ioExecutor = Executors.newSingleThreadExecutor()

    private var boundaryCallback: MessagesBoundaryCallback? = null

    private val pagedListConfig = PagedList.Config.Builder()
        .setPageSize(PAGE_SIZE)
        .setEnablePlaceholders(false)
        .build()

    /**
     * The stored messages, newest first. Reaching either end of the list loads more from the
     * server into the database. refresh(id) loads the messages newer than id (all recent ones
     * for null), retry() repeats the failed loads.
     */
    fun getMessagesWithBoundary(): KeyedPagedResource<String, MessageItem> {
        val callback = MessagesBoundaryCallback(apiService, userStore, lastSeenMessage, ::storeMessages)
        boundaryCallback = callback
        val pagedList = LivePagedListBuilder(dao.observeMessages().map { MessageItem(it) }, pagedListConfig)
            .setBoundaryCallback(callback)
            .build()
        return KeyedPagedResource(
            pagedListLiveData = pagedList,
            networkStateLiveData = callback.getState(),
            refresh = { fromId -> refreshMessages(fromId, callback.getState()) },
            retry = { callback.retry() }
        )
    }

    /**
     * The public onboarding messages, for users who are not signed in. refresh and retry both
     * load them again.
     */
    fun getMessagesPaged(): KeyedPagedResource<String, MessageItem> {
        val factory = MessagesDataSource.MessagesDataSourceFactory(apiService)
        val pagedList = LivePagedListBuilder(factory.map { MessageItem(it) }, pagedListConfig).build()
        val state: LiveData<Resource<*>> = Transformations.switchMap(factory.getSource()) { it.getState() }
        return KeyedPagedResource(
            pagedListLiveData = pagedList,
            networkStateLiveData = state,
            refresh = { factory.getSource().value?.invalidate() },
            retry = { factory.getSource().value?.invalidate() }
        )
    }

    /** The user has seen the message list: the unread count drops to 0. */
    fun markMessagesRead() {
        lastSeenMessage.setUnreadMessagesCount(0)
    }

    /**
     * Tells the server that every message up to [messageId] is read, then stores the unread count
     * the server reports after that.
     */
    fun markAsReadUpTo(messageId: String): Completable {
        if (!userStore.isSignedIn()) return Completable.error(NotSignedInException)
        return apiService.markAsReadUpTo(messageId)
            .flatMap { apiService.getUnreadMessagesCount() }
            .doOnSuccess { lastSeenMessage.setUnreadMessagesCount(it) }
            .ignoreElement()
    }

    /** Asks the server for the unread count and stores it; does nothing when signed out. */
    fun refreshUnreadCount() {
        if (!userStore.isSignedIn()) return
        disposables += apiService.getUnreadMessagesCount()
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { lastSeenMessage.setUnreadMessagesCount(it) },
                onError = { Timber.e(it, "Error refreshing the unread messages count") }
            )
    }

    /** Stores the unread count that a push message brought (its badge). */
    fun trimMessages(unreadCount: Int) {
        lastSeenMessage.setUnreadMessagesCount(unreadCount)
    }

    /**
     * New messages from the websocket. Each one is stored, so the list shows it; the stream
     * emits it as well.
     */
    fun observeMessages(): Flowable<MessageItemResponse> =
        ws.join(SubscriptionManager.messages(), MessageResponseFrame::class.java)
            .map { it.message }
            // Stored once; a message the list already holds (a join's backlog, an echo) is not passed on as new.
            .filter { dao.upsert(toStorageModel(it)) != -1L }
            .doOnError { Timber.e(it, "Error observing messages") }

    fun sendTextMessage(text: String): Single<AsyncMessageItemResponse> =
        send(MessageContent.TextMessage(text).let { Single.just(it) })

    fun sendAudioMessage(file: File): Single<AsyncMessageItemResponse> =
        send(Single.fromCallable {
            MessageContent.MediaMessage.AudioMessage(
                requestBody = file.asRequestBody(AUDIO_MEDIA_TYPE.toMediaTypeOrNull()),
                fileName = file.name,
                uri = Uri.fromFile(file),
                mediaDuration = MediaMetadata.readAudioMetadata(context, Uri.fromFile(file)).duration
            )
        })

    fun sendImageMessage(text: String?, imageUri: Uri): Single<AsyncMessageItemResponse> =
        send(Single.fromCallable {
            val metadata = MediaMetadata.readImageMetadata(contentResolver, imageUri)
            MessageContent.MediaMessage.ImageMessage(
                requestBody = UriRequestBody.forImage(contentResolver, imageUri),
                fileName = contentResolver.getFileName(imageUri, DEFAULT_IMAGE_FILE_EXT),
                uri = imageUri,
                text = text,
                imageWidth = metadata.imageWidth,
                imageHeight = metadata.imageHeight
            )
        })

    fun sendVideoMessage(text: String?, videoUri: Uri): Single<AsyncMessageItemResponse> =
        send(Single.fromCallable {
            val metadata = MediaMetadata.readVideoMetadata(context, videoUri)
            MessageContent.MediaMessage.VideoMessage(
                requestBody = UriRequestBody.forVideo(contentResolver, videoUri),
                fileName = contentResolver.getFileName(videoUri, DEFAULT_VIDEO_FILE_EXT),
                uri = videoUri,
                text = text,
                imageWidth = metadata.videoWidth,
                imageHeight = metadata.videoHeight,
                mediaDuration = metadata.duration
            )
        })

    /** Removes every stored message. */
    fun clearMessages() {
        dao.clear()
    }

    /**
     * Forgets the per-user message state: the unread count, the playing message and the paging
     * state of the last list.
     */
    fun resetMessages() {
        disposables.clear()
        lastSeenMessage.setUnreadMessagesCount(null)
        messageItemState.setItem(MessageItem(null))
        boundaryCallback = null
    }

    /**
     * Posts [content] while a loading row stands in the list. On success the sent message is
     * stored under the id the server gave it; the websocket later brings the full message.
     */
    private fun send(content: Single<out MessageContent>): Single<AsyncMessageItemResponse> {
        if (!userStore.isSignedIn()) return Single.error(NotSignedInException)
        return content.flatMap { message ->
            dao.insert(loadingRow())
            post(message)
                .doOnSuccess { response ->
                    adjust.logEvent(EVENT_MESSAGE_SENT)
                    dao.upsert(toStorageModel(response.uuid, message))
                }
                .doFinally { dao.clearByType(MessageType.LOADING.name) }
        }
    }

    private fun post(content: MessageContent): Single<AsyncMessageItemResponse> = when (content) {
        is MessageContent.TextMessage -> apiService.asyncPostMessage(text = content.text, media = null)
        is MessageContent.MediaMessage.AudioMessage ->
            apiService.asyncPostMessage(text = null, media = mediaPart(content))
        is MessageContent.MediaMessage.ImageMessage ->
            apiService.asyncPostMessage(text = content.text, media = mediaPart(content))
        is MessageContent.MediaMessage.VideoMessage ->
            apiService.asyncPostMessage(text = content.text, media = mediaPart(content))
    }

    private fun mediaPart(content: MessageContent.MediaMessage) =
        MultipartBody.Part.createFormData(MEDIA_PART, content.fileName, content.requestBody)

    /**
     * Loads the messages newer than [fromId] (the most recent page for null) into the database,
     * posting the load state to [state].
     */
    private fun refreshMessages(fromId: String?, state: MutableLiveData<Resource<*>>) {
        if (!userStore.isSignedIn()) {
            state.postValue(Resource.error<Any>(NotSignedInException))
            return
        }
        state.postValue(Resource.loading<Any>())
        disposables += apiService.getMessages(fromId = fromId)
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onSuccess = { response: MessageResponse ->
                    lastSeenMessage.setUnreadMessagesCount(response.unreadMessagesCount)
                    storeMessages(response.messages)
                    state.postValue(Resource.success<Any>(null))
                },
                onError = { state.postValue(Resource.error<Any>(it)) }
            )
    }

    private fun storeMessages(messages: List<MessageItemResponse>) {
        ioExecutor.execute {
            try {
                dao.insertAll(messages.map(::toStorageModel))
            } catch (e: Exception) {
                Timber.e(e, "Error storing messages")
            }
        }
    }

    private fun loadingRow() = MessageStorageModel(
        id = LOADING_ROW_ID,
        sentAt = System.currentTimeMillis(),
        type = MessageType.LOADING.name
    )

    private fun toStorageModel(id: String, content: MessageContent): MessageStorageModel {
        val sentAt = System.currentTimeMillis()
        return when (content) {
            is MessageContent.TextMessage -> MessageStorageModel.textMessage(id, sentAt, content.text)
            is MessageContent.MediaMessage.AudioMessage ->
                MessageStorageModel.audioMessage(id, sentAt, content.uri.toString(), content.mediaDuration)
            is MessageContent.MediaMessage.ImageMessage ->
                MessageStorageModel.imageMessage(
                    id, sentAt, content.uri.toString(), content.uri.toString(),
                    content.imageWidth, content.imageHeight, content.text
                )
            is MessageContent.MediaMessage.VideoMessage ->
                MessageStorageModel.videoMessage(
                    id, sentAt, content.uri.toString(), null,
                    content.imageWidth, content.imageHeight, content.mediaDuration, content.text
                )
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val MEDIA_PART = "media"
        private const val AUDIO_MEDIA_TYPE = "audio/3gpp"
        private const val DEFAULT_IMAGE_FILE_EXT = "jpg"
        private const val DEFAULT_VIDEO_FILE_EXT = "mp4"
        private const val EVENT_MESSAGE_SENT = "message_sent"
        private const val LOADING_ROW_ID = "loading"

        fun toStorageModel(response: MessageItemResponse): MessageStorageModel = MessageStorageModel(
            id = response.id,
            sentAt = response.sentAt.time,
            type = response.type.name,
            message = response.message,
            mediaType = response.media?.type,
            mediaUrl = response.media?.mediaUrl,
            thumbUrl = response.media?.thumbUrl,
            mediaDuration = response.media?.duration,
            imageWidth = response.media?.width,
            imageHeight = response.media?.height,
            senderName = response.from?.name,
            senderIcon = response.from?.image
        )
    }
}
