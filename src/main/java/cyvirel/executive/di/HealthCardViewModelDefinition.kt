/*
 * Builds a HealthCardViewModel for Koin by pulling its three constructor arguments from the scope,
 * ignoring any definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HealthCardViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.HealthCardViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.HealthCardViewModel {
        // Each get() resolves the type its constructor slot requires, so an unregistered type
        // throws during construction.
        return cyvirel.executive.fragments.viewmodel.HealthCardViewModel(scope.get(),scope.get(),scope.get())
    }

}
