/*
 * Koin definition function for IGarageRepo: the scope supplies AppStorePreferences, and
 * NetworkBuilderIndia builds the client from it. Any parameters passed at resolution are not used.
 */
package cyvirel.executive.di

import cyvirel.executive.api.IGarageRepo
import cyvirel.executive.api.NetworkBuilderIndia
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds IGarageRepo on NetworkBuilderIndia's host, the one of the workshop/ and trailing-slash
 * paths; its long timeouts suit the streamed downloads and the selfie upload.
 */
object IGarageRepoFactory : Function2<Scope, DefinitionParameters, IGarageRepo> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IGarageRepo =
        NetworkBuilderIndia.create(
            IGarageRepo::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
