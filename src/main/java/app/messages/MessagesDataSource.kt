/*
 * Serves the onboarding messages as one fixed page for the Paging library. loadInitial blocks on
 * the API call, maps the onboarding messages of the first response to MessageStorageModel rows,
 * and posts LOADING, then SUCCESS or an error, to state. The nested factory builds a new source on
 * each create and publishes it, so callers can follow the current source's state.
 */
package app.messages

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.ItemKeyedDataSource
import app.chat.model.MessageStorageModel
import app.di.Resource
import app.di.Status
import nl.teltetro.data.api.ApiService
import nl.teltetro.data.message.api.MessageType

class MessagesDataSource(private val api: ApiService) :
    ItemKeyedDataSource<String, MessageStorageModel>() {
    private val state = MutableLiveData<Resource<*>>()
    /**
     * The key is the row id, which for onboarding rows is the list index as a string.
     */
    override fun getKey(item: MessageStorageModel): String = item.id

    fun getState(): MutableLiveData<Resource<*>> = state

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<MessageStorageModel>
    ) {
        // The request runs with blockingGet, so this method blocks the thread that Paging calls it
        // on.
        state.postValue(Resource.loading<Any>())
        try {
            // Ids follow list position, so the third message gets "2". sentAt -1L and the
            // ONBOARDING type mark these rows.
            val models = api.getOnboardingMessages()
                .blockingGet()
                .firstOrNull()
                ?.data
                ?.onboardingMessages
                .orEmpty()
                .mapIndexed { index, messageOnboarding ->
                    MessageStorageModel(
                        id = index.toString(),
                        sentAt = -1L,
                        type = MessageType.ONBOARDING.name,
                        message = messageOnboarding.content,
                        senderName = messageOnboarding.from.name,
                        senderIcon = messageOnboarding.from.image
                    )
                }
            state.postValue(Resource<Any>(Status.SUCCESS))
            callback.onResult(models)
        } catch (ex: Throwable) {
            state.postValue(Resource.error<Any>(ex))
        }
    }

    /**
     * All onboarding messages arrive in loadInitial, so neither direction loads further pages.
     */
    override fun loadBefore(
        params: LoadParams<String>,
        callback: LoadCallback<MessageStorageModel>
    ) {
        // no-op
    }

    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<MessageStorageModel>
    ) {
        // no-op
    }

    /**
     * Paging calls create again whenever a source is invalidated, so each call builds a fresh
     * MessagesDataSource.
     */
    class MessagesDataSourceFactory(
        private val api: ApiService
    ) : DataSource.Factory<String, MessageStorageModel>() {
        private val source: MutableLiveData<MessagesDataSource> = MutableLiveData()

        override fun create(): DataSource<String, MessageStorageModel> {
            // postValue lets create run off the main thread while observers of getSource still
            // receive the newest source.
            return MessagesDataSource(api).also { source.postValue(it) }
        }

        fun getSource(): LiveData<MessagesDataSource> {
            return source
        }
    }
}
