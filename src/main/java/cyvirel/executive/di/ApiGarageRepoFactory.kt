/*
 * Koin definition that constructs ApiGarageRepo around the IGarageRepo client, which
 * NetworkModules registers as a single, so each ApiGarageRepo built here shares one client.
 */
package cyvirel.executive.di

import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.IGarageRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiGarageRepoFactory : Function2<Scope, DefinitionParameters, ApiGarageRepo> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ApiGarageRepo =
        ApiGarageRepo(scope.get<IGarageRepo>(IGarageRepo::class, null, null))
}
