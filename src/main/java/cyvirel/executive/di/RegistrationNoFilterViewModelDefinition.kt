/*
 * Creates a RegistrationNoFilterViewModel for Koin from three scope-resolved constructor
 * arguments, without using the definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RegistrationNoFilterViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.RegistrationNoFilterViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.RegistrationNoFilterViewModel {
        // The type of each get() is inferred from its constructor parameter, and construction
        // fails if Koin has no binding for that type.
        return cyvirel.executive.fragments.viewmodel.RegistrationNoFilterViewModel(scope.get(),scope.get(),scope.get())
    }

}
