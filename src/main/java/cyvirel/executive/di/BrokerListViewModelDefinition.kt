/*
 * Creates a BrokerListViewModel for Koin, taking all six constructor arguments from the scope and
 * ignoring any definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BrokerListViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.BrokerListViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.BrokerListViewModel {
        // Each get() is resolved by the type of its constructor parameter, so a type Koin has no
        // binding for makes this call fail.
        return cyvirel.executive.fragments.viewmodel.BrokerListViewModel(scope.get(),scope.get(),scope.get(),scope.get(),scope.get(),scope.get())
    }

}
