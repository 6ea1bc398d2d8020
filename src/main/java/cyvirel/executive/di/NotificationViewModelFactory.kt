/*
 * Builds a NotificationViewModel from the Application and both API repositories taken from the
 * Koin scope, in a form Koin accepts as a definition function.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.NotificationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationViewModelFactory : Function2<Scope, DefinitionParameters, NotificationViewModel> {
  /**
   * Each dependency is looked up by class alone, with no qualifier or parameters, so the
   * parameters given to invoke are ignored.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): NotificationViewModel = NotificationViewModel(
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
