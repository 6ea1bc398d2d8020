/*
 * Each time it is invoked it returns the fragment's host activity as a ViewModelStoreOwner, so
 * view models resolved through it are scoped to the activity.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner

class ActivityStoreOwnerProvider(
   private val fragment: Fragment
) : Function0<ViewModelStoreOwner> {

   override operator fun invoke(): ViewModelStoreOwner {

      return fragment.activity as ViewModelStoreOwner
   }
}
