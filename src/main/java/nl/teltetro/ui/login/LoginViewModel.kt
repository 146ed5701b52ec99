/*
 * Exchanges a web login ID token through UserRepository and publishes progress as a Resource in
 * LiveData. The token is kept so retryLogin can repeat the exchange. Every subscription goes into
 * disposables so onCleared can stop them.
 */
package nl.teltetro.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Resource
import app.di.Status
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import nl.teltetro.data.user.UserRepository
import timber.log.Timber

class LoginViewModel(
    private val userRepository: UserRepository
) : ViewModel() {
    private val loginState = MutableLiveData<Resource<Any?>>()
    private var idToken: String? = null
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * The repository call runs on the io scheduler, and results are delivered on the main thread,
     * where LiveData.value must be set. The success state carries no data.
     */
    fun exchangeIdToken(idToken: String) {
        this.idToken = idToken
        loginState.value = Resource.loading()
        disposables += userRepository
            .exchangePipToken(idToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                loginState.value = Resource.error(it)
                Timber.e("Error while doing token exchange ${it.message}")
            }, {
                loginState.value = Resource(Status.SUCCESS)
            })
    }

    fun getLoginState(): LiveData<Resource<Any?>> = loginState

    fun retryLogin() {
        val currentIdToken = idToken
        // With no stored token, this reports an error instead of calling the repository.
        if (!currentIdToken.isNullOrEmpty()) {
            exchangeIdToken(currentIdToken)
        } else {
            loginState.value = Resource.error(Throwable("Can't login with an empty token!"))
        }
    }
}
