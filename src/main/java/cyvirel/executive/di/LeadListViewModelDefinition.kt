/*
 * Builds a LeadListViewModel for Koin from three dependencies resolved in the scope; the
 * definition parameters are not used.
 */
package cyvirel.executive.di

import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LeadListViewModelDefinition :Function2<Scope, DefinitionParameters, LeadListViewModel>{
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LeadListViewModel {
        return LeadListViewModel(scope.get(),scope.get(),scope.get())
    }
}
