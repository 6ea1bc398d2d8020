package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Valid only while attached; a null activity makes the cast throw.
 */
class OrderDetailsInsuranceFragmentActivityOwner3(private val sharedViewModel: Fragment) : Function0<androidx.lifecycle.ViewModelStoreOwner> {
    override fun invoke(): androidx.lifecycle.ViewModelStoreOwner {
        return sharedViewModel.activity as ViewModelStoreOwner
    }
}
