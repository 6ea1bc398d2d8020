/*
 * Builds a UserDetailsViewModel for Koin by resolving its three constructor dependencies from the
 * scope passed to invoke.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.UserDetailsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserDetailsViewModelDefinition : Function2<Scope, DefinitionParameters, UserDetailsViewModel> {
    /**
     * Koin throws if any of these types has no definition in the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserDetailsViewModel =
        UserDetailsViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
