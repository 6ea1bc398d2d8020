package cyvirel.executive.fragments.views.orders

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.estimate.ServiceModel
import cyvirel.executive.models.orders.response.EstimateRemoveItems
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.utils.ManagePermissions

class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    private lateinit var orderId: String
    lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    var packageNameTotal: Double = 0.0
    private var jobCardOrderModel: OrderModel? = null
    private var isMilesRemoved: Int = 0
    private var orderItemModel: OrderItemModel? = null
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>

    private val removeItems = ArrayList<OrderEstimateMergedModel>()
    private val removeServiceItems = ArrayList<EstimateRemoveItems>()
    private val removePackage = ArrayList<EstimateRemoveItems>()
    private lateinit var managePermissions: ManagePermissions

    /**
     * Below API 33 the storage permissions are requested. From API 33 on, camera and media-image
     * permissions are requested instead.
     */
    private val list = run {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
        } else
            listOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_MEDIA_IMAGES
            )

    }


    fun checkValidation() {
        // Nothing is saved and no popup is shown until servicesList has been assigned.
        if (this::servicesList.isInitialized) {
            var totalServicecost = 0.0
            servicesList.forEach {
                val cyviRelOrder = it.cyviRelOrder
                // Warranty services whose score card is filled but not approved are left out of
                // the total, as are services with a null total.
                if (cyviRelOrder != null && !(cyviRelOrder.warranty_service && cyviRelOrder.score_card_filled && !cyviRelOrder.warranty_approved)) {
                    val total = cyviRelOrder.total
                    if (total != null) {
                        totalServicecost += total.toDouble()
                    }
                }
            }
            // Above 10000 the user must confirm in a popup, and saving with flag 0 only happens
            // from that popup.
            if ((totalServicecost + packageNameTotal) > 10000.0) {
                openGreatEstimatePopup()
            } else {
                saveOrderEstimate(flag = 0)
            }
        }
    }

    fun saveOrderEstimate(flag: Int) {
        if (isAdded && activity != null) {
            when (activity) {
                is OrderWrapperActivity -> {
                    (activity as OrderWrapperActivity).checkJobCardCr()
                }
            }

            // With no job card order loaded, the request goes out with order id "0".
            val mOrderId = this.jobCardOrderModel?.orderId ?: "0"
            val jsonObject1 = SaveEstimateRequest(
                order_id = mOrderId,
                api_key = getString(R.string.crapp),
                app_id = "1"
            )
            val selectedPackageList = ArrayList<SelectedServiceModel>()
            jsonObject1.isGarage = "0"
            jsonObject1.createEstimateOrder = "wf_app"
            // packageList and servicesList are lateinit, so reading them here before assignment
            // throws.
            packageList.forEach {
                if (it.cyviRelOrder != null) {
                    if (it.cyviRelOrder!!.isChecked == "1") selectedPackageList.add(
                        it.cyviRelOrder!!)
                }
            }
            // Removed items are sent whatever their isChecked value, so addJson can route them by
            // isRemoved.
            removeItems.forEach {
                if (it.cyviRelOrder != null) {
                    selectedPackageList.add(it.cyviRelOrder!!)
                }
            }
            servicesList.forEach {
                // Cleared on every service before the request is built. Each ServiceModel is sent
                // with isServiceAdd "0" regardless.
                it.cyviRelOrder?.isServiceAdd = false
                if (it.cyviRelOrder != null) {
                    if (it.cyviRelOrder!!.isChecked == "1") {
                        selectedPackageList.add(it.cyviRelOrder!!)
                    } else {
                        // For order type 103, unchecked services are marked checked on the shared
                        // model itself and sent, so the change stays on the model after this call.
                        val isCreOrder = jobCardOrderModel?.orderType?.equals(103) ?: false
                        if(isCreOrder){
                            it.cyviRelOrder?.isChecked = "1"
                            selectedPackageList.add(it.cyviRelOrder!!)
                        }
                    }
                }
            }
            val gstJsonItems = ArrayList<ServiceModel>()
            val updateJsonItems = ArrayList<ServiceModel>()
            val addedJsonItems = ArrayList<ServiceModel>()
            selectedPackageList.forEach {
                var gstRate: Double = 0.0
                var gstAmount: Double = 0.0
                // A null isIgst falls back to "" and takes the IGST branch. Only "0" sums CGST and
                // SGST, for example 9 + 9 gives a gstRate of 18.0. Missing rates count as 0.0.
                if ((jobCardOrderModel?.isIgst ?: "") == "0") {
                    gstRate = (it.cgstRate?.toDouble() ?: 0.0) + (it.sgstRate?.toDouble() ?: 0.0)
                    gstAmount = (it.cgstAmount?.toDouble() ?: 0.0) + (it.sgstAmount?.toDouble() ?: 0.0)
                } else {
                    gstRate = it.igstRate?.toDouble() ?: 0.0
                    gstAmount = it.igstAmount?.toDouble() ?: 0.0
                }
                val jsonObject = ServiceModel(
                    purchaseItemId = it.purchaseItemId,
                    purchaseName = it.purchaseName,
                    gmNum = it.gmNum,
                    serviceName = it.serviceName,
                    packageId = it.packageId,
                    packageName = it.packageName,
                    hsnCode = it.hsnCode,
                    quantity = it.quantity,
                    gstRate = gstRate.toString(),
                    gstAmount = gstAmount.toString(),
                    inclusiveOfTax = it.inclusiveOfTax,
                    price = it.price,
                    brand = it.brand,
                    workDone = it.workDone,
                    discount = it.discount,
                    taxAmount = it.taxAmount,
                    isLabour = it.isLabour,
                    total = it.total,
                    partNo = it.partNo,
                    cgstRate = it.cgstRate,
                    sgstRate = it.sgstRate,
                    igstRate = it.igstRate,
                    cgstAmount = it.cgstAmount,
                    sgstAmount = it.sgstAmount,
                    igstAmount = it.igstAmount,
                    workDoneName = it.workDoneName,
                    serviceId = it.serviceId,
                    isServiceAdd = "0",
                    size = it.size,
                    warranty = it.warranty,
                    catId =it.catId,
                    cpmId=it.cpmId,
                    subCatId = it.subCatId,
                    warranty_service = it.warranty_service,
                    score_card_filled = it.score_card_filled,
                    warranty_health_card_partially_filled = it.warranty_health_card_partially_filled,
                    warranty_claim_score = it.warranty_claim_score,
                    warranty_score_text = it.warranty_score_text,
                    warranty_approved = it.warranty_approved,
                    covered_under_warranty = it.covered_under_warranty,
                    warranty_card_to_be_filled = it.warranty_card_to_be_filled
                )
                // The free SOS flag is copied only when both values are present and sos_service is
                // true.
                if (it.free_sos_order != null && it.sos_service != null) {
                    if (it.sos_service == true) {
                        jsonObject.freeSosService = it.free_sos_order
                    }
                }

                // Subscribed services and order type 103 are always sent as checked. Otherwise a
                // null isChecked is sent as "".
                if ((it.subscribedService ?: "") == "1") {
                    jsonObject.isChecked = "1"
                } else {
                    if (jobCardOrderModel?.orderType == 103) {
                        jsonObject.isChecked = "1"
                    } else {
                        jsonObject.isChecked = it.isChecked ?: ""
                    }
                }
                // percentDifference is only sent for order type 101 with fleetType "1".
                if (jobCardOrderModel?.orderType == 101) {
                    val isGoFleet = jobCardOrderModel?.fleetType ?: ""
                    if (isGoFleet == "1") {
                        jsonObject.percentDifference = it.percentDifference ?: ""
                    }
                }
                // Type 103 carries the surveyor and owner acceptance fields. Every other type
                // carries the max price instead.
                if (jobCardOrderModel?.orderType == 103) {
                    jsonObject.surveyorAcceptancePct = it.surveyorAcceptancePct ?: "0"
                    jsonObject.surveyorAccepted = it.surveyorAccepted ?: ""
                    jsonObject.ownerAccepted = it.ownerAccepted ?: ""
                } else {
                    jsonObject.maxPrice = it.crMaxPrice ?: ""
                }
                addJson(it, updateJsonItems, jsonObject, gstJsonItems, addedJsonItems)
            }
            // The progress dialog is shown before either request is dispatched.
            showCircularProgressDialog(getString(R.string.text_loading))
            // Flag 1 fills the bill items. Otherwise the estimate items are filled and the
            // rejected-warranty list is attached.
            if (flag == 1) {
                jsonObject1.gst_bill_items = gstJsonItems
                jsonObject1.gst_estimate_items = null
            } else {
                jsonObject1.gst_bill_items = null
                jsonObject1.gst_estimate_items = gstJsonItems
                jsonObject1.rejected_warranty = updateJsonItems
            }
            // The elvis operator binds tighter than ==, so a null isSubscription counts as "0".
            // Subscription or AMC orders also send the added and removed lists.
            if (jobCardOrderModel?.isSubscription ?: "0" == "1") {
                jsonObject1.added_estimate_items = addedJsonItems
                jsonObject1.removed_estimate_items = updateJsonItems
            } else {
                jobCardOrderModel?.isAmc?.let {
                    if (it) {
                        jsonObject1.added_estimate_items = addedJsonItems
                        jsonObject1.removed_estimate_items = updateJsonItems
                    }
                }
            }

            /*
            * If Item Removed then send that item
            * */
            if (removeServiceItems.isNotEmpty()) {
                jsonObject1.rejected_package_and_services_list = removeServiceItems
            }
            if (removePackage.isNotEmpty()) {
                // This appends into the member list itself, so the appended packages remain in
                // removeServiceItems after the call. When both lists are non-empty, the combined
                // list is what gets sent.
                removeServiceItems.addAll(removePackage)
                jsonObject1.rejected_package_and_services_list = removeServiceItems
            }
            jsonObject1._miles_removed = isMilesRemoved
            /*
            * Generate Bill
            * */
            if (flag == 1) {
                val jsonObject = HashMap<String, Any?>()
                jsonObject["order_id"] = orderId
                jsonObject["estimate_flag"] = 0
                jsonObject["is_pdf"] = 0
                jsonObject["generate_bill"] = 1
                orderViewModel.downloadBill(jsonObject)
            } else {
                orderViewModel.updateOrderEstimate(jsonObject1)
            }
        }
    }

    /**
     * Arguments bind by position: the caller passes its updateJsonItems as removeJsonItems and its
     * gstJsonItems as updateJsonItems. So removed items and unapproved warranty items land in the
     * caller's updateJsonItems, and the rest land in gstJsonItems.
     */
    private fun addJson(
        it: SelectedServiceModel,
        removeJsonItems: ArrayList<ServiceModel>,
        jsonObject: ServiceModel,
        updateJsonItems: ArrayList<ServiceModel>,
        addedJsonItems: ArrayList<ServiceModel>,
    ) {
        // The first matching branch wins. isRemoved takes precedence over isBackendUpdated, and
        // both take precedence over the warranty checks. An item that matches no branch is sent in
        // no list.
        when {
            it.isRemoved -> {
                removeJsonItems.add(jsonObject)
            }
            it.isBackendUpdated == 1 -> {
                updateJsonItems.add(jsonObject)
            }
            it.warranty_service && it.score_card_filled && it.warranty_approved == false && it.warranty_already_rejected == false -> {
                removeJsonItems.add(jsonObject)
            }
            it.warranty_service && it.score_card_filled == false && it.warranty_approved == false -> {
                savedataInGstOrAdded(addedJsonItems, updateJsonItems, jsonObject)
            }
            it.warranty_already_rejected == false && it.warranty_service == false -> {
                savedataInGstOrAdded(addedJsonItems, updateJsonItems, jsonObject)
            }
            it.warranty_service && it.score_card_filled && it.warranty_approved -> {
                savedataInGstOrAdded(addedJsonItems, updateJsonItems, jsonObject)
            }
        }
    }

    private fun savedataInGstOrAdded(addedJsonItems: ArrayList<ServiceModel>, updateJsonItems: ArrayList<ServiceModel>, jsonObject: ServiceModel) {
        // AMC or subscription items go to both lists. All other items go only to the second list.
        if (jobCardOrderModel?.isAmc == true || jobCardOrderModel?.isSubscription ?: "0" == "1") {
            addedJsonItems.add(jsonObject)
            updateJsonItems.add(jsonObject)
        } else {
            updateJsonItems.add(jsonObject)
        }
    }

    private fun openGreatEstimatePopup() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_estimate_greater, null)
        val alertDialog = AlertDialog.Builder(requireContext(), R.style.DialogTheme).setView(view).show()
        val tvEdit = view.findViewById<AppCompatTextView>(R.id.tvEdit)
        // Closing with tvEdit dismisses the dialog without saving, so the estimate can be edited
        // first.
        tvEdit.setOnClickListener {
            alertDialog.dismiss()
        }
        val tvSaveEstimate = view.findViewById<AppCompatTextView>(R.id.tvSaveEstimate)
        tvSaveEstimate.setOnClickListener {
            alertDialog.dismiss()
            saveOrderEstimate(0)
        }
    }

    /**
     * Removed items and backend-updated items each go to a single list. Everything else goes to
     * both the added and update lists.
     */
    private fun isSuborAmc(it: SelectedServiceModel, removeJsonItems: ArrayList<ServiceModel>, jsonObject: ServiceModel, updateJsonItems: ArrayList<ServiceModel>, addedJsonItems: ArrayList<ServiceModel>) {
        when {
            it.isRemoved -> {
                removeJsonItems.add(jsonObject)
            }
            it.isBackendUpdated == 1 -> {
                updateJsonItems.add(jsonObject)
            }
            else -> {
                addedJsonItems.add(jsonObject)
                updateJsonItems.add(jsonObject)
            }
        }
    }

    private fun initPermission() {
        managePermissions = ManagePermissions(requireContext(), list, 123)
        // Runtime permission checks apply only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            managePermissions.checkPermissions()
        }
    }
    fun showIsEstimateApproved(arrivalMode: Int) {
        requireActivity()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_approve_estimate, null)
        val alertDialog = AlertDialog.Builder(requireContext()).setView(view).show()
        val ivClose = alertDialog.findViewById<ImageView>(R.id.ivClose)!!
        ivClose.setOnClickListener {
            alertDialog.dismiss()
        }
        val tvSendApproval = alertDialog.findViewById<AppCompatTextView>(R.id.tvSendApproval)!!
        tvSendApproval.setOnClickListener {
            val showCircularProgressDialog = alertDialog.showCircularProgressDialog(getString(R.string.sending_for_approval_))
            orderViewModel.getApprovedMail(this, null, showCircularProgressDialog, orderId.toString(),
                OnApprovalMailApi {
                    // On Error only the progress dialog is closed, and the approval dialog stays
                    // open to show the message.
                    when (it) {
                        is Error -> {
                            showCircularProgressDialog.dismiss()
                            alertDialog.showMessage(it.message ?: "internal server error")
                        }
                        is GenericApiResponse<*> -> {
                            // On success the job card status is set to 2 for this order.
                            alertDialog.dismiss()
                            updateJobCardStatus((requireActivity() as ContainerActivity), orderId.toString(), 2)
                        }
                        else -> {
                            alertDialog.showMessage(it.toString())
                        }
                    }
                }
            )
        }
        // The signature option and its "or" separator are shown only for arrivalMode 2.
        if (arrivalMode == 2) {
            val tvOr = alertDialog.findViewById<AppCompatTextView>(R.id.tvOr)!!
            tvOr.visibility = View.VISIBLE
            val tvSignature = alertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)!!
            tvSignature.visibility = View.VISIBLE
        } else {
            val tvOrb = alertDialog.findViewById<AppCompatTextView>(R.id.tvOr)!!
            tvOrb.visibility = View.GONE
            val tvSignatureb = alertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)!!
            tvSignatureb.visibility = View.GONE
        }
        val tvSignature = alertDialog.findViewById<AppCompatTextView>(R.id.tvSignature)!!
        tvSignature.setOnClickListener {
            // A null expectedTimeCr is sent as the text "null". The dialog stays open when the
            // update fails.
            updateJobCardEstimateETA(orderId.toString(), orderItemModel?.expectedTimeCr.toString(), arrivalMode) { status, message, showApproval ->
                if (status) {
                    alertDialog.dismiss()
                } else {
                    alertDialog.showMessage(message)
                }
            }
        }
    }

}
