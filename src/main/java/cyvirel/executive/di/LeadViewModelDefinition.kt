/*
 * Creates a LeadViewModel for Koin by filling its four constructor parameters from the scope given
 * to invoke.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.LeadViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LeadViewModelDefinition : Function2<Scope, DefinitionParameters, LeadViewModel> {
    /**
     * Each scope.get() resolves the type declared at its position in the constructor.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LeadViewModel =
        LeadViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
