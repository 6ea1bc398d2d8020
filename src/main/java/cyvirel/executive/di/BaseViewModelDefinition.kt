/*
 * Builds a BaseViewModel for Koin by pulling the Application and seven API repositories from the
 * resolving scope and passing them positionally.
 */
package cyvirel.executive.di

import android.app.Application

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.network.BaseViewModel

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BaseViewModelDefinition :Lambda<BaseViewModel>(2), Function2<Scope, DefinitionParameters, BaseViewModel> {
    /**
     * Each get runs in argument order, and if any of these types is not registered, Koin throws at
     * that call and no view model is built.
     */
    override fun invoke(
        module: Scope,
        parameter: DefinitionParameters
    ) =
        BaseViewModel(
            module.get<Application>(),
            module.get<APIRepository>(),
            module.get<APIRepositoryPhp>(),
            module.get<ApiGarageRepo>(),
            module.get<ApiRegistrationRepo>(),
            module.get<ApiMalaysiaRepo>(),
            module.get<ApiIndiaRepo>(),
            module.get<ApiRepoLocal>()
        )
}
