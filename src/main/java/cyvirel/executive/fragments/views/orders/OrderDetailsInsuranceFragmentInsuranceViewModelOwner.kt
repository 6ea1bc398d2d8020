/*
 * Returns the fragment's activity as the ViewModelStoreOwner in which shared view models for this
 * fragment are kept.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Activity is null before attach and after detach; the cast throws then.
 */
class OrderDetailsInsuranceFragmentInsuranceViewModelOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
