/*
 * Hands Koin the fragment's host activity as the ViewModelStoreOwner, so a shared view model is
 * kept in the activity's store.
 */
package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Throws if invoked while the fragment has no activity, since the cast rejects null.
 */
class OrderDetailsFragmentCarSpectViewModelOwner(private val fragment: Fragment) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.activity as ViewModelStoreOwner
    }
}
