package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import cyvirel.executive.fragments.viewmodel.CarSpectViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * CarSpectViewModel is held by the owner that from supplies, so it outlives this fragment and is
 * shared with it.
 */
class OrderDetailsFragmentCarSpectViewModel4(private val sharedViewModel: Fragment, private val qualifier: Qualifier?, private val from: () -> androidx.lifecycle.ViewModelStoreOwner, private val parameters: ParametersDefinition?) : Function0<CarSpectViewModel> {
    override fun invoke(): CarSpectViewModel {
        return sharedViewModel.getSharedViewModel<CarSpectViewModel>(clazz = CarSpectViewModel::class, qualifier = qualifier, from = from, parameters = parameters)
    }
}
