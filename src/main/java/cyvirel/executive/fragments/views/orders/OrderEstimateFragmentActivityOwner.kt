/*
 * Makes the fragment's host activity the ViewModelStoreOwner for shared view models.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Throws if called when the fragment is detached, since activity is then null.
 */
class OrderEstimateFragmentActivityOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
