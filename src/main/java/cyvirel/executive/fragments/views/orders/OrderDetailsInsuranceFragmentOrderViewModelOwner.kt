/*
 * Gives the activity hosting the fragment as the store owner for the shared OrderViewModel.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Valid only while attached; a null activity makes the cast throw.
 */
class OrderDetailsInsuranceFragmentOrderViewModelOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
