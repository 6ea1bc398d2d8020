/*
 * Gets an OrderViewModel scoped to the given lifecycle owner through Koin's getViewModel, passing
 * on the optional qualifier and parameters. Unlike the fragment provider, it takes no separate
 * store owner, so the instance is tied to the owner itself.
 */
package cyvirel.executive.fragments.views.orders

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderWrapperActivityViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel = owner.getViewModel(
        OrderViewModel::class,
        qualifier,
        parameters
    )
}
