/*
 * Sends an image or video comment through the repository and reports its progress through one
 * LiveData of Resource values. Each send sets a loading value, runs the repository call on the IO
 * scheduler and posts success or error back on the main thread. While the last value is loading,
 * any further send of either kind is ignored, so both methods share one in-flight guard.
 * Subscriptions are kept in a CompositeDisposable that onCleared clears, so results arriving after
 * that are not delivered.
 */
package nl.teltetro.ui.comments

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Event
import app.di.Resource
import app.di.Status
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.comments.CommentItemResponse
import nl.teltetro.data.comments.CommentRepository

class CommentSendViewModel(private val commentsRepo: CommentRepository) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Holds the latest send outcome. Its status is also read as the guard against overlapping
     * sends.
     */
    private val resultData = MutableLiveData<Resource<Event<CommentItemResponse>>>()
    val result: LiveData<Resource<Event<CommentItemResponse>>> get() = resultData

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    fun sendImageComment(contentId: Int, contentTitle: String?, text: String, imageUri: Uri) {
        if (resultData.value?.status == Status.LOADING) return // prevent duplicate send
        // Set synchronously before subscribing, so a second call on the main thread already sees
        // LOADING and returns.
        resultData.value = Resource.loading(null)
        commentsRepo.postImageComment(contentId, contentTitle, text, imageUri)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> resultData.value = Resource.success(Event(result)) },
                { throwable -> resultData.value = Resource.error(throwable) }
            )
            .also { disposables.add(it) }
    }

    /**
     * Same flow as sendImageComment, but it calls the video endpoint and takes a non-null title.
     */
    fun sendVideoComment(contentId: Int, itemTitle: String, text: String, videoUri: Uri) {
        if (resultData.value?.status == Status.LOADING) return // prevent duplicate send
        resultData.value = Resource.loading(null)
        commentsRepo.postVideoComment(contentId, itemTitle, text, videoUri)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> resultData.value = Resource.success(Event(result)) },
                { throwable -> resultData.value = Resource.error(throwable) }
            )
            .also { disposables.add(it) }
    }
}
