package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Activity is null before attach and after detach; the cast throws then.
 */
class OrderDetailsInsuranceFragmentActivityOwner1(private val sharedViewModel: Fragment) : Function0<androidx.lifecycle.ViewModelStoreOwner> {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return sharedViewModel.activity as ViewModelStoreOwner
    }
}
