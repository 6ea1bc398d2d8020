/*
 * Lets the user enter a payment remark for an order and sends it through the OrderViewModel shared
 * by the host activity. When the view is created, it fills the text field from the "remark_text"
 * argument, sets the click handler and watches the remark-update result. A click builds a
 * parameter map from the arguments and the trimmed text, shows the loader and calls
 * updateRemarkOnOrderPayment. On success the dialog closes and an UpdateEvent is posted on the
 * default EventBus; on failure a generic error toast appears.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.eventbus.UpdateEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.order_payment_add_remark.view.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class OrderPaymentAddRemarkFragment : BaseFragment() {
    /**
     * Lazily taken from the host activity's ViewModelStore, so this is the same OrderViewModel
     * instance the activity's other fragments use; the first access needs the fragment attached.
     */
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

        arguments?.let {
            requireView().remark_et.setText(it.getString("remark_text", ""))
        }
        requireView().add_remark.setOnClickListener(this)
        orderViewModel.updateRemarkUpdateLiveDataStatus().observe(this, EventObserver {
            // The loader is hidden before either branch, so the one shown in onClick is cleared
            // whatever the outcome.
            hideLoader()
            if (it is ResultState.Success) {
                dismiss()
                // Subscribers get the update_remark string as the first argument and the trimmed
                // remark text as the second.
                EventBus.getDefault().post(
                    UpdateEvent(
                        getString(R.string.update_remark),
                        requireView().remark_et.text.toString().trim()
                    )
                )
            } else if (it is ResultState.Failure) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.sorry_error_occurred)
                )
            }
        })
    }

    override fun onClick(view: View) {
        // Only a non-blank remark is sent: "   " trims to empty and ends in the
        // please_enter_remark toast.
        if (view.id == R.id.add_remark && requireView().remark_et.text.toString().trim().isNotEmpty()) {
            arguments?.let { args ->

                val paramsMap = HashMap<String, Any>()

                // getInt without a default returns 0 for an absent key, so coupon_id is sent
                // unless the caller passed -1 explicitly.
                if (args.getInt("coupon_id") != -1)
                    paramsMap["coupon_id"] =
                        args.getInt("coupon_id")

                paramsMap["payment_remark"] =
                    requireView().remark_et.text.toString().trim()

                // With no order_id in the arguments, nothing is sent and the loader is never
                // shown.
                args.getString("order_id")?.let {
                    paramsMap["order_id"] = it
                    showLoader()
                    this.orderViewModel.updateRemarkOnOrderPayment(paramsMap)
                }
            }
        } else {
            CommonUtils.showToast(
                activity!!,
                getString(R.string.please_enter_remark)
            )
        }
    }

    override fun getFragmentLayout(): Int = R.layout.order_payment_add_remark
}
