package cyvirel.executive.fragments.views.orders

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.FlatSetEvent
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.eventbus.WarrantyUpdate
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.utils.CommonUtils

/**
 * Shows an order's estimate as two lists, standalone services and the services of one selected
 * package, and keeps a running total (mTotal) in step with both as bus events arrive.
 */
class OrderEstimateFragment : BaseFragment(),
    RecyclerItemClickListener, View.OnClickListener {

    //region declarations
    private var orderEstimate: OrderEstimateResponseModel? = null
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    private var packageNameTotal = 0.0
    private var mTotal = 0.0
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var packageListAdapter: OrderEstimateAdapter
    private var percentage: Double? = 0.0
    private var packageName = ""
    private var jobCardOrderModel: OrderModel? = null
    private val list = listOf<String>()

    //endregion

    private fun showPlaceHolder() {
        // Both lists must already be initialised and the view created. When neither list has
        // items, only the no-estimate text is shown.
        when {
            packageList.size > 0 && servicesList.size > 0 -> {
                requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
            }
            packageList.size > 0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
            }
            servicesList.size > 0 -> {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.VISIBLE
            }
        }


    }

    private fun updateListItem(event: OrderEstimateEvent) {
        // A missing or "0" packageId routes the update to the standalone service list; any other
        // id targets the package list at the same position.
        val packageCheck = event.gomechServiceModel?.packageId ?: "0"
        if (packageCheck == "0") {
            // event.position must be a valid index in servicesList, or the lookup throws.
            val orderEstimateMergedModel = servicesList[event.position]
            mTotal -= (orderEstimateMergedModel.cyviRelOrder?.total ?: "0.0")
                .toDouble()
            orderEstimateMergedModel.cyviRelOrder = event.gomechServiceModel
            mTotal += (event.gomechServiceModel?.total ?: "0.0").toDouble()
            setTotalAndFinalAmount()
            serviceListAdapter.notifyItemChanged(event.position)
        } else {
            val orderEstimateMergedModel = packageList[event.position]
            mTotal -= (orderEstimateMergedModel.cyviRelOrder?.total ?: "0.0")
                .toDouble()
            orderEstimateMergedModel.cyviRelOrder = event.gomechServiceModel
            mTotal += (event.gomechServiceModel?.total ?: "0.0").toDouble()
            packageListAdapter.notifyItemChanged(event.position)

            // The package price label is rebuilt from every package item, so it reflects the
            // edited row and not only the change.
            var packageTotal = 0.0
            packageList.forEach {
                packageTotal += (it.cyviRelOrder?.total ?: "0.0").toDouble()
            }

            requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
                .text = resources.getString(R.string.rs_with_double, packageTotal.toString())
        }
        setTotalAndFinalAmount()
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is OrderEstimateEvent -> {
                when (event.msg) {
                    // Messages are matched against a string resource, so the sender must post the
                    // same resource text.
                    resources.getString(R.string.order_estimate_detail_save) -> {

                        // Order type 103 and the listed fleets update the item even without a loaded estimate
                        if (jobCardOrderModel?.orderType == 103 || (jobCardOrderModel?.fleetlList?.fleetType.equals(
                                "0",
                                ignoreCase = true
                            ) && jobCardOrderModel?.fleetId == "73") || jobCardOrderModel?.fleetId in listOf(
                                "74", "94", "96", "97", "98", "298", "299", "300", "301", "302", "303"
                            )
                        ) {
                            updateListItem(event)
                        } else {
                            // Other orders ignore detail saves until an estimate has been loaded.
                            if (orderEstimate == null)
                                return
                            updateListItem(event)
                        }
                    }
                }
            }
            is SubPartUpdateEvent -> {
                when (event.msg) {
                    resources.getString(R.string.order_estimate_search_part) -> {
                        val serviceTaskForNewService: List<SelectedServiceModel>? =
                            event.selectedServiceList
                        // A null or empty selection only shows a toast and leaves the list and
                        // totals untouched.
                        if (serviceTaskForNewService.isNullOrEmpty()) {
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.service_not_configured)
                            )
                            return
                        }

                        serviceTaskForNewService.forEach {
                            val orderEstimateMergedModel = OrderEstimateMergedModel().apply {
                                // The extra price is folded into the incoming model's price before
                                // it is stored: "400" with extra "50" becomes "450.0". This
                                // changes the event's own object.
                                it.extraPrice?.let { extra ->
                                    it.price = it.price?.toDouble()?.plus(extra.toDouble()).toString()
                                }
                                this.cyviRelOrder = it
                            }
                            // Added services are not counted into mTotal here.
                            servicesList.add(orderEstimateMergedModel)
                        }
                        serviceListAdapter.notifyDataSetChanged()

                        showPlaceHolder()
                    }
                }
            }

            is FlatSetEvent -> {
                val remarks = event.remarks
                val date = event.date
                remarks.let { jobCardOrderModel?.remark = it }
                if (activity is OrderWrapperActivity) {
                    (activity as OrderWrapperActivity).insertRemarkAndDate(remarks, date)
                }
                val flatDiscount = event.flatAmount
                percentage = event.percentage
                // An empty flat amount keeps the previous discount, while percentage is
                // overwritten every time, even with null.
                if (flatDiscount.isNotEmpty()) {
                    jobCardOrderModel?.flatDiscount = flatDiscount
                }
                jobCardOrderModel?.ordersCoupons?.couponDetail?.percentage = percentage
            }

            is WarrantyUpdate -> {
                val health_card_partially_filled = event.warrantyFiled
                val score_card_filled = event.scoreCardFilled
                val warrantyApproved = event.warrantyApproved
                val warranty_score_text = event.warrantyRejAppText
                val warranty_claim_score = event.warrantyClaimScore
                val position = event.position
                // The position always indexes servicesList, so warranty updates apply only to
                // standalone services.
                val packagePosition = servicesList[position]
                packagePosition.cyviRelOrder?.warranty_health_card_partially_filled =
                    health_card_partially_filled
                packagePosition.cyviRelOrder?.score_card_filled = score_card_filled
                packagePosition.cyviRelOrder?.warranty_claim_score = warranty_claim_score
                packagePosition.cyviRelOrder?.warranty_approved = warrantyApproved
                packagePosition.cyviRelOrder?.warranty_score_text = warranty_score_text
                serviceListAdapter.notifyItemChanged(position)
            }

            is PackageSelectedEvent -> {

                val serviceTaskForNewPackage: List<SelectedServiceModel>? =
                    event.selectedServiceList

                requireView().findViewById<CardView>(R.id.cvPackageDetailsCardGar).visibility =
                    View.GONE
                // The previous package's totals leave mTotal before the list is cleared, so
                // choosing a package replaces the old one rather than adding to it.
                packageList.forEach {
                    mTotal -= (it.cyviRelOrder?.total ?: "0.0").toDouble()
                }
                packageList.clear()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
                // On an empty package the old package is already removed, and the wrapper and its
                // list stay hidden.
                if (serviceTaskForNewPackage.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.package_not_configured)
                    )
                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                        View.GONE

                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                        View.GONE
                    return
                } else
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                        View.GONE

                packageName = event.packageName
                requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text =
                    event.packageName
                // Reset so the label shows only the new package: items of 300 and 200 give 500.0,
                // and mTotal rises by the same 500.
                packageNameTotal = 0.0
                for (i in 0 until serviceTaskForNewPackage.size) {
                    val gomechServiceModel: SelectedServiceModel = serviceTaskForNewPackage[i]
                    val orderEstimateMergedModel = OrderEstimateMergedModel()
                    // For order type 103, every package service is marked as fully
                    // surveyor-accepted and not owner-accepted before it is stored.
                    if (jobCardOrderModel?.orderType == 103) {
                        gomechServiceModel.surveyorAcceptancePct = "100"
                        gomechServiceModel.surveyorAccepted = "1"
                        gomechServiceModel.ownerAccepted = "0"
                    }
                    packageNameTotal += gomechServiceModel.total?.toDouble() ?: 0.0
                    mTotal += gomechServiceModel.total?.toDouble() ?: 0.0
                    orderEstimateMergedModel.cyviRelOrder = gomechServiceModel
                    packageList.add(orderEstimateMergedModel)
                }
                requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
                    getString(R.string.rs_with_double, packageNameTotal.toString())
                setTotalAndFinalAmount()
                packageListAdapter.notifyDataSetChanged()

                showPlaceHolder()
            }
        }
    }

}
