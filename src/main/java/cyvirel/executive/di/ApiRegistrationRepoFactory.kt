/*
 * Koin definition building ApiRegistrationRepo on top of the ApiRegistrationRepoInterface
 * singleton that NetworkModules declares, so each ApiRegistrationRepo built receives the same
 * interface instance.
 */
package cyvirel.executive.di

import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRegistrationRepoInterface
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiRegistrationRepoFactory : Function2<Scope, DefinitionParameters, ApiRegistrationRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiRegistrationRepo =
        ApiRegistrationRepo(scope.get<ApiRegistrationRepoInterface>(ApiRegistrationRepoInterface::class, null, null))
}
