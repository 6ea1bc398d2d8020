/*
 * Gives the fragment's current activity as the ViewModelStoreOwner, read at each call, and throws
 * TypeCastException when the fragment has no activity.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.TypeCastException

class OrderPaymentFragmentViewModelOwner(private val fragment: Fragment) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = (fragment.activity
        ?: throw TypeCastException("null cannot be cast to non-null type androidx.lifecycle.ViewModelStoreOwner"))
}
