package app.di

import app.ads.AppIdStore
import d.k.a.i.d_2
import d.k.a.l.t.o_2
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object AuthModule {

    private object AuthIdLookup {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): String {
            // Resolved only under the AuthType.AuthId qualifier, not as a plain String.
            return scope.get<AppIdStore>().uniqueId
        }
    }

    private object ConsentManagerDefinition {
        operator fun invoke(scope: Scope, definitionParameters: ParametersHolder): o_2 = d_2.a {
            e(1294)
            f("android-example-property")
            a(d.k.a.k.a.GDPR)
        }
    }

    fun declare(module: Module) {
        with(module) {
            single(named(AuthType.AuthId)) { AuthIdLookup(this, it) }

            // Declared as single, so the configured instance is built once and reused.
            single { ConsentManagerDefinition(this, it) }
        }
    }

}
