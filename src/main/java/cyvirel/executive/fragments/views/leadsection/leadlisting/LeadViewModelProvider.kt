/*
 * Acts as a no-argument function that resolves a LeadViewModel through Koin for the given
 * lifecycle owner; every invocation makes a fresh lookup with the stored qualifier and parameters.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import androidx.lifecycle.LifecycleOwner

import cyvirel.executive.fragments.viewmodel.LeadViewModel

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LeadViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> LeadViewModel {
    override fun invoke(): LeadViewModel {
        return owner.getViewModel(LeadViewModel::class, qualifier, parameters)
    }
}
