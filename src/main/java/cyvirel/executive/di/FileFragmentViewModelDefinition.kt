/*
 * Creates a FileFragmentViewModel whenever Koin invokes this definition, pulling its four
 * collaborators from the supplied scope.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.viewmodel.FileFragmentViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FileFragmentViewModelDefinition : Function2<Scope, DefinitionParameters, FileFragmentViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FileFragmentViewModel {
        // If any argument type has no registration, scope.get() throws here.
        return FileFragmentViewModel(scope.get(), scope.get(), scope.get(),scope.get())
    }
}
