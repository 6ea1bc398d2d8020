/*
 * A deferred lookup that, when invoked, asks Koin for the CarSpectViewModel kept in the store of
 * the owner that from returns, passing the qualifier and parameters through.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.CarSpectViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * CarSpectViewModel is held by the owner that from supplies, so it outlives this fragment and is
 * shared with it.
 */
class OrderDetailsFragmentCarSpectViewModel(private val fragment: Fragment, private val qualifier: Qualifier?, private val from: () -> ViewModelStoreOwner, private val parameters: ParametersDefinition?) : Function0<CarSpectViewModel> {
    override fun invoke(): CarSpectViewModel {
        // Each call resolves the view model again, and the store hands back the instance it
        // already holds.
        return fragment.getSharedViewModel<CarSpectViewModel>(clazz = CarSpectViewModel::class, qualifier = qualifier, from = from, parameters = parameters)
    }
}
