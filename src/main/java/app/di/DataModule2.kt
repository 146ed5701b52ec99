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

/**
 * Registers eight stores, each as a singleton under its own type with no qualifier. Every block
 * repeats the same steps, so a new store should copy one whole block and keep its definition, key
 * and factory together.
 */
object DataModule2 : (m.a.c.i.a) -> Unit {
    override fun invoke(module: m.a.c.i.a) {
        // Shared by every definition below, so changing it here changes the lifetime of all eight
        // stores at once.
        val kind = m.a.c.e.d_2.Singleton
        val registry = m.a.c.l.c_2.a_4

        // Each singleton is stored under its index key and also kept as an eager instance when the module creates at start.
        val appIdStoreDefinition = m.a.c.e.a(registry.a(), AppIdStore::class, null, AppSettingsFactory, kind, emptyList())
        // The key and the definition both use a null qualifier and the same registry. Keep them in
        // step if a qualifier is ever added.
        val appIdStoreKey = m.a.c.e.b_2.a(appIdStoreDefinition.c(), null, registry.a())
        val appIdStoreFactory = m.a.c.g.e_2(appIdStoreDefinition)
        m.a.c.i.a.f(module, appIdStoreKey, appIdStoreFactory, false, 4, null)
        if (module.a()) {
            module.b().add(appIdStoreFactory)
        }
        Pair(module, appIdStoreFactory)

        val userStoreDefinition = m.a.c.e.a(registry.a(), UserStore::class, null, UserSessionFactory, kind, emptyList())
        val userStoreKey = m.a.c.e.b_2.a(userStoreDefinition.c(), null, registry.a())
        val userStoreFactory = m.a.c.g.e_2(userStoreDefinition)
        m.a.c.i.a.f(module, userStoreKey, userStoreFactory, false, 4, null)
        if (module.a()) {
            module.b().add(userStoreFactory)
        }
        Pair(module, userStoreFactory)

        val unreadMessagesDefinition = m.a.c.e.a(registry.a(), UnreadMessagesPreference::class, null, MessagesStoreFactory, kind, emptyList())
        val unreadMessagesKey = m.a.c.e.b_2.a(unreadMessagesDefinition.c(), null, registry.a())
        val unreadMessagesFactory = m.a.c.g.e_2(unreadMessagesDefinition)
        m.a.c.i.a.f(module, unreadMessagesKey, unreadMessagesFactory, false, 4, null)
        if (module.a()) {
            module.b().add(unreadMessagesFactory)
        }
        Pair(module, unreadMessagesFactory)

        val taggedCommentsDefinition = m.a.c.e.a(registry.a(), TaggedCommentsStore::class, null, CommentsStoreFactory, kind, emptyList())
        val taggedCommentsKey = m.a.c.e.b_2.a(taggedCommentsDefinition.c(), null, registry.a())
        val taggedCommentsFactory = m.a.c.g.e_2(taggedCommentsDefinition)
        m.a.c.i.a.f(module, taggedCommentsKey, taggedCommentsFactory, false, 4, null)
        if (module.a()) {
            module.b().add(taggedCommentsFactory)
        }
        Pair(module, taggedCommentsFactory)

        val notificationPrefsDefinition = m.a.c.e.a(registry.a(), NotificationPrefs::class, null, NotificationStoreFactory, kind, emptyList())
        val notificationPrefsKey = m.a.c.e.b_2.a(notificationPrefsDefinition.c(), null, registry.a())
        val notificationPrefsFactory = m.a.c.g.e_2(notificationPrefsDefinition)
        m.a.c.i.a.f(module, notificationPrefsKey, notificationPrefsFactory, false, 4, null)
        if (module.a()) {
            module.b().add(notificationPrefsFactory)
        }
        Pair(module, notificationPrefsFactory)

        val cookieConsentDefinition = m.a.c.e.a(registry.a(), CookieConsentStore::class, null, ConsentStoreFactory, kind, emptyList())
        val cookieConsentKey = m.a.c.e.b_2.a(cookieConsentDefinition.c(), null, registry.a())
        val cookieConsentFactory = m.a.c.g.e_2(cookieConsentDefinition)
        m.a.c.i.a.f(module, cookieConsentKey, cookieConsentFactory, false, 4, null)
        if (module.a()) {
            module.b().add(cookieConsentFactory)
        }
        Pair(module, cookieConsentFactory)

        val pollStoreDefinition = m.a.c.e.a(registry.a(), PollStore::class, null, PollStoreFactory, kind, emptyList())
        val pollStoreKey = m.a.c.e.b_2.a(pollStoreDefinition.c(), null, registry.a())
        val pollStoreFactory = m.a.c.g.e_2(pollStoreDefinition)
        m.a.c.i.a.f(module, pollStoreKey, pollStoreFactory, false, 4, null)
        if (module.a()) {
            module.b().add(pollStoreFactory)
        }
        Pair(module, pollStoreFactory)

        val recentChannelDefinition = m.a.c.e.a(registry.a(), RecentChannelStore::class, null, RecentChannelStoreFactory, kind, emptyList())
        val recentChannelKey = m.a.c.e.b_2.a(recentChannelDefinition.c(), null, registry.a())
        val recentChannelFactory = m.a.c.g.e_2(recentChannelDefinition)
        m.a.c.i.a.f(module, recentChannelKey, recentChannelFactory, false, 4, null)
        if (module.a()) {
            module.b().add(recentChannelFactory)
        }
        Pair(module, recentChannelFactory)

        // Registered as ConsentStore while the built object is SharedPrefsConsentStore, so callers
        // ask for ConsentStore rather than the concrete class.
        val consentStoreDefinition = m.a.c.e.a(registry.a(), ConsentStore::class, null, SharedPrefsConsentStoreFactory, kind, emptyList())
        val consentStoreKey = m.a.c.e.b_2.a(consentStoreDefinition.c(), null, registry.a())
        val consentStoreFactory = m.a.c.g.e_2(consentStoreDefinition)
        m.a.c.i.a.f(module, consentStoreKey, consentStoreFactory, false, 4, null)
        if (module.a()) {
            module.b().add(consentStoreFactory)
        }
        Pair(module, consentStoreFactory)
    }
}

internal object RecentChannelStoreFactory : (m.a.c.m.a, m.a.c.j.a) -> RecentChannelStore {
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a): RecentChannelStore {
        // The file name is what identifies the stored data. Renaming it makes the store start from
        // an empty file, and the old one stays on disk. MODE_PRIVATE keeps the file readable by
        // this app only.
        val sharedPreferences = m.a.a.b.b.b_2.b(scope).getSharedPreferences("recentChannelStore", Context.MODE_PRIVATE)
        return RecentChannelStore(sharedPreferences)
    }
}

internal object SharedPrefsConsentStoreFactory : (m.a.c.m.a, m.a.c.j.a) -> ConsentStore {
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a): ConsentStore {
        // The same rule applies here: this name must stay fixed, or saved consents will no longer
        // be read back.
        val sharedPreferences = m.a.a.b.b.b_2.b(scope).getSharedPreferences("KEY_CONSENTS_STORAGE", Context.MODE_PRIVATE)
        return SharedPrefsConsentStore(sharedPreferences)
    }
}
