package cyvirel.executive.fragments.views.orders

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModels
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.lead.OrderStatus
import cyvirel.executive.models.orders.jobcard.WorkDone
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

/**
 * This fragment shows an order's estimate. It builds list lines from work-done parts and reacts to
 * send, update, approve and bill results by updating the host activity.
 */
class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {
    /**
     * This holds the last estimate that cast successfully. A failure does not clear it.
     */
    private var orderEstimate: OrderEstimateResponseModel? = null
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    private var subOrderList: ArrayList<WorkDone> = ArrayList()
    private var jobCardOrderModel: OrderModel? = null
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    /**
     * The request parameters are kept so the estimate can be fetched again after an update.
     */
    private val paramMap = HashMap<String, Any>()
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    private val list = emptyList<String>()



    /**
     * This registers every order observer on this fragment. Each EventObserver handles an event
     * once, so a re-delivered value does not repeat toasts or list additions.
     */
    private fun setOrderObserver() {
        getOrderViewModel().orderEstimateStatus.observe(this, EventObserver {
            // The loader is hidden before branching, so it goes away on success, failure and any
            // other state.
            hideLoading()
            when (it) {
                is ResultState.Success -> {
                    // A null payload shows "no data found". A payload that is not an
                    // OrderEstimateResponseModel leaves orderEstimate null and updates nothing.
                    it.data?.let {
                        orderEstimate =
                            CommonUtils.cast<OrderEstimateResponseModel>(it)
                        orderEstimate?.let { model ->
                            setData(model)
                            setCouponCodeAndDescription(model)
                        }
                    } ?: kotlin.run {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    // On failure every total is reset to 0. Without this, amounts from an earlier
                    // estimate would stay on screen.
                    showPlaceHolder()
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                        .setText(getString(R.string.total_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                        .setText(getString(R.string.coupon_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                        .setText(getString(R.string.final_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                        .setText(getString(R.string.flat_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(
                        R.id.tvSlotDiscount
                    ).setText(getString(R.string.text_slot_discount, "0"))
                    // An empty error message shows no toast.
                    if (it.errorMessage.isNotEmpty())
                        CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> {
                }
            }

        })


        getOrderViewModel().subPartDetailStatusOrderDetail.observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        CommonUtils.cast<List<WorkDone>>(it)?.let { workList ->
                            requireView().findViewById<RecyclerView>(R.id.work_done_list)
                            // subOrderList is replaced by each response. servicesList, however, is
                            // only appended to in this loop.
                            subOrderList.clear()
                            subOrderList.addAll(workList)
                            addMilePartClickable(true)
                            for (workDone in subOrderList) {
                                // Only the string "0" means the cost excludes tax. Any other
                                // value, including null, is read as tax-inclusive.
                                if (workDone.inclusiveOfTax == "0") {
                                    // Price excludes tax: tax is added on top of the total
                                    val selectedServiceModel =
                                        SelectedServiceModel().apply {
                                            packageId = "0"
                                            packageName = ""
                                            gmNum = workDone.gmNum
                                            catId = workDone.cat_id
                                            subCatId = workDone.sub_cat_id
                                            cpmId = workDone.cpm_id
                                            serviceName = workDone.newPartName
                                            serviceId = workDone.serviceId
                                            is_miles_membership = workDone.is_miles_membership
                                            brandShow = workDone.brand_enable
                                            hsnCode = workDone.hsnCode ?: ""
                                            mileCoupon = true
                                            category_id = workDone.categoryId ?: ""
                                            // Each WorkDone becomes exactly one unit. The total is
                                            // not multiplied by a quantity.
                                            quantity = "1.0"
                                            this.workDone = workDone.workDoneId ?: "0"
                                            crMaxPrice = workDone.crMaxPrice ?: "0"
                                            // The name falls back to workDone.name when
                                            // workDoneName is null or empty.
                                            workDoneName =
                                                if (workDone.workDoneName.isNullOrEmpty()) workDone.name else workDone.workDoneName
                                            taxRate = workDone.taxRate ?: ""
                                            // String?.equals is null-safe and ignores case.
                                            // "replaced" and "Top-up" mark a line with no labour.
                                            // Any other name, including null, is marked as labour.
                                            if (workDone.workDoneName.equals(
                                                    "replaced",
                                                    true
                                                ) || workDone.workDoneName.equals("Top-up", true)
                                            ) {
                                                labour = "0"
                                            } else {
                                                labour = "1"
                                            }
                                            percentDifference =
                                                workDone.percentDifference ?: "0.0"
                                            // Null labour or material costs count as 0.0. A
                                            // non-numeric string throws NumberFormatException
                                            // here.
                                            total = ((workDone.labourCost?.toDouble()
                                                ?: 0.0) + (workDone.materialCost?.toDouble()
                                                ?: 0.0)).toString()
                                            // Tax is added on top of the total: total × rate /
                                            // 100. For example, labour 400 + material 600 = 1000
                                            // at rate 18 gives taxAmount 180.0. A null rate gives
                                            // 0.0.
                                            taxAmount = ((workDone.taxRate?.toDouble()
                                                ?: 0.0) / 100 * (this.total?.toDouble()
                                                ?: 0.0)).toString()
                                            // With exclusive tax the price and the taxable amount
                                            // equal the untaxed total, here 1000.0.
                                            price = total.toString()
                                            taxableAmount = total.toString()
                                            partNo = ""
                                            // New mile parts are added already checked and
                                            // approved, so they count in the estimate without
                                            // further selection.
                                            checked = "1"
                                            approved = "1"
                                            garageChecked = "true"
                                            // Both branches store the line as "1". Here that is
                                            // correct because price plus taxAmount makes the
                                            // gross, while price itself stays tax-free.
                                            inclusiveOfTax = "1"
                                            brand = workDone.brand ?: ""
                                            discount = "0"
                                            // The elvis binds before ==, so a null isIgst or a
                                            // null jobCardOrderModel counts as "" and takes the
                                            // CGST/SGST branch. Only "1" puts the whole tax into
                                            // igstAmount.
                                            if (jobCardOrderModel?.isIgst ?: "" == "1") {
                                                sgstRate = "0"
                                                cgstRate = "0"
                                                sgstAmount = "0.0"
                                                cgstAmount = "0.0"
                                                igstAmount = taxAmount ?: "0.0"
                                            } else {
                                                // The rate and the tax are split evenly between CGST
                                                // and SGST. For example, 18% and 180.0 become 9.0%
                                                // and 90.0 each.
                                                cgstRate =
                                                    ((workDone.taxRate?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                sgstRate =
                                                    ((workDone.taxRate?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                cgstAmount =
                                                    ((taxAmount?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                sgstAmount =
                                                    ((taxAmount?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                igstAmount = "0.0"
                                            }
                                            // Insurance orders arrive fully accepted by the
                                            // surveyor (100%) and not yet accepted by the owner.
                                            // Other order types leave these fields untouched.
                                            if (arguments?.getString("order_type") == AppENUM.OrderTypeENUM.INSURANCE_STR) {
                                                surveyorAcceptancePct = "100"
                                                surveyorAccepted = "1"
                                                ownerAccepted = "0"
                                            }

                                        }
                                    val sData = OrderEstimateMergedModel()
                                    sData.setCyviRelOrder(selectedServiceModel)
                                    servicesList.add(sData)
                                    // This branch refreshes the adapter for every line it adds.
                                    serviceListAdapter.notifyDataSetChanged()

                                } else {
                                    // Price includes tax: split the total into taxable amount and tax
                                    val selectedServiceModel =
                                        SelectedServiceModel().apply {
                                            packageId = "0"
                                            packageName = ""
                                            gmNum = workDone.gmNum
                                            catId = workDone.cat_id
                                            subCatId = workDone.sub_cat_id
                                            cpmId = workDone.cpm_id
                                            mileCoupon = true
                                            serviceId = workDone.serviceId
                                            serviceName = workDone.newPartName
                                            hsnCode = workDone.hsnCode ?: ""
                                            quantity = "1.0"
                                            this.workDone = workDone.workDoneId ?: "0"
                                            crMaxPrice = workDone.crMaxPrice ?: "0"
                                            workDoneName =
                                                if (workDone.workDoneName.isNullOrEmpty()) workDone.name else workDone.workDoneName
                                            taxRate = workDone.taxRate ?: ""
                                            if (workDone.workDoneName.equals(
                                                    "replaced",
                                                    true
                                                ) || workDone.workDoneName.equals("Top-up", true)
                                            ) {
                                                labour = "0"
                                            } else {
                                                labour = "1"
                                            }
                                            percentDifference =
                                                workDone.percentDifference ?: "0.0"
                                            total = ((workDone.labourCost?.toDouble()
                                                ?: 0.0) + (workDone.materialCost?.toDouble()
                                                ?: 0.0)).toString()
                                            // Backs the tax out of a tax-inclusive total: taxable
                                            // = 100 × total / (100 + rate). For example, total
                                            // 1180 at rate 18 gives 1000.0, so taxAmount is 180.0.
                                            // A null rate counts as 0, so the whole total is
                                            // taxable and the tax is 0.0.
                                            val newPrice = 100 * ((total?.toDouble()
                                                ?: 0.0) / (100 + (workDone.taxRate?.toDouble()
                                                ?: 0.0)))
                                            taxAmount =
                                                ((total?.toDouble() ?: 0.0) - newPrice).toString()
                                            // Price and taxable amount hold the net value (1000.0
                                            // in the example), so in both branches price +
                                            // taxAmount is the gross.
                                            price = newPrice.toString()
                                            taxableAmount = newPrice.toString()
                                            partNo = ""
                                            checked = "1"
                                            approved = "1"
                                            garageChecked = "true"
                                            inclusiveOfTax = "1"
                                            brand = workDone.brand ?: ""
                                            discount = "0"

                                            if (jobCardOrderModel?.isIgst ?: "" == "1") {
                                                sgstRate = "0"
                                                cgstRate = "0"
                                                sgstAmount = "0.0"
                                                cgstAmount = "0.0"
                                                igstAmount = taxAmount ?: "0.0"
                                            } else {
                                                cgstRate =
                                                    ((workDone.taxRate?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                sgstRate =
                                                    ((workDone.taxRate?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                cgstAmount =
                                                    ((taxAmount?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                sgstAmount =
                                                    ((taxAmount?.toDouble()
                                                        ?: 0.0) / 2).toString()
                                                igstAmount = "0.0"
                                            }

                                            if (arguments?.getString("order_type") == AppENUM.OrderTypeENUM.INSURANCE_STR) {
                                                surveyorAcceptancePct = "100"
                                                surveyorAccepted = "1"
                                                ownerAccepted = "0"
                                            }
                                        }
                                    val sData = OrderEstimateMergedModel()
                                    sData.setCyviRelOrder(selectedServiceModel)
                                    servicesList.add(sData)

                                }
                            }
                            // A single refresh after the loop covers the tax-inclusive lines,
                            // which do not notify on their own.
                            serviceListAdapter.notifyDataSetChanged()
                            showPlaceHolder()
                        }
                    }

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.sorry_error_occurred)
                    )
                }
                else -> {

                }

            }
        })

        getOrderViewModel().sendEstimateToCustomerStatus()
            .observe(this, EventObserver {
                requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
                hideCircularProgressDialog()
                // Package service items are removed before the result is inspected, so this also
                // happens on failure.
                removePackageServiceItems()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {

                            CommonUtils.cast<ServerResponse>(it)?.let {
                                var status: OrderStatus? = null
                                CommonUtils.showToast(activity, it.message)
                                // Host callbacks run only inside OrderWrapperActivity. Elsewhere
                                // only the toast is shown.
                                if (activity is OrderWrapperActivity) {
                                    status =
                                        CommonUtils.cast<OrderStatus>(it.data)
                                    (activity as OrderWrapperActivity).sendEstToCustomer(1)
                                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                                    (activity as OrderWrapperActivity).updateOrderSummeryPage()
                                    // status.orderStatus is force-unwrapped, so a response status
                                    // with a null orderStatus throws.
                                    if (status != null)
                                        (activity as OrderWrapperActivity).setStatus(status.orderStatus!!)
                                }
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) showSessionDialog()
                    }
                    else -> {

                    }

                }
            })

        getOrderViewModel().resendEditNotification()
            .observe(this, EventObserver {

                hideCircularProgressDialog()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            CommonUtils.cast<ServerResponse>(it)?.let {
                                CommonUtils.showToast(activity, it.message)
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) showSessionDialog()
                    }
                    else -> {

                    }

                }
            })

        getOrderViewModel().orderEstimateUpdateStatus()
            .observe(this, EventObserver {
                requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
                hideCircularProgressDialog()
                // Package service items are removed before the result is inspected, so this also
                // happens on failure.
                removePackageServiceItems()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {

                            CommonUtils.cast<ServerResponse>(it)?.let {
                                CommonUtils.showToast(activity, it.message)
                                var estimate: DelayReasonDataModels? = null
                                // After a successful update the estimate is fetched again with the
                                // same paramMap. The orderEstimateStatus observer then repaints
                                // the list and totals.
                                requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = true
                                getOrderViewModel().getOrderEstimate(paramMap)
                                if (activity is OrderWrapperActivity) {
                                    estimate =
                                        CommonUtils.cast<DelayReasonDataModels>(it.data)
                                    // estimate_approved and sendEstimateEnabled are strings parsed
                                    // with toInt(), so a non-numeric value throws
                                    // NumberFormatException.
                                    estimate?.order?.estimate_approved?.let {
                                        (activity as OrderWrapperActivity).makeOrderEstimateApproved(
                                            it.toInt()
                                        )
                                    }
                                    (activity as OrderWrapperActivity).sendEstToCustomer(0)
                                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                                    (activity as OrderWrapperActivity).updateOrderSummeryPage()
                                    estimate?.order?.sendEstimateEnabled?.let {
                                        (activity as OrderWrapperActivity).sendEstimateEnabled(
                                            it.toInt()
                                        )
                                    }
                                    estimate?.order?.orderStatus?.let {
                                        (activity as OrderWrapperActivity).setStatus(
                                            it
                                        )
                                    }
                                    estimate?.order?.rejected_warranty_order?.let {
                                        (activity as OrderWrapperActivity).setWarrantyOrder(
                                            it
                                        )
                                    }

                                }
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) showSessionDialog()
                    }
                    else -> {

                    }

                }
            })


        getOrderViewModel().estimateApprovedLiveData.observe(this, EventObserver {

            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let {

                        CommonUtils.cast<ServerResponse>(it)?.let {
                            CommonUtils.showToast(activity, it.message)
                            val status =
                                CommonUtils.cast<OrderStatus>(it.data)

                            // This block casts activity to OrderWrapperActivity without checking
                            // it. Any other host throws ClassCastException. A status with a null
                            // orderStatus throws NullPointerException.
                            status?.let {
                                (activity as OrderWrapperActivity).setStatus(it.orderStatus!!)

                            }
                            (activity as OrderWrapperActivity).updateOrderSummeryPage()
                            (activity as OrderWrapperActivity).makeOrderEstimateApproved(1)
                            (activity as OrderWrapperActivity).setRefreshEnable(true)
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> {
                }
            }

        })

        getOrderViewModel().orderEstimateGenerateStatus().observe(this, EventObserver {
            hideLoading()

            when (it) {
                is ResultState.Success -> {

                    CommonUtils.showToast(requireContext() , "Bill generated successfully")
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> {
                }
            }
        })

        getOrderViewModel().updateServiceReason().observe(this, EventObserver {
            hideLoading()
            hideCircularProgressDialog()

            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        // The remove dialog opens only when the payload casts to the reason list.
                        // A Failure result shows nothing.
                        reasonList = CommonUtils.cast<ArrayList<ServiceRemoveReasonModel>>(it)
                        reasonList?.let {
                            openServiceRemoveDialog()
                        }
                    } ?: kotlin.run {
                        CommonUtils.showToast(requireContext(),
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                }
                else -> {
                }
            }

        })

        getOrderViewModel().downloadBillStatus().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if(it.data != null) {
                        // The toast appears only when the response carries data. Success with null
                        // data just hides the progress views.
                        CommonUtils.showToast(activity, "Bill generated successfully")
                    }

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> {
                }
            }

        })


    }

}
