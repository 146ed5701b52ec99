/*
 * Uploads a user avatar file and reports progress to the UI. The upload runs through the user
 * repository on an IO thread. Its outcome is published on the main thread as a resource that goes
 * from loading to success or error. Only one upload subscription is held at a time, and it is
 * released when the view model is cleared.
 */
package nl.teltetro.ui.image

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.QResource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.user.UserRepository
import java.io.File

class AvatarViewModel(private val userRepo: UserRepository) : ViewModel() {

    private val avatarResult = MutableLiveData<QResource<Any?>>()

    /**
     * Starts out already disposed, so the first upload and onCleared need no null check.
     */
    private var disposable: Disposable = Disposables.disposed()

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    fun getAvatarResult(): LiveData<QResource<Any?>> = avatarResult

    fun uploadAvatar(avatar: File) {

        // A new upload cancels any unfinished earlier one, so a stale result can't overwrite the
        // new state.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }

        avatarResult.value = QResource.loading()

        // A success carries no data (null); the observer only needs to know that the upload
        // finished.
        disposable = userRepo.uploadAvatar(avatar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { avatarResult.value = QResource.success(null) },
                        { avatarResult.value = QResource.error(it) }
                )
    }
}
