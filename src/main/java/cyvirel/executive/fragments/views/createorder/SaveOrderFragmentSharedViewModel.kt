/*
 * Resolves SaveOrderViewModel through Koin's getSharedViewModel, using the qualifier and
 * parameters given at construction. The store owner comes from calling from each time this runs,
 * so fragments that resolve against the same owner get one shared instance.
 */
package cyvirel.executive.fragments.views.createorder

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.SaveOrderViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SaveOrderFragmentSharedViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: () -> ViewModelStoreOwner,
    private val parameters: ParametersDefinition?
) : Function0<SaveOrderViewModel> {
    override fun invoke(): SaveOrderViewModel {
        return fragment.getSharedViewModel(SaveOrderViewModel::class, qualifier, from, this.parameters)
    }
}
