/*
 * Koin definition that builds APIRepositoryImplPhp from two beans in the scope: the APIPhp client,
 * which NetworkModules declares as a single, and AppStorePreferences. The result is returned under
 * the APIRepositoryPhp type.
 */
package cyvirel.executive.di

import cyvirel.executive.api.APIPhp
import cyvirel.executive.api.APIRepositoryImplPhp
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object APIPhpRepositoryFactory : Function2<Scope, DefinitionParameters, APIRepositoryPhp> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): APIRepositoryPhp =
    APIRepositoryImplPhp(
        scope.get<APIPhp>(APIPhp::class, null, null),
        scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
    )

}
