/*
 * Gives Koin a way to build InsuranceViewModel from the Application and the main and Php API
 * repositories held in the calling scope.
 */
package cyvirel.executive.di

import android.app.Application

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.InsuranceViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InsuranceViewModelDefinition : Lambda<InsuranceViewModel>(2), Function2<Scope, DefinitionParameters, InsuranceViewModel> {
    /**
     * These positional arguments follow InsuranceViewModel's constructor, with the Application
     * first and the two repositories after it.
     */
    override fun invoke(
        module: Scope,
        parameter: DefinitionParameters
    ) =
        InsuranceViewModel(
            module.get<Application>(),
            module.get<APIRepository>(),
            module.get<APIRepositoryPhp>()
        )
}
