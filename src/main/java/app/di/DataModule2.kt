package app.di

import android.content.Context
import app.chat.model.UnreadMessagesPreference
import app.onboarding.CookieConsentStore
import app.ads.AppIdStore
import nl.teltetro.data.channel.dao.RecentChannelStore
import nl.teltetro.data.comments.TaggedCommentsStore
import nl.teltetro.data.poll.PollStore
import nl.teltetro.data.user.UserStore
import nl.teltetro.data.user.consent.ConsentStore
import nl.teltetro.data.user.consent.SharedPrefsConsentStore
import nl.teltetro.notifications.NotificationPrefs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module

/**
 * Registers eight stores, each as a singleton under its own type with no qualifier.
 */
object DataModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Each store is a single: one shared instance, built on its first lookup.
        module.single<AppIdStore>(definition = AppSettingsFactory)

        module.single<UserStore>(definition = UserSessionFactory)

        module.single<UnreadMessagesPreference>(definition = MessagesStoreFactory)

        module.single<TaggedCommentsStore>(definition = CommentsStoreFactory)

        module.single<NotificationPrefs>(definition = NotificationStoreFactory)

        module.single<CookieConsentStore>(definition = ConsentStoreFactory)

        module.single<PollStore>(definition = PollStoreFactory)

        module.single<RecentChannelStore>(definition = RecentChannelStoreFactory)

        // Registered as ConsentStore while the built object is SharedPrefsConsentStore, so callers
        // ask for ConsentStore rather than the concrete class.
        module.single<ConsentStore>(definition = SharedPrefsConsentStoreFactory)
    }
}

internal object RecentChannelStoreFactory : (Scope, ParametersHolder) -> RecentChannelStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RecentChannelStore {
        // The file name is what identifies the stored data. Renaming it makes the store start from
        // an empty file, and the old one stays on disk. MODE_PRIVATE keeps the file readable by
        // this app only.
        val sharedPreferences = scope.androidContext().getSharedPreferences("recentChannelStore", Context.MODE_PRIVATE)
        return RecentChannelStore(sharedPreferences)
    }
}

internal object SharedPrefsConsentStoreFactory : (Scope, ParametersHolder) -> ConsentStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConsentStore {
        // The same rule applies here: this name must stay fixed, or saved consents will no longer
        // be read back.
        val sharedPreferences = scope.androidContext().getSharedPreferences("KEY_CONSENTS_STORAGE", Context.MODE_PRIVATE)
        return SharedPrefsConsentStore(sharedPreferences)
    }
}
