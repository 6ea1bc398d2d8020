/*
 * Constructs an IncentiveMetricsViewModel for Koin, fetching its three constructor arguments from
 * the given scope by the type each parameter declares.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.views.incentiveScreen.IncentiveMetricsViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object IncentiveMetricsViewModelDefinition : Function2<Scope, DefinitionParameters, IncentiveMetricsViewModel> {
    /**
     * The scope must already hold definitions for all three types.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IncentiveMetricsViewModel =
        IncentiveMetricsViewModel(
            scope.get(),
            scope.get(),
            scope.get()
        )
}
