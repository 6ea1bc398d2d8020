/*
 * Returns the hosting activity as the ViewModelStoreOwner for a shared view model, and throws
 * TypeCastException when the fragment has no activity, for example when it is not attached.
 */
package cyvirel.executive.fragments.views.createorder

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.TypeCastException

internal class SaveOrderFragmentActivityOwner(private val fragment: Fragment) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        val activity = this.fragment.activity
            ?: throw TypeCastException("null cannot be cast to non-null type androidx.lifecycle.ViewModelStoreOwner")
        return activity
    }
}
