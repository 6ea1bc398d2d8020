/*
 * Builds a DashboardViewModel from the Application, APIRepository and APIRepositoryPhp that it
 * resolves from the Koin scope it is given. As a Function2 of scope and parameters, it fits Koin's
 * definition function type.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.DashboardViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DashboardViewModelFactory : Function2<Scope, DefinitionParameters, DashboardViewModel> {
  /**
   * Every lookup is unqualified, and the incoming parameters are neither read nor passed on.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): DashboardViewModel = DashboardViewModel(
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
