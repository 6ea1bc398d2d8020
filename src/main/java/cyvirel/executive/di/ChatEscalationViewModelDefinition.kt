/*
 * Gives Koin a factory function that creates a ChatEscalationViewModel from three dependencies
 * looked up in the calling scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.ChatEscalationViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ChatEscalationViewModelDefinition : Function2<Scope, DefinitionParameters, ChatEscalationViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChatEscalationViewModel {
        // Each get() takes its requested type from the matching constructor parameter.
        return ChatEscalationViewModel(scope.get(), scope.get(), scope.get())
    }
}
