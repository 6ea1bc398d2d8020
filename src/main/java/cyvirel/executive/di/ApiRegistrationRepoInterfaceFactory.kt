/*
 * Invoked by Koin when ApiRegistrationRepoInterface is requested. It returns whatever
 * NetworkBuilderIndia.create builds from the interface class and the stored preferences, and it
 * ignores the definition parameters.
 */
package cyvirel.executive.di

import cyvirel.executive.api.ApiRegistrationRepoInterface
import cyvirel.executive.api.NetworkBuilderIndia
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the registration lookup on NetworkBuilderIndia's host, the one of the workshop/ paths and
 * the trailing-slash login/.
 */
object ApiRegistrationRepoInterfaceFactory : Function2<Scope, DefinitionParameters, ApiRegistrationRepoInterface> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiRegistrationRepoInterface =
        NetworkBuilderIndia.create(
            ApiRegistrationRepoInterface::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
