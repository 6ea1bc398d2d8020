/*
 * Serves as a Koin definition. Each call pulls AppStorePreferences from the calling scope and
 * passes it, with the interface class, to NetworkBuilderPhp.
 */
package cyvirel.executive.di

import com.seltafen.base.retrofit.NetworkBuilderPhp
import cyvirel.executive.api.APIPhp
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds APIPhp on NetworkBuilderPhp's backend host.
 */
object ApiPhpFactory : Function2<Scope, DefinitionParameters, APIPhp> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): APIPhp =
        NetworkBuilderPhp.create(
            APIPhp::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
