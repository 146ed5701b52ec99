package nl.teltetro.app

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import app.di.AppModules
import app.di.AppModules2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import d.e.a.c.e.e_2
import d.e.a.c.e.g_2
import d.e.a.c.e.h_2
import f.a.s
import java.io.IOException
import java.util.concurrent.Callable
import nl.teltetro.analytics.adjust.AdjustTracker
import nl.teltetro.analytics.startup.StartupTask
import nl.teltetro.data.remoteConfig.RemoteConfigRefresher
import nl.teltetro.data.tabbar.TabBarItemsRefresher
import nl.teltetro.notifications.QMessagingService
import nl.teltetro.stream.cast.CastContextHolder
import nl.teltetro.ui.base.image.VideoThumbnailRequestHandler

class QApp : Application() {

    /**
     * Order matters: the Rx scheduler and error handler are installed before the injection
     * container is built, so objects created there see them.
     */
    override fun onCreate() {
        super.onCreate()
        prepareStartup()
        prepareBootstrap()
        setupRxScheduler()
        setupRxErrorHandler()
        initSecurityProvider()
        registerMessagingService()
        registerActivityCallbacks()
        // The listed modules are joined with AppModules.modules into one list before loading.
        val koinApplication = m.a.c.d.a.a {
            m.a.a.b.b.a.b(this, m.a.c.h.b_2.ERROR)
            m.a.a.b.b.a.a(this, this@QApp)
            d(
                mutableListOf(
                    AppModules2.tabBarModule,
                    AppModules2.sessionModule,
                    AppModules2.analyticsModule,
                    AppModules2.consentModule,
                    AppModules2.authModule,
                    AppModules2.navigationModule,
                    AppModules2.playbackModule,
                    AppModules2.contentModule,
                    AppModules2.playerModule,
                    AppModules2.downloadModule,
                    AppModules2.profileModule,
                    AppModules2.featureFlagModule,
                    AppModules2.networkModule,
                    AppModules2.storageModule,
                    AppModules2.imageModule,
                    AppModules2.searchModule,
                    AppModules2.radioModule,
                    AppModules2.settingsModule,
                    AppModules2.notificationModule
                ) + AppModules.modules
            )
        }
        // Resolved from the container started above, so both run only after every module is
        // loaded.
        koinApplication.b().g().d().g<StartupTask>(StartupTask::class, null, null).execute()
        koinApplication.b().g().d().g<AdjustTracker>(AdjustTracker::class, null, null).start()
        i.a.a.b_2.a.e(
            ServiceConfigurer::configure
        )
        // setSingletonInstance throws if a singleton already exists, so this must run once and
        // before any Picasso.get().
        val picassoBuilder = Picasso.Builder(applicationContext)
        picassoBuilder.downloader(OkHttp3Downloader(koinApplication.b().g().d().g<k.a0>(k.a0::class, null, null)))
        Picasso.setSingletonInstance(picassoBuilder.addRequestHandler(VideoThumbnailRequestHandler(applicationContext)).build())
        val tabBarItemsRefresher = koinApplication.b().g().d()
            .g<TabBarItemsRefresher>(TabBarItemsRefresher::class, null, null)
        // Both refreshers are handed to the process-wide lifecycle owner, not to any activity.
        ProcessLifecycleOwner.get().lifecycle.a(tabBarItemsRefresher)
        val remoteConfigRefresher = koinApplication.b().g().d()
            .g<RemoteConfigRefresher>(RemoteConfigRefresher::class, null, null)
        ProcessLifecycleOwner.get().lifecycle.a(remoteConfigRefresher)
    }

    private fun registerMessagingService() {
        QMessagingService.initialize(this)
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(CastContextHolder.instance)
    }

    private fun prepareStartup() = Unit

    private fun prepareBootstrap() = Unit

    private fun setupRxScheduler() {
        val mainThreadScheduler = f.a.y.b.a.a(Looper.getMainLooper(), true)
        f.a.y.a.a.f(ConstantSchedulerSupplier(mainThreadScheduler))
    }

    private fun setupRxErrorHandler() {
        f.a.f0.a.B(GlobalErrorHandler)
    }

    /**
     * Neither handled failure aborts startup; the app continues whether or not the call on the
     * next line succeeds.
     */
    private fun initSecurityProvider() {
        try {
            d.e.a.c.j.a.a(this)
        } catch (e: h_2) {
            val availability = e_2.n()
            availability.p(this, e.a())
        } catch (e: g_2) {
            o.a.a.c("Socket might or might not work...")
        }
    }

    private object ServiceConfigurer {

        fun configure(config: i.a.a.b_2.a) {
            config.e("YOUR_CLIENT_ID")
            config.d("https://login.example")
        }
    }

    private object GlobalErrorHandler : f.a.b0.f_2<Throwable> {

        override fun h(throwable: Throwable?) {
            // Unwraps f.a.a0.f_2 to its cause so the checks below match the underlying exception,
            // never the wrapper.
            val cause = if (throwable is f.a.a0.f_2) throwable.cause else throwable
            o.a.a.e(cause, "Error handled by global handler")
            // IOException and InterruptedException are only logged; the three runtime types go to
            // the current thread's uncaught handler; anything else is recorded in Crashlytics, and
            // a null cause records nothing.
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
     * Ignores the supplied Callable and always returns the scheduler given at construction.
     */
    private class ConstantSchedulerSupplier(private val scheduler: s) :
        f.a.b0.h_2<Callable<s>, s> {

        override fun apply(t: Callable<s>) = scheduler
    }
}
