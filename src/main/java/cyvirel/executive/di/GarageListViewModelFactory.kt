/*
 * Creates a GarageListViewModel wired to the Application, both API repositories and the
 * RoomRepository, all fetched from the Koin scope it receives. The object has Koin's definition
 * function shape, so this one instance builds a new view model each time Koin calls it.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.fragments.viewmodel.GarageListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GarageListViewModelFactory : Function2<Scope, DefinitionParameters, GarageListViewModel> {
  /**
   * The definition parameters are not used, and each get names only the class, with no qualifier.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): GarageListViewModel = GarageListViewModel(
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
