/*
 * Lazily supplies an InventoryViewModel: each invoke asks Koin for the instance shared through the
 * store owner that from returns, passing qualifier and parameters through unchanged, so it fits
 * anywhere a () -> InventoryViewModel is expected.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.InventoryViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderInventoryFragmentSharedViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: Function0<ViewModelStoreOwner>,
    private val parameters: ParametersDefinition?
) : Function0<InventoryViewModel> {

    public override operator fun invoke(): InventoryViewModel {
        return fragment.getSharedViewModel(InventoryViewModel::class, qualifier, from, parameters)
    }
}
