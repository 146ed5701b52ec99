/*
 * Bundles the image loader, data source factory and notification factories into one object made by
 * a builder. The builder requires an image loader, rejects a user agent combined with a data
 * source factory, and fills each missing part with a default: a DefaultDataSourceFactory using an
 * agent built from the app name, the default description adapter factory and the
 * NotificationFactory object.
 */
package nl.teltetro.stream.image

import android.content.Context

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import nl.teltetro.app.R
import nl.teltetro.stream.notification.DefaultDescriptionAdapterFactory
import nl.teltetro.stream.notification.DescriptionAdapterFactory
import nl.teltetro.stream.notification.NotificationFactory

/**
 * Configuration of image loading, data sources and the playback notification.
 */
class PlayerConfig private constructor(
    val imageLoader: ImageLoader,
    private val dataSourceFactory: DataSource.Factory,
    val descriptionAdapterFactory: DescriptionAdapterFactory,
    val notificationFactory: NotificationFactory
) {

    /**
     * Builder for the [PlayerConfig].
     *
     * @property context used for the default user agent and data source factory.
     */
    class Builder(private val context: Context) {
        private var imageLoader: ImageLoader? = null
        private var dataSourceFactory: DataSource.Factory? = null
        /**
         * Filled by build when null and then kept, so later builds reuse the same agent.
         */
        private var userAgent: String? = null
        private var descriptionAdapterFactory: DescriptionAdapterFactory? = null
        private var notificationFactory: NotificationFactory? = null

        fun setImageLoader(imageLoader: ImageLoader) = apply { this.imageLoader = imageLoader }

        fun setDataSourceFactory(dataSourceFactory: DataSource.Factory) =
            apply { this.dataSourceFactory = dataSourceFactory }

        /**
         * Builds a [PlayerConfig].
         *
         * Missing values are resolved to defaults and kept in this builder.
         *
         * @return the resolved configuration.
         */
        fun build(): PlayerConfig {
            // Throws IllegalArgumentException when no image loader was set, before any default is
            // resolved.
            val imageLoader = requireNotNull(imageLoader)

            // The user agent only feeds the default factory, so having both set is an error rather
            // than an unused agent.
            if (this.userAgent != null && dataSourceFactory != null) {
                throw IllegalArgumentException("The user agent and data source factory cannot be set together. Supply a factory with the agent set. See com.google.android.exoplayer2.upstream.DefaultDataSourceFactory")
            }

            if (userAgent == null) {
                userAgent = Util.getUserAgent(context, context.getString(R.string.app_name))
            }
            if (dataSourceFactory == null) {
                // userAgent was filled just above, so the non-null assertion holds.
                dataSourceFactory = DefaultDataSourceFactory(context, userAgent!!)
            }

            if (descriptionAdapterFactory == null) {
                descriptionAdapterFactory = DefaultDescriptionAdapterFactory
            }
            if (notificationFactory == null) {
                notificationFactory = NotificationFactory
            }

            // Defaults stay in the builder's fields, so a second build returns a config sharing
            // the same data source factory instance.
            return PlayerConfig(
                imageLoader,
                dataSourceFactory!!,
                descriptionAdapterFactory!!,
                notificationFactory!!
            )
        }
    }
}
