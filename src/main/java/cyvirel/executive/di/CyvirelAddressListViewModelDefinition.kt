/*
 * Builds a CyvirelAddressListViewModel for Koin from four dependencies pulled out of the scope;
 * any definition parameters passed in are ignored.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CyvirelAddressListViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.CyvirelAddressListViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.CyvirelAddressListViewModel {
        // Each of the four get() calls picks its type from the constructor parameter it fills,
        // failing if no binding exists.
        return cyvirel.executive.fragments.viewmodel.CyvirelAddressListViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }

}
