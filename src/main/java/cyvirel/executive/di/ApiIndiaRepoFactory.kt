/*
 * Koin definition wrapping the IndiaApiRepo singleton from NetworkModules in a new ApiIndiaRepo
 * each time the container invokes it.
 */
package cyvirel.executive.di

import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.IndiaApiRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiIndiaRepoFactory : Function2<Scope, DefinitionParameters, ApiIndiaRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiIndiaRepo = ApiIndiaRepo(scope.get<IndiaApiRepo>(IndiaApiRepo::class, null, null))

}
