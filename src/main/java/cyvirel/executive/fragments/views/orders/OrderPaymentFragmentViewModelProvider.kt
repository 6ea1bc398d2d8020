/*
 * Fetches the activity-shared OrderViewModel for a fragment through Koin's getSharedViewModel,
 * passing on the stored qualifier, store-owner function and parameters. Each call asks Koin again,
 * so the store that from returns at that moment decides which instance comes back.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderPaymentFragmentViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel = fragment.getSharedViewModel(
        OrderViewModel::class,
        qualifier,
        from,
        parameters
    )
}
