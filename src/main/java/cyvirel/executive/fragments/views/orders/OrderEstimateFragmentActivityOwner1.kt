package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Throws if called when the fragment is detached, since activity is then null.
 */
class OrderEstimateFragmentActivityOwner1(private val sharedViewModel: Fragment) : Function0<androidx.lifecycle.ViewModelStoreOwner> {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return sharedViewModel.activity as ViewModelStoreOwner
    }
}
