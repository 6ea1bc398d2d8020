package cyvirel.executive.fragments.views.orders

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import android.os.Bundle

class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {


    private var jobCardOrderModel: OrderModel? = null
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private var type: String = ""
    private var userType: String = ""
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    private var removedPosition = 0

    override fun onRecyclerItemClicked(view: View?, position: Int, obj: Any?) {

        view ?: return

        when (view.id) {

            // Each branch compares against an id looked up in this fragment's view. If that view
            // is missing from the layout, the lookup yields null and the branch never matches.
            // requireView() throws if the view has not been created.
            requireView().findViewById<ConstraintLayout>(R.id.mechWrapper)?.id -> {

                obj?.let {

                    // obj must be a String naming the row type, or the cast throws.
                    val mOrderEstimate = obj as String

                    // "package" (any case) reads from packageList and any other type from
                    // servicesList, so position must be in range for that list.
                    val estimateModel: OrderEstimateMergedModel =
                        if (mOrderEstimate.equals("package", true)) packageList[position]
                        else servicesList[position]

                    val bundle = Bundle().apply {
                        putParcelable("garage_estimate_model", estimateModel.garageOrder)
                        putParcelable(
                            "gomec_estimate_model",
                            estimateModel.cyviRelOrder
                        )
                        putInt("position", position)
                        putString("order_estimate_type", mOrderEstimate)
                        putString(
                            "order_estimate_page",
                            resources.getString(R.string.estimate)
                        )
                        // When jobCardOrderModel is null, the detail screen gets -1, "" or "0"
                        // defaults instead of missing keys.
                        putInt(
                            "order_type",
                            jobCardOrderModel?.orderType ?: -1
                        )
                        putString(
                            "is_igst",
                            jobCardOrderModel?.isIgst() ?: ""
                        )
                        putString(
                            "fleet_type",
                            jobCardOrderModel?.fleetType ?: ""
                        )
                        putString(
                            "is_subs",
                            jobCardOrderModel?.isSubscription() ?: ""
                        )
                        putString(
                            "insurance_order_of",
                            jobCardOrderModel?.insuranceOrderOf ?: ""
                        )
                        putString(
                            "event_bus_msg",
                            resources.getString(R.string.order_estimate_detail_save)
                        )
                        putString(
                            "garage_gst_status",
                            jobCardOrderModel?.garageGstStatus ?: "0"
                        )
                        putString(
                            "car_id",
                            jobCardOrderModel?.carTypeId ?: "0"
                        )
                        putString(
                            "deal_id",
                            jobCardOrderModel?.fleetlList?.fleetDealId ?: "0"
                        )
                        putString(
                            "service_name",
                            estimateModel.cyviRelOrder?.serviceName
                        )
                        putString(
                            "service_id",
                            estimateModel.cyviRelOrder?.serviceId
                        )
                        putString(
                            "package_car_id",
                            estimateModel.cyviRelOrder?.packageId
                        )
                        putString(
                            "order_id",
                            jobCardOrderModel?.orderId
                        )
                    }

                    FragmentTransactionUtil.addFragmentUtil(
                        activity,
                        FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle),
                        true,
                        R.id.fragmentContainer
                    )
                }
            }

            requireView().findViewById<AppCompatImageView>(R.id.serviceCancel)?.id,
            requireView().findViewById<AppCompatImageView>(R.id.serviceCancelGar)?.id -> {

                obj?.let {
                    type = obj as String
                    // The position is kept in a field so that the remove flow, which may finish
                    // after the reason fetch or the dialog, still knows which row to remove.
                    removedPosition = position
                    // Service removal needs a non-empty servicesList. The package path below skips
                    // that check.
                    if (!servicesList.isNullOrEmpty() && type.equals("service", true)) {

                        val viewBean = servicesList[position]

                        // Services with this exact gmNum open MileServiceDialog instead of going
                        // through the remove flow.
                        if (viewBean.cyviRelOrder?.gmNum == "00040044076199") {
                            val bundle = Bundle()
                            val fragment = FragmentFactory.fragmentCustomDialog(
                                "MileServiceDialog",
                                bundle
                            )
                            fragment?.apply {
                                // Request code 1 with this fragment as target lets the dialog
                                // deliver its result back here.
                                setTargetFragment(this@OrderEstimateFragment, 1)
                                show(
                                    this@OrderEstimateFragment.requireFragmentManager(),
                                    fragment!!.javaClass.name
                                )
                            }

                        } else {
                            if (viewBean.cyviRelOrder != null) {

                                // Services flagged by isServiceAdd() are removed at once, without
                                // asking for a reason. A null flag counts as false.
                                if (viewBean.cyviRelOrder?.isServiceAdd() ?: false) {

                                    removePackageOrPart(type, removedPosition)

                                } else {

                                    // Reasons are fetched once, then the dialog is opened directly
                                    if (reasonList.isNullOrEmpty()) {
                                        showCircularProgressDialog(getString(R.string.text_please_wait))
                                        getOrderViewModel().getServiceRemoveReason()
                                    } else {
                                        openServiceRemoveDialog()
                                    }
                                }
                            }
                        }

                    } else if (type.equals("package", true)) {
                        removePackageOrPart(type, removedPosition)
                    }
                }

            }

            requireView().findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.id -> {
                openWarrantyHealthCard( position)
            }

            requireView().findViewById<ConstraintLayout>(R.id.clRejected)?.id -> {
                // Users of type "CR" (any case) cannot open the warranty card from the rejected
                // row.
                if (!userType.equals("CR", true)) {
                    openWarrantyHealthCard(position)
                }
            }

        }
    }

    /**
     * position always indexes servicesList. The screen opens only when the service has
     * warranty_service set to true, and does nothing otherwise.
     */
    private fun openWarrantyHealthCard(position: Int) {
        val viewBean = servicesList[position]
        when (viewBean.cyviRelOrder != null && viewBean.cyviRelOrder?.warranty_service == true) {
            true -> {

                val bundle = Bundle().apply {
                    putString("service_id", viewBean.cyviRelOrder?.serviceId)
                    putString(
                        "package_car_id",
                        viewBean.cyviRelOrder?.packageId
                    )
                    putString("order_id", jobCardOrderModel?.orderId)
                    putString("name", viewBean.cyviRelOrder?.serviceName)
                    putInt("position", position)
                    // Optional extras are put only when non-null, so the warranty screen sees an
                    // absent key rather than a default value.
                    viewBean.cyviRelOrder?.warranty_health_card_partially_filled?.let {
                        putBoolean(
                            "warranty_health_card_partially_filled",
                            it
                        )
                    }
                    viewBean.cyviRelOrder?.catId?.let { putInt("cat_id", it) }
                    viewBean.cyviRelOrder?.subCatId?.let { putInt("sub_cat_id", it) }
                    viewBean.cyviRelOrder?.cpmId?.let { putInt("cpm_id", it) }
                }

                FragmentTransactionUtil.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("WARRANTY_HEALTH_CARD", bundle),
                    true,
                    R.id.fragmentContainer
                )
            }
        }

    }

}
