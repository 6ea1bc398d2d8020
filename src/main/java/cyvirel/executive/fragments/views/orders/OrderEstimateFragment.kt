package cyvirel.executive.fragments.views.orders

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.jobcard.WorkDone
import cyvirel.executive.models.orders.response.EstimateRemoveItems
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.utils.ManagePermissions
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import cyvirel.executive.utils.AppENUM
import android.widget.TextView
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.models.eventbus.FlatSetEvent
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.eventbus.WarrantyUpdate
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.utils.CommonUtils
import kotlin.math.absoluteValue
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModels
import cyvirel.executive.models.lead.OrderStatus
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.EventObserver
import android.content.Intent
import android.util.Patterns
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatEditText
import android.os.Build
import android.widget.ImageView
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.estimate.ServiceModel
import com.kyanogen.signatureview.SignatureView

/**
 * Acts as the adapters' RecyclerItemClickListener and as the click listener for the four cards
 * wired in onActivityCreated. Both handlers tell clicks apart by comparing the clicked view's id
 * with ids looked up again in this fragment's layout, so a row view must carry the same id for its
 * branch to run.
 */
class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {

    /**
     * Created in onActivityCreated over packageList with the "package" tag, while
     * serviceListAdapter gets servicesList and "service". That tag comes back as obj in
     * onRecyclerItemClicked and decides which list a tapped position indexes.
     */
    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    /**
     * Holds the rows whose cyviRelOrder has a packageId above zero, as split by setData; together
     * with servicesList it is the editable estimate that saveOrderEstimate serializes. Both are
     * lateinit and first created in onActivityCreated, which is why checkValidation, a public
     * entry point, tests servicesList.isInitialized before reading.
     */
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    /**
     * Both are read from shared preferences in checkSlotVisible before the adapters are built.
     * userType is handed to each adapter and, when it is "CR" in any case, a tap on clRejected
     * does not open the warranty health card; crType is compared with the retail login type to
     * decide whether the slot discount shows.
     */
    private var crType: String = ""
    private var userType: String = ""
    /**
     * The order passed in the arguments under "order_model". Request fields, the insurance and
     * garage checks and the labels drawn by the no-argument setTotalAndFinalAmount all read from
     * it; updateJobCard replaces it.
     */
    private var jobCardOrderModel: OrderModel? = null
    private val orderViewModel: OrderViewModel by lazy(OrderEstimateFragmentOrderViewModel(this, null, OrderEstimateFragmentActivityOwner(this), null))
    @JvmName("orderViewModelOf") private fun getOrderViewModel(): OrderViewModel = orderViewModel
    private var packageName: String? = ""
    /**
     * Taken from the "order_id" argument, or from jobCardOrderModel when that argument is absent.
     * It is assigned only when arguments exist, and reading a lateinit property before assignment
     * throws, so the reason, package-removal and bill paths need the arguments to have been
     * supplied.
     */
    private lateinit var orderId: String
    /**
     * setData overwrites it from each package row's packageId, so it holds the last positive value
     * seen; onActivityResult queues a package-removal request only while it is above zero.
     */
    private var packageId = 0
    private var fleetId: String? = null
    /**
     * Holds the "package" or "service" tag from the last remove tap, paired with removedPosition;
     * onActivityResult replays both once the reason or confirmation dialog returns.
     */
    private var type: String = ""
    /**
     * Sent as is_miles_removed. It becomes 1 only in removePackageOrPart, for a service row whose
     * gmNum matches the one addMilesCoupon requests, when no reason is given and isFirstAmc is
     * true; removePackageServiceItems sets it back to 0.
     */
    private var isMilesRemoved = 0
    /**
     * Null until onActivityCreated, then empty until the updateServiceReason observer delivers the
     * reasons. Once filled it is reused, so only the first remove tap waits on the network before
     * openServiceRemoveDialog runs.
     */
    private var reasonList: ArrayList<ServiceRemoveReasonModel>? = null
    //region declarations
    private var orderEstimate: OrderEstimateResponseModel? = null
    /**
     * Running sum of cyviRelOrder totals across both lists. setData rebuilds it, and every edit or
     * removal moves it by the difference; package rows of 300 and 200 plus a 150 service give 650,
     * and removing the 200 row leaves 450. Garage-side totals are not counted.
     */
    private var mTotal = 0.0
    /**
     * Sum of the package rows' totals, shown in packagePriceMech and added to the service sum in
     * checkValidation. setData and PackageSelectedEvent rebuild it, and a confirmed package
     * removal with a positive packageId resets it to 0.
     */
    private var packageNameTotal = 0.0
    /**
     * Request body for getOrderEstimate. It is filled once in onActivityCreated from
     * jobCardOrderModel and reused unchanged by onResume, the pull-to-refresh and the refetch
     * after a save.
     */
    private val paramMap = HashMap<String, Any>()
    /**
     * Rows taken off a subscription or AMC order that were already synced (isBackendUpdated == 1).
     * They leave the visible lists, but their cyviRelOrder, flagged isRemoved, is still added to
     * the save so addJson routes it as a removal.
     */
    private val removeItems = arrayListOf<OrderEstimateMergedModel>()
    /**
     * Reason records for removed services, sent as rejected_package_and_services_list; at save
     * time the removePackage entry is appended into this same list.
     */
    private val removeServiceItems = ArrayList<EstimateRemoveItems>()
    /**
     * Holds at most one entry, because onActivityResult clears it before adding packageRemove.
     */
    private val removePackage = ArrayList<EstimateRemoveItems>()
    private var percentage: Double? = 0.0
    /**
     * Set by the clearPackageMech tap so that the next reason-dialog result removes the whole
     * package instead of one row; onActivityResult resets it at its end.
     */
    private var isPackageRemoved = false
    private var subOrderList = ArrayList<WorkDone>()
    /**
     * Index of the row whose remove icon was last tapped, or -1 before any tap; onActivityResult
     * passes it back into removePackageOrPart.
     */
    private var removedPosition = -1
    /**
     * One instance reused for every package removal: its fields are overwritten and it is queued
     * again each time.
     */
    private val packageRemove: EstimateRemoveItems = EstimateRemoveItems()
    /**
     * Signature image taken from the SignatureView when the customer signature dialog is saved.
     */
    private var bitmap: Bitmap? = null
    /**
     * Permissions handed to ManagePermissions: storage read and write below Android 13 (TIRAMISU),
     * and camera plus media images from Android 13 on, where image access moved to
     * READ_MEDIA_IMAGES.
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
    /**
     * Copied from the estimate's isFirstAMC. Together with isAmc it decides whether tvAmcDiscount
     * shows, and it is the condition under which removing the miles row without a reason sets
     * isMilesRemoved.
     */
    private var isFirstAmc = false
    /**
     * Built in initPermission with request code 123; approveEstimateSignatureClicked asks it again
     * before opening the signature pad.
     */
    private lateinit var managePermissions: ManagePermissions

