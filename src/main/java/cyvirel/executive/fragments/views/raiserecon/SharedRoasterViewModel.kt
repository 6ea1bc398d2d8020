/*
 * Resolves the RoasterManagementViewModel through Koin's getSharedViewModel, scoped to the owner
 * that from returns. An example is the host activity supplied by FragmentActivityOwner, so
 * fragments sharing that owner get one instance.
 */
package cyvirel.executive.fragments.views.raiserecon

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagementViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SharedRoasterViewModel(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val from: Function0<ViewModelStoreOwner>,
    private val parameters: Function0<DefinitionParameters>?
) : Function0<RoasterManagementViewModel> {
    override fun invoke(): RoasterManagementViewModel {
        // The qualifier and parameters are passed through unchanged. When null, no qualifier or
        // parameters are used.
        return fragment.getSharedViewModel(
            RoasterManagementViewModel::class,
            qualifier,
            from,
            parameters
        )
    }
}
