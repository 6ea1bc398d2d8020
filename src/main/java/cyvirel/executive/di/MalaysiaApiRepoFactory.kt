/*
 * Koin definition for MalaysiaApiRepo. Unlike ApiFactory, it passes NetworkBuilder a fixed base
 * URL as third argument, so the host does not follow the stored language; the preferences still
 * come from the scope.
 */
package cyvirel.executive.di

import cyvirel.executive.api.MalaysiaApiRepo
import cyvirel.executive.network.NetworkBuilder
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the Malaysian login API with NetworkBuilder on the Malaysian host, whatever language is
 * stored when it is built.
 */
object MalaysiaApiRepoFactory : Function2<Scope, DefinitionParameters, MalaysiaApiRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MalaysiaApiRepo =
        NetworkBuilder.create(
            MalaysiaApiRepo::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null),
            "https://mly.api.workshop.example/"
        )
}
