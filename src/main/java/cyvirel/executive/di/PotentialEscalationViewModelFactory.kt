/*
 * Builds a PotentialEscalationViewModel with the Application, APIRepository and APIRepositoryPhp
 * resolved from the Koin scope, shaped as a Koin definition function.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscalationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PotentialEscalationViewModelFactory : Function2<Scope, DefinitionParameters, PotentialEscalationViewModel> {
  /**
   * The arguments are resolved left to right as written, and each get keys only on the class, so
   * an absent binding makes Koin throw before the view model is constructed. The parameters are
   * ignored.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): PotentialEscalationViewModel = PotentialEscalationViewModel(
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
