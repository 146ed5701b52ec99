/*
 * Boots the application process. onCreate first installs RxJava hooks, tries to update the
 * security provider, creates notification channels and registers the cast activity callbacks, then
 * starts Koin with all dependency modules. Only after that does it pull the startup task, Adjust
 * tracker, OkHttp client, refreshers and socket lifecycle out of the container, so those steps
 * depend on that order. The refreshers and the socket lifecycle are then tied to the foreground
 * state of the whole process.
 */
package nl.teltetro.app

import android.app.Application
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import nl.teltetro.stream.LifecycleHolder
import app.di.AnalyticsModule2
import app.di.ApiModule
import app.di.AppModule
import app.di.AuthModule
import app.di.CoreDataModule
import app.di.DataModule
import app.di.DataModule2
import app.di.DataModule3
import app.di.MainActivityModule
import app.di.MgpModule
import app.di.OfferModule
import app.di.OkHttpModule
import app.di.PlayerModule2
import app.di.StreamModule
import app.di.StreamModule2
import app.di.analyticsModule
import app.di.appModules
import app.di.authModule
import app.di.consentModule
import app.di.contentModule
import app.di.downloadModule
import app.di.featureFlagModule
import app.di.imageModule
import app.di.navigationModule
import app.di.networkModule
import app.di.notificationModule
import app.di.playbackModule
import app.di.playerModule
import app.di.profileModule
import app.di.radioModule
import app.di.searchModule
import app.di.sessionModule
import app.di.settingsModule
import app.di.storageModule
import app.di.tabBarModule
import app.di.viewModelModule
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.util.concurrent.Callable
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.analytics.startup.StartupTask
import nl.teltetro.data.remoteConfig.RemoteConfigRefresher
import nl.teltetro.data.tabbar.TabBarItemsRefresher
import nl.teltetro.notifications.QMessagingService
import nl.teltetro.stream.cast.CastContextHolder
import nl.teltetro.ui.base.image.VideoThumbnailRequestHandler
import oidc.login.web.OidcConfig
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module
import timber.log.Timber

class QApp : Application() {

