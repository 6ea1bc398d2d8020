/*
 * Builds a BusinessOrderSearchViewModel for Koin by fetching its three constructor arguments from
 * the scope; definition parameters are not used.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BusinessOrderSearchViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.BusinessOrderSearchViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.BusinessOrderSearchViewModel {
        // Arguments are looked up by the type each constructor slot expects, and a missing binding
        // throws here.
        return cyvirel.executive.fragments.viewmodel.BusinessOrderSearchViewModel(scope.get(),scope.get(),scope.get())
    }

}
