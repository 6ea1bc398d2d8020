/*
 * Builds a LeadStatusViewModel from the Application and the two API repositories resolved from the
 * Koin scope. Its Function2 signature fits Koin's definition type.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.LeadStatusViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LeadStatusViewModelFactory : Function2<Scope, DefinitionParameters, LeadStatusViewModel> {
  /**
   * Nothing from the incoming parameters reaches the constructor. Every lookup is unqualified, and
   * a missing binding makes Koin throw.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): LeadStatusViewModel = LeadStatusViewModel(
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
