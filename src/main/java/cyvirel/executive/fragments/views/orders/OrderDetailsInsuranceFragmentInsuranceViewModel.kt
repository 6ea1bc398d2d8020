/*
 * Gets InsuranceViewModel from Koin only when invoked, using the owner from from, the qualifier
 * and the parameters.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.InsuranceViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * A null qualifier picks the default definition, and the instance comes from the owner's store,
 * shared with other fragments.
 */
class OrderDetailsInsuranceFragmentInsuranceViewModel(private val fragment: Fragment, private val qualifier: Qualifier?, private val from: () -> ViewModelStoreOwner, private val parameters: ParametersDefinition?) : Function0<InsuranceViewModel> {
    override fun invoke(): InsuranceViewModel {
        // Repeated calls with the same owner and qualifier return the stored instance instead of a
        // new one.
        return fragment.getSharedViewModel<InsuranceViewModel>(clazz = InsuranceViewModel::class, qualifier = qualifier, from = from, parameters = parameters)
    }
}
