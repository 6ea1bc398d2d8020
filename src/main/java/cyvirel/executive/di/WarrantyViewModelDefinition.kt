/*
 * Builds a WarrantyViewModel for Koin by resolving its three constructor arguments from the scope
 * and disregarding any passed parameters.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.WarrantyViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WarrantyViewModelDefinition: Function2<Scope, DefinitionParameters, WarrantyViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WarrantyViewModel {
        return WarrantyViewModel(scope.get(), scope.get(), scope.get())
    }
}
