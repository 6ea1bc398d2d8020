/*
 * Builds a UserListViewModel from the Application, both API repositories and the RoomRepository,
 * each resolved from the Koin scope it receives. Its Function2 form matches Koin's definition
 * function type, so the object can be passed wherever Koin expects a definition.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.fragments.viewmodel.UserListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserListViewModelFactory : Function2<Scope, DefinitionParameters, UserListViewModel> {
  /**
   * Every get is unqualified and forwards no parameters, so the definition parameters handed to
   * invoke play no part.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): UserListViewModel = UserListViewModel(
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
    roomRepository = _scope.get<RoomRepository>(
      clazz = RoomRepository::class,
      qualifier = null,
      parameters = null,
    ),
  )
}