    /**
     * Sets up state in an order the rest of the class depends on: arguments, preferences, addParts
     * state, paramMap, click listeners, observers and finally the adapters. The first estimate
     * fetch happens in onResume, which runs after this.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        packageList = ArrayList()
        servicesList = ArrayList()
        reasonList = ArrayList()
        // When there are no arguments the back stack is popped, but this method carries on with a
        // null jobCardOrderModel and an unset orderId.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            // An explicit argument wins over the order model. If both are null, toString on the
            // null receiver gives the text "null" rather than null.
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel?.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel?.orderId.toString()
        } ?: activity?.supportFragmentManager?.popBackStack()
        // userType must be read here, before the adapters below are constructed with it.
        checkSlotVisible()
        // addParts starts disabled; setTotalAndFinalAmount(orderEstimate) enables it only when the
        // estimate reports isAmc false.
        addMilePartClickable(true)
        setMalaysiaCheck()
        initPermission()
        jobCardOrderModel?.let {
            // A missing order id is sent as "0", and hstOrderActId is fixed at "0" on this screen.
            paramMap["order_id"] = it.orderId ?: "0"
            paramMap["hstOrderActId"] = "0"
            // Order type 103 always hides the parts card and sends contract_type "103" with
            // is_cyvirel "1", except when both orderOf and insuranceOrderOf are "Garage"
            // (case-insensitive); then is_cyvirel is "0" and no contract_type is set.
            if (it.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                requireView().findViewById<CardView>(R.id.addParts).visibility = View.GONE
                if (it.orderOf.equals("Garage", true)) {
                    if (it.insuranceOrderOf.equals("Garage", true)) {
                        paramMap["is_cyvirel"] = "0"
                    } else {
                        paramMap["is_cyvirel"] = "1"
                        paramMap["contract_type"] = "103"
                    }
                } else {
                    paramMap["is_cyvirel"] = "1"
                    paramMap["contract_type"] = "103"
                }
            } else {
                // For other order types is_cyvirel is "0" only when orderOf is "Garage",
                // otherwise "1"; contract_type is never set here.
                if (it.orderOf.equals("Garage", true)) {
                    paramMap["is_cyvirel"] = "0"
                } else {
                    paramMap["is_cyvirel"] = "1"
                }
            }
        } ?: activity?.supportFragmentManager?.popBackStack()
        // These four views route to onClick, which matches on their ids.
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addParts).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)
        // Observers are registered with the fragment as lifecycle owner before any fetch; LiveData
        // delivers to them only once the fragment is started, by which point the adapters created
        // below exist.
        setOrderObserver()
        setInitData()
        // The "package" and "service" tags given here come back as obj on row clicks and pick
        // packageList or servicesList.
        packageListAdapter = OrderEstimateAdapter(packageList, this, "package", false, userType)
        serviceListAdapter = OrderEstimateAdapter(servicesList, this, "service",false, userType)
        requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)?.let { orderRv ->
            orderRv.layoutManager = LinearLayoutManager(activity)
            orderRv.adapter = packageListAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.servicesRv).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = serviceListAdapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).let {
            it.setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            // Pull-to-refresh drops local edits: mTotal and both lists are emptied, queued
            // removals and isMilesRemoved are cleared so nothing pending goes out later, and the
            // estimate is fetched again with the same paramMap.
            it.setOnRefreshListener {
                mTotal = 0.0
                packageList.clear()
                servicesList.clear()
                removePackageServiceItems()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
                orderViewModel.getOrderEstimate(paramMap)
            }
        }
    }

    private fun checkSlotVisible() {
        crType = orderViewModel.getStringSharedPreference("cr_type")
        userType = orderViewModel.getStringSharedPreference("user_type")
    }

    private fun setInitData() {
        setRupeeMoney()
    }

    /**
     * Hides addParts when checkOtherCountry() is true; this runs after addMilePartClickable(true),
     * so the card is then both disabled and gone.
     */
    private fun setMalaysiaCheck() {
        if (checkOtherCountry()) {
            requireView().findViewById<CardView>(R.id.addParts).visibility = View.GONE
        }
    }

