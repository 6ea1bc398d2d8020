/*
 * Supplies Koin with a HomeViewModel whose four constructor dependencies are each looked up in the
 * scope passed to invoke.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.HomeViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HomeViewModelDefinition : Function2<Scope, DefinitionParameters, HomeViewModel> {
    /**
     * A missing definition for any argument type makes Koin throw.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeViewModel =
        HomeViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
