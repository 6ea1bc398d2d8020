/*
 * Koin definition object: invoke runs when API is resolved and builds the service from the
 * AppStorePreferences fetched out of the same scope.
 */
package cyvirel.executive.di

import cyvirel.executive.api.API
import cyvirel.executive.network.NetworkBuilder
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds API on NetworkBuilder's host, the Malaysian one when the stored language is Malaysia.
 */
object ApiFactory : Function2<Scope, DefinitionParameters, API> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): API =
        NetworkBuilder.create(
            API::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
