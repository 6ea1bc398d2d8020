/*
 * Helpers around an order's estimate. updateJobCardStatus pushes a new approval state into
 * OrderWrapperActivity and redraws its summary. updateJobCardEstimateETA posts the expected
 * delivery time through the activity-shared ChatEscalationViewModel and reports back once through
 * a callback. OrderItemModel is a Gson-mapped holder for the expected_time_cr field.
 */
package cyvirel.executive.fragments.views.orders

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.annotations.SerializedName
import cyvirel.executive.R
import cyvirel.executive.fragments.viewmodel.ChatEscalationViewModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.Event
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

/**
 * The order line whose estimate is sent for approval: the delivery time the CR expects.
 */
data class OrderItemModel(
    @SerializedName("expected_time_cr")
    var expectedTimeCr: String? = null
)

/**
 * Keeps the dialog open and tells the user why.
 */
fun AlertDialog.showMessage(message: String) {
    CommonUtils.showToast(context, message)
}

/**
 * The estimate of the open order changed its approval state (2: sent to the customer for
 * approval): the wrapper's estimate buttons and summary follow, and the list behind is refreshed
 * when the order is closed.
 */
fun updateJobCardStatus(activity: OrderWrapperActivity, orderId: String, status: Int) {
    // status goes straight to the activity; the summary is redrawn after it so that it shows the
    // new state.
    activity.makeOrderEstimateApproved(status)
    activity.updateOrderSummeryPage()
    activity.setRefreshEnable(true)
    // orderId is used only to fill in the toast text.
    CommonUtils.showToast(activity, activity.getString(R.string.estimate_sent_for_approval, orderId))
}

/**
 * Saves the expected delivery time of the order's estimate (the delivery popup of
 * UpdateEstimateDateTimeFragment, through the host's ChatEscalationViewModel). onResult gets
 * whether it was saved, the server's message, and whether the customer approves on the spot
 * (walk-in, arrival mode 2).
 */
fun Fragment.updateJobCardEstimateETA(
    orderId: String,
    expectedTime: String,
    arrivalMode: Int,
    onResult: (Boolean, String, Boolean) -> Unit
) {
    // Comes from the activity's store, so this call and the host share one
    // ChatEscalationViewModel.
    val chatEscalationViewModel = getSharedViewModel<ChatEscalationViewModel>()
    val liveData = chatEscalationViewModel.updateOrderGSTAndIGSTPaymentStatus()
    val observer = object : Observer<Event<ResultState>> {
        override fun onChanged(event: Event<ResultState>) {
            // An event that was already handled gives null, and the observer then stays attached
            // for the next one.
            val state = event.getContentIfNotHandled() ?: return
            // One answer per request: the observer leaves after it.
            liveData.removeObserver(this)
            when (state) {
                is ResultState.Success ->
                    onResult(true, (state.data as? ServerResponse<*>)?.message ?: "", arrivalMode == 2)
                is ResultState.Failure -> onResult(false, state.errorMessage, false)
                is ResultState.LOGOUT -> onResult(false, state.errorMessage, false)
            }
        }
    }
    // The observer is in place before the request goes out and is tied to the view's lifecycle. If
    // the view is destroyed first, the observer is dropped and onResult never runs.
    liveData.observe(viewLifecycleOwner, observer)
    val params = HashMap<String, Any>()
    params["order_id"] = orderId
    // position is always 0, and estimatedatetime carries expectedTime exactly as given.
    params["position"] = 0
    params["estimatedatetime"] = expectedTime
    chatEscalationViewModel.updateOrderGSTAndIGSTPayment(params)
}
