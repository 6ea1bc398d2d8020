/*
 * Produces a SourceSelectViewModel for Koin, taking each of its three constructor arguments from
 * the supplied scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.SourceSelectViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SourceSelectViewModelDefinition : Function2<Scope, DefinitionParameters, SourceSelectViewModel> {
    /**
     * Each scope.get() infers its type from the constructor parameter it fills.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SourceSelectViewModel =
        SourceSelectViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
