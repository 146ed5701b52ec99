// The host's part of an app start, for README's start command (`mvn test -Dtest=AppLauncher`):
// Robolectric plays Android. It starts the stand-in server, points the app's base URLs at it,
// lets Robolectric create QApp from the manifest, installs the providers Android would, launches
// the launcher activity, follows each activity it starts, then prints the visible texts of the
// screen and saves a PNG of it in target/screenshots/start.png.
package nl.teltetro.stub

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.session.ISessionController
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Process
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import java.lang.reflect.Proxy
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.squareup.picasso.Picasso
import androidx.work.impl.WorkManagerImpl
import nl.teltetro.data.user.UserRepository
import nl.teltetro.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    companion object {
        lateinit var server: StubServer

        /** Started before Robolectric creates QApp, so the app reads these URLs from the start. */
        @BeforeClass @JvmStatic fun startServer() {
            server = StubServer.start()
            System.setProperty("nl.teltetro.api", server.apiBaseUrl)
            System.setProperty("nl.teltetro.socket", server.socketRoot.trimEnd('/'))
            System.setProperty("nl.teltetro.images", server.imageBaseUrl.trimEnd('/'))
            System.setProperty("nl.teltetro.login", server.loginUrl)
        }

        @AfterClass @JvmStatic fun stopServer() {
            server.shutdown()
            freshProcess()
        }

        /**
         * What a new app process has: no Picasso singleton and no FileProvider paths left from an
         * earlier app in this JVM (after each test class; tests that start the app more than once
         * call this in @After too).
         */
        fun freshProcess() {
            val picasso = com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }
            val old = picasso.get(null) as Picasso?
            picasso.set(null, null)
            old?.shutdown() // its dispatcher and download threads end with the process
            // androidx.startup runs its initializers (WorkManager's) once per process, and
            // WorkManager keeps its instance (the old app's context, database and threads) static.
            androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            val work = androidx.work.impl.WorkManagerImpl::class.java
            (work.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.get(null) as androidx.work.impl.WorkManagerImpl?)
                ?.configuration?.executor?.let { (it as? java.util.concurrent.ExecutorService)?.shutdownNow() }
            for (name in listOf("sDefaultInstance", "sDelegatedInstance")) work.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }

        /**
         * What Android does around the first activity: the app's process gets its name, the manifest's providers start, and a bind
         * to the app's media browser service reaches that service.
         */
        fun installProviders() {
            freshProcessLifecycle()
            // A phone's touch screen: windows are in touch mode, where only views focusable in touch mode take focus
            // (a list doesn't scroll to a row that would take a keyboard's focus).
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            // The app runs in its default process, named after its package (WorkManager checks it).
            val info = RuntimeEnvironment.getApplication().applicationInfo
            if (info.processName == null) info.processName = info.packageName
            ShadowApplication.setProcessName(info.processName)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "nl.teltetro.app.lifecycle-process")
            Robolectric.setupContentProvider(InitializationProvider::class.java, "nl.teltetro.app.androidx-startup")
            val app = RuntimeEnvironment.getApplication()
            val files = app.packageManager.resolveContentProvider("com.example.radioapp.provider", android.content.pm.PackageManager.GET_META_DATA)!!
            Robolectric.buildContentProvider(androidx.core.content.FileProvider::class.java).create(files)
            val bind = Intent("android.media.browse.MediaBrowserService").setClassName(app, "nl.teltetro.stream.StreamService")
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(bind.component!!.className) as Class<Service>, bind).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(bind.component, service.onBind(bind))
            routeMediaSessions(service)
            services += service
        }

        /**
         * Android's media session service hands a controller's commands (play, pause, stop, play
         * from a media id...) to the session's callback; Robolectric's session service drops
         * them. So each media session of [service] gets a controller binder that delivers them to
         * its callback as the system does (the rest of the binder stays Robolectric's).
         */
        private fun routeMediaSessions(service: Any) {
            val sessions = service.javaClass.declaredFields.filter { it.type == MediaSessionCompat::class.java }
            for (field in sessions) {
                val session = (field.apply { isAccessible = true }.get(service) as MediaSessionCompat).mediaSession as MediaSession
                val callback = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
                val token = session.sessionToken
                val binderField = MediaSession.Token::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
                val robolectric = binderField.get(token)
                val routed = Proxy.newProxyInstance(ISessionController::class.java.classLoader, arrayOf(ISessionController::class.java)) { _, method, args ->
                    val name = when (method.name) { "sendCommand" -> "onCommand"; "sendCustomAction" -> "onCustomAction"; else -> "on" + method.name.replaceFirstChar(Char::uppercase) }
                    val args = args ?: emptyArray()
                    val target = callback.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size + 2 && args.isNotEmpty() && args[0] is String }
                    if (target != null) target.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.copyOfRange(1, args.size))
                    else method.invoke(robolectric, *args)
                }
                binderField.set(token, routed)
                // The other way: what the session publishes reaches the controllers the service holds.
                val sessionBinderField = MediaSession::class.java.getDeclaredField("mBinder").apply { isAccessible = true }
                val sessionBinder = sessionBinderField.get(session)
                val controllers = controllersIn(service, 0, mutableSetOf())
                sessionBinderField.set(session, Proxy.newProxyInstance(ISession::class.java.classLoader, arrayOf(ISession::class.java)) { _, method, args ->
                    val args = args ?: emptyArray()
                    when (method.name) {
                        "setMetadata" -> controllers.forEach { shadowOf(it.mediaController as MediaController).setMetadata(args[0] as MediaMetadata?) }
                        "setPlaybackState" -> controllers.forEach { shadowOf(it.mediaController as MediaController).setPlaybackState(args[0] as PlaybackState?) }
                    }
                    method.invoke(sessionBinder, *args)
                })
            }
        }

        /** The media controllers held by [root] and the app's and ExoPlayer's objects it holds. */
        private fun controllersIn(root: Any, depth: Int, seen: MutableSet<Int>): List<MediaControllerCompat> {
            if (root is MediaControllerCompat) return listOf(root)
            val name = root.javaClass.name
            if (depth > 4 || !seen.add(System.identityHashCode(root)) || !(name.startsWith("nl.teltetro") || name.startsWith("com.google.android.exoplayer2"))) return emptyList()
            val found = mutableListOf<MediaControllerCompat>()
            var type: Class<*>? = root.javaClass
            while (type != null) {
                for (field in type.declaredFields) {
                    if (java.lang.reflect.Modifier.isStatic(field.modifiers) || field.type.isPrimitive) continue
                    val value = runCatching { field.apply { isAccessible = true }.get(root) }.getOrNull() ?: continue
                    found += controllersIn(value, depth + 1, seen)
                }
                type = type.superclass
            }
            return found
        }

        /** Services this host created for the running app; they end with its process. */
        private val services = mutableListOf<Service>()

        /**
         * A new process starts with a new process lifecycle; here the one of an earlier test's app
         * lives on in the sandbox, still counting that app's activities as started, so its counts
         * are set back before the app's provider attaches it (it then moves to created and, with
         * the first activity, to started again).
         */
        private fun freshProcessLifecycle() {
            val owner = androidx.lifecycle.ProcessLifecycleOwner.get()
            fun set(name: String, value: Any) = androidx.lifecycle.ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
            set("mStartedCounter", 0)
            set("mResumedCounter", 0)
            set("mPauseSent", true)
            set("mStopSent", true)
        }

        /** Launches the launcher activity and follows the activities it starts; returns the last. */
        fun launch(intent: Intent? = null, waitMillis: Long = 10_000, until: (Activity) -> Boolean = { false }): Activity {
            val app = RuntimeEnvironment.getApplication()
            val start = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            return follow(Robolectric.buildActivity(activityClass(start), start).setup().get(), waitMillis, until)
        }

        /**
         * Lets the app run (network on its own threads) and follows started activities, for
         * [waitMillis] or until [until] holds for the current activity; returns that activity.
         */
        fun follow(first: Activity, waitMillis: Long = 10_000, until: (Activity) -> Boolean = { false }): Activity {
            var activity = first
            val deadline = System.currentTimeMillis() + waitMillis
            while (System.currentTimeMillis() < deadline) {
                idle()
                val next = shadowOf(activity).nextStartedActivity
                if (next != null) {
                    activity = Robolectric.buildActivity(activityClass(next), next).setup().get()
                    idle()
                }
                if (until(activity)) break
                Thread.sleep(50)
            }
            idle()
            return activity
        }

        /** Runs the main looper until [condition] holds or [waitMillis] pass; returns whether it held. */
        fun waitFor(waitMillis: Long = 5_000, condition: () -> Boolean): Boolean {
            val deadline = System.currentTimeMillis() + waitMillis
            while (System.currentTimeMillis() < deadline) {
                idle()
                if (condition()) return true
                Thread.sleep(50)
            }
            idle()
            return condition()
        }

        /**
         * Like [waitFor], with the app's clock moving on while it runs (Robolectric's clock stands
         * still otherwise), so delayed work comes due: image loading, a player's playback loop.
         */
        fun waitWhileTimePasses(waitMillis: Long = 5_000, condition: () -> Boolean): Boolean {
            val deadline = System.currentTimeMillis() + waitMillis
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
                if (condition()) return true
                Thread.sleep(20)
            }
            return condition()
        }

        /**
         * A person's finger on [view]: a touch down and up at its centre, sent through its window
         * as a real tap is, so the view on top there that takes touches gets it.
         */
        fun touch(view: View) {
            // A person first scrolls it into sight.
            view.requestRectangleOnScreen(android.graphics.Rect(0, 0, view.width, view.height), true)
            idle()
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val x = at[0] + view.width / 2f
            val y = at[1] + view.height / 2f
            val time = android.os.SystemClock.uptimeMillis()
            for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
                val event = android.view.MotionEvent.obtain(time, time, action, x, y, 0)
                view.rootView.dispatchTouchEvent(event)
                event.recycle()
            }
            idle()
        }

        /** The visible view of [activity] that shows [text], or null. */
        fun viewShowing(activity: Activity, text: String): View? = findText(activity.window.decorView, text)

        /** Whether a visible view of [activity] shows [text]. */
        fun shows(activity: Activity, text: String) = findText(activity.window.decorView, text) != null

        /** A person's tap on the visible view that shows [text]; false when there is none. */
        fun tap(activity: Activity, text: String): Boolean {
            val view = findText(activity.window.decorView, text) ?: return false
            // The touch reaches the nearest clickable view holding the text (e.g. a tab around its label).
            (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
            idle()
            return true
        }

        private fun findText(root: View, text: String): View? {
            if (!root.isShown) return null
            if (root is TextView && root.text.toString().equals(text, ignoreCase = true)) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
            return null
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * After each test (@After): what a process end does and Robolectric doesn't. Koin stops, and
         * library statics that outlive Robolectric's reset start over: Picasso's singleton (QApp
         * sets it once per process), the process lifecycle, Rx's schedulers.
         */
        fun tearDown() {
            // The process leaves the foreground for good: its observers (the websocket's lifecycle,
            // the refreshers) hear it, and Rx's shared thread pools start over.
            val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            if (process.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) process.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
            // Nothing of the old app's network lives on: its websocket stops, no call of its HTTP
            // clients runs or retries, and their pooled connections close (a process end kills them).
            GlobalContext.getOrNull()?.let { koin ->
                runCatching { koin.get<nl.teltetro.stream.LifecycleHolder>().onStop() }
                for (client in runCatching { koin.getAll<OkHttpClient>() }.getOrDefault(emptyList())) {
                    client.dispatcher.cancelAll()
                    client.dispatcher.executorService.shutdownNow()
                    client.connectionPool.evictAll()
                }
            }
            // Its player service (ExoPlayer's threads) ends too.
            services.forEach { runCatching { it.onDestroy() } }
            services.clear()
            idle()
            io.reactivex.schedulers.Schedulers.shutdown()
            io.reactivex.schedulers.Schedulers.start()
            org.koin.core.context.stopKoin()
            freshProcess()
            // androidx.startup and WorkManager keep their instances: the next start initialises them again.
            ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
            ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
            ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
            // The process lifecycle starts over: no activity counted, a new registry without the
            // last QApp's observers (its provider attaches it again at the next start).
            val owner = ProcessLifecycleOwner.get()
            fun field(name: String) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }
            field("mStartedCounter").setInt(owner, 0)
            field("mResumedCounter").setInt(owner, 0)
            field("mPauseSent").setBoolean(owner, true)
            field("mStopSent").setBoolean(owner, true)
            field("mRegistry").set(owner, LifecycleRegistry(owner))
        }

        /** What Android does when an activity started for a result finishes: the result reaches [caller]. */
        fun returnResult(finished: Activity, caller: Activity): Activity {
            shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
            idle()
            return caller
        }

        /** The app's open windows as the window manager holds them (activities, dialogs, popup menus), newest last. */
        fun windows(): List<View> {
            val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>
            return views.filterIsInstance<View>()
        }

        /**
         * A person's tap on the text [text] in the newest window showing it (a dialog button or a
         * row of a popup menu or list); false when no window shows it.
         */
        fun tapInWindows(text: String): Boolean {
            idle()
            for (root in windows().reversed()) {
                val view = findText(root, text) ?: continue
                var row: View = view
                while (row.parent is View && row.parent !is android.widget.AdapterView<*>) row = row.parent as View
                val list = row.parent as? android.widget.AdapterView<*>
                if (list != null) {
                    val position = list.getPositionForView(row)
                    list.performItemClick(row, position, list.getItemIdAtPosition(position))
                } else view.performClick()
                idle()
                return true
            }
            return false
        }

        /** A first start as a person does it: launch, accept the consent wall, skip onboarding. */
        fun reachMain(waitMillis: Long = 8_000): Activity {
            installProviders()
            val ready = { a: Activity -> a.javaClass.simpleName == "MainActivity" || shows(a, "Accept all") || shows(a, "Skip") }
            var activity = launch(waitMillis = waitMillis, until = ready)
            for (button in listOf("Accept all", "Skip")) if (tap(activity, button)) activity = follow(activity, waitMillis) { ready(it) && !shows(it, button) }
            return follow(activity, 1_500)
        }

        /**
         * Signs the stand-in server's first user in through the app's own UserRepository, the way
         * LoginActivity ends: the launcher plays the browser (authorize, then the code exchange at
         * the login server) and hands the id token to the app.
         */
        fun signIn() {
            val code = server.redirectFor(server.loginUrl + "/authorize?redirect_uri=" + server.loginUrl + "/continue")!!
                .toHttpUrl().queryParameter("code")!!
            val body = FormBody.Builder().add("grant_type", "authorization_code").add("code", code).build()
            val reply = OkHttpClient().newCall(Request.Builder().url(server.loginUrl + "/token").post(body).build()).execute()
            val idToken = JSONObject(reply.body!!.string()).getString("id_token")
            GlobalContext.get().get<UserRepository>().exchangePipToken(idToken).blockingAwait()
            idle()
        }

        @Suppress("UNCHECKED_CAST")
        private fun activityClass(intent: Intent): Class<out Activity> {
            val app = RuntimeEnvironment.getApplication()
            val name = intent.component?.className ?: intent.resolveActivity(app.packageManager).className
            return Class.forName(name) as Class<out Activity>
        }

        /** The texts a person sees, top to bottom. */
        fun visibleTexts(root: View): List<String> {
            if (!root.isShown) return emptyList()
            val own = if (root is TextView && root.text.isNotBlank()) listOf(root.text.toString()) else emptyList()
            val children = if (root is ViewGroup) (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) } else emptyList()
            return own + children
        }

        fun screenshot(activity: Activity, file: File) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun start() {
        // The person's part on a first start: accept the consent wall, skip the onboarding.
        val activity = reachMain()
        println("Screen: ${activity.javaClass.name}")
        visibleTexts(activity.window.decorView).forEach { println("  $it") }
        val png = File("target/screenshots/start.png")
        screenshot(activity, png)
        println("Screenshot: ${png.absolutePath}")
    }
}
