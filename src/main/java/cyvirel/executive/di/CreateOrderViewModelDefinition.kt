/*
 * Creates a CreateOrderViewModel for Koin by pulling each of its three constructor dependencies
 * from the supplied scope, in constructor order.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.CreateOrderViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CreateOrderViewModelDefinition : Function2<Scope, DefinitionParameters, CreateOrderViewModel> {
    /**
     * Each scope.get() infers its requested type from the matching constructor parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CreateOrderViewModel =
        CreateOrderViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
