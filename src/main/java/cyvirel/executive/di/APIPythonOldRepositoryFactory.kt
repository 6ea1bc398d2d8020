/*
 * Koin definition that pairs the APIPython singleton from NetworkModules with AppStorePreferences
 * to build APIPythonOldIml, exposed as APIPythonOldRepo; either lookup throws if its type has no
 * definition in the container.
 */
package cyvirel.executive.di

import cyvirel.executive.api.APIPython
import cyvirel.executive.api.APIPythonOldIml
import cyvirel.executive.api.APIPythonOldRepo
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object APIPythonOldRepositoryFactory : Function2<Scope, DefinitionParameters, APIPythonOldRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): APIPythonOldRepo = APIPythonOldIml(
        scope.get<APIPython>(APIPython::class, null, null),
        scope.get<AppStorePreferences>(AppStorePreferences::class, null,
        null)
    )
}
