/*
 * Constructs a RoasterManagementViewModel for Koin, resolving its four constructor dependencies
 * from the given scope by the type each parameter declares.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.views.roastermanagement.RoasterManagementViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RoasterManagementViewModelDefinition : Function2<Scope, DefinitionParameters, RoasterManagementViewModel> {
    /**
     * Koin throws here if any of the four types lacks a definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RoasterManagementViewModel =
        RoasterManagementViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
