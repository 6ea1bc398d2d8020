/*
 * Builds a LeadOrderSearchViewModel for Koin with four constructor arguments, each obtained from
 * the supplied scope through type inference.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.LeadOrderSearchViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LeadOrderSearchViewModelDefinition : Function2<Scope, DefinitionParameters, LeadOrderSearchViewModel> {
    /**
     * If any argument type has no definition in the scope, Koin throws during resolution.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LeadOrderSearchViewModel =
        LeadOrderSearchViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
