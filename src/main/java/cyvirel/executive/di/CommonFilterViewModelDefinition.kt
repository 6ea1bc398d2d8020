/*
 * Builds a CommonFilterViewModel for Koin by resolving all six of its constructor arguments from
 * the given scope, each typed by the parameter it fills.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.CommonFilterViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommonFilterViewModelDefinition : Function2<Scope, DefinitionParameters, CommonFilterViewModel> {
    /**
     * Koin throws when it resolves a type that has no definition in this scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommonFilterViewModel =
        CommonFilterViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
