package cyvirel.executive.fragments.views.orders

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.EstimateRemoveItems
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

class OrderEstimateFragment :
    BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener {

    private var jobCardOrderModel: OrderModel? = null

    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private lateinit var orderId: String
    private val removeItems: ArrayList<OrderEstimateMergedModel> = arrayListOf()
    private val removeServiceItems: ArrayList<EstimateRemoveItems> = arrayListOf()
    private var isMilesRemoved: Int = 0

    private var mTotal = 0.0
    private var isPackageRemoved = false
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    private var isFirstAmc: Boolean = false

    /**
     * type is matched case-insensitively; any value other than "package" or "service" changes
     * nothing. position must be a valid index into the matching list, or removeAt throws.
     */
    private fun removePackageOrPart(type: String, position: Int, reason: String?) {
        if (type.equals("package", ignoreCase = true)) {
            val orderedPackage = packageList[position]
            // The CyviRel total is subtracted before branching, so it leaves mTotal even when a
            // garage order keeps the row on screen.
            mTotal -= orderedPackage.cyviRelOrder?.total?.toDouble() ?: 0.0
            if (orderedPackage.garageOrder == null) {
                // Subscription is checked first; the AMC branch runs only when isSubscription is
                // not "1". Both branches apply the same rule.
                if (jobCardOrderModel?.isSubscription.orEmpty() == "1") {
                    // Only items already synced with the backend are tracked for removal
                    if (orderedPackage.cyviRelOrder?.isBackendUpdated == 1) {
                        orderedPackage.cyviRelOrder?.isRemoved = true
                        removeItems.add(orderedPackage)
                    }
                } else if (jobCardOrderModel?.isAmc == true) {
                    if (orderedPackage.cyviRelOrder?.isBackendUpdated == 1) {
                        orderedPackage.cyviRelOrder?.isRemoved = true
                        removeItems.add(orderedPackage)
                    }
                }
                // The row is dropped from the backing list before the adapter is told, so the
                // adapter's count already matches at notify time.
                packageList.removeAt(position)
                packageListAdapter.notifyItemRemoved(position)
            } else {
                // With a garage order present, the row stays and only its CyviRel side is
                // cleared, so the row is redrawn rather than removed.
                orderedPackage.cyviRelOrder = null
                packageListAdapter.notifyItemChanged(position)
            }
            setTotalAndFinalAmount()
        } else if (type.equals("service", ignoreCase = true)) {
            val orderedServicePackage = servicesList[position]
            val removeServiceModel = EstimateRemoveItems()
            mTotal -= orderedServicePackage.cyviRelOrder?.total?.toDouble() ?: 0.0
            if (orderedServicePackage.garageOrder == null) {
                if (jobCardOrderModel?.isSubscription.orEmpty() == "1") {
                    // Only items already synced with the backend are tracked for removal
                    if (orderedServicePackage.cyviRelOrder?.isBackendUpdated == 1) {
                        orderedServicePackage.cyviRelOrder?.isRemoved = true
                        removeItems.add(orderedServicePackage)
                    }
                } else if (jobCardOrderModel?.isAmc == true) {
                    if (orderedServicePackage.cyviRelOrder?.isBackendUpdated == 1) {
                        orderedServicePackage.cyviRelOrder?.isRemoved = true
                        removeItems.add(orderedServicePackage)
                    }
                }
                // Only an explicit false qualifies. A null isServiceAdd, or a null
                // cyviRelOrder, records nothing.
                if (orderedServicePackage.cyviRelOrder?.isServiceAdd == false) {
                    orderedServicePackage.cyviRelOrder?.let {
                        it.gmNum?.let { gmNum ->
                            if (!reason.isNullOrEmpty()) {
                                removeServiceModel.gm_num = gmNum
                                removeServiceModel.reason_id = reason
                                removeServiceModel.order_id = orderId
                                removeServiceModel.price = orderedServicePackage.cyviRelOrder?.price
                                removeServiceItems.add(removeServiceModel)
                            } else if (gmNum == "00040044076199" && isFirstAmc) {
                                isMilesRemoved = 1
                            }
                        }
                    }
                }
                servicesList.removeAt(position)
                serviceListAdapter.notifyItemRemoved(position)
            } else {
                orderedServicePackage.cyviRelOrder = null
                serviceListAdapter.notifyItemChanged(position)
            }
            setTotalAndFinalAmount()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Each branch compares the clicked id with the id of a view looked up in this
            // fragment's layout. requireView throws if the view is not created.
            requireView()
                .findViewById<CardView>(R.id.cvPackageDetailsCardMech).id -> {
                with(requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)) {
                    visibility =
                        if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }

            requireView()
                .findViewById<AppCompatImageView>(R.id.clearPackageMech).id -> {
                // The flag is set before the reasons are fetched. When reasonList is empty, the
                // dialog is not opened from this branch.
                isPackageRemoved = true
                if (reasonList.isNullOrEmpty()) {
                    showCircularProgressDialog(getString(R.string.text_please_wait))
                    getOrderViewModel().getServiceRemoveReason()
                } else {
                    openServiceRemoveDialog()
                }
            }

            requireView().findViewById<CardView>(R.id.addParts).id -> {
                val couponCode = jobCardOrderModel?.ordersCoupons?.couponDetail?.code
                // With no coupon applied, the miles coupon is requested at once. Otherwise the
                // user must confirm first.
                if (couponCode.isNullOrEmpty()) {
                    addMilesCoupon()
                } else {
                    showAlertDialog(couponCode)
                }
            }

            requireView()
                .findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                val args = Bundle()
                args.putString("car_id", jobCardOrderModel?.carTypeId ?: "")
                args.putString("order_type", jobCardOrderModel?.orderType.toString())
                // When orderType is null, package_car_id is never put into the bundle. For
                // insurance orders it is always "0".
                jobCardOrderModel?.orderType?.let { orderType ->
                    if (orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                        args.putString(
                            "package_car_id",
                            jobCardOrderModel?.car?.carTbl?.id ?: ""
                        )
                    } else {
                        args.putString("package_car_id", "0")
                    }
                }
                args.putString("job_card", "0")
                // This is the literal text "null", not a null value.
                args.putString("service_name", "null")
                args.putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                args.putString("fleet_deal_id", jobCardOrderModel?.fleetlList?.fleetDealId ?: "0")
                args.putString("fleet_type", jobCardOrderModel?.fleetlList?.fleetType ?: "0")
                args.putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                args.putString(
                    "event_bus_msg",
                    resources.getString(R.string.order_estimate_search_part)
                )
                args.putString("order_id", jobCardOrderModel?.orderId ?: "")
                args.putString("source_id", jobCardOrderModel?.lead?.sourceId ?: "")
                args.putParcelable(AppENUM.DATA, jobCardOrderModel)
                FragmentTransactionUtil.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SEARCH_PARTS_SERVICES", args),
                    true,
                    R.id.fragmentContainer
                )
            }
        }
    }

    private fun addMilesCoupon() {
        showCircularProgressDialog(getString(R.string.text_please_wait))

        // The map allows nulls, so car_id is sent as null when there is no order model or
        // carTypeId.
        val params = HashMap<String, Any?>()
        params["cpm_id"] = "1281090110"
        params["deal_id"] = 13
        params["version"] = 1
        params["car_id"] = jobCardOrderModel?.carTypeId
        params["gm_num"] = "00040044076199"

        getOrderViewModel().getSubPartDetailOrderDetail(params)
    }

    private fun showAlertDialog(coupon: String?) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        dialog.setIcon(android.R.drawable.ic_dialog_alert)
        dialog.setTitle(getString(R.string.warning))
        dialog.setMessage(getString(R.string.text_press_ok, coupon))
        // addMilesCoupon runs only from the OK button. Dismissing the dialog requests nothing.
        dialog.setPositiveButton(getString(R.string.o_k)) { _: DialogInterface, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                addMilesCoupon()
            }
        }
        val alertDialog: AlertDialog = dialog.create()
        alertDialog.show()
    }
}
