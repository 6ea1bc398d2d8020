/*
 * Koin definition that resolves the MalaysiaApiRepo client registered in NetworkModules and hands
 * it to ApiMalaysiaRepo; the lookup fails if that client is not declared.
 */
package cyvirel.executive.di

import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.MalaysiaApiRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiMalaysiaRepoFactory : Function2<Scope, DefinitionParameters, ApiMalaysiaRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiMalaysiaRepo =
        ApiMalaysiaRepo(scope.get<MalaysiaApiRepo>(MalaysiaApiRepo::class, null, null))
}
