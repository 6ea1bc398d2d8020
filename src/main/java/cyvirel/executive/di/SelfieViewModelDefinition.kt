/*
 * Constructs a SelfieViewModel for Koin, resolving its four constructor dependencies from the
 * scope from left to right.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.SelfieViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SelfieViewModelDefinition : Function2<Scope, DefinitionParameters, SelfieViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SelfieViewModel {
        return SelfieViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }
}
