/*
 * A function that, when invoked, resolves OrderViewModel through Koin's getViewModel on owner,
 * with the given qualifier and parameters.
 */
package cyvirel.executive.fragments.views.orders

import androidx.lifecycle.LifecycleOwner
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Scoped to owner itself, with no from; it matches the shared instance only when owner is that
 * activity.
 */
class OrderGSTAndIGSTUpdateFragmentOrderViewModel(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<OrderViewModel> {
    override fun invoke(): OrderViewModel {
        // Each invoke looks the view model up again; after the first call the store returns the
        // instance it already holds.
        return owner.getViewModel(clazz = OrderViewModel::class, qualifier = qualifier, parameters = parameters)
    }
}
