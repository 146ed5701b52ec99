/*
 * Holds the current user and the sign-out progress for the settings screen. At construction it
 * subscribes to the user store, so currentUser follows each emitted user info. signOut runs the
 * repository call on the IO scheduler and reports loading, success or error through loginState.
 * Both subscriptions live in one CompositeDisposable that is disposed when the view model is
 * cleared.
 */
package nl.teltetro.ui.myq.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Event
import app.di.Resource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.user.UserInfo
import nl.teltetro.data.user.UserRepository
import nl.teltetro.data.user.UserStore

class SettingsViewModel(private val userStore: UserStore, private val userRepository: UserRepository) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * Resource carries the status, and Event wraps the payload, which is always null on success.
     */
    private val _loginState = MutableLiveData<Resource<Event<Any?>>>()
    val loginState: MutableLiveData<Resource<Event<Any?>>>
        get() = _loginState

    private val _currentUser = MutableLiveData<UserInfo>()
    val currentUser: LiveData<UserInfo>
        get() = _currentUser

    init {
        observeUserInfo()
    }

    /**
     * Disposing stops the user stream and any pending sign-out, so neither updates LiveData after
     * clearing.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    fun signOut() {
        // Loading is set synchronously, before the request starts, so observers see it first.
        _loginState.value = Resource.loading()
        disposables.add(
            userRepository.signOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    _loginState.value = Resource.success(Event(null))
                }, { error ->
                    _loginState.value = Resource.error(error)
                })
        )
    }

    private fun observeUserInfo() {
        disposables.add(
            userStore.observeUserInfo()
                .subscribe { _currentUser.value = it.toNullable() }
        )
    }

}
