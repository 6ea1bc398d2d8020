/*
 * When invoked, resolves OrderViewModel lazily through Koin, taking it from the store of the owner
 * that from yields.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Shares the OrderViewModel held by the from owner, so this fragment sees the same state as its
 * siblings.
 */
class OrderDetailsInsuranceFragmentOrderViewModel(private val fragment: Fragment, private val qualifier: Qualifier?, private val from: () -> ViewModelStoreOwner, private val parameters: ParametersDefinition?) : Function0<OrderViewModel> {
    override fun invoke(): OrderViewModel {
        // The qualifier and parameters reach Koin unchanged; from is called only now.
        return fragment.getSharedViewModel(clazz = OrderViewModel::class, qualifier = qualifier, from = from, parameters = parameters)
    }
}
