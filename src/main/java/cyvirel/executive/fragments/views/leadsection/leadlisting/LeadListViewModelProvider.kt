/*
 * Acts as a no-argument function that resolves a LeadListViewModel through Koin for the given
 * lifecycle owner, passing the stored qualifier and parameters on every call.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import androidx.lifecycle.LifecycleOwner

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LeadListViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LeadListViewModel {
    override fun invoke(): LeadListViewModel {
        return owner.getViewModel(LeadListViewModel::class, qualifier, parameters)
    }
}
