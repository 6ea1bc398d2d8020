/*
 * Asks the user to confirm marking an order complete, then sends the request through the
 * OrderViewModel shared by the host activity. The dialog sets its own title, message and Yes/No
 * texts and watches the delivered-order result. Yes builds a map of status_id, order_id and an
 * optional coupon_code_id, shows the loader and calls updateDeliveredOrder. No, and a successful
 * update, both dismiss and pop the back stack; a failure shows the returned error message and
 * leaves the dialog open.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.order_payment_delivered.view.*
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class OrderPaymentDeliveredFragment : BaseFragment() {
    private val orderViewModel: OrderViewModel by lazy {
        getSharedViewModel(from = {
            activity as ViewModelStoreOwner
        })
    }

    override fun onFragmentViewHolderCreated(
        baseFragmentViewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(baseFragmentViewHolder, savedInstanceState)

        requireView().title.text = getString(R.string.complete_caps)
        requireView().message.text = getString(R.string.mark_as_complete)

        requireView().btn_no.text = getString(R.string.no)
        requireView().btn_yes.text = getString(R.string.yes)

        requireView().btn_yes.setOnClickListener(this)
        requireView().btn_no.setOnClickListener(this)

        orderViewModel.updateDeliveredOrderStatus().observe(this, EventObserver {
            hideLoader()
            if (it is ResultState.Success) {
                dismiss()
                popBackStack()
            } else if (it is ResultState.Failure) {
                // The dialog stays open here, so the user can press Yes again or choose No.
                CommonUtils.showToast(activity!!, it.errorMessage)
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_yes -> {

                val paramsMap = HashMap<String, Any>()
                // Without arguments nothing is sent and no loader appears.
                arguments?.let {
                    // The explicit -1 default leaves coupon_code_id out of the map when the caller
                    // gave none.
                    if (it.getInt("coupon_code_id", -1) != -1)
                        paramsMap["coupon_code_id"] =
                            it.getInt("coupon_code_id")

                    showLoader()

                    // An absent status_id is read as 0.
                    paramsMap["status_id"] =
                        it.getInt("status_id")
                    // The string template always gives a String, so a missing order_id is sent as
                    // the text "null".
                    paramsMap["order_id"] =
                        "${it.getString("order_id")}"
                    orderViewModel.updateDeliveredOrder(paramsMap)
                }
            }
            R.id.btn_no -> {
                dismiss()
                popBackStack()
            }
        }
    }

    override fun getFragmentLayout(): Int = R.layout.order_payment_delivered
}
