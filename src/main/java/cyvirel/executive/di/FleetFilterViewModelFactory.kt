/*
 * Creates a FleetFilterViewModel, resolving the Application, APIRepository, APIRepositoryPhp and
 * RoomRepository from the Koin scope in the order they are written. Its Function2 shape matches
 * Koin's definition type, so it can be registered without a wrapping lambda.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.fragments.viewmodel.FleetFilterViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FleetFilterViewModelFactory : Function2<Scope, DefinitionParameters, FleetFilterViewModel> {
  /**
   * The lookups carry no qualifier, so each type needs one unqualified binding. The incoming
   * parameters are dropped.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): FleetFilterViewModel = FleetFilterViewModel(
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
