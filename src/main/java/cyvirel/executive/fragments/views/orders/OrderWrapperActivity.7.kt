package cyvirel.executive.fragments.views.orders

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.views.orders.ordersummery.OrderSummeryFragment
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.DateUtil
import cyvirel.executive.utils.FragmentFactory
import java.util.Calendar
import java.util.Date

class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter
    private lateinit var tabTitles: ArrayList<String>
    private var isRefreshEnable: Boolean = false
    private lateinit var pDialog: ProgressDialog

    private var jobCardOrderModel: OrderModel? = null
    private lateinit var hashMap: HashMap<Int, String>
    private var leadModel: LeadModel? = null

    private var userType: String? = null
    private var crType: String = ""

    private var currentStatusId: Int? = 0


    /**
     * Throws if called before pDialog has been assigned.
     */
    private fun hideProgressDialog() {
        pDialog.dismiss()
    }


    private fun checkEstimateSendOrApp(sendEstimateEnabled: Int?, sendEstimateToCST: Int?, estimateApproved: Int?) {


        /*----------------btn-Two--------------------------*/

        val fleetType = jobCardOrderModel?.fleetlList?.fleetType
        // A null or missing fleet type does not match "0" and falls to the else branch. For fleet
        // type "0" the button always reads "estimate sent" and stays enabled, and the approval
        // override below never applies.
        if (fleetType.equals("0", true)) {
            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_sent)
            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
        } else {

            // Sending to the customer takes priority over the send-estimate flag.
            if (sendEstimateToCST == 1) {
                findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_approved)
                findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
            } else {
                when (sendEstimateEnabled) {
                    1 -> {

                        // Insurance orders (type 103) skip the estimate step, so the enabled
                        // button generates the bill instead.
                        if (jobCardOrderModel?.orderType == 103) {

                            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_generate_bill)
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true

                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_2_estimate_send)
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
                        }
                    }
                    else -> {
                        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_2_estimate_send)
                        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = .5f
                        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
                    }
                }
            }

            // An approved estimate overrides the state above and locks the button
            if (estimateApproved == 1) {
                findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_approved)
                findViewById<AppCompatTextView>(R.id.btnTwo).alpha = .5f
                findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
            }


        }

    }

    fun setRefreshEnable(isRefreshEnable: Boolean) {
        this.isRefreshEnable = isRefreshEnable
    }

    fun updateOrderSummeryPage() {
        // Page 0 is expected to be the summary. Any other fragment there makes this a no-op.
        val fragment = orderDetailsPagerAdapter.getItem(0)
        if (fragment is OrderSummeryFragment) {
            fragment.refreshPage()
        }
    }

    fun setViewPagerToPosition(position: Int) {
        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = position
    }

    fun setStatus(statusId: Int) {
        // Stored before the checks, so a zero or unknown status still changes the thresholds used
        // by checkVisibility.
        currentStatusId = statusId
        if (statusId > 0) {
            if (jobCardOrderModel?.orderType != 103) {
                // The label changes only when the status is in hashMap and the order already has a
                // status id. Insurance orders are handled by setInsuranceStatus.
                hashMap[statusId]?.let { statusValue ->
                    jobCardOrderModel?.statusId?.let {
                        findViewById<TextView>(R.id.tvOrderStatusId).text = getString(R.string.status_with_order, statusValue, jobCardOrderModel?.orderId)
                        jobCardOrderModel?.statusId = statusId
                    }
                }
            }
        }
    }

    fun setWarrantyOrder(rejected_warranty_order: Boolean) {
        jobCardOrderModel?.rejected_warranty_order = rejected_warranty_order
    }

    fun setJobCardSend() {
        if (jobCardOrderModel?.orderType != 103) {
            if (jobCardOrderModel?.job_card_sent != 1) {
                val bundle = Bundle()
                bundle.putParcelable("order_model", jobCardOrderModel)
                bundle.putParcelable("lead_model", leadModel)
                val estmateFragment = FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                estmateFragment?.let {
                    // The estimate page and its tab title go in at index 4 together, so tabs and
                    // pages stay aligned. This holds only when no estimate page is already there,
                    // which the job_card_sent check guards.
                    orderDetailsPagerAdapter.addFragmentAtPosition(4, it, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    tabTitles.add(4, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                }
                // The adapter is set again so the pager picks up the new page count before it
                // jumps to the inserted estimate page.
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
            }
        }

        // Marked as sent even for type 103 orders, where no estimate page is added.
        disbaleJobCard()

        // The button is refreshed only when the job card page is the one on screen.
        val fragment = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
        if (fragment is JobCardFragment) {
            changeButtonAccordingToJobCard()
        }
    }

    fun disbaleJobCard() {
        jobCardOrderModel?.job_card_sent = 1
    }

    fun enableJobCardSend() {
        if (jobCardOrderModel?.job_card_sent == 1) {
            jobCardOrderModel?.job_card_sent = 0
            if (orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem) is JobCardFragment) {
                changeButtonAccordingToJobCard()
            }

            if (jobCardOrderModel?.orderType != 103) {
                val estimatePage = FragmentFactory.fragment("ORDER_ESTIMATE", null)
                estimatePage?.let {
                    // Undoes setJobCardSend by removing index 4, then returns to page 3.
                    orderDetailsPagerAdapter.removeFragment(4)
                }
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 3
            }
        } else {
            // If the job card was not sent, retail orders at status 20 or above instead show the
            // send-to-customer button.
            if (crType == AppENUM.LoginType.RETAIL) {
                currentStatusId?.let {
                    if (it >= 20) {
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.send_to_customer)
                    }
                }
            }
        }
    }

    // Status text for insurance orders (order type 103)
    fun setInsuranceStatus(statusId: Int) {
        currentStatusId = statusId
        if (statusId > 0) {
            if (jobCardOrderModel?.orderType == 103) {
                hashMap[statusId]?.let { statusValue ->
                    jobCardOrderModel?.statusId?.let {
                        findViewById<TextView>(R.id.tvOrderStatusId).text = getString(R.string.status_with_order, statusValue, jobCardOrderModel?.orderId)
                        jobCardOrderModel?.statusId = statusId
                    }
                }
            }
        }
    }

    private fun checkVisibility(button: AppCompatTextView, isSecondButton: Boolean, isOrderDisabled: Boolean, isFirstFragment: Boolean = false) {
        jobCardOrderModel?.garage?.let {
            when {
                // When ordering is disabled for the garage, retail orders stay locked below status
                // 20 and insurance orders below 1000. A null status, or a null garage, falls
                // through to the normal rules.
                it.orderingDisabled && isOrderDisabled && crType == AppENUM.LoginType.RETAIL -> {
                    currentStatusId?.let { id ->
                        if (id < 20) {
                            button.isEnabled = false
                            button.alpha = .5f
                        } else {
                            enableViewButton(isSecondButton, button, isFirstFragment)
                        }
                    } ?: enableViewButton(isSecondButton, button, isFirstFragment)
                }
                it.orderingDisabled && isOrderDisabled && crType == AppENUM.LoginType.INSURANCE -> {
                    currentStatusId?.let { id ->
                        if (id < 1000) {
                            button.isEnabled = false
                            button.alpha = .5f
                        } else {
                            enableViewButton(isSecondButton, button, isFirstFragment)
                        }
                    } ?: enableViewButton(isSecondButton, button, isFirstFragment)
                }
                else -> {
                    enableViewButton(isSecondButton, button, isFirstFragment)
                }
            }
        } ?: enableViewButton(isSecondButton, button, isFirstFragment)
    }

    private fun enableViewButton(isSecondButton: Boolean, button: AppCompatTextView, isFirstFragment: Boolean = false) {
        // On the first page, miles-only orders are always enabled, whatever their status.
        if (isFirstFragment && (jobCardOrderModel?.is_only_miles == true)) {
            button.isEnabled = true
            button.alpha = 1f
        } else {
            // Disabled for a CR user on status "90", or for anyone on status "1400". The second
            // button is still allowed for fleet type "0".
            if (!((userType.equals("CR", true)) && (jobCardOrderModel?.status?.id == "90"))
                    &&
                    !(jobCardOrderModel?.status?.id == "1400")) {
                button.isEnabled = true
                button.alpha = 1f
            } else {
                if (!isSecondButton) {
                    button.isEnabled = false
                    button.alpha = .5f
                } else {
                    if (jobCardOrderModel?.fleetlList?.fleetType.equals("0", true)) {
                        button.isEnabled = true
                        button.alpha = 1f
                    } else {
                        button.isEnabled = false
                        button.alpha = .5f
                    }
                }
            }
        }
    }
    // Params for the order list call, starting 30 days back
    private fun setParamsForApiCall(): HashMap<String, Any> {
        val calendar = Calendar.getInstance()
        val endDate = calendar.time
        val startDate: Date
        // The calendar is shifted after endDate is read, so endDate stays "now". For example, now
        // 31 March gives a startDate of 1 March.
        calendar.add(Calendar.DATE, -30)
        startDate = calendar.time

        val params = HashMap<String, Any>()

        params["fleet_id"] = ""
        params["order_id"] = 0
        params["limit"] = 50
        params["offset"] = 0
        params["search_reg"] = ""
        params["personalized"] = 1

        val intent = intent
        if (intent.hasExtra("LEAD_TYPE")) {
            val mapMake = intent.extras?.get("LEAD_TYPE")
            // Only the exact value "Insurance" adds the insurance count type and contract type
            // 103.
            if (mapMake?.equals("Insurance")!!) {
                params["count_type"] = 2000
                params["contract_type"] = 103
            }
        }

        params["has_garage"] = 0
        params["start_service_date"] = DateUtil.getUtcDateFromLocalDate(startDate)
        params["version"] = 1

        // Deep-link requests send no end date, so the range is open-ended from the start date.
        if (intent != null && intent.hasExtra("deep_link")) {
            params["is_deeplink"] = 1
        } else {
            params["end_service_date"] = DateUtil.getUtcDateFromLocalDate(endDate)
        }
        return params
    }
}
