/*
 * Builds a FilterViewModel from four dependencies resolved from the Koin scope: the Application,
 * both API repositories and the RoomRepository. As a Function2 of scope and parameters, it can
 * serve directly as a Koin definition.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.fragments.viewmodel.FilterViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FilterViewModelFactory : Function2<Scope, DefinitionParameters, FilterViewModel> {
  /**
   * Each get is unqualified and passes no parameters, so the definition parameters given here are
   * ignored. A missing binding makes Koin throw.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): FilterViewModel = FilterViewModel(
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
