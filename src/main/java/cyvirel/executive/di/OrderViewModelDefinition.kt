/*
 * Provides Koin's recipe for OrderViewModel, combining the Application with four API repositories:
 * main, Php, garage and registration.
 */
package cyvirel.executive.di

import android.app.Application

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.fragments.viewmodel.OrderViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OrderViewModelDefinition :Lambda<OrderViewModel>(2), Function2<Scope, DefinitionParameters, OrderViewModel> {
    /**
     * The repository types are declared single in RepoModules, so when that module is loaded,
     * every OrderViewModel built here shares the same repository instances.
     */
    override fun invoke(
        module: Scope,
        parameter: DefinitionParameters
    ) =
        OrderViewModel(
            module.get<Application>(),
            module.get<APIRepository>(),
            module.get<APIRepositoryPhp>(),
            module.get<ApiGarageRepo>(),
            module.get<ApiRegistrationRepo>()
        )
}
