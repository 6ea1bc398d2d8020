/*
 * Koin factory that returns an OrderViewModel scoped to the given owner rather than the activity;
 * it is typed as plain ViewModel, so callers must cast to reach order members.
 */
package cyvirel.executive.fragments.views.orders

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderLeadListFragmentViewModel(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {

    override operator fun invoke(): ViewModel {
        return owner.getViewModel(
            OrderViewModel::class,
            qualifier,
            parameters
        )
    }
}
