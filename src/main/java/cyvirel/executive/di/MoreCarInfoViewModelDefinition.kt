/*
 * Lets Koin create MoreCarInfoViewModel from the Application and the main and Php API repositories
 * held in the resolving scope.
 */
package cyvirel.executive.di

import android.app.Application

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.MoreCarInfoViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MoreCarInfoViewModelDefinition : Lambda<MoreCarInfoViewModel>(2), Function2<Scope, DefinitionParameters, MoreCarInfoViewModel> {
    /**
     * Nothing here caches the result, so each invocation returns a fresh view model wrapping
     * whatever repository instances the scope holds.
     */
    override fun invoke(
        module: Scope,
        parameter: DefinitionParameters
    ) =
        MoreCarInfoViewModel(
            module.get<Application>(),
            module.get<APIRepository>(),
            module.get<APIRepositoryPhp>()
        )
}
