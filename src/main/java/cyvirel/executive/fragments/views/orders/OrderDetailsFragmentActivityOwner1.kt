package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Call only while the fragment is attached: activity is null otherwise, and the cast then throws.
 */
class OrderDetailsFragmentActivityOwner1(private val sharedViewModel: Fragment) : Function0<androidx.lifecycle.ViewModelStoreOwner> {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return sharedViewModel.activity as ViewModelStoreOwner
    }
}
