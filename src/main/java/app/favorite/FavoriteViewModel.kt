/*
 * Holds the favorite state of one selected timeline item for the UI and turns user actions into
 * repository calls. selectItem must come first: it stores the item and subscribes to the
 * repository's favorite-state stream, whose values feed favoriteState. toggleFavorite and
 * openDetail read that stored item and do nothing while none is set. Results are observed on the
 * main thread. A failed toggle surfaces once through errorEvent, while a failed state stream is
 * only logged.
 */
package app.favorite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.di.Event
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import nl.teltetro.data.favorites.FavoritesRepository
import nl.teltetro.data.timeline.TimelineItem
import timber.log.Timber

/**
 * Both the state subscriptions from selectItem and the toggle calls are added to disposables,
 * which are disposed in onCleared; a state subscription is also disposed when selectItem replaces it.
 */
class FavoriteViewModel(private val favoriteRepo: FavoritesRepository) : ViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Tracks only the latest selectItem subscription so that it can be taken out of disposables on
     * the next selection.
     */
    private var favoriteStateDisposable: Disposable? = null

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    private val _openDetailEvent = MutableLiveData<Event<TimelineItem>>()
    private val _currentItem = MutableLiveData<TimelineItem>()
    private val _isFavorite = MutableLiveData<Boolean>()
    private val _errorEvent = MutableLiveData<Event<Throwable>>()

    val errorEvent: LiveData<Event<Throwable>> get() = _errorEvent
    val favoriteState: LiveData<Boolean> get() = _isFavorite
    val currentItem: LiveData<TimelineItem> get() = _currentItem
    val openDetailEvent: LiveData<Event<TimelineItem>> get() = _openDetailEvent

    /**
     * Picks add or remove by the passed flag and runs it against the selected item's id, widened
     * to Long. Success does nothing here, so favoriteState changes only through the stream
     * subscribed in selectItem or through the error path below.
     */
    fun toggleFavorite(currentlyFavorite: Boolean) {
        val item = _currentItem.value ?: return

        val mutation = if (currentlyFavorite) {
            favoriteRepo.addFavorite(item.id.toLong())
        } else {
            favoriteRepo.removeFavorite(item.id.toLong())
        }

        mutation
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        Timber.e(e, "Failed to (un)favorite ${item.id}")
                        _errorEvent.value = Event(e)
                        // Re-emit the last known state so observers reset their toggle
                        _isFavorite.value = _isFavorite.value
                    }
                }).also { disposables += it }
    }

    fun selectItem(item: TimelineItem) {
        _currentItem.value = item

        // Removing the previous item's subscription stops its late values from overwriting
        // favoriteState after a new item has been selected.
        favoriteStateDisposable?.let { disposables.remove(it) }
        favoriteRepo.observeIsFavorite(item.id.toLong()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : Consumer<Boolean> {
                    override fun accept(favorite: Boolean) {
                        _isFavorite.value = favorite
                    }
                }, FavoriteStateErrorHandler(item)).also { favoriteStateDisposable = it; disposables += it }
    }

    fun openDetail() {
        val item = _currentItem.value
        if (item != null) {
            _openDetailEvent.value = Event(item)
        }
    }

    /**
     * Only logs, so a failed lookup leaves favoriteState at its last value and sends nothing to
     * errorEvent.
     */
    private class FavoriteStateErrorHandler(private val item: TimelineItem) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Timber.e(e, "Failed to resolve favorite state for article ${item.id}")
        }
    }

    /**
     * Shared empty completion callback for toggle calls, whose success needs no handling.
     */
    private object NoOpAction : Action {
        override fun run() {
        }
    }
}