    /**
     * Puts the currency labels in place before any estimate arrives; both setTotalAndFinalAmount
     * variants later overwrite the same views with amounts.
     */
    private fun setRupeeMoney() {
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = resources.getString(R.string.text_total_rs)
        requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text = resources.getString(R.string.text_flat_rs)
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text = resources.getString(R.string.text_coupon_rs)
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text = resources.getString(R.string.text_final_rs)
        requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).text = resources.getString(R.string.text_slot_rs)
        requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).text = resources.getString(R.string.text_miles_rs)
    }

    override fun onResume() {
        super.onResume()
        // A fetch runs only while both lists are empty, so a resume with rows present keeps
        // unsaved local edits that setData would otherwise replace. The progress bar shown here is
        // hidden by hideLoading in the estimate observer.
        if (packageList.isEmpty()&&servicesList.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.VISIBLE
            orderViewModel.getOrderEstimate(paramMap)
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, obj: Any?) {

        // A click with no view is ignored.
        view ?: return

        // Each branch compares against an id looked up in this fragment's layout; the ?. calls
        // turn a missing view into null, which equals no real view id.
        when (view.id) {

            requireView().findViewById<ConstraintLayout>(R.id.mechWrapper)?.id -> {

                obj?.let {

                    // obj carries the adapter's tag; anything other than a String makes this cast
                    // throw, and any tag other than "package" selects servicesList.
                    val mOrderEstimate = obj as String

                    val estimateModel: OrderEstimateMergedModel =
                        if (mOrderEstimate.equals("package", true)) packageList[position]
                        else servicesList[position]

                    // The detail screen gets both sides of the row plus order context. Its
                    // "event_bus_msg" is the text onMessageEvent matches for OrderEstimateEvent,
                    // and "position" comes back in that event so updateListItem can replace the
                    // same row.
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
                        putInt(
                            "order_type",
                            jobCardOrderModel?.orderType ?: -1
                        )
                        putString(
                            "is_igst",
                            jobCardOrderModel?.isIgst ?: ""
                        )
                        putString(
                            "fleet_type",
                            jobCardOrderModel?.fleetType ?: ""
                        )
                        putString(
                            "is_subs",
                            jobCardOrderModel?.isSubscription ?: ""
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

                obj?.also {
                    // type and removedPosition are stored before any dialog opens, because the
                    // result in onActivityResult replays the removal from these fields.
                    type = obj as String
                    removedPosition = position
                    // A "service" tag with an empty servicesList does nothing, while a "package"
                    // tag skips the reason flow and removes at once.
                    if (!servicesList.isNullOrEmpty() && type.equals("service", true)) {

                        val viewBean = servicesList[position]

                        // Rows with this gmNum, the same one addMilesCoupon requests, go through
                        // MileServiceDialog with request code 1; onActivityResult handles result
                        // code 1 by removing the row at removedPosition with no reason and
                        // re-enabling addParts.
                        if (viewBean.cyviRelOrder?.gmNum == "00040044076199") {
                            val bundle = Bundle()
                            val fragment = FragmentFactory.fragmentCustomDialog(
                                "MileServiceDialog",
                                bundle
                            )
                            fragment?.apply {
                                setTargetFragment(this@OrderEstimateFragment, 1)
                                show(
                                    this@OrderEstimateFragment.requireFragmentManager(),
                                    fragment!!.javaClass.name
                                )
                            }

                        } else {
                            // A row without a cyviRelOrder has nothing to remove on this side, so
                            // the tap is ignored.
                            if (viewBean.cyviRelOrder != null) {

                                // Rows with isServiceAdd true are removed without asking for a
                                // reason. saveOrderEstimate sets isServiceAdd to false on every
                                // service row, so after a save each removal goes through the
                                // reason dialog.
                                if (viewBean.cyviRelOrder?.isServiceAdd ?: false) {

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

            // Opens the warranty health card; position is read against servicesList whichever
            // adapter raised the tap.
            requireView().findViewById<ConstraintLayout>(R.id.clServiceBuddy)?.id -> {
                openWarrantyHealthCard( position)
            }

            requireView().findViewById<ConstraintLayout>(R.id.clRejected)?.id -> {
                // Users whose type is "CR" in any case cannot open the card from a rejected row.
                if (!userType.equals("CR", true)) {
                    openWarrantyHealthCard(position)
                }
            }

        }
    }

    /**
     * Only a row whose cyviRelOrder has warranty_service true opens the card; the when has no
     * false branch, so other rows do nothing. Nullable flags and ids go into the bundle only when
     * present, so the receiver sees them absent rather than defaulted.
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

    /**
     * Removes one row and keeps mTotal in step. A row with no garage order leaves its list; a row
     * with a garage order only loses its cyviRelOrder side. For example a service row totalling
     * 250.5 with no garage order, on an order that is neither subscription nor AMC, takes mTotal
     * from 1000 to 749.5 and is removed without being queued.
     */
    private fun removePackageOrPart(type: String, position: Int, reason: String? = null) {
        if (type.equals("package", ignoreCase = true)) {
            val orderedPackage = packageList[position]
            // The CyviRel total is subtracted before branching, so it leaves mTotal even when a
            // garage order keeps the row on screen.
            mTotal -= orderedPackage.cyviRelOrder?.total?.toDouble() ?: 0.0
            if (orderedPackage.garageOrder == null) {
                // isSubscription "1" is tested before isAmc; on orders that are neither, rows are
                // not queued and simply drop out of the next save.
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
                // Removing by index shifts every later row up by one, and notifyItemRemoved lets
                // the adapter animate that shift.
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
            // Built on every call but queued only in the reason branch below.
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
                        it.gmNum?.also { gmNum ->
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
            requireView()
                .findViewById<CardView>(R.id.cvPackageDetailsCardMech).id -> {
                // Toggles the package's inclusive-services list between visible and gone.
                with(requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)) {
                    visibility =
                        if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }

            requireView()
                .findViewById<AppCompatImageView>(R.id.clearPackageMech).id -> {
                // Marks the next dialog result as a whole-package removal; reasons are fetched
                // once and then reused, as on the single-row path.
                isPackageRemoved = true
                if (reasonList.isNullOrEmpty()) {
                    showCircularProgressDialog(getString(R.string.text_please_wait))
                    getOrderViewModel().getServiceRemoveReason()
                } else {
                    openServiceRemoveDialog()
                }
            }

            requireView().findViewById<CardView>(R.id.addParts).id -> {
                // With no coupon code on the order the miles part is requested at once; otherwise
                // a warning naming the coupon must be accepted with OK first. The code checked
                // here is overwritten by setCouponCodeAndDescription after each estimate load.
                val couponCode = jobCardOrderModel?.ordersCoupons?.couponDetail?.code
                if (couponCode.isNullOrEmpty()) {
                    addMilesCoupon()
                } else {
                    showAlertDialog(couponCode)
                }
            }

            requireView()
                .findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                // Arguments for the part search screen. Its "event_bus_msg" is the text the
                // SubPartUpdateEvent branch of onMessageEvent matches, which appends the picked
                // services to servicesList.
                val args = Bundle()
                args.putString("car_id", jobCardOrderModel?.carTypeId ?: "")
                // With no order model the order type is sent as the text "null".
                args.putString("order_type", jobCardOrderModel?.orderType.toString())
                // Insurance orders send package_car_id "0" and other orders the car table id or an
                // empty string; with a null orderType the key is not put at all.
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

    /**
     * Requests the detail of one fixed part: cpm_id, deal_id, version and gm_num are constants and
     * only car_id varies. The result arrives in the subPartDetailStatusOrderDetail observer, which
     * hides this progress dialog and turns each returned WorkDone into a service row.
     */
    private fun addMilesCoupon() {
        showCircularProgressDialog(getString(R.string.text_please_wait))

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
        // Only a positive button is set, so the dialog offers OK or dismissal; the which check
        // passes for that button alone.
        dialog.setPositiveButton(getString(R.string.o_k)) { _: DialogInterface, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                addMilesCoupon()
            }
        }
        val alertDialog: AlertDialog = dialog.create()
        alertDialog.show()
    }

    //endregion

    private fun showPlaceHolder() {
        // Four layouts: with both lists non-empty the package block and the services heading show;
        // with only packages the heading hides; with only services the package block hides; with
        // neither only tvNoEstData shows.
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

    /**
     * Applies an edit from the detail screen by swapping the row's cyviRelOrder and moving mTotal
     * by the difference, so an old total of 400 replaced by 450 adds 50. A packageId of "0" or
     * null targets servicesList and anything else packageList, and event.position must still index
     * that list.
     */
    private fun updateListItem(event: OrderEstimateEvent) {
        val packageCheck = event.gomechServiceModel?.packageId ?: "0"
        if (packageCheck == "0") {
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

            // The shown package price is summed again over all package rows, so rows of 300 and
            // 450 show 750.0; this figure goes only to packagePriceMech, and packageNameTotal,
            // which checkValidation reads, keeps its value.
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
                    // Matches the "event_bus_msg" the detail bundle carries from
                    // onRecyclerItemClicked.
                    resources.getString(R.string.order_estimate_detail_save) -> {

                        // Order type 103 and the listed fleets update the item even without a loaded estimate
                        if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE || (jobCardOrderModel?.fleetlList?.fleetType.equals(
                                "0",
                                ignoreCase = true
                            ) && jobCardOrderModel?.fleetId == "73") || jobCardOrderModel?.fleetId in listOf(
                                "74", "94", "96", "97", "98", "298", "299", "300", "301", "302", "303"
                            )
                        ) {
                            updateListItem(event)
                        } else {
                            // For all other orders an edit arriving before any estimate has loaded
                            // is dropped.
                            if (orderEstimate == null)
                                return
                            updateListItem(event)
                        }
                    }
                }
            }
            is SubPartUpdateEvent -> {
                when (event.msg) {
                    // Matches the message set by the addPackageServicesJobCard click.
                    resources.getString(R.string.order_estimate_search_part) -> {
                        val serviceTaskForNewService: List<SelectedServiceModel>? =
                            event.selectedServiceList
                        // A null or empty selection shows a toast and changes nothing.
                        if (serviceTaskForNewService.isNullOrEmpty()) {
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.service_not_configured)
                            )
                            return
                        }

                        serviceTaskForNewService.forEach {
                            val orderEstimateMergedModel = OrderEstimateMergedModel().apply {
                                // Extra price is folded into price before the row is added: price
                                // "500" with extraPrice "50" becomes "550.0". A null price makes
                                // the safe call yield null, which toString stores as the text
                                // "null". These new rows do not change mTotal.
                                it.extraPrice?.let { extra ->
                                    it.price = it.price?.toDouble()?.plus(extra.toDouble()).toString()
                                }
                                this.cyviRelOrder = it
                            }
                            servicesList.add(orderEstimateMergedModel)
                        }
                        serviceListAdapter.notifyDataSetChanged()

                        showPlaceHolder()
                    }
                }
            }

            is FlatSetEvent -> {
                // Remarks and date go to the host only when it is OrderWrapperActivity. An empty
                // flat amount leaves the order's flatDiscount as it was, while percentage is
                // written into the coupon detail even when null.
                val remarks = event.remarks
                val date = event.date
                remarks.let { jobCardOrderModel?.remark = it }
                if (activity is OrderWrapperActivity) {
                    (activity as OrderWrapperActivity).insertRemarkAndDate(remarks, date)
                }
                val flatDiscount = event.flatAmount
                percentage = event.percentage
                if (flatDiscount.isNotEmpty()) {
                    jobCardOrderModel?.flatDiscount = flatDiscount
                }
                jobCardOrderModel?.ordersCoupons?.couponDetail?.percentage = percentage
            }

            is WarrantyUpdate -> {
                // Copies the health card outcome onto servicesList[event.position] and redraws
                // that row; a row without cyviRelOrder is redrawn unchanged.
                val health_card_partially_filled = event.warrantyFiled
                val score_card_filled = event.scoreCardFilled
                val warrantyApproved = event.warrantyApproved
                val warranty_score_text = event.warrantyRejAppText
                val warranty_claim_score = event.warrantyClaimScore
                val position = event.position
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

                // Replaces the whole package with the picked one. Old package totals leave mTotal
                // before the list is cleared, so with old rows of 300 and 200 and new rows of 400,
                // mTotal falls by 500 then rises by 400. An empty selection stops after the old
                // package is gone, leaving its totals out of mTotal.
                val serviceTaskForNewPackage: List<SelectedServiceModel>? =
                    event.selectedServiceList

                requireView().findViewById<CardView>(R.id.cvPackageDetailsCardGar).visibility =
                    View.GONE
                packageList.forEach {
                    mTotal -= (it.cyviRelOrder?.total ?: "0.0").toDouble()
                }
                packageList.clear()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
                if (serviceTaskForNewPackage.isNullOrEmpty()) {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.package_not_configured)
                    )
                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                        View.GONE

                    // Both branches collapse the inclusive list; a tap on cvPackageDetailsCardMech
                    // expands it again.
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                        View.GONE
                    return
                } else
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                        View.GONE

                packageName = event.packageName
                requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text =
                    event.packageName
                packageNameTotal = 0.0
                for (i in 0 until serviceTaskForNewPackage.size) {
                    val gomechServiceModel: SelectedServiceModel = serviceTaskForNewPackage[i]
                    val orderEstimateMergedModel = OrderEstimateMergedModel()
                    // Insurance orders get their surveyor fields preset: 100 percent accepted by
                    // the surveyor, not accepted by the owner.
                    if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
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

    /**
     * Draws the server's amounts from a fresh estimate and passes flat discount, AMC flags and the
     * audio remark URL on to the host. The casts to OrderWrapperActivity are unchecked, so this
     * path needs that activity as host.
     */
    private fun setTotalAndFinalAmount(orderEstimate: OrderEstimateResponseModel) {
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
            getString(R.string.total_rs, orderEstimate.totalAmount)

        orderEstimate.totalDiscount?.let {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvCoupon) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
                    getString(R.string.coupon_rs, it)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text =
            getString(R.string.final_rs, orderEstimate.discountedAmount)


        // A slot discount of "0" hides the line; a non-zero one is made visible only for retail
        // cr_type, and otherwise the line keeps whatever visibility it had. The amount is shown
        // without sign, so "-50" reads 50.0.
        if (orderEstimate.slotDiscount.equals("0")) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).visibility =
                View.INVISIBLE
        } else if (crType.equals(AppENUM.LoginType.RETAIL)) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).visibility =
                View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.tvSlotDiscount).text =
            getString(
                R.string.text_slot_discount,
                orderEstimate.slotDiscount?.toDouble()?.absoluteValue.toString()
            )

        orderEstimate.flatDiscount?.let {
            (activity as OrderWrapperActivity).setFlatDiscount(it)
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text =
                getString(R.string.flat_rs, it)
        } ?: kotlin.run {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat).text =
                getString(
                    R.string.flat_rs, "0"
                )
        }

        // isAmc true keeps addParts disabled and false enables it; the same flag also goes to the
        // host.
        orderEstimate.isAmc?.let {
            (activity as OrderWrapperActivity).setAmc(it)
            addMilePartClickable(it)
        }

        // isFirstAmc must be stored before the isAmc block below reads it.
        orderEstimate.isFirstAMC?.let {
            isFirstAmc = it
            (activity as OrderWrapperActivity).setFirstAmc(isFirstAmc)
        }

        orderEstimate.audio_remarks_url?.let { (activity as OrderWrapperActivity).setVoice(it) }

        // tvAmcDiscount shows amc_discount when isAmc and isFirstAmc are both true; otherwise it
        // shows only when amcText is non-empty and amc_discount parses above zero. For example
        // isAmc true, isFirstAmc false, amcText set and amc_discount "0" hides it. A null isAmc
        // leaves the line as it was.
        orderEstimate.isAmc?.let { isAmc ->
            if (isAmc && isFirstAmc) {
                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                    View.VISIBLE

                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).text =
                    getString(
                        R.string.amc_discount,
                        orderEstimate.amc_discount
                    )
            } else if (orderEstimate.amcText?.isNotEmpty() == true) {
                if (orderEstimate.amc_discount?.toDouble() != null && orderEstimate.amc_discount?.toDouble()!! > 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                        View.VISIBLE

                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).text =
                        getString(
                            R.string.amc_discount,
                            orderEstimate.amc_discount
                        )
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                        View.INVISIBLE
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvAmcDiscount).visibility =
                    View.INVISIBLE
            }
        }
    }

    /**
     * Redraws the coupon, flat, total and final labels from jobCardOrderModel's stored fields.
     * mTotal is not read here, so these labels move only when the order model's values change, as
     * through updateJobCard or a FlatSetEvent flat amount; null fields leave their labels as they
     * were.
     */
    private fun setTotalAndFinalAmount() {

        jobCardOrderModel?.totalDiscount?.toString()?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                ?.let { view -> view.text = context?.getString(R.string.coupon_rs, this) }
        }

        jobCardOrderModel?.flatDiscount?.apply {
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat)?.let { t ->
                t.text = getString(R.string.flat_rs, this)
            }
        }

        jobCardOrderModel?.totalAmount?.let { tAmount ->
            if (requireView().findViewById<AppCompatTextView>(R.id.tvTotal) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
                    getString(R.string.total_rs, tAmount)
            }
        }


        jobCardOrderModel?.dicountedAmount?.let { tDiscountedAmount ->
            if (requireView().findViewById<AppCompatTextView>(R.id.tvFinal) != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tvFinal).text =
                    getString(R.string.final_rs, tDiscountedAmount)
            }
        }
    }

    private fun setOrderObserver() {
        // Estimate load: on success the body is cast to OrderEstimateResponseModel, rebuilt into
        // the lists by setData and its coupon data passed to the host; a null body only shows a
        // toast.
        getOrderViewModel().orderEstimateStatus.observe(this, EventObserver {
            hideLoading()
            when (it) {
                is ResultState.Success -> {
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
                    // On failure the amount labels are reset to zero but the lists are kept, so
                    // showPlaceHolder reflects whatever rows are still held, which after a
                    // pull-to-refresh is none.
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
                    if (it.errorMessage.isNotEmpty())
                        CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) showSessionDialog()
                }
                else -> {
                }
            }

        })


        // Result of addMilesCoupon. subOrderList is replaced by the returned parts, addParts is
        // disabled again, and each WorkDone becomes a new service row priced as either
        // tax-exclusive or tax-inclusive; mTotal does not change for these rows.
        getOrderViewModel().subPartDetailStatusOrderDetail.observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        CommonUtils.cast<List<WorkDone>>(it)?.let { workList ->
                            requireView().findViewById<RecyclerView>(R.id.work_done_list)
                            subOrderList.clear()
                            subOrderList.addAll(workList)
                            addMilePartClickable(true)
                            // inclusiveOfTax "0" means the WorkDone cost excludes tax; any other
                            // value, null included, is handled as tax-inclusive.
                            for (workDone in subOrderList) {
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
                                            isBrandShow = workDone.brand_enable
                                            hsnCode = workDone.hsnCode ?: ""
                                            isMileCoupon = true
                                            category_id = workDone.categoryId ?: ""
                                            quantity = "1.0"
                                            this.workDone = workDone.workDoneId ?: "0"
                                            crMaxPrice = workDone.crMaxPrice ?: "0"
                                            // workDoneName falls back to name when it is null or
                                            // empty.
                                            workDoneName =
                                                if (workDone.workDoneName.isNullOrEmpty()) workDone.name else workDone.workDoneName
                                            taxRate = workDone.taxRate ?: ""
                                            if (workDone.workDoneName.equals(
                                                    "replaced",
                                                    true
                                                ) || workDone.workDoneName.equals("Top-up", true)
                                            ) {
                                                isLabour = "0"
                                            } else {
                                                isLabour = "1"
                                            }
                                            percentDifference =
                                                workDone.percentDifference ?: "0.0"
                                            // Worked example: labour 600 and material 400 give a
                                            // total of 1000.0; with taxRate 18, taxAmount is 18 /
                                            // 100 × 1000 = 180.0.
                                            total = ((workDone.labourCost?.toDouble()
                                                ?: 0.0) + (workDone.materialCost?.toDouble()
                                                ?: 0.0)).toString()
                                            taxAmount = ((workDone.taxRate?.toDouble()
                                                ?: 0.0) / 100 * (this.total?.toDouble()
                                                ?: 0.0)).toString()
                                            // price and taxableAmount keep the pre-tax 1000.0
                                            // before total is raised to include the tax.
                                            price = total.toString()
                                            taxableAmount = total.toString()
                                            // The line total then carries the tax, here 1180.0.
                                            total = ((total?.toDouble() ?: 0.0) + (taxAmount?.toDouble() ?: 0.0)).toString()
                                            partNo = ""
                                            isChecked = "1"
                                            isApproved = "1"
                                            isGarageChecked = "true"
                                            // The row is marked inclusiveOfTax "1" because its
                                            // total now includes the tax.
                                            inclusiveOfTax = "1"
                                            brand = workDone.brand ?: ""
                                            discount = "0"
                                            // An order with isIgst "1" puts the whole tax into
                                            // IGST; any other value splits rate and amount evenly,
                                            // so 18 percent and 180.0 become CGST and SGST of 9.0
                                            // and 90.0 each.
                                            if (jobCardOrderModel?.isIgst ?: "" == "1") {
                                                sgstRate = "0"
                                                cgstRate = "0"
                                                sgstAmount = "0.0"
                                                cgstAmount = "0.0"
                                                igstAmount = taxAmount ?: "0.0"
                                                igstRate = workDone.taxRate ?: "0"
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
                                            // This check reads the fragment's "order_type"
                                            // argument against the string form of the insurance
                                            // type, not jobCardOrderModel.orderType as elsewhere;
                                            // only on a match are the surveyor fields preset.
                                            if (arguments?.getString("order_type") == AppENUM.OrderTypeENUM.INSURANCE_STR) {
                                                surveyorAcceptancePct = "100"
                                                surveyorAccepted = "1"
                                                ownerAccepted = "0"
                                            }

                                        }
                                    val sData = OrderEstimateMergedModel()
                                    sData.cyviRelOrder = selectedServiceModel
                                    servicesList.add(sData)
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
                                            isMileCoupon = true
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
                                                isLabour = "0"
                                            } else {
                                                isLabour = "1"
                                            }
                                            percentDifference =
                                                workDone.percentDifference ?: "0.0"
                                            total = ((workDone.labourCost?.toDouble()
                                                ?: 0.0) + (workDone.materialCost?.toDouble()
                                                ?: 0.0)).toString()
                                            // Backs the tax out of a tax-inclusive cost: a total
                                            // of 1180 at taxRate 18 gives newPrice 100 × 1180 /
                                            // 118 = 1000.0 and taxAmount 180.0, while total stays
                                            // 1180.
                                            val newPrice = 100 * ((total?.toDouble()
                                                ?: 0.0) / (100 + (workDone.taxRate?.toDouble()
                                                ?: 0.0)))
                                            taxAmount =
                                                ((total?.toDouble() ?: 0.0) - newPrice).toString()
                                            price = newPrice.toString()
                                            taxableAmount = newPrice.toString()
                                            partNo = ""
                                            isChecked = "1"
                                            isApproved = "1"
                                            isGarageChecked = "true"
                                            inclusiveOfTax = "1"
                                            brand = workDone.brand ?: ""
                                            discount = "0"

                                            if (jobCardOrderModel?.isIgst ?: "" == "1") {
                                                sgstRate = "0"
                                                cgstRate = "0"
                                                sgstAmount = "0.0"
                                                cgstAmount = "0.0"
                                                igstAmount = taxAmount ?: "0.0"
                                                igstRate = workDone.taxRate ?: "0"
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
                                    sData.cyviRelOrder = selectedServiceModel
                                    servicesList.add(sData)

                                }
                            }
                            // One refresh after the loop covers rows from either branch, then the
                            // placeholders are recomputed.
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
                // Removal queues are cleared on any result of the send, success or failure, unlike
                // in the update observer below.
                removePackageServiceItems()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {

                            CommonUtils.cast<ServerResponse<*>>(it)?.let {
                                var status: OrderStatus? = null
                                CommonUtils.showToast(activity, it.message)
                                if (activity is OrderWrapperActivity) {
                                    // The response data is cast to OrderStatus; the host is told
                                    // the estimate was sent (1) and gets the new status when one
                                    // is present.
                                    status =
                                        CommonUtils.cast<OrderStatus>(it.data)
                                    (activity as OrderWrapperActivity).sendEstToCustomer(1)
                                    (activity as OrderWrapperActivity).setRefreshEnable(true)
                                    (activity as OrderWrapperActivity).updateOrderSummeryPage()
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

                // Resending the edit notification only reports the server's message.
                hideCircularProgressDialog()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {
                            CommonUtils.cast<ServerResponse<*>>(it)?.let {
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
                // Package service items are removed only after a successful update, so a failed
                // save keeps them queued for the next save.
                if (it is ResultState.Success) removePackageServiceItems()

                when (it) {
                    is ResultState.Success -> {
                        it.data?.let {

                            CommonUtils.cast<ServerResponse<*>>(it)?.let {
                                CommonUtils.showToast(activity, it.message)
                                var estimate: DelayReasonDataModels? = null
                                // The refresh indicator is turned on and the estimate fetched
                                // again; hideLoading in the estimate observer turns it off, and
                                // setData then replaces both lists with the saved state.
                                requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing = true
                                getOrderViewModel().getOrderEstimate(paramMap)
                                if (activity is OrderWrapperActivity) {
                                    // Host flags come from the DelayReasonDataModels payload and
                                    // each is applied only when present, while
                                    // sendEstToCustomer(0), setRefreshEnable and
                                    // updateOrderSummeryPage run on every cast success.
                                    estimate =
                                        CommonUtils.cast<DelayReasonDataModels>(it.data)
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


        // Result of hitEstimateApprovedApi, called from approveEstimateConfirmed and from the
        // signature dialog's save; on success the host is marked approved, refreshed and given the
        // new status when present.
        getOrderViewModel().estimateApprovedLiveData.observe(this, EventObserver {

            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    it.data?.let {

                        CommonUtils.cast<ServerResponse<*>>(it)?.let {
                            CommonUtils.showToast(activity, it.message)
                            val status =
                                CommonUtils.cast<OrderStatus>(it.data)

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

        // Removal reasons: a non-null result is cached in reasonList and the dialog opened; a
        // failure shows nothing, reasonList stays empty and the next remove tap fetches again.
        getOrderViewModel().updateServiceReason().observe(this, EventObserver {
            hideLoading()
            hideCircularProgressDialog()

            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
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

        // Result of the bill request made by saveOrderEstimate(1); a success with a body shows a
        // confirmation toast.
        getOrderViewModel().downloadBillStatus().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    if(it.data != null) {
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

    ///////////////////////////////because of coupon code////////////////////////////////
    private fun setCouponCodeAndDescription(orderEstimate: OrderEstimateResponseModel) {

        // Runs only under OrderWrapperActivity. The coupon code is stored on the order model
        // whether or not badges exist, so the addParts tap sees the latest code, but the host is
        // updated only when header_badges_array is present.
        if(activity is OrderWrapperActivity) {
            val couponCode = orderEstimate.couponCode
            val couponDescription = orderEstimate.couponDescription
            val couponId = orderEstimate.couponId
            val amcText = orderEstimate.amcText
            jobCardOrderModel?.ordersCoupons?.couponDetail?.code = couponCode
            orderEstimate.header_badges_array?.let {
                (activity as OrderWrapperActivity).setCouponCode(
                    couponCode,
                    couponDescription, couponId, amcText, it,
                    orderEstimate.health_card_display.toString()
                )
            }
        }
    }

    /**
     * Empties the three removal queues and resets isMilesRemoved. It is called on pull-to-refresh,
     * after any send-to-customer result and after a successful update, so queued removals survive
     * a failed update.
     */
    private fun removePackageServiceItems() {
        removeItems.clear()
        removeServiceItems.clear()
        removePackage.clear()
        isMilesRemoved = 0
    }

    /**
     * true disables addParts and dims it to half opacity; false enables it at full opacity. It is
     * disabled on start and after a miles part is added, and enabled when the estimate reports
     * isAmc false or result code 1 removes the miles row.
     */
    private fun addMilePartClickable(isClick: Boolean) {
        if (isClick) {
            requireView().findViewById<CardView>(R.id.addParts).alpha = 0.5.toFloat()
            requireView().findViewById<CardView>(R.id.addParts).isEnabled = false
        } else {
            requireView().findViewById<CardView>(R.id.addParts).alpha = 1.toFloat()
            requireView().findViewById<CardView>(R.id.addParts).isEnabled = true
        }
    }

    /**
     * Passes the cached reasons to the removal dialog with this fragment as target and request
     * code 1, so the choice comes back through onActivityResult. If the factory returns null,
     * nothing opens.
     */
    private fun openServiceRemoveDialog() {
        val bundle = Bundle()
        bundle.putParcelableArrayList(AppENUM.DATA, reasonList)
        bundle.putBoolean("JOBCARD_UPDATE", false)
        val dialog = FragmentFactory.fragmentCustomDialog("ServiceRemoveDialog", bundle)
        if (dialog != null) {
            dialog.setTargetFragment(this, 1)
            dialog.show(requireFragmentManager(), dialog::class.java.name)
        }

    }

    /**
     * Dispatches on resultCode, not requestCode: 1 removes the stored row with no reason and
     * re-enables addParts; 2 carries a chosen reason and removes either the whole package or the
     * stored row. Other codes only reset isPackageRemoved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            1 -> {
                removePackageOrPart(type, removedPosition)
                addMilePartClickable(false)
            }
            2 -> {

                // The reason id travels as text: a missing "other_reason" key reads as 0 and gives
                // "0", and a null intent gives "null".
                val reasonId = data?.extras?.getInt("other_reason").toString()
                if (isPackageRemoved) {
                    // A package removal is queued only when setData saw a positive packageId; it
                    // is sent with gm_num "0" and this reason.
                    if (packageId > 0) {
                        packageNameTotal = 0.0
                        packageRemove.order_id = orderId
                        packageRemove.package_id = packageId
                        packageRemove.reason_id = reasonId
                        packageRemove.gm_num = "0"
                        removePackage.clear()
                        removePackage.add(packageRemove)
                    }
                    // A package name of "--" stops here: the removal request may already be queued
                    // above, but the rows and mTotal are left as they are.
                    if (requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text.toString() == "--"){
                        return
                    }
                    // Every package row's total leaves mTotal, with a null total counting as 0.0;
                    // rows of 300 and 200 take mTotal from 1000 to 500.
                    for (item in packageList) {
                        var total = item.cyviRelOrder?.total
                        if (total == null) {
                            total = "0.0"
                        }
                        mTotal -= total.toDouble()
                    }

                    packageList.clear()
                    packageListAdapter.notifyDataSetChanged()
                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                        View.GONE
                    setTotalAndFinalAmount()
                } else {
                    removePackageOrPart(type, removedPosition, reasonId)
                }
            }
        }
        isPackageRemoved = false
    }

    ///////////////////////////////send estimate to Customer////////////////////////////////
    fun sendEstimateToCustomer() {
        // Asks for contact details before sending. Yes needs a mobile number and, when an email is
        // typed, one that Patterns.EMAIL_ADDRESS accepts, then sends order_id, email and mobile;
        // No resends the edit notification with only order_id. Both dismiss the dialog and show
        // progress that the matching observer hides.
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.layout_estimate_send, null)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(v).show()

        if (jobCardOrderModel?.lead?.leadCoupon?.code.isNullOrEmpty()) {
            dialog.findViewById<AppCompatTextView>(R.id.tvCoupon)!!.text =
                getString(R.string.text_no_coupon_applicable)
        } else {
            dialog.findViewById<AppCompatTextView>(R.id.tvCoupon)!!.text =
                jobCardOrderModel?.lead?.leadCoupon?.code
        }
        // Without an order model the fields stay empty and neither button gets a listener.
        jobCardOrderModel?.let { orderModel ->
            v.findViewById<AppCompatEditText>(R.id.emailET).setText(orderModel.email)
            v.findViewById<AppCompatEditText>(R.id.mobileET).setText(orderModel.phone)

            v.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                val email = v.findViewById<AppCompatEditText>(R.id.emailET).text.toString().trim()
                val mobile = v.findViewById<AppCompatEditText>(R.id.mobileET).text.toString().trim()
                if (mobile.isEmpty()) {
                    CommonUtils.showToast(requireContext(), getString(R.string.please_enter_mobile))
                    return@setOnClickListener
                }
                else if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                        email
                    ).matches()
                ) {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_valid_email))
                    return@setOnClickListener
                }
                CommonUtils.hideKeyboard(requireActivity())
                showCircularProgressDialog(getString(R.string.text_loading))
                dialog.dismiss()
                val params = HashMap<String, String>()
                params["order_id"] = orderModel.orderId ?: ""
                params["email"] = email
                params["mobile"] = mobile
                getOrderViewModel().sendEstimateToCustomer(params)
            }
            v.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                showCircularProgressDialog(getString(R.string.text_loading))
                dialog.dismiss()
                val params = HashMap<String, String>()
                params["order_id"] = orderModel.orderId ?: ""
                getOrderViewModel().resendEditNoti(params)
            }
        }
    }

    /**
     * Stops both loading indicators; the estimate and bill-generation observers call it first,
     * whatever the outcome.
     */
    private fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
            false
    }

    /**
     * Rebuilds both lists and mTotal from a server estimate. Rows whose packageId parses above
     * zero go to packageList, the rest, a null packageId included, to servicesList; packageName
     * and packageId come from the last package row. Items with packageId "12" total 300, "0" total
     * 200 and null total 150 give one package row, two service rows, packageNameTotal 300 and
     * mTotal 650.
     */
    private fun setData(orderEstimate: OrderEstimateResponseModel) {
        packageList.clear()
        servicesList.clear()
        val listGetSet: Int? =
            (orderEstimate.gstGarageEstimateItems?.size ?: 0).plus(orderEstimate.gstGoMechEstimateItems?.size ?: 0)
        listGetSet?.toInt()

        // The health card is toggled on the host only when checkOtherCountry() is false and the
        // order is not of the accessories type.
        if (!checkOtherCountry()) {
            if (jobCardOrderModel?.orderType != AppENUM.ACCESSORIES_TYPE) {
                if (orderEstimate.health_card_display == "1") {
                    jobCardOrderModel?.showHealthCard = "true"
                    (activity as OrderWrapperActivity).addHealthCard()
                } else {
                    jobCardOrderModel?.showHealthCard = "false"
                    (activity as OrderWrapperActivity).removeHealthCard()
                }
            }
        }
        // mTotal is rebuilt from the CyviRel items alone, covering both package and service
        // lines.
        mTotal = 0.0
        val gstGarageEstimateItems = orderEstimate.gstGarageEstimateItems ?: arrayListOf()

        val gstGoMechEstimateItems = orderEstimate.gstGoMechEstimateItems ?: arrayListOf()

        packageName = ""
        packageNameTotal = 0.0
        for (mtData in gstGoMechEstimateItems) {
            if ((mtData.packageId?.toInt() ?: 0) > 0) {
                val mergeGoMechGarage = OrderEstimateMergedModel()
                mergeGoMechGarage.cyviRelOrder = mtData
                packageName = mtData.packageName ?: ""
                mtData.packageId?.let { packageId = it.toInt() }
                packageNameTotal += mtData.total?.toDouble() ?: 0.0
                packageList.add(mergeGoMechGarage)
            } else {
                val mergeGoMechGarage = OrderEstimateMergedModel()
                mergeGoMechGarage.cyviRelOrder = mtData
                servicesList.add(mergeGoMechGarage)
            }
            mTotal += mtData.total?.toDouble() ?: 0.0
        }
        // Garage totals are only parsed here; they are not added to mTotal
        for (mtData in gstGarageEstimateItems) {
            val total = mtData.total ?: continue
            total.toDouble()
        }
        // With no package rows packageName stays empty and the price shows 0.0.
        requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text = packageName
        requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
            getString(R.string.rs_with_double, "$packageNameTotal")
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).text =
            getString(R.string.coupon_rs, orderEstimate.totalDiscount ?: "0.0")

        setTotalAndFinalAmount(orderEstimate)
        showPlaceHolder()

        (packageListAdapter).setGarage(false)
        (serviceListAdapter).setGarage(false)
        packageListAdapter.notifyDataSetChanged()
        serviceListAdapter.notifyDataSetChanged()

    }

    private var orderItemModel: OrderItemModel? = null

    /**
     * Sums the service rows' totals, leaving out warranty services whose score card is filled but
     * not approved, and adds packageNameTotal. Above 10000 the user must confirm in
     * openGreatEstimatePopup; at or below it the estimate saves directly. Services of 6000 and
     * 3500 plus a 1000 package give 10500, so the popup shows; a 2000 rejected warranty row would
     * not count.
     */
    fun checkValidation() {
        if (this::servicesList.isInitialized) {
            var totalServicecost = 0.0
            servicesList.forEach {
                val cyviRelOrder = it.cyviRelOrder
                if (cyviRelOrder != null && !(cyviRelOrder.warranty_service && cyviRelOrder.score_card_filled && !cyviRelOrder.warranty_approved)) {
                    val total = cyviRelOrder.total
                    if (total != null) {
                        totalServicecost += total.toDouble()
                    }
                }
            }
            if ((totalServicecost + packageNameTotal) > 10000.0) {
                openGreatEstimatePopup()
            } else {
                saveOrderEstimate(flag = 0)
            }
        }
    }

    /**
     * Builds one SaveEstimateRequest from the current rows and queues. flag 0 sends it through
     * updateOrderEstimate; flag 1 instead asks downloadBill for a generated bill with a fixed map.
     * The host's checkJobCardCr runs first when the host is OrderWrapperActivity.
     */
    fun saveOrderEstimate(flag: Int) {
        if (isAdded && activity != null) {
            when (activity) {
                is OrderWrapperActivity -> {
                    (activity as OrderWrapperActivity).checkJobCardCr()
                }
            }

            val mOrderId = this.jobCardOrderModel?.orderId ?: "0"
            val jsonObject1 = SaveEstimateRequest(
                order_id = mOrderId,
                channel = getString(R.string.crapp),
                version = "1"
            )
            // Rows sent are the checked package rows, every queued removed row whatever its
            // isChecked, and the checked service rows; on insurance orders unchecked service rows
            // are checked and sent too.
            val selectedPackageList = ArrayList<SelectedServiceModel>()
            jsonObject1.setIsGarage("0")
            jsonObject1.setcreateEstimateOrder("wf_app")
            packageList.forEach {
                if (it.cyviRelOrder != null) {
                    if (it.cyviRelOrder!!.isChecked == "1") selectedPackageList.add(
                        it.cyviRelOrder!!)
                }
            }
            removeItems.forEach {
                if (it.cyviRelOrder != null) {
                    selectedPackageList.add(it.cyviRelOrder!!)
                }
            }
            servicesList.forEach {
                // isServiceAdd is set to false on every service row, so later removals of these
                // rows ask for a reason.
                it.cyviRelOrder?.isServiceAdd = false
                if (it.cyviRelOrder != null) {
                    if (it.cyviRelOrder!!.isChecked == "1") {
                        selectedPackageList.add(it.cyviRelOrder!!)
                    } else {
                        val isCreOrder = jobCardOrderModel?.orderType?.equals(AppENUM.OrderTypeENUM.INSURANCE) ?: false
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
                // GST is summed from CGST and SGST when isIgst is "0": rates 9 and 9 give 18.0 and
                // amounts 90 and 90 give 180.0. Any other isIgst, a missing one included, uses the
                // IGST fields.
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
                // free_sos_order is copied only when both SOS fields are present and sos_service
                // is true.
                if (it.free_sos_order != null && it.sos_service != null) {
                    if (it.sos_service == true) {
                        jsonObject.freeSosService = it.free_sos_order
                    }
                }

                // isChecked is forced to "1" for subscribed services and on insurance orders;
                // otherwise the row's value is kept, with null sent as empty.
                if ((it.subscribedService ?: "") == "1") {
                    jsonObject.isChecked = "1"
                } else {
                    if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                        jsonObject.isChecked = "1"
                    } else {
                        jsonObject.isChecked = it.isChecked ?: ""
                    }
                }
                // percentDifference is sent only for general orders whose fleetType is "1".
                if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.GENERAL) {
                    val isGoFleet = jobCardOrderModel?.fleetType ?: ""
                    if (isGoFleet == "1") {
                        jsonObject.percentDifference = it.percentDifference ?: ""
                    }
                }
                // Insurance orders send the surveyor acceptance fields; all other orders send
                // crMaxPrice as maxPrice instead.
                if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                    jsonObject.surveyorAcceptancePct = it.surveyorAcceptancePct ?: "0"
                    jsonObject.surveyorAccepted = it.surveyorAccepted ?: ""
                    jsonObject.ownerAccepted = it.ownerAccepted ?: ""
                } else {
                    jsonObject.maxPrice = it.crMaxPrice ?: ""
                }
                // Argument order matters: updateJsonItems fills addJson's removeJsonItems slot and
                // gstJsonItems its updateJsonItems slot, so removed rows end up in
                // rejected_warranty and removed_estimate_items while kept rows end up in
                // gst_estimate_items or gst_bill_items.
                addJson(it, updateJsonItems, jsonObject, gstJsonItems, addedJsonItems)
            }
            showCircularProgressDialog(getString(R.string.text_loading))
            // rejected_warranty is set only for the update, flag 0.
            if (flag == 1) {
                jsonObject1.gst_bill_items = gstJsonItems
                jsonObject1.gst_estimate_items = null
            } else {
                jsonObject1.gst_bill_items = null
                jsonObject1.gst_estimate_items = gstJsonItems
                jsonObject1.rejected_warranty = updateJsonItems
            }
            // Subscription orders, and otherwise AMC orders, also send added_estimate_items and
            // removed_estimate_items.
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
                // Queued service reasons go out as one list.
                jsonObject1.rejected_package_and_services_list = removeServiceItems
            }
            if (removePackage.isNotEmpty()) {
                // A queued package removal is appended into removeServiceItems itself, so package
                // and service reasons travel in the same rejected_package_and_services_list.
                removeServiceItems.addAll(removePackage)
                jsonObject1.rejected_package_and_services_list = removeServiceItems
            }
            jsonObject1.is_miles_removed = isMilesRemoved
            /*
            * Generate Bill
            * */
            if (flag == 1) {
                // Bill generation sends only order_id with these fixed flags; the request built
                // above is not passed on this path.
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
     * Routes one serialized row into a list by its state, and the first matching case wins.
     * Removed rows and filled, unapproved warranty claims not already rejected go to
     * removeJsonItems; backend-synced rows to updateJsonItems; new warranty rows, non-warranty
     * rows and approved claims to savedataInGstOrAdded. A row matching no case, such as a
     * non-warranty row with warranty_already_rejected true, lands in no list.
     */
    private fun addJson(
        it: SelectedServiceModel,
        removeJsonItems: ArrayList<ServiceModel>,
        jsonObject: ServiceModel,
        updateJsonItems: ArrayList<ServiceModel>,
        addedJsonItems: ArrayList<ServiceModel>,
    ) {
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

    /**
     * AMC or subscription orders put the row in both lists; other orders only in updateJsonItems,
     * which in saveOrderEstimate is gstJsonItems.
     */
    private fun savedataInGstOrAdded(addedJsonItems: ArrayList<ServiceModel>, updateJsonItems: ArrayList<ServiceModel>, jsonObject: ServiceModel) {
        if (jobCardOrderModel?.isAmc == true || jobCardOrderModel?.isSubscription ?: "0" == "1") {
            addedJsonItems.add(jsonObject)
            updateJsonItems.add(jsonObject)
        } else {
            updateJsonItems.add(jsonObject)
        }
    }

    /**
     * Confirmation for large estimates: Edit closes it without saving, Save closes it and saves
     * with flag 0.
     */
    private fun openGreatEstimatePopup() {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_estimate_greater, null)
        val alertDialog = AlertDialog.Builder(requireContext(), R.style.DialogTheme).setView(view).show()
        val tvEdit = view.findViewById<AppCompatTextView>(R.id.tvEdit)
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
     * Simpler routing: removed rows go to removeJsonItems, synced rows to updateJsonItems, and
     * anything else to both addedJsonItems and updateJsonItems.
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
        // Runtime permissions exist from API 23 on, so the check runs only there; 123 is the
        // request code passed along.
        managePermissions = ManagePermissions(requireContext(), list, 123)
        if (Build.VERSION.SDK_INT >= 23) {
            managePermissions.checkPermissions()
        }
    }

    /**
     * Opens the approval dialog. Sending for approval shows a progress dialog and calls
     * getApprovedMail: an Error shows its message, a GenericApiResponse closes the dialog and
     * updates the job card status with 2, and anything else is shown as text. The signature option
     * and its divider are visible only when arrivalMode is 2, and the signature tap calls
     * updateJobCardEstimateETA, closing the dialog on success.
     */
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
            val showCircularProgressDialog = android.app.ProgressDialog.show(requireContext(), null, getString(R.string.sending_for_approval_))
            orderViewModel.getApprovedMail(this, null, showCircularProgressDialog, orderId.toString(),
                OnApprovalMailApi {
                    when (it) {
                        is Error -> {
                            showCircularProgressDialog.dismiss()
                            alertDialog.showMessage(it.message ?: "internal server error")
                        }
                        is GenericApiResponse<*> -> {
                            alertDialog.dismiss()
                            updateJobCardStatus((requireActivity() as OrderWrapperActivity), orderId.toString(), 2)
                        }
                        else -> {
                            alertDialog.showMessage(it.toString())
                        }
                    }
                }
            )
        }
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
            updateJobCardEstimateETA(orderId.toString(), orderItemModel?.expectedTimeCr.toString(), arrivalMode) { status, message, showApproval ->
                if (status) {
                    alertDialog.dismiss()
                } else {
                    alertDialog.showMessage(message)
                }
            }
        }
    }

    /**
     * Approves without a signature: closes the dialog, calls hitEstimateApprovedApi for the order
     * and shows the loader that the estimateApprovedLiveData observer hides.
     */
    private fun approveEstimateConfirmed(dialog: AlertDialog, context: OrderEstimateFragment,
                                         view: View?) {
        dialog.dismiss();
        context.getOrderViewModel()
                .hitEstimateApprovedApi(context.jobCardOrderModel?.orderId);
        context.showLoader();
    }

    /**
     * On API 23 and above the signature pad opens only when managePermissions reports the
     * permissions granted; older versions open it directly.
     */
    private fun approveEstimateSignatureClicked(context: OrderEstimateFragment, dialog: AlertDialog,
                                                view: View?) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.managePermissions.checkPermissions()) {
                dialog.dismiss();
                context.callSignatureFunction();
            }
        } else {
            dialog.dismiss();
            context.callSignatureFunction();
        }
    }

    /**
     * Shows a signature pad: clear wipes the canvas, close dismisses, and save keeps the drawn
     * image in bitmap and then calls hitEstimateApprovedApi with only the order id.
     */
    private fun callSignatureFunction() {
        requireActivity();
        val inflater: LayoutInflater = LayoutInflater.from(requireContext());
        val views: View =
                inflater.inflate(R.layout.layout_customer_signature, null);
        val alerter = AlertDialog.Builder(requireContext());
        alerter.setView(views);

        var dialog = alerter.show();

        views.findViewById<AppCompatTextView>(R.id.clearSign).setOnClickListener {
            views.findViewById<SignatureView>(R.id.signature_view).clearCanvas();
        }

        views.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dialog.dismiss();
        }

        views.findViewById<AppCompatTextView>(R.id.tvSaveSignature).setOnClickListener {
            dialog.dismiss();
            bitmap =  views.findViewById<SignatureView>(R.id.signature_view).signatureBitmap;
            getOrderViewModel().hitEstimateApprovedApi(jobCardOrderModel?.orderId);

        }
    }

    // Replaces the job card and recalculates the amounts
    fun updateJobCard(jobCard: OrderModel?) {
        jobCardOrderModel = jobCard;
        // Only the labels taken from the order model are redrawn; the lists and mTotal stay as
        // they are.
        setTotalAndFinalAmount();
    }

    override fun getFragmentLayout() = R.layout.fragment_order_estimate;


}