    override fun onCreate() {
        super.onCreate()
        prepareStartup()
        prepareBootstrap()
        // The Rx hooks are installed before Koin starts, so Rx work triggered while modules are
        // created already goes through them.
        setupRxScheduler()
        setupRxErrorHandler()
        // ProviderInstaller runs synchronously on the main thread. Both Play services exceptions
        // it declares are caught, so a failure here does not stop startup.
        initSecurityProvider()
        registerMessagingService()
        registerActivityCallbacks()
        // The listed modules are joined with appModules and the modules written as objects, classes
        // and declare functions into one list before loading.
        val koinApplication = startKoin {
            // Only error-level Koin messages are logged.
            androidLogger(Level.ERROR)
            androidContext(this@QApp)
            modules(
                mutableListOf(
                    tabBarModule,
                    sessionModule,
                    analyticsModule,
                    consentModule,
                    authModule,
                    navigationModule,
                    playbackModule,
                    contentModule,
                    playerModule,
                    downloadModule,
                    profileModule,
                    featureFlagModule,
                    networkModule,
                    storageModule,
                    imageModule,
                    searchModule,
                    radioModule,
                    settingsModule,
                    notificationModule
                ) + appModules + listOf(
                    module(moduleDeclaration = AppModule),
                    DataModule,
                    module(moduleDeclaration = DataModule2),
                    module(moduleDeclaration = DataModule3.instance),
                    CoreDataModule,
                    module { OkHttpModule.declare(this) },
                    module { AuthModule.declare(this) },
                    module { OfferModule.declare(this) },
                    MgpModule,
                    ApiModule,
                    AnalyticsModule2,
                    module(moduleDeclaration = PlayerModule2.instance),
                    StreamModule,
                    module(moduleDeclaration = StreamModule2),
                    module(moduleDeclaration = MainActivityModule),
                    viewModelModule
                )
            )
        }
        // These lookups need the container, so they must stay after startKoin, and a missing
        // definition fails here at launch. The startup task runs before Adjust starts.
        koinApplication.koin.get<StartupTask>().execute()
        // Adjust start reads consent with a blocking call, so onCreate waits for the consent
        // repository's first value.
        koinApplication.koin.get<AdjustTracker>().start()
        OidcConfig.configure(
            ServiceConfigurer::configure
        )
        val picassoBuilder = Picasso.Builder(applicationContext)
        picassoBuilder.downloader(OkHttp3Downloader(koinApplication.koin.get<OkHttpClient>()))
        // The singleton must be set before the first Picasso.get, otherwise setSingletonInstance
        // throws. Images are downloaded through the container's shared OkHttpClient, and video
        // thumbnails go through the extra request handler.
        Picasso.setSingletonInstance(picassoBuilder.addRequestHandler(VideoThumbnailRequestHandler(applicationContext)).build())
        val tabBarItemsRefresher = koinApplication.koin.get<TabBarItemsRefresher>()
        // The process lifecycle reports the whole app moving between foreground and background, so
        // the refreshers react to that and not to single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(tabBarItemsRefresher)
        val remoteConfigRefresher = koinApplication.koin.get<RemoteConfigRefresher>()
        ProcessLifecycleOwner.get().lifecycle.addObserver(remoteConfigRefresher)
        // The websocket (Scarlet's lifecycle) is connected while the app is in the foreground.
        val socketLifecycle = koinApplication.koin.get<LifecycleHolder>()
        // The process-level onStop comes shortly after the last activity stops, so switching
        // between activities does not close and reopen the socket.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = socketLifecycle.onStart()
            override fun onStop(owner: LifecycleOwner) = socketLifecycle.onStop()
        })
    }

    private fun registerMessagingService() {
        // Runs on every process start and before Koin is started.
        QMessagingService.createNotificationChannels(this)
    }

    private fun registerActivityCallbacks() {
        // CastContextHolder is registered as activity lifecycle callbacks, so it is told about the
        // lifecycle of every activity.
        registerActivityLifecycleCallbacks(CastContextHolder)
    }

    private fun prepareStartup() = Unit

    private fun prepareBootstrap() = Unit

    private fun setupRxScheduler() {
        // The second argument makes the scheduler post asynchronous messages, which are not held
        // back by the main looper's sync barriers.
        val mainThreadScheduler = AndroidSchedulers.from(Looper.getMainLooper(), true)
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(ConstantSchedulerSupplier(mainThreadScheduler))
    }

    private fun setupRxErrorHandler() {
        // Receives errors RxJava cannot deliver to any subscriber, such as one raised after
        // disposal. Without a handler RxJava passes them to the thread's uncaught exception
        // handler.
        RxJavaPlugins.setErrorHandler(GlobalErrorHandler)
    }

    private fun initSecurityProvider() {
        try {
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            val availability = GoogleApiAvailability.getInstance()
            // Shows the system notification that lets the user repair or update Google Play
            // services.
            availability.showErrorNotification(this, e.connectionStatusCode)
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Without Play services the provider is not updated, and startup continues with the
            // platform's own provider.
            Timber.w("Socket might or might not work...")
        }
    }

    private object ServiceConfigurer {

        /**
         * Sets the OIDC client id and login base URL; the nl.teltetro.login system property
         * overrides the built-in base URL when present.
         */
        fun configure(config: OidcConfig) {
            config.clientId = "YOUR_CLIENT_ID"
            config.baseUrl = System.getProperty("nl.teltetro.login", "https://login.example")
        }
    }

    /**
     * Every error is logged first, then sorted by type: some are only logged, some go to the
     * thread's crash handler and the rest are recorded as non-fatal.
     */
    private object GlobalErrorHandler : Consumer<Throwable> {

        override fun accept(throwable: Throwable?) {
            // Unwraps UndeliverableException to its cause so the checks below match the underlying exception,
            // never the wrapper.
            val cause = if (throwable is UndeliverableException) throwable.cause else throwable
            Timber.e(cause, "Error handled by global handler")
            // IOException and InterruptedException stop after the log. NullPointerException,
            // IllegalArgumentException and IllegalStateException go to the current thread's
            // uncaught exception handler, which on Android normally ends the process; with no
            // handler set they are only logged. Anything else is recorded in Crashlytics, and a
            // null cause is dropped.
            when (cause) {
                is IOException,
                is InterruptedException -> {
                    // Logged above
                }
                is NullPointerException,
                is IllegalArgumentException -> Thread.currentThread().let {
                    it.uncaughtExceptionHandler?.uncaughtException(it, cause)
                }
                is IllegalStateException -> {
                    Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                        Thread.currentThread(),
                        cause
                    )
                }
                else -> cause?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }
        }
    }

    /**
     * Ignores the Callable it receives and always returns the scheduler given at construction.
     */
    private class ConstantSchedulerSupplier(private val scheduler: Scheduler) :
        Function<Callable<Scheduler>, Scheduler> {

        override fun apply(t: Callable<Scheduler>) = scheduler
    }
}
