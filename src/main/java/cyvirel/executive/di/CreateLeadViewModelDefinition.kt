/*
 * Lets Koin construct a CreateLeadViewModel: invoke fetches four dependencies from the scope, each
 * typed by its constructor slot, and ignores the parameters.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.views.createlead.viewmodel.CreateLeadViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CreateLeadViewModelDefinition : Function2<Scope, DefinitionParameters, CreateLeadViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CreateLeadViewModel {
        return CreateLeadViewModel(scope.get(), scope.get(), scope.get(),scope.get())

    }
}
