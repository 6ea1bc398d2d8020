/*
 * Koin resolves IndiaApiRepo through this object. Each call fetches the stored preferences from
 * the scope and hands them, with the interface class, to NetworkBuilderIndia.
 */
package cyvirel.executive.di

import cyvirel.executive.api.IndiaApiRepo
import cyvirel.executive.api.NetworkBuilderIndia
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the Indian login API with NetworkBuilderIndia.
 */
object IndiaApiRepoFactory : Function2<Scope, DefinitionParameters, IndiaApiRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IndiaApiRepo =
        NetworkBuilderIndia.create(
            IndiaApiRepo::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
