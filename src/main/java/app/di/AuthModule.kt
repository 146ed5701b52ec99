/*
 * Registers two Koin singletons: an identifier string from the app id store and a
 * consent-management config with one GDPR campaign. The private invokable objects hold how each
 * value is built, and declare binds them into the given module.
 */
package app.di

import app.ads.AppIdStore
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object AuthModule {

    private object AuthIdLookup {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): String {
            return scope.get<AppIdStore>().uniqueId
        }
    }

    private object ConsentManagerDefinition {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): SpConfig = config {
            accountId = 1294
            propertyName = "android-example-property"
            +CampaignType.GDPR
        }
    }

    fun declare(module: Module) {
        with(module) {
            // Callers must ask for this value with the same AuthType.AuthId qualifier, because the
            // bound type is a plain String.
            single(named(AuthType.AuthId)) { AuthIdLookup(this, it) }

            single { ConsentManagerDefinition(this, it) }
        }
    }

}
