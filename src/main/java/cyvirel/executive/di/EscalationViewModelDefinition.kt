/*
 * Creates an EscalationViewModel for Koin, resolving its four constructor arguments from the scope
 * and not reading definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EscalationViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.EscalationViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.EscalationViewModel {
        // Arguments are fetched by the type each constructor parameter declares, and a missing
        // binding fails here.
        return cyvirel.executive.fragments.viewmodel.EscalationViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }

}
