/*
 * When invoked, returns the fragment's host activity as the ViewModelStoreOwner, so view models
 * can be scoped to the activity rather than the fragment.
 */
package cyvirel.executive.fragments.views.raiserecon

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.TypeCastException

// Lambda function to get ViewModelStoreOwner
class FragmentActivityOwner(private val fragment: Fragment) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        // While the fragment is detached, activity is null, so this throws.
        return fragment.activity
            ?: throw TypeCastException("null cannot be cast to non-null type androidx.lifecycle.ViewModelStoreOwner")
    }
}
