package cyvirel.executive.di

import cyvirel.executive.api.MalaysiaApiRepo
import cyvirel.executive.network.NetworkBuilder
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the Malaysian login API with NetworkBuilder, which serves API's login/ and picks the
 * Malaysian host from the stored language.
 */
object MalaysiaApiRepoFactory : Function2<Scope, DefinitionParameters, MalaysiaApiRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MalaysiaApiRepo =
        NetworkBuilder.create(
            MalaysiaApiRepo::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
