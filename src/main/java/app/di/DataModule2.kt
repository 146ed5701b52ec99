// Koin's inline single/scoped written out by hand; their internal members are reached as the
// inline functions reach them.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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
import org.koin.core.module.Module
import org.koin.core.definition.Kind
import org.koin.core.registry.ScopeRegistry
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.indexKey
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder
import org.koin.android.ext.koin.androidContext

/**
 * Registers nine root-scope singletons on the given module, one block per type; each block pairs a
 * stored type with a factory object that builds it, and of those factories only
 * RecentChannelStoreFactory and SharedPrefsConsentStoreFactory are defined here.
 */
object DataModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        // The singleton kind goes with a SingleInstanceFactory, which builds its instance once, on
        // first request or at start, and hands the same object back after that.
        val kind = Kind.Singleton
        // The root scope qualifier places every definition below in the root scope rather than in
        // any named scope.
        val registry = ScopeRegistry

        // Each singleton is stored under its index key and also kept as an eager instance when the module creates at start.
        val appIdStoreDefinition = BeanDefinition(registry.rootScopeQualifier, AppIdStore::class, null, AppSettingsFactory, kind, emptyList())
        // The key is built from the same type, qualifier (none) and scope as the definition, so
        // only an unqualified request for AppIdStore matches it.
        val appIdStoreKey = indexKey(appIdStoreDefinition.primaryType, null, registry.rootScopeQualifier)
        // This one factory object is both mapped and, when eager, queued, so both paths share the
        // single cached instance.
        val appIdStoreFactory = SingleInstanceFactory(appIdStoreDefinition)
        // False is the allow-override flag, so a mapping already present under this key is
        // reported as an override error rather than replaced.
        module.saveMapping(appIdStoreKey, appIdStoreFactory, false)
        // The flag is read at registration time, so eager creation follows the module's setting
        // when this function runs.
        if (module.createdAtStart) {
            module.eagerInstances.add(appIdStoreFactory)
        }
        Pair(module, appIdStoreFactory)

        // The same steps repeat for each type, with only the type and factory changing; two blocks
        // for one type would produce the same key and clash at saveMapping.
        val userStoreDefinition = BeanDefinition(registry.rootScopeQualifier, UserStore::class, null, UserSessionFactory, kind, emptyList())
        val userStoreKey = indexKey(userStoreDefinition.primaryType, null, registry.rootScopeQualifier)
        val userStoreFactory = SingleInstanceFactory(userStoreDefinition)
        module.saveMapping(userStoreKey, userStoreFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(userStoreFactory)
        }
        Pair(module, userStoreFactory)

        // The stored type is UnreadMessagesPreference while MessagesStoreFactory builds it, and
        // lookups must ask for the registered type.
        val unreadMessagesDefinition = BeanDefinition(registry.rootScopeQualifier, UnreadMessagesPreference::class, null, MessagesStoreFactory, kind, emptyList())
        val unreadMessagesKey = indexKey(unreadMessagesDefinition.primaryType, null, registry.rootScopeQualifier)
        val unreadMessagesFactory = SingleInstanceFactory(unreadMessagesDefinition)
        module.saveMapping(unreadMessagesKey, unreadMessagesFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(unreadMessagesFactory)
        }
        Pair(module, unreadMessagesFactory)

        val taggedCommentsDefinition = BeanDefinition(registry.rootScopeQualifier, TaggedCommentsStore::class, null, CommentsStoreFactory, kind, emptyList())
        val taggedCommentsKey = indexKey(taggedCommentsDefinition.primaryType, null, registry.rootScopeQualifier)
        val taggedCommentsFactory = SingleInstanceFactory(taggedCommentsDefinition)
        module.saveMapping(taggedCommentsKey, taggedCommentsFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(taggedCommentsFactory)
        }
        Pair(module, taggedCommentsFactory)

        val notificationPrefsDefinition = BeanDefinition(registry.rootScopeQualifier, NotificationPrefs::class, null, NotificationStoreFactory, kind, emptyList())
        val notificationPrefsKey = indexKey(notificationPrefsDefinition.primaryType, null, registry.rootScopeQualifier)
        val notificationPrefsFactory = SingleInstanceFactory(notificationPrefsDefinition)
        module.saveMapping(notificationPrefsKey, notificationPrefsFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(notificationPrefsFactory)
        }
        Pair(module, notificationPrefsFactory)

        val cookieConsentDefinition = BeanDefinition(registry.rootScopeQualifier, CookieConsentStore::class, null, ConsentStoreFactory, kind, emptyList())
        val cookieConsentKey = indexKey(cookieConsentDefinition.primaryType, null, registry.rootScopeQualifier)
        val cookieConsentFactory = SingleInstanceFactory(cookieConsentDefinition)
        module.saveMapping(cookieConsentKey, cookieConsentFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(cookieConsentFactory)
        }
        Pair(module, cookieConsentFactory)

        val pollStoreDefinition = BeanDefinition(registry.rootScopeQualifier, PollStore::class, null, PollStoreFactory, kind, emptyList())
        val pollStoreKey = indexKey(pollStoreDefinition.primaryType, null, registry.rootScopeQualifier)
        val pollStoreFactory = SingleInstanceFactory(pollStoreDefinition)
        module.saveMapping(pollStoreKey, pollStoreFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(pollStoreFactory)
        }
        Pair(module, pollStoreFactory)

        val recentChannelDefinition = BeanDefinition(registry.rootScopeQualifier, RecentChannelStore::class, null, RecentChannelStoreFactory, kind, emptyList())
        val recentChannelKey = indexKey(recentChannelDefinition.primaryType, null, registry.rootScopeQualifier)
        val recentChannelFactory = SingleInstanceFactory(recentChannelDefinition)
        module.saveMapping(recentChannelKey, recentChannelFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(recentChannelFactory)
        }
        Pair(module, recentChannelFactory)

        // Registered under the ConsentStore type with no secondary types, so a request for
        // SharedPrefsConsentStore itself finds no definition.
        val consentStoreDefinition = BeanDefinition(registry.rootScopeQualifier, ConsentStore::class, null, SharedPrefsConsentStoreFactory, kind, emptyList())
        val consentStoreKey = indexKey(consentStoreDefinition.primaryType, null, registry.rootScopeQualifier)
        val consentStoreFactory = SingleInstanceFactory(consentStoreDefinition)
        module.saveMapping(consentStoreKey, consentStoreFactory, false)
        if (module.createdAtStart) {
            module.eagerInstances.add(consentStoreFactory)
        }
        Pair(module, consentStoreFactory)
    }
}

/**
 * Builds the recent-channel store over a private SharedPreferences file; the parameters are not
 * used.
 */
internal object RecentChannelStoreFactory : (Scope, ParametersHolder) -> RecentChannelStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RecentChannelStore {
        // The file name selects which stored data is read, so changing it starts from an empty
        // store; androidContext() needs an Android context to have been given to Koin at start.
        val sharedPreferences = scope.androidContext().getSharedPreferences("recentChannelStore", Context.MODE_PRIVATE)
        return RecentChannelStore(sharedPreferences)
    }
}

/**
 * Builds the consent store over its own private preferences file and returns it as the
 * ConsentStore type that the definition above is keyed by.
 */
internal object SharedPrefsConsentStoreFactory : (Scope, ParametersHolder) -> ConsentStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConsentStore {
        // This is a different file from the recent-channel store, so the two never share keys.
        val sharedPreferences = scope.androidContext().getSharedPreferences("KEY_CONSENTS_STORAGE", Context.MODE_PRIVATE)
        return SharedPrefsConsentStore(sharedPreferences)
    }
}
