package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Throws if invoked while the fragment has no activity, since the cast rejects null.
 */
class OrderDetailsFragmentActivityOwner3(private val sharedViewModel: Fragment) : Function0<androidx.lifecycle.ViewModelStoreOwner> {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return sharedViewModel.activity as ViewModelStoreOwner
    }
}
