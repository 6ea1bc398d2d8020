/*
 * Builds a SignUpViewModel from the Application and both API repositories resolved from the Koin
 * scope. As a Function2 of scope and parameters, it can be registered as a Koin definition.
 */
package cyvirel.executive.di

import android.app.Application
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.viewmodel.SignUpViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SignUpViewModelFactory : Function2<Scope, DefinitionParameters, SignUpViewModel> {
  /**
   * No qualifier is used, and the incoming parameters are left untouched.
   */
  override fun invoke(
    _scope: Scope,
    parameters: DefinitionParameters,
  ): SignUpViewModel = SignUpViewModel(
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
