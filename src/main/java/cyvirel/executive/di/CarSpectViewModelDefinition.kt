/*
 * Supplies Koin with a CarSpectViewModel whose three constructor arguments come from the scope,
 * without reading the definition parameters.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CarSpectViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.CarSpectViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.CarSpectViewModel {
        // Each get() infers its type from the matching constructor parameter, so an unregistered
        // type fails this construction.
        return cyvirel.executive.fragments.viewmodel.CarSpectViewModel(scope.get(),scope.get(),scope.get())
    }

}
