/*
 * Supplies the host activity as the store owner for shared view-model lookups made on behalf of
 * this fragment.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Call only while the fragment is attached: activity is null otherwise, and the cast then throws.
 */
class OrderDetailsFragmentOrderViewModelOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
