/*
 * Builds an EstimateCalculatorViewModel from an App instance and the two API repositories resolved
 * from the Koin scope. Its shape matches Koin's definition function type.
 */
package cyvirel.executive.di

import cyvirel.executive.App
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.EstimateCalculatorViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EstimateCalculatorViewModelFactory : Function2<Scope, DefinitionParameters, EstimateCalculatorViewModel> {
  /**
   * The first lookup keys on App::class rather than Application, so the scope must hold a
   * definition that resolves as App. The parameters are unused.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): EstimateCalculatorViewModel = EstimateCalculatorViewModel(
    app = _scope.get<App>(
      clazz = App::class,
      qualifier = null,
      parameters = null,
    ),
    apiRepo = _scope.get<APIRepository>(
      clazz = APIRepository::class,
      qualifier = null,
      parameters = null,
    ),
    apiPhpRepo = _scope.get<APIRepositoryPhp>(
      clazz = APIRepositoryPhp::class,
      qualifier = null,
      parameters = null,
    ),
  )
}
