/*
 * Builds the Scarlet websocket client on the "socketOkHttp" client. Messages go through the action
 * and frame adapters, streams come out as RxJava 2 types, and the connection follows a
 * LifecycleHolder resolved from Koin.
 */
package app.di

import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.streamadapter.rxjava2.RxJava2StreamAdapterFactory
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import nl.teltetro.data.websocket.ActionAdapter
import nl.teltetro.data.websocket.FrameAdapter
import nl.teltetro.stream.LifecycleHolder
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import java.util.UUID

/**
 * Implements the Koin definition function type, so the object can be passed directly as a
 * definition.
 */
object ScarletBuilderDefinition : (Scope, ParametersHolder) -> Scarlet {
    /**
     * The URL is computed each time this runs, so the number and UUID stay fixed for the resulting
     * Scarlet. A draw of 7 becomes "007" through padStart. The system property replaces only the
     * part before "/api/".
     */
    override operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): Scarlet =
            Scarlet.Builder()
                    // Socket URL with a random zero-padded number and a random UUID as path segments
                    .webSocketFactory(
                            scope.get<OkHttpClient>(named("socketOkHttp")).newWebSocketFactory(
                                    System.getProperty("nl.teltetro.socket", "wss://socket.radio.example") + "/api/" +
                                            (0..999).random().toString().padStart(3, '0') +
                                            "/" + UUID.randomUUID() + "/websocket"
                            )
                    )
                    .addMessageAdapterFactory(ActionAdapter.Factory(scope.get()))
                    .addMessageAdapterFactory(
                            FrameAdapter.Factory(
                                    scope.get(),
                                    scope.get()
                            )
                    )
                    .addStreamAdapterFactory(
                            RxJava2StreamAdapterFactory()
                    )
                    .lifecycle(scope.get<LifecycleHolder>())
                    .build()
}
