/*
 * Supplies Koin with an InsuranceCompanyListViewModel whose four constructor arguments are taken
 * from the scope; the definition parameters go unused.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InsuranceCompanyListViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.InsuranceCompanyListViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.InsuranceCompanyListViewModel {
        // Each argument is resolved by the type of the constructor parameter it fills, so a type
        // with no binding makes this call throw.
        return cyvirel.executive.fragments.viewmodel.InsuranceCompanyListViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }

}
