package nl.teltetro.ui.splash

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.di.Event
import app.di.Resource
import app.di.Status
import app.onboarding.CookieConsentStore
import app.util.removeFromParent

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import nl.teltetro.analytics.AnalyticsTracker
import nl.teltetro.data.channel.ChannelRepository
import nl.teltetro.data.tabbar.TabBarItem
import nl.teltetro.data.tabbar.TabBarRepository
import nl.teltetro.data.timeline.TimelineItem
import nl.teltetro.data.universalLink.LinkType
import nl.teltetro.data.universalLink.UniversalLink
import nl.teltetro.data.universalLink.UniversalLinkResolver
import nl.teltetro.data.user.consent.ConsentEvent
import nl.teltetro.data.user.consent.ConsentManager
import nl.teltetro.notifications.PushEventParams

import timber.log.Timber

/**
 * ViewModel of the splash screen. It ensures that all necessary Remote Resources
 * are present and available.
 *
 * @see Resource
 */
class SplashViewModel(
    private val channelRepository: ChannelRepository,
    private val tabBarRepository: TabBarRepository,
    private val onboardingStore: CookieConsentStore,
    private val universalLinkResolver: UniversalLinkResolver,
    private val intent: Intent,
    private val consentManager: ConsentManager,
    private val analyticsTracker: AnalyticsTracker
) : ViewModel() {

  /**
   * Each case is one screen the splash can hand off to. Adding a case requires handling it in
   * every `when` over Destination.
   */
  sealed class Destination {
    object OnboardingTarget : Destination()
    data class Tab(val tabBarItem: TabBarItem) : Destination()
    data class Timeline(val timelineItem: TimelineItem? = null) :
        Destination()
    data class Player(
        val channelId: String,
        val autoPlayVideo: Boolean
    ) : Destination()
    data class WebView(val uri: Uri) : Destination()
    data class RemoteResolvable(val uri: Uri, val permalinkPath: String) :
        Destination()
    object NotificationSettingsTarget : Destination()
    data class PrivacyWall(val view: View) : Destination()
  }

  private val disposables = CompositeDisposable()

  /**
   * Contains the Bootstrapping state of this ViewModel.
   *
   * @see Resource
   */
  private val _state = MutableLiveData<Resource<Any>?>()
  val state: LiveData<Resource<Any>?> get() = _state

  /**
   * Holds a [Event] that will navigate to other destinations.
   * After startup of the application.
   */
  private val _navigationTargets = MutableLiveData<Event<Destination>?>()
  val navigationTargets: LiveData<Event<Destination>?> get() = _navigationTargets

  /**
   * The timer is created before the bootstrap starts, so its 5-second window covers the whole
   * bootstrap.
   */
  init {
    // Subscribe to a timer that puts us in the loading state after 5 seconds.
    val timer = Observable.timer(5, TimeUnit.SECONDS)
        .doOnSubscribe { _state.setValue(null) }
        .observeOn(AndroidSchedulers.mainThread())
    // The timer only switches to loading if, after 5 seconds, the state is not an error and no
    // navigation target has been set yet. A fast bootstrap therefore never shows the loading
    // state.
    disposables += timer.subscribeBy(
        onNext = {
          val resourceError = _state.value?.status != Status.ERROR
          val unfinishedNavigationTargets = _navigationTargets.value == null

          if (resourceError && unfinishedNavigationTargets) {
            _state.setValue(Resource.loading(null))
          }
        },
        onError = {
          Timber.e(it, "Timer error (interrupted?)")
          _state.setValue(Resource.error(it))
        })

    // Start bootstrapping Remote Data.
    startBootstrap()

    // Logged once per ViewModel, so reload does not log the push open again.
    handlePushIntent()
  }

  /**
   * Maps a universal link to the destination it opens.
   */
  private fun resolveUri(uri: Uri): Destination {
    return when (val link = universalLinkResolver.toLink(uri)) {
      UniversalLink.MessagesLinkType -> Destination.Tab(TabBarItem.TabBarItemMessages)
      is UniversalLink.PlayerLinkType -> {
        Destination.Player(
            channelId = link.channelId ?: "teltetro_nl",
            autoPlayVideo = link.autoPlayVideo
        )
      }
      is UniversalLink.WebViewLinkType, is UniversalLink.RemoteLinkType -> {
        if (link is UniversalLink.WebViewLinkType) {
          Destination.WebView(uri)
        } else {
          Destination.RemoteResolvable(uri, uri.path!!)
        }
      }
      is UniversalLink.DefaultLinkType -> Destination.Timeline()
    }
  }

  /**
   * Fallback that allows offline usage of the application.
   */
  private fun startOfflineFallback() {
    // Runs only after the online bootstrap failed. It succeeds only with data stored by an earlier
    // successful start.
    disposables += checkPreviouslyInitialized()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = { previouslyInitialized ->
              if (previouslyInitialized) {
                Timber.d("Offline Startup Sequence Completed!")
                _navigationTargets.setValue(Event(resolveIntentTarget()))
              } else {
                // The offline start is refused when channels or tab items are missing, since the
                // app cannot show its main screens without them.
                val error = MissingDataException
                Timber.e(error, "Offline fallback error")
                _state.setValue(Resource.error(error))
              }
            },
            onError = { error ->
              Timber.e(error, "Bootstrap & Offline start failed")
              _state.setValue(Resource.error(error))
            })
  }

  private fun handlePushIntent() {
    // Only intents opened from a push notification carry these params. Other launches log no
    // push_open event.
    val pushParams = intent.getParcelableExtra<PushEventParams>("KEY_PUSH_EVENT_PARAMS")
    if (pushParams != null) {
      analyticsTracker.logEvent("push_open", pushParams.toBundle())
    }
  }

  /**
   * Check if the Application has all data available that defines what the user can do
   * with this application. This is used when the bootstrap fails and the application
   * has to start offline.
   *
   * @see channelRepository
   * @see tabBarRepository
   */
  private fun checkPreviouslyInitialized(): Single<Boolean> {
    val checkChannels = channelRepository.getChannels()
        .subscribeOn(Schedulers.io())
        .firstOrError()
        .map { it.isNotEmpty() }
    val checkTabItems = tabBarRepository.getTabBarItems()
        .subscribeOn(Schedulers.io())
        .firstOrError()
        .map { it.isNotEmpty() }

    // True only when both channels and tab items are non-empty. If either lookup fails, the Single
    // fails and startOfflineFallback reports that error.
    return Single.merge(checkChannels, checkTabItems).all { it }
  }

  /**
   * Request all necessary data from their respective Remote Repositories together with
   * the consent status, then navigates on or falls back to an offline start.
   *
   * @see channelRepository
   * @see tabBarRepository
   * @see resolveIntentTarget
   */
  private fun startBootstrap() {
    val initChannels = channelRepository
        .refreshChannels()
        .toObservable()
        .subscribeOn(Schedulers.io())
    val initTabBarItems = tabBarRepository
        .refreshTabBarItems()
        .toObservable()
        .subscribeOn(Schedulers.io())
    val initConsent = consentManager.statusStream
    // combineLatest emits only once channels, tab items and consent have each emitted. Every later
    // consent event emits again and posts a new navigation Event. An error from any of the three
    // ends the stream and triggers the offline fallback.
    disposables += Observables.combineLatest(
        initChannels, initTabBarItems, initConsent
    ) { _, _, status -> status }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onNext = { status ->
              Timber.d("Startup Sequence Completed!")
              when (status) {
                is ConsentEvent.ConsentError,
                is ConsentEvent.ConsentGiven -> _navigationTargets.setValue(Event(resolveIntentTarget()))
                is ConsentEvent.PresentConsentUi -> _navigationTargets.setValue(Event(
                    Destination.PrivacyWall(status.view)
                ))
                is ConsentEvent.DismissConsentUi -> handleClick(status.view)
              }
            },
            onError = { error ->
              Timber.w(error, "Bootstrap failed, falling back to offline start")
              startOfflineFallback()
            })
  }

  /**
   * Resolves the Intent Type to a Destination, this allows for remote resolution if required.
   *
   * @see UniversalLinkResolver.toLink
   */
  private fun resolveIntentTarget(): Destination {

    // Order matters here. A notification-preferences category wins over a view intent, and both
    // skip the cookie consent check, so onboarding is only shown for plain launches.
    return if (intent.categories?.contains(
            "android.intent.category.NOTIFICATION_PREFERENCES"
        ) == true
    ) {
      Destination.NotificationSettingsTarget
    } else if (isViewIntent(intent)) {
      // isViewIntent already required non-null data, so this assertion holds.
      resolveUri(intent.data!!)
    } else if (!onboardingStore.isCookieConsentGiven) {
      Destination.OnboardingTarget
    } else Destination.Timeline()

  }

  /**
   * Both the VIEW action and a data URI are required. A VIEW intent without data falls through to
   * the onboarding or timeline branches.
   */
  private fun isViewIntent(intent: Intent?) =
      intent?.action == Intent.ACTION_VIEW && intent?.data != null

  fun showConsent(activity: AppCompatActivity) {
    consentManager attach activity
  }

  fun resetConsent() = consentManager.sendConsentAuth()

  /**
   * If the nature of a universalLink cannot easily be resolved without a more elaborate look up of
   * the nature of a url. See [Destination.RemoteResolvable] type for more details on what this means.
   *
   * @see Destination
   */
  fun openRemoteTarget(target: Destination.RemoteResolvable) {
    // A remote lookup that fails sets the error state instead of navigating.
    disposables += universalLinkResolver.resolveRemote(target)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(
            onSuccess = { link ->
              _navigationTargets.setValue(Event(
                  when (link) {
                    is LinkType.TabBarLinkType -> Destination.Tab(link.tabBarItem)
                    is LinkType.TimelineLinkType -> Destination.Timeline(
                        link.timelineItem
                    )
                    is LinkType.UriLinkType -> Destination.WebView(link.uri)
                  }
              ))
            },
            onError = { error ->
              Timber.e(error, "Fetching remote navigation targets failed")
              _state.setValue(Resource.error(error))
            })
  }

  /**
   * Resets and restarts the bootstrapping process of this ViewModel. Disposes any
   * pending Remote requests.
   *
   * @see startBootstrap
   */
  fun reload() {
    disposables.clear()
    _state.setValue(Resource.loading(null))
    startBootstrap()
  }

  private fun handleClick(view: View) {
    view.removeFromParent()
  }

  override fun onCleared() {
    disposables.clear()
    super.onCleared()
  }

}
