/*
 * Builds an NpsViewModel, from the views.nps package, with the Application and both API
 * repositories resolved from the Koin scope. Its signature fits Koin's definition type.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.nps.NpsViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NpsViewModelFactory : Function2<Scope, DefinitionParameters, NpsViewModel> {
  /**
   * The lookups are unqualified and the parameters argument is not used. A missing binding makes
   * Koin throw.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): NpsViewModel = NpsViewModel(
    app = _scope.get<Application>(
      clazz = Application::class,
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
