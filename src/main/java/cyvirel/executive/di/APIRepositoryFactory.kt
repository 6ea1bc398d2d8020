/*
 * Koin definition that resolves the API singleton and AppStorePreferences from the scope and wraps
 * them in APIRepositoryImpl, so consumers asking for APIRepository receive that implementation.
 */
package cyvirel.executive.di

import cyvirel.executive.api.API
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryImpl
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object APIRepositoryFactory : Function2<Scope, DefinitionParameters, APIRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): APIRepository = APIRepositoryImpl(
        scope.get<API>(API::class, null, null),
        scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
    )

}
