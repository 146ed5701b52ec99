/*
 * Adds the data-layer definitions to a Koin module when called with that module. Factories make a
 * new object each time one is asked for, and singles make one object that every caller shares. The
 * ContentResolver definition takes its value from the Android context held by the scope, so that
 * context has to be registered with Koin first.
 */
package app.di

import android.content.ContentResolver
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DataModule3 : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.factory(definition = WorkManagerDefinition)
        module.factory(definition = RepositoriesDefinition)
        // These three definitions are singles, so every object that depends on them gets the same
        // instance.
        module.single(definition = ServiceFactoryDefinition)
        module.single(definition = UniversalLinkDefinition)
        module.single(definition = CommentsStoreDefinition)
        module.factory(definition = TimelineFetcherDefinition)
        module.factory(definition = ContentResolverDefinition)
    }

    companion object {

        val instance: DataModule3 = DataModule3()
    }


    object ContentResolverDefinition : (Scope, ParametersHolder) -> ContentResolver {

        override fun invoke(scope: Scope, params: ParametersHolder): ContentResolver {
            // A new lookup is made for each request, but it returns whatever resolver the Android
            // context holds.
            return scope.androidContext().contentResolver
        }
    }
}
