package cyvirel.executive.fragments.views.orders

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.TypeCastException

// Supplies the hosting activity as the store owner for the shared inventory view model.
class OrderInventoryFragmentSharedViewModelOwner(internal val fragment: Fragment) : Function0<ViewModelStoreOwner> {

    /**
     * Scopes the view model to the hosting activity so its fragments share one instance. Throws
     * when the fragment is not attached.
     */
    public override operator fun invoke(): ViewModelStoreOwner {
        val activity = fragment.activity
        if (activity == null) {
            throw TypeCastException("null cannot be cast to non-null type androidx.lifecycle.ViewModelStoreOwner")
        } else {
            return activity
        }
    }
}
