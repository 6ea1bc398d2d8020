/*
 * Resolves a LeadViewModel through Koin each time it is invoked, tied to the given lifecycle owner
 * and passing on the optional qualifier and parameters.
 */
package cyvirel.executive.fragments.views.leadsection.leaddetail

import androidx.lifecycle.LifecycleOwner
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Implementing Function0 lets an instance be called like a no-argument lambda.
 */
class LeadDetailViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<LeadViewModel> {
    override fun invoke() =
        owner.getViewModel(LeadViewModel::class, qualifier, parameters)
}
