/*
 * Gives Koin a DelayReasonViewModel built from three dependencies found in the scope; the
 * definition parameters play no part.
 */
package cyvirel.executive.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DelayReasonViewModelDefinition :
    Function2<Scope, DefinitionParameters, cyvirel.executive.fragments.viewmodel.DelayReasonViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters,
    ): cyvirel.executive.fragments.viewmodel.DelayReasonViewModel {
        // The scope resolves each argument by its constructor parameter's type, so a type Koin has
        // no binding for makes this throw.
        return cyvirel.executive.fragments.viewmodel.DelayReasonViewModel(scope.get(),scope.get(),scope.get())
    }

}
