/*
 * Builds a SaveOrderViewModel for Koin, taking its four constructor arguments from the scope and
 * ignoring definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SaveOrderViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.SaveOrderViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.SaveOrderViewModel {
        // Every get() resolves by the type its constructor parameter declares, so a missing
        // binding throws while the view model is being built.
        return cyvirel.executive.fragments.viewmodel.SaveOrderViewModel(scope.get(),scope.get(),scope.get(),scope.get())
    }

}
