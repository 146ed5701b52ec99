/*
 * Sends image or video messages through the repository and publishes the outcome on one LiveData
 * as loading, success or error. Work runs on the IO scheduler and results come back on the main
 * thread, which setValue requires. Success payloads are wrapped in Event. Subscriptions are kept
 * in a CompositeDisposable that is cleared with the ViewModel, so no result is set afterwards.
 */
package nl.teltetro.ui.message

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import app.di.Event
import app.di.QResource
import app.di.Status
import app.messages.MessageRepository
import nl.teltetro.data.message.api.AsyncMessageItemResponse

class MessagesViewModel(private val messageRepository: MessageRepository) : ViewModel() {

    private val result = MutableLiveData<QResource<Event<AsyncMessageItemResponse>>>()
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * Exposes the result as read-only LiveData so only this class can change it.
     */
    fun sendResult(): LiveData<QResource<Event<AsyncMessageItemResponse>>> = result

    fun sendImageMessage(text: String, imageUri: Uri) {
        // A new send is ignored while another one is still loading
        if (result.value?.status != Status.LOADING) {
            // Loading is set before subscribing, so a second call made before the first finishes
            // sees LOADING and is dropped.
            result.setValue(QResource.loading())
            disposables += messageRepository.sendImageMessage(text, imageUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> result.setValue(QResource.success(Event(response))) },
                            { error -> result.setValue(QResource.error(error)) })
        }
    }

    fun sendVideoMessage(text: String, videoUri: Uri) {
        // A new send is ignored while another one is still loading
        if (result.value?.status != Status.LOADING) {
            result.setValue(QResource.loading())
            disposables += messageRepository.sendVideoMessage(text, videoUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response -> result.setValue(QResource.success(Event(response))) },
                            { error -> result.setValue(QResource.error(error)) })
        }
    }
}
