/*
 * Produces an InventoryViewModel for Koin by resolving its four constructor dependencies one by
 * one from the supplied scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.InventoryViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InventoryViewModelDefinition : Function2<Scope, DefinitionParameters, InventoryViewModel> {
    /**
     * Each scope.get() takes its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): InventoryViewModel =
        InventoryViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
