/*
 * Supplies OrderViewModel through Koin's getSharedViewModel, passing along the qualifier,
 * store-owner supplier and parameters it holds. The view model is therefore shared with whatever
 * owner the supplier returns, such as the activity from ActivityStoreOwnerProvider.
 */
package cyvirel.executive.fragments.views.orders.ordersummery

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class OrderViewModelProvider( private val fragment: Fragment, private val qualifier: Qualifier?, private val from: () -> ViewModelStoreOwner,
     private val parameters: ParametersDefinition? ): Function0<OrderViewModel>{
   override fun invoke(): OrderViewModel {

      return fragment.getSharedViewModel(qualifier=qualifier,from=from,clazz = OrderViewModel::class, parameters = parameters)
   }

}
