/*
 * Shows and edits the credit-note bill for one order. It loads the bill through the shared
 * OrderViewModel, splits the returned items into package rows and standalone service rows, and
 * keeps a running total as rows are edited, removed or added. Whether each merged row uses its
 * garage side or its CyviRel side is fixed once in onActivityCreated through isGarageCheck, and
 * every later step reads and writes only that side. Edits arrive as event-bus messages from a row
 * detail screen, a part search screen and a package picker, and onMessageEvent applies them to the
 * lists and the total. saveOrderBill turns the chosen side's items into ServiceModel bill lines on
 * a SaveEstimateRequest.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.OrderEstimateAdapter
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.estimate.ServiceModel
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Credit-note bill screen for one order. It lists package rows and standalone service rows, each
 * row an OrderEstimateMergedModel holding a garage and a CyviRel version, and keeps a running
 * total.
 */
class CreditNoteFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener  {

    private val orderViewModel: OrderViewModel by sharedViewModel()
    /**
     * Name shown in packageNameMech. setData sets it from the last package item it reads, and
     * PackageSelectedEvent sets it from the event.
     */
    private var packageName: String? = ""
    private var fleetId: String? = null
    /**
     * Last response that parsed as OrderEstimateResponseModel. saveOrderBill does nothing while
     * this is null.
     */
    private var orderEstimate: OrderEstimateResponseModel? = null
    private var jobCardOrderModel: OrderModel? = null
    /**
     * Query for every getCreditNoteBill call, holding order_id and is_gomech. It is filled once in
     * onActivityCreated and reused by onResume, pull-to-refresh and the reload after an update.
     */
    private val paramMap = HashMap<String, Any>()
    /**
     * Running sum of the row totals on the side chosen by isGarageCheck: garageOrder totals when
     * true, cyviRelOrder totals otherwise. Each add, edit or removal adjusts it by difference
     * rather than recomputing, so every change to either list must also adjust this value.
     */
    private var mTotal = 0.0
    /**
     * Sum of package rows only, shown in packagePriceMech. Unlike mTotal, it is reset to zero and
     * rebuilt whenever the package rows are rebuilt.
     */
    private var packageNameTotal = 0.0
    private var isGarageCheck = false
    /**
     * Taken from the order_id argument when present, otherwise from the order model.
     */
    private lateinit var orderId:String
    private lateinit var userType:String
    /**
     * Standalone service rows. The list order matches serviceListAdapter positions, so positions
     * from clicks and events index this list directly.
     */
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    /**
     * Package rows, backing packageListAdapter in the same order.
     */
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_order_estimate
    }

    /**
     * Builds the empty lists and adapters, reads the arguments, derives paramMap and
     * isGarageCheck, wires the click listeners, the observers and the RecyclerViews, and sets up
     * pull-to-refresh. The lists must exist before onResume, which checks them to decide whether
     * to fetch.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        packageList = ArrayList()
        servicesList = ArrayList()
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvFinal).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.GONE

        // Falls back to an empty user type when no activity is attached, which later makes
        // isGarageCheck false and is_gomech "1".
        userType = activity?.let { orderViewModel.getSharedPreference().getString(it, "user_type") } ?: ""

        packageListAdapter =
            OrderEstimateAdapter(packageList, this, "package", false, userType)
        serviceListAdapter =
            OrderEstimateAdapter(servicesList, this, "service", false, userType)

        packageListAdapter.setCheckBox(true)
        serviceListAdapter.setCheckBox(true)

        // The fleet_id and order_id arguments win over the values inside order_model. The order
        // model is read only when they are absent. With no arguments at all, the screen pops
        // itself off the back stack.
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel!!.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel!!.orderId.toString()
        } ?: kotlin.run {
            activity?.supportFragmentManager?.popBackStack()
        }

        jobCardOrderModel?.run {
            paramMap["order_id"] = orderId ?: "0"
            // A null orderType counts as 0. For example, an insurance order opened by user type
            // "operation/garage" (case ignored) sends is_gomech "0". Every other combination sends
            // "1".
            if ((orderType ?: 0) == AppENUM.OrderTypeENUM.INSURANCE) {
                if (userType.equals("Operation/Garage", true)) {
                    paramMap["is_gomech"] = "0"
                }else {
                    paramMap["is_gomech"] = "1"
                }
            } else {
                paramMap["is_gomech"] = "1"
            }
        } ?: kotlin.run {
            activity?.supportFragmentManager?.popBackStack()
        }

        // True exactly when paramMap gets is_gomech "0" above. It selects garageOrder over
        // cyviRelOrder in every total, edit, removal and save below.
        isGarageCheck =
            userType.equals("Operation/Garage", true) && jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE

        // These three views all route to onClick, which tells them apart by id.
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard)
            .setOnClickListener(this)

        setOrderObserver()

        requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).apply {
            layoutManager =
                LinearLayoutManager(activity)
            adapter = packageListAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.servicesRv).apply {
            layoutManager =
                LinearLayoutManager(activity)
            adapter = serviceListAdapter
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).apply {
            this.setColorSchemeColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            )
            // Starts the reload from a clean state. mTotal must be zeroed here because setData
            // adds onto it rather than resetting it. The lists and package wrapper are cleared so
            // stale rows do not show while the fetch runs.
            setOnRefreshListener {
                mTotal = 0.0
                packageList.clear()
                servicesList.clear()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                orderViewModel.getCreditNoteBill(paramMap)
            }

        }
    }

    /**
     * Fetches only when both lists are empty. Returning from a detail or search screen therefore
     * keeps local edits instead of reloading over them.
     */
    override fun onResume() {
        super.onResume()
        if (packageList.isEmpty() && servicesList.isEmpty()) {
            orderViewModel.getCreditNoteBill(paramMap)
        }
    }

    /**
     * Routes row clicks by the clicked view's id. A tap on mechWrapper opens the detail screen for
     * that row. A tap on serviceCancel or serviceCancelGar removes the row's chosen side.
     * extraData is the row type string, "package" or "service".
     */
    override fun onRecyclerItemClicked(viewModel: View?, position: Int, extraData: Any?) {
        viewModel?.also {
            if (it.id == requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id) {
                extraData?.let { data ->
                    val screenType = data as String
                    // Any type other than "package" (case ignored) indexes servicesList.
                    val model = if (screenType.equals("package", true)) packageList[position] else servicesList[position]
                    val bundle = Bundle()
                    bundle.putParcelable("garage_estimate_model", model.garageOrder)
                    bundle.putParcelable("gomec_estimate_model", model.cyviRelOrder)
                    // is_garage tells the detail screen which side to edit. position and
                    // order_estimate_type come back in the OrderEstimateEvent, so onMessageEvent
                    // can find the same row.
                    bundle.putBoolean("is_garage", isGarageCheck)
                    bundle.putInt("position", position)
                    bundle.putString("order_estimate_type", screenType)
                    bundle.putString("order_estimate_page", getString(R.string.estimate))
                    bundle.putInt("order_type", jobCardOrderModel?.orderType ?: -1)
                    bundle.putString("fleet_type", jobCardOrderModel?.fleetType ?: "")
                    bundle.putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
                    // The same order_bill_save string is what onMessageEvent matches to accept the
                    // edited row.
                    bundle.putString("event_bus_msg", getString(R.string.order_bill_save))
                    bundle.putString("garage_gst_status", jobCardOrderModel?.garageGstStatus ?: "0")
                    FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle)?.let { fragment ->
                        addFragmentUtil(requireActivity(), fragment)
                    }
                }

            } else if(it.id == requireView().findViewById<AppCompatImageView>(R.id.serviceCancel).id || it.id == requireView().findViewById<AppCompatImageView>(R.id.serviceCancelGar).id) {
                // In garage mode the row is dropped. Otherwise only its cyviRelOrder is cleared
                // when a garage order is still attached, so the row stays. Removing a row whose
                // total is "500" from mTotal 1500.0 leaves 1000.0.
                extraData?.let { data ->
                    if ((data as String).equals("package", true)) {
                        val model = packageList[position]
                        if (this.isGarageCheck) {
                            val garPrice = model.garageOrder?.total ?: "0.0"
                            this.mTotal -= garPrice.toDouble()
                            packageList.removeAt(position)
                            packageListAdapter.notifyItemRemoved(position)
                        } else {
                            // The CyviRel total is subtracted even when the row survives, because
                            // after clearing cyviRelOrder that side no longer counts toward
                            // mTotal.
                            val garPrice = model.cyviRelOrder?.total ?: "0.0"
                            this.mTotal -= garPrice.toDouble()
                            model.garageOrder?.let {
                                model.cyviRelOrder = null
                                packageListAdapter.notifyItemChanged(position)
                            } ?: kotlin.run {
                                packageList.removeAt(position)
                                packageListAdapter.notifyItemRemoved(position)
                            }
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .setText(getString(R.string.total_rs, mTotal.toString()))
                    } else if ((data).equals(
                            "service",
                            true
                        )
                    ) {
                        val model = servicesList[position]
                        if (this.isGarageCheck) {
                            val garPrice = model.garageOrder?.total ?: "0.0"
                            this.mTotal -= garPrice.toDouble()
                            servicesList.removeAt(position)
                            serviceListAdapter.notifyItemRemoved(position)
                        } else {
                            val garPrice = model.cyviRelOrder?.total ?: "0.0"
                            this.mTotal -= garPrice.toDouble()
                            model.garageOrder?.let {
                                model.cyviRelOrder = null
                                serviceListAdapter.notifyItemChanged(position)
                            } ?: kotlin.run {
                                servicesList.removeAt(position)
                                serviceListAdapter.notifyItemRemoved(position)
                            }
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .setText(getString(R.string.total_rs, mTotal.toString()))
                    }
                }
            }
        }
    }

    /**
     * Removes the row's cyviRelOrder from the response's gstGoMechEstimateItems by equality. It
     * does nothing when orderEstimate or that list is null.
     */
    private fun removePosition(position: OrderEstimateMergedModel) {
        orderEstimate?.let {
            it.gstGoMechEstimateItems?.let { items ->
                (items as ArrayList<SelectedServiceModel?>).remove(position.cyviRelOrder)
            }
        }
    }

    /**
     * Handles the three views wired in onActivityCreated. The package card toggles the package
     * rows, the clear icon drops the whole package, and the add card opens the part and service
     * search.
     */
    override fun onClick(v: View) {
        val i = v.id
        if (i == requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).id) {
            // Toggles between VISIBLE and GONE. INVISIBLE is treated like GONE and becomes
            // VISIBLE.
            requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                if (requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility != View.VISIBLE) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } else if (i == requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).id) {
            // A package name of "--" means there is no package to clear, so the total is left
            // unchanged.
            if (requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text.toString() == "--") {
                return
            }

            // Subtracts each package row's chosen-side total before clearing. For example, rows of
            // "300" and "200" take mTotal from 1500.0 to 1000.0.
            if (isGarageCheck) {
                packageList.forEach {
                    val garPrice = it.garageOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                }
            } else {
                packageList.forEach {
                    val garPrice = it.cyviRelOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                }
            }
            packageList.clear()
            packageListAdapter.notifyDataSetChanged()
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .setText(getString(R.string.total_rs, mTotal.toString()))

        } else if (i == requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).id) {
            val bundle = Bundle()
            bundle.putString("car_id", jobCardOrderModel?.car?.newCarTypeId ?: "")
            bundle.putString("order_type", jobCardOrderModel?.orderType.toString())
            // Insurance orders send package_car_id "0", and other orders send the car table id.
            // When orderType is null, no package_car_id is put at all.
            jobCardOrderModel?.orderType?.let { orderType ->
                if (orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                    bundle.putString("package_car_id", jobCardOrderModel?.car?.carTbl?.id ?: "")
                } else {
                    bundle.putString("package_car_id", "0")
                }
            }

            bundle.putString("job_card", "0")
            bundle.putString("service_name", "null")
            val garage_id = jobCardOrderModel?.garage?.id ?: "0"
            bundle.putString("garage_id", garage_id)
            bundle.putString("fleet_deal_id", jobCardOrderModel?.fleetDealId ?: "0")
            bundle.putString("fleet_type", jobCardOrderModel?.fleetType ?: "0")
            bundle.putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
            // Matched by onMessageEvent's SubPartUpdateEvent branch, which adds the picked items
            // as service rows.
            bundle.putString("event_bus_msg", getString(R.string.order_bill_search_part))
            addFragmentUtil(activity, FragmentFactory.fragment("SEARCH_PARTS_SERVICES", bundle))
        }
    }

    /**
     * Applies results from the screens this fragment opened. Each branch adjusts mTotal by
     * difference and refreshes tvTotal, so the running total stays equal to the sum of the chosen
     * side across both lists.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is OrderEstimateEvent && event.msg == getString(
                R.string.order_bill_save
            )
        ) {
            // The row is replaced by subtracting its old total and adding the new one. For
            // example, an old garage total "200", a new one "350" and mTotal 1000.0 give 1150.0. A
            // packageId of "0" or null selects servicesList, and anything else selects
            // packageList, at the event's position.
            if (this.isGarageCheck) {
                if ((event.garageServiceModel?.packageId ?: "0") == "0") {
                    val model = servicesList[event.position]
                    val garPrice = model.garageOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                    model.garageOrder = event.garageServiceModel
                    this.mTotal += event.garageServiceModel?.total?.toDouble() ?: 0.0
                    serviceListAdapter.notifyItemChanged(event.position)
                } else {
                    val model = packageList[event.position]
                    val garPrice = model.garageOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                    model.garageOrder = event.garageServiceModel
                    this.mTotal += event.garageServiceModel?.total?.toDouble() ?: 0.0
                    packageListAdapter.notifyItemChanged(event.position)
                }
            } else {
                // Same swap on the CyviRel side, choosing the list by gomechServiceModel's
                // packageId.
                if ((event.gomechServiceModel?.packageId ?: "0") == "0") {
                    val model = servicesList[event.position]
                    val garPrice = model.cyviRelOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                    model.cyviRelOrder = event.gomechServiceModel
                    this.mTotal += event.gomechServiceModel?.total?.toDouble() ?: 0.0
                    serviceListAdapter.notifyItemChanged(event.position)
                } else {
                    val model = packageList[event.position]
                    val garPrice = model.cyviRelOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                    model.cyviRelOrder = event.gomechServiceModel
                    this.mTotal += event.gomechServiceModel?.total?.toDouble() ?: 0.0
                    packageListAdapter.notifyItemChanged(event.position)
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .setText(getString(R.string.total_rs, mTotal.toString()))

        } else if (event is SubPartUpdateEvent && event.msg == getString(
                R.string.order_bill_search_part
            )
        ) {
            // Each picked item becomes a new service row holding only the chosen side, and its
            // total is added to mTotal. A null or empty list adds nothing and shows
            // service_not_configured.
            event.selectedServiceList?.takeIf { it.isNotEmpty() }?.let {
                for (selectedServiceModel in it) {
                    val orderEstimateMergedModel = OrderEstimateMergedModel()
                    if (isGarageCheck) {
                        orderEstimateMergedModel.garageOrder = selectedServiceModel
                    } else {
                        orderEstimateMergedModel.cyviRelOrder = selectedServiceModel
                    }
                    servicesList.add(orderEstimateMergedModel)
                    this.mTotal += selectedServiceModel.total?.toDouble() ?: 0.0
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .setText(getString(R.string.total_rs, mTotal.toString()))

                if (servicesList.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility =
                        View.VISIBLE
                }
                serviceListAdapter.notifyDataSetChanged()
            } ?: kotlin.run {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.service_not_configured)
                )
            }
        } else if (event is PackageSelectedEvent) {
            // Replaces the current package. The old package rows' chosen-side totals are first
            // subtracted from mTotal and the rows cleared. If the event has no items, the package
            // area is hidden and a toast is shown.
            val selectedServiceList = event.selectedServiceList
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardGar).visibility =
                View.GONE
            for (model in this.packageList) {
                if (this.isGarageCheck) {
                    val garPrice = model.garageOrder?.total ?: "0.0"
                    this.mTotal -= garPrice.toDouble()
                } else {
                    val price = model.cyviRelOrder?.total ?: "0.0"
                    this.mTotal -= price.toDouble()
                }
            }
            packageList.clear()
            packageListAdapter.notifyDataSetChanged()
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
            if (selectedServiceList.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.package_not_configured)
                )
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(
                    R.id.packageInclusiveServicesRv
                ).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(
                    R.id.packageInclusiveServicesRv
                ).visibility = View.GONE
                packageName = event.packageName
                requireView().findViewById<AppCompatTextView>(R.id.packageNameMech)
                    .setText(event.packageName)
                packageNameTotal = 0.0
                for (model in selectedServiceList) {
                    val model1 = OrderEstimateMergedModel()
                    // Insurance orders get fixed surveyor and owner acceptance flags on every
                    // package item before it is added.
                    if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                        model.surveyorAcceptancePct = "0"
                        model.surveyorAccepted = "1"
                        model.ownerAccepted = "0"
                    }
                    packageNameTotal = packageNameTotal + (model.total?.toDouble() ?: 0.0)
                    mTotal = mTotal + (model.total?.toDouble() ?: 0.0)
                    if (isGarageCheck) {
                        model1.garageOrder = model
                    } else {
                        model1.cyviRelOrder = model
                    }
                    packageList.add(model1)
                }
                requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
                    .setText(getString(R.string.rs_with_double, packageNameTotal.toString()))
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .setText(getString(R.string.total_rs, mTotal.toString()))
                packageListAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Registers the two observers. The fetch result rebuilds the lists through setData. A
     * successful update zeroes mTotal and fetches again, so the screen shows the stored bill.
     */
    private fun setOrderObserver() {
        // Every state hides the loader and stops the refresh spinner.
        orderViewModel.creditNoteBillStatus.observe(this@CreditNoteFragment, EventObserver {
            hideLoader()
            requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh)
                .setRefreshing(false)
            when (it) {
                is ResultState.Success -> {
                    // False when the payload is null or not an OrderEstimateResponseModel. In that
                    // case no rows change and no_data_found is shown.
                    val mBool =
                        it.data?.let { data ->
                            this.orderEstimate = data as? OrderEstimateResponseModel
                            orderEstimate?.let {
                                setData(it, true)
                                true
                            } ?: kotlin.run {
                                false
                            }
                        } ?: kotlin.run {
                            false
                        }
                    if (!mBool) {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    // On a failed fetch the four amount labels show 0. The lists and mTotal are
                    // left as they were.
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                        .setText(getString(R.string.total_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                        .setText(getString(R.string.coupon_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                        .setText(getString(R.string.final_rs, "0"))
                    requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                        .setText(getString(R.string.flat_rs, "0"))
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        orderViewModel.updateCreditNoteBillStatus().observe(this@CreditNoteFragment, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // setData adds onto mTotal, so it is zeroed before the reload to avoid
                    // counting rows twice.
                    mTotal = 0.0
                    orderViewModel.getCreditNoteBill(paramMap)

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

    }

    /**
     * Rebuilds both lists from the response using only the chosen side's item list. Items with a
     * packageId above zero become package rows, and the rest become service rows. Every item's
     * total is added to mTotal, so callers zero mTotal first when reloading. isTotalUpdate
     * controls whether the summary labels are rewritten.
     */
    private fun setData(
        orderEstimate: OrderEstimateResponseModel,
        isTotalUpdate: Boolean
    ) {
        packageList.clear()
        servicesList.clear()
        val garageList =
            orderEstimate.gstGarageEstimateItems ?: ArrayList<SelectedServiceModel>()
        val goMechList =
            orderEstimate.gstGoMechEstimateItems ?: ArrayList<SelectedServiceModel>()
        packageName = ""
        this.packageNameTotal = 0.0
        if (this.isGarageCheck) {
            var serviceCheck = false
            for (garageServiceModel in garageList) {
                // For example, packageId "12" makes a package row, while "0" or null makes a
                // service row. A packageId that is not a whole number makes toInt throw.
                if ((garageServiceModel.packageId?.toInt() ?: 0) > 0) {
                    serviceCheck = true
                    val model = OrderEstimateMergedModel()
                    model.garageOrder = garageServiceModel
                    packageList.add(model)
                    // With several package items, the name of the last one read is kept.
                    this.packageName = garageServiceModel.packageName ?: ""
                    this.packageNameTotal += garageServiceModel.total?.toDouble() ?: 0.0
                } else {
                    val model = OrderEstimateMergedModel()
                    model.garageOrder = garageServiceModel
                    servicesList.add(model)
                }
                this.mTotal += garageServiceModel.total?.toDouble() ?: 0.0
            }
            // The package section is shown only when at least one package row was found.
            if (!serviceCheck) {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
            }
        } else {
            var serviceCheck = false
            for (goMechServiceModel in goMechList) {

                if ((goMechServiceModel.packageId?.toInt() ?: 0) > 0) {
                    this.packageName = goMechServiceModel.packageName ?: ""
                    this.packageNameTotal += goMechServiceModel.total?.toDouble() ?: 0.0
                    val model = OrderEstimateMergedModel()
                    model.cyviRelOrder = goMechServiceModel
                    packageList.add(model)
                    serviceCheck = true
                } else {
                    val model = OrderEstimateMergedModel()
                    model.cyviRelOrder = goMechServiceModel
                    servicesList.add(model)
                }
                this.mTotal += goMechServiceModel.total?.toDouble() ?: 0.0
            }

            for (garageServiceModel in garageList) {
                garageServiceModel.total?.toDouble() ?: 0.0
            }

            if (!serviceCheck) {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.VISIBLE
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text = this.packageName
        requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).setText(
            getString(
                R.string.rs_with_double,
                this.packageNameTotal.toString()
            )
        )
        if (isTotalUpdate) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .setText(getString(R.string.total_rs, this.mTotal.toString()))
            requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                .setText(getString(R.string.coupon_rs, orderEstimate.totalDiscount ?: "0.0"))
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                .setText(getString(R.string.flat_rs, jobCardOrderModel?.flatDiscount ?: "0.0"))
            requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                .setText(getString(R.string.final_rs, (orderEstimate.discountedAmount ?: "0.0").toDouble().toString()))
        }
        // The service header and list are hidden together when there are no standalone rows.
        if (servicesList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.GONE
        } else{
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.servicesRv).visibility = View.VISIBLE
        }
        // The adapters are told the mode before the refresh so they render the same side this
        // fragment edits.
        packageListAdapter.setGarage(isGarageCheck)
        serviceListAdapter.setGarage(isGarageCheck)
        packageListAdapter.notifyDataSetChanged()
        serviceListAdapter.notifyDataSetChanged()
    }

    /**
     * Builds bill lines for the current rows. It needs a loaded orderEstimate and a garage on the
     * order, and shows please_add_garage when there is no garage. Package rows come first, then
     * service rows, taking only the chosen side and skipping rows where that side is null.
     */
    fun saveOrderBill(){
        orderEstimate?.let {
            if (jobCardOrderModel?.garage != null) {
                val orderID = getString(R.string.crapp)
                val saveEstimateRequest = SaveEstimateRequest(
                    orderId,
                    orderID,
                    "1"
                )

                val serviceList = ArrayList<SelectedServiceModel>()
                if (isGarageCheck) {
                    saveEstimateRequest.setIsGarage("1")
                    for (packageList in packageList) {
                        packageList.garageOrder?.let {
                            serviceList.add(it)
                        }
                    }

                    for (packageList in servicesList) {
                        packageList.garageOrder?.let {
                            serviceList.add(it)
                        }
                    }
                } else {
                    saveEstimateRequest.setIsGarage("0")
                    for (packageList in packageList) {
                        packageList.cyviRelOrder?.let {
                            serviceList.add(it)
                        }
                    }

                    for (packageList in servicesList) {
                        packageList.cyviRelOrder?.let {
                            serviceList.add(it)
                        }
                    }
                }

                val billArray = ArrayList<ServiceModel>()
                for (item in serviceList) {
                    var gstAmount = 0.0
                    var rate = 0.0
                    // isIgst "0" combines the central and state parts, so cgstRate "9" and
                    // sgstRate "9" give rate 18.0. Any other value, including null, uses the IGST
                    // rate and amount.
                    if (jobCardOrderModel?.isIgst?.equals("0") == true) {
                        rate =
                            (item.cgstRate?.toDouble() ?: 0.0) + (item.sgstRate?.toDouble()
                                ?: 0.0)
                        gstAmount =
                            (item.cgstAmount?.toDouble() ?: 0.0) + (item.sgstAmount?.toDouble()
                                ?: 0.0)
                    } else {
                        rate = item.igstRate?.toDouble() ?: 0.0
                        gstAmount = item.igstAmount?.toDouble() ?: 0.0
                    }
                    val serviceModel = ServiceModel(
                        item.gmNum,
                        item.serviceName,
                        item.packageId,
                        item.packageName,
                        item.hsnCode,
                        item.quantity,
                        rate.toString(),
                        gstAmount.toString(),
                        item.inclusiveOfTax,
                        item.price,
                        item.brand,
                        item.workDone,
                        item.discount,
                        item.taxAmount,
                        item.isLabour,
                        item.total,
                        item.partNo,
                        item.cgstRate,
                        item.sgstRate,
                        item.igstRate,
                        item.cgstAmount,
                        item.sgstAmount,
                        item.igstAmount,
                        item.workDoneName,
                        catId = item.catId,
                        cpmId = item.cpmId,
                        subCatId = item.subCatId
                    )
                    // Subscription ("1") or AMC orders mark every line checked. Otherwise the
                    // item's own flag is kept, with null becoming an empty string.
                    if (jobCardOrderModel?.isSubscription == "1" || (jobCardOrderModel?.isAmc == true)) {
                        serviceModel.isChecked = "1"
                    } else {
                        serviceModel.isChecked = item.isChecked ?: ""
                    }
                    // Every bill line carries the same fixed acceptance flags, whatever the order
                    // type.
                    serviceModel.run {
                        this.surveyorAcceptancePct = "0"
                        this.surveyorAccepted = "1"
                        this.ownerAccepted = "0"
                    }
                    billArray.add(serviceModel)
                }
                // With no lines to bill, a toast is shown and the request gets no bill.
                if (billArray.isEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.please_check_atleast_item_to_generate_bill))
                    return
                }

                saveEstimateRequest.setBill(billArray)

            } else {
                CommonUtils.showToast(activity, getString(R.string.please_add_garage))
            }
        }
    }

}
