/*
 * Builds a NewDashBoardViewModel from the Application, APIRepository, APIRepositoryPhp and
 * ApiGarageRepo resolved from the Koin scope. The object's Function2 shape matches Koin's
 * definition function type, so it can be handed to Koin as the definition itself.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.fragments.viewmodel.NewDashBoardViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewDashBoardViewModelFactory : Function2<Scope, DefinitionParameters, NewDashBoardViewModel> {
  /**
   * ApiGarageRepo is needed on top of the usual three, so the scope must also bind it without a
   * qualifier. The parameters go unused.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): NewDashBoardViewModel = NewDashBoardViewModel(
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
    apiGarageRepo = _scope.get<ApiGarageRepo>(
      clazz = ApiGarageRepo::class,
      qualifier = null,
      parameters = null,
    ),
  )
}
