/*
 * Koin definition that satisfies the ApiRepoLocal type with an ApiLocalHitApis instance, fed the
 * ApiLocalInterface client that CyviRelApiFactory in NetworkModules creates from
 * AppStorePreferences.
 */
package cyvirel.executive.di

import cyvirel.executive.ApiLocalHitApis
import cyvirel.executive.ApiLocalInterface
import cyvirel.executive.api.ApiRepoLocal
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiRepoLocalFactory : Function2<Scope, DefinitionParameters, ApiRepoLocal> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiRepoLocal =
        ApiLocalHitApis(scope.get<ApiLocalInterface>(ApiLocalInterface::class, null, null))
}
