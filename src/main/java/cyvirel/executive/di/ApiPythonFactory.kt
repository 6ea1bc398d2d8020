/*
 * Koin calls invoke with its scope to make APIPython. The preferences are looked up with no
 * qualifier and no parameters, so the single AppStorePreferences registered in App is the one
 * used.
 */
package cyvirel.executive.di

import cyvirel.executive.api.APIPython
import cyvirel.executive.network.NetworkBuilderPython
import cyvirel.executiveutils.AppStorePreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds APIPython with NetworkBuilderPython, whose timeouts are the long ones.
 */
object ApiPythonFactory : Function2<Scope, DefinitionParameters, APIPython> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): APIPython =
        NetworkBuilderPython.create(
            APIPython::class.java,
            scope.get<AppStorePreferences>(AppStorePreferences::class, null, null)
        )
}
