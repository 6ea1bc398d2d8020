/*
 * Tells Koin how to construct LoginViewModel, resolving the stored app preferences, the
 * Application and five API repositories from the scope.
 */
package cyvirel.executive.di

import android.app.Application

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.fragments.viewmodel.LoginViewModel
import cyvirel.executiveutils.AppStorePreferences

import kotlin.jvm.internal.Lambda

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginViewModelDefinition : Lambda<LoginViewModel>(2), Function2<Scope, DefinitionParameters, LoginViewModel> {
    /**
     * Unlike the other view model definitions here, this one puts AppStorePreferences first and
     * ApiGarageRepo before APIRepositoryPhp, following LoginViewModel's constructor order.
     */
    override fun invoke(
        module: Scope,
        parameter: DefinitionParameters
    ) =
        LoginViewModel(
            module.get<AppStorePreferences>(),
            module.get<Application>(),
            module.get<APIRepository>(),
            module.get<ApiGarageRepo>(),
            module.get<APIRepositoryPhp>(),
            module.get<ApiMalaysiaRepo>(),
            module.get<ApiIndiaRepo>()
        )
}
