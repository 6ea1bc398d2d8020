/*
 * Shows an order's bill as two row lists, package rows and service rows, and keeps the running
 * total mTotal in step with every load, removal, edit and addition. Each row wraps a CyviRel half
 * and may also hold a garage half. Data first arrive through the shared OrderViewModel's
 * orderBillStatus, which setOrderObserver passes to setData. Later changes come from row clicks,
 * button clicks and event-bus messages, each gated by a message string. Every path subtracts the
 * old CyviRel totals from mTotal, adds the new ones and rewrites tvTotal. saveOrderBill then turns
 * the checked CyviRel halves into ServiceModel entries on a SaveEstimateRequest. onActivityCreated
 * must run first, because it creates the lists and adapters and reads the order ids that the other
 * methods use.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.util.Log
import android.view.View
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
import cyvirel.executive.utils.FragmentTransactionUtil
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Bill screen: shows the selected package and services of an order and builds
 * the bill from the checked items.
 */
class OrderBillFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener {

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments in that
     * activity see the same orderBillStatus and shared preferences.
     */
    private val orderViewModel by sharedViewModel<OrderViewModel>()
    /**
     * The last successful bill response. onMessageEvent drops OrderEstimateEvent edits while this
     * is still null, so edits arriving before the first load are ignored.
     */
    private var orderEstimate: OrderEstimateResponseModel? = null
    /**
     * Holds the name of the last package item in setData, or the name from a PackageSelectedEvent.
     */
    private var packageName: String? = ""
    /**
     * Sum of the package rows' CyviRel totals, shown in packagePriceMech. It restarts from zero in
     * setData and on each PackageSelectedEvent.
     */
    private var packageNameTotal = 0.0
    /**
     * Running bill total shown in tvTotal. For example, a load with items of 100 and 50 gives
     * 150.0, and removing the 50 row then leaves 100.0.
     */
    private var mTotal = 0.0

    /**
     * The adapters hold these same list instances, so every direct edit below is followed by a
     * notify call on the matching adapter.
     */
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    /**
     * Insurance items whose surveyorAccepted is not "1". They are kept out of both row lists, but
     * setData still adds their totals into mTotal.
     */
    private lateinit var surveyorNotAcceptedList: ArrayList<SelectedServiceModel>

    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter

    /**
     * Assigned only when arguments exist. The swipe-refresh request reads both fleetId and
     * orderId.
     */
    private lateinit var fleetId: String
    private lateinit var orderId: String
    private lateinit var userType: String
    /**
     * The order passed in the arguments. Every read of it is null-safe with defaults, except the
     * two `!!` fallbacks in onActivityCreated.
     */
    private var jobCardOrderModel: OrderModel? = null

    /**
     * The bill uses the fragment_order_estimate layout, so every view id looked up below comes
     * from that layout.
     */
    override fun getFragmentLayout() = R.layout.fragment_order_estimate

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The lists must exist before the adapters are built, because each adapter is handed its
        // list here.
        packageList = ArrayList()
        servicesList = ArrayList()
        surveyorNotAcceptedList = ArrayList()

        // Becomes an empty string when the activity is gone or the preference lookup yields null.
        userType = activity?.let { orderViewModel.sharedPreference.getString(it, "user_type") } ?: ""

        packageListAdapter = OrderEstimateAdapter(packageList, this, "package", false, userType)
        serviceListAdapter = OrderEstimateAdapter(servicesList, this, "service", false, userType)

        packageListAdapter.setCheckBox(true)
        serviceListAdapter.setCheckBox(true)

        // arguments
        arguments?.let {
            // The bundle must carry either fleet_id and order_id, or order_model. When an id
            // string is missing, the `!!` on the parcelled order throws if that order is also
            // absent.
            jobCardOrderModel = it.getParcelable("order_model")
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel!!.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel!!.orderId.toString()
        } ?: run {
            // With no arguments at all, the fragment pops itself off the back stack.
            activity?.supportFragmentManager?.popBackStack()
        }

        // wiring
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)

        // The observer is registered here, so a response delivered later fills the lists through
        // setData and stops the loader.
        setOrderObserver()

        val packageRv = requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)
        packageRv.layoutManager = LinearLayoutManager(activity)
        packageRv.adapter = packageListAdapter

        val serviceRv = requireView().findViewById<RecyclerView>(R.id.servicesRv)
        serviceRv.layoutManager = LinearLayoutManager(activity)
        serviceRv.adapter = serviceListAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).apply {
            // `activity!!` throws if the fragment is detached while this setup runs.
            setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.black))
            setOnRefreshListener {
                // mTotal is zeroed before a reload because setData adds every CyviRel item
                // total onto it rather than resetting it.
                mTotal = 0.0
                // The lists are cleared and the package block is hidden, so the old rows disappear
                // before the reloaded bill is shown.
                packageList.clear()
                servicesList.clear()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
                showLoader()
                // The bill is asked for again; setOrderObserver fills the lists and stops the loader
                orderViewModel.getOrderBill(hashMapOf("order_id" to orderId, "fleet_id" to fleetId))
            }
        }
    }

    /**
     * The loader appears only while both lists are empty, which is before the first data or after
     * an empty bill. The observer's hideLoader is what stops it.
     */
    override fun onResume() {
        super.onResume()
        if (packageList.isEmpty() && servicesList.isEmpty()) showLoader()
    }


    /**
     * Dispatches on the clicked view's id. A tap on mechWrapper opens the detail screen, and a tap
     * on serviceCancel or serviceCancelGar removes the row's CyviRel half. A null view is ignored.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (view == null) return

        if (view.id == requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id) {
            (extra as String?)?.let {
                val model = servicesList[position]
                // The bundle carries both halves of the row and its position. order_type falls
                // back to -1 and garage_gst_status falls back to "0" when no order model was
                // passed in.
                val bundle = Bundle().apply {
                    putParcelable("garage_estimate_model", model.garageOrder)
                    putParcelable("gomec_estimate_model", model.cyviRelOrder)
                    putInt("position", position)
                    putString("order_estimate_type", it)
                    putString("order_estimate_page", getString(R.string.bill))
                    putInt("order_type", jobCardOrderModel?.orderType ?: -1)
                    putString("fleet_type", jobCardOrderModel?.fleetType ?: "")
                    putString("is_subs", jobCardOrderModel?.isSubscription ?: "")
                    putString("event_bus_msg", getString(R.string.order_estimate_detail_save))
                    Log.e("hello", "uyhtgr")
                    putString("garage_gst_status", jobCardOrderModel?.garageGstStatus ?: "0")
                }
                // Adds the detail fragment into fragmentContainer above this one.
                FragmentTransactionUtil.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle),
                    true,
                    R.id.fragmentContainer
                )

            }
        } else if (view.id == requireView().findViewById<AppCompatImageView>(R.id.serviceCancel).id ||
            view.id == requireView().findViewById<AppCompatImageView>(R.id.serviceCancelGar).id
        ) {
            (extra as String?)?.let { type ->
                when {
                    type.equals("package", true) -> {
                        val model = packageList[position]
                        // Only the CyviRel half's total leaves mTotal; a null total counts as
                        // 0. A row that also has a garage half stays in the list with its
                        // CyviRel half cleared.
                        mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                        if (model.garageOrder == null) {
                            packageList.removeAt(position)
                            packageListAdapter.notifyItemRemoved(position)
                        } else {
                            model.cyviRelOrder = null
                            packageListAdapter.notifyItemChanged(position)
                        }
                        // For example, with mTotal 300.0 and a removed CyviRel half whose total is
                        // "120", tvTotal shows 180.0.
                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .text = getString(R.string.total_rs, mTotal.toString())
                    }
                    type.equals("service", true) -> {
                        val model = servicesList[position]
                        // Same rule as for package rows: the row is removed only when no garage
                        // half remains, otherwise only its CyviRel half is cleared.
                        mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                        if (model.garageOrder == null) {
                            servicesList.removeAt(position)
                            serviceListAdapter.notifyItemRemoved(position)
                        } else {
                            model.cyviRelOrder = null
                            serviceListAdapter.notifyItemChanged(position)
                        }
                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .text = getString(R.string.total_rs, mTotal.toString())
                    }
                }
            }
        }
    }

    /**
     * Each when branch looks up its view's id at click time and compares it with v.id. The first
     * match wins, and an unmatched id does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).id -> {
                val packageRv =
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)
                // Toggles the package rows between VISIBLE and GONE. Any state other than VISIBLE,
                // such as INVISIBLE, also becomes VISIBLE.
                packageRv.visibility =
                    if (packageRv.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            }

            // clear the selected package and its items
            requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).id -> {
                // The "--" text in packageNameMech means no package is shown, so the method
                // returns before touching mTotal or the list.
                if (requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text.toString() == "--") return
                // Each package row's CyviRel total comes out of mTotal before the list is
                // emptied.
                for (model in packageList) mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()
                // The package block is hidden once its rows are gone.
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .text = getString(R.string.total_rs, mTotal.toString())
            }

            // add service -> search parts
            requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                // Arguments for the search screen. Its event_bus_msg is the same string that the
                // SubPartUpdateEvent branch of onMessageEvent checks, which ties the returned
                // parts to this fragment.
                val bundle = Bundle().apply {
                    putString("car_id", jobCardOrderModel?.car?.newCarTypeId ?: "")
                    // `toString()` on a null order type yields the text "null".
                    putString("order_type", jobCardOrderModel?.orderType.toString())
                    jobCardOrderModel?.orderType?.let {
                        // Non-insurance orders send the car table id, or "" when it is missing.
                        // Insurance orders send "0". With no order type, no package_car_id is put
                        // at all.
                        if (it != AppENUM.OrderTypeENUM.INSURANCE) putString(
                            "package_car_id",
                            jobCardOrderModel?.car?.carTbl?.id ?: ""
                        )
                        else putString("package_car_id", "0")
                    }
                    putString("job_card", "0")
                    putString("service_name", "null")
                    putString("garage_id", jobCardOrderModel?.garage?.id ?: "0")
                    putString("fleet_deal_id", jobCardOrderModel?.fleetlList?.fleetDealId ?: "0")
                    putString("fleet_type", jobCardOrderModel?.fleetlList?.fleetType ?: "0")
                    putString("is_igst", jobCardOrderModel?.isIgst ?: "0")
                    putString("event_bus_msg", getString(R.string.order_bill_search_part))
                    putString("order_id", jobCardOrderModel?.orderId ?: "")
                }

                FragmentTransactionUtil.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("SEARCH_PARTS_SERVICES", bundle),
                    true,
                    R.id.fragmentContainer
                )

            }
        }
    }

    /**
     * Event-bus entry point. Each branch acts only when the event's msg matches its expected
     * string resource. PackageSelectedEvent is the one branch with no msg check.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is OrderEstimateEvent -> if (event.msg == getString(R.string.order_bill_save)) {
                if (orderEstimate == null) return
                // A missing or "0" packageId means the edited item is a service row. Otherwise it
                // is a package row. event.position indexes the matching list.
                val packageId = event.gomechServiceModel?.packageId ?: "0"
                if (packageId == "0") {
                    val model = servicesList[event.position]
                    // The old half's total comes out and the new one goes in. For example, mTotal
                    // 1000.0 with an old total of 200 and a new total of 250 becomes 1050.0.
                    mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                    model.cyviRelOrder = event.gomechServiceModel
                    mTotal += (event.gomechServiceModel?.total ?: "0.0").toDouble()
                    serviceListAdapter.notifyItemChanged(event.position)
                } else {
                    val model = packageList[event.position]
                    mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                    model.cyviRelOrder = event.gomechServiceModel
                    mTotal += (event.gomechServiceModel?.total ?: "0.0").toDouble()
                    packageListAdapter.notifyItemChanged(event.position)
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
                    getString(R.string.total_rs, mTotal.toString())
            }

            is SubPartUpdateEvent -> if (event.msg == getString(R.string.order_bill_search_part)) {
                // Parts are appended to servicesList, not swapped in. The new rows' totals are
                // added to mTotal and shown in tvTotal.
                val list = event.selectedServiceList
                // A null or empty selection shows a toast and leaves the lists and mTotal
                // untouched.
                if (list.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.service_not_configured))
                    return
                }
                // Each new part becomes a merged row with only a CyviRel half and no garage half.
                list.forEach { svc ->
                    val m = OrderEstimateMergedModel()
                    m.cyviRelOrder = svc
                    mTotal += (svc.total ?: "0.0").toDouble()
                    servicesList.add(m)
                }
                // Shows the services section once it has rows.
                if (servicesList.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.servicePlaceholderCheck)
                        .visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv)
                        .visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.servicePlaceholderCheck)
                        .visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.servicesRv)
                        .visibility = View.VISIBLE
                }
                serviceListAdapter.notifyDataSetChanged()
                requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                    .text = getString(R.string.total_rs, mTotal.toString())
            }

            is PackageSelectedEvent -> {
                val selectedPackageList = event.selectedServiceList
                // The garage package card is hidden whenever a package is picked here.
                requireView().findViewById<CardView>(R.id.cvPackageDetailsCardGar).visibility = View.GONE

                // The current package rows' totals come out of mTotal before the new package's
                // totals are added and the old rows are dropped, so the old package is not
                // counted twice.
                for (model in packageList) mTotal -= (model.cyviRelOrder?.total ?: "0.0").toDouble()
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()

                // The package block is shown first and hidden again below if the picked package
                // has no items.
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.VISIBLE
                if (selectedPackageList.isNullOrEmpty()) {
                    CommonUtils.showToast(activity, getString(R.string.package_not_configured))
                    requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility = View.GONE
                } else {
                    // The new rows start collapsed. The cvPackageDetailsCardMech click toggles
                    // them open.
                    requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility = View.GONE
                    packageName = event.packageName
                    requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text = event.packageName ?: ""
                    packageNameTotal = 0.0
                    for (model in selectedPackageList) {
                        val m = OrderEstimateMergedModel()
                        // For insurance orders, each picked item gets surveyorAcceptancePct "0",
                        // surveyorAccepted "1" and ownerAccepted "0". saveOrderBill copies these
                        // fields into the request for insurance orders.
                        if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                            model.surveyorAcceptancePct = "0"
                            model.surveyorAccepted = "1"
                            model.ownerAccepted = "0"
                        }
                        // For example, items of 300 and 200 give a packagePriceMech of 500.0 and
                        // raise mTotal by 500.0.
                        packageNameTotal += (model.total ?: "0.0").toDouble()
                        mTotal += (model.total ?: "0.0").toDouble()
                        m.cyviRelOrder = model
                        packageList.add(m)
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
                        getString(R.string.rs_with_double, packageNameTotal.toString())
                    requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                        .text = getString(R.string.total_rs, mTotal.toString())
                    packageListAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Observes with the fragment as lifecycle owner. Every result stops the loader and the refresh
     * spinner. Success with an OrderEstimateResponseModel goes to setData, Failure zeroes the four
     * total fields and shows the error, and any other state is ignored.
     */
    private fun setOrderObserver() {
        orderViewModel.orderBillStatus.observe(
            this,
            EventObserver { response ->
                hideLoader()
                requireView().findViewById<SwipeRefreshLayout>(R.id.jobCardSwipeRefresh).isRefreshing =
                    false

                when (response) {
                    is ResultState.Success -> {
                        val data = response.data

                        if (data != null) {
                            // The safe cast yields null for any other payload type, which leads to
                            // the no-data toast.
                            orderEstimate = data as? OrderEstimateResponseModel
                            val model = orderEstimate
                            if (model != null) {
                                setData(orderEstimate = model, isTotalUpdate = true)
                            } else {
                                CommonUtils.showToast(activity, getString(R.string.no_data_found))
                            }
                        }
                        else {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    }

                    is ResultState.Failure -> {
                        // Only the displayed texts are zeroed. The mTotal field keeps its value.
                        requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                            .text = getString(R.string.total_rs, "0")
                        requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                            .text = getString(R.string.coupon_rs, "0")
                        requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                            .text = getString(R.string.final_rs, "0")
                        requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                            .text = getString(R.string.flat_rs, "0")

                        CommonUtils.showToast(activity, response.errorMessage)
                    }

                    else -> {}
                }
            }
        )
    }


    /**
     * Rebuilds both row lists from a response. CyviRel items with a packageId above zero become
     * package rows. For insurance orders, other items become service rows only when
     * surveyorAccepted is "1". Garage items are only summed for tvGarage and never become rows
     * here.
     */
    private fun setData(orderEstimate: OrderEstimateResponseModel, isTotalUpdate: Boolean) {
        packageList.clear()
        servicesList.clear()
        surveyorNotAcceptedList.clear()
        // Missing item lists are treated as empty.
        val garageServiceList = orderEstimate.gstGarageEstimateItems ?: arrayListOf()
        val goMechServiceList = orderEstimate.gstGoMechEstimateItems ?: arrayListOf()
        var isPackageCheck = false
        packageName = ""
        packageNameTotal = 0.0

        requireView().findViewById<AppCompatTextView>(R.id.tvGarage).visibility = View.VISIBLE

        // gomech-only
        for (goMechModel in goMechServiceList) {
            // packageId must be numeric or null, because toInt throws on other text. When several
            // package items exist, packageName ends as the last one's name.
            if ((goMechModel.packageId?.toInt() ?: 0) > 0) {
                isPackageCheck = true
                packageName = goMechModel.packageName ?: ""
                packageNameTotal += goMechModel.total?.toDouble() ?: 0.0

                val m = OrderEstimateMergedModel().apply {
                    cyviRelOrder = goMechModel
                }

                packageList.add(m)
            } else {
                // Insurance orders split the non-package items by surveyor acceptance. Other order
                // types put every such item into the service list.
                if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                    val m = OrderEstimateMergedModel().apply {
                        cyviRelOrder = goMechModel
                    }
                    if ((goMechModel.surveyorAccepted ?: "") == "1") {
                        servicesList.add(m)
                    } else {
                        surveyorNotAcceptedList.add(goMechModel)
                    }
                } else {
                    val m = OrderEstimateMergedModel().apply {
                        cyviRelOrder = goMechModel
                    }
                    servicesList.add(m)
                }
            }

            // Adds onto mTotal without resetting it. Every CyviRel item counts here, including
            // package rows and the ones held in surveyorNotAcceptedList.
            mTotal += goMechModel.total?.toDouble() ?: 0.0
        }

        // garage-total
        var garageTotal = 0.0
        // Sums the garage items' totals. A null total adds 0.0.
        for (goMechModel in garageServiceList) {
            garageTotal += goMechModel.total?.toDouble() ?: 0.0
        }

        // With commission type "2" and a garageAmount other than "0", tvGarage shows that amount.
        // Otherwise it shows the summed garage total, for example 450.0.
        if ((jobCardOrderModel?.commissionType ?: "") == "2") {
            if ((jobCardOrderModel?.garageAmount ?: "0") != "0") {
                requireView().findViewById<AppCompatTextView>(R.id.tvGarage)
                    .text = getString(R.string.garage_rs, jobCardOrderModel?.garageAmount ?: "0.0")
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvGarage)
                    .text = getString(R.string.garage_rs, garageTotal.toString())
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvGarage)
                .text = getString(R.string.garage_rs, garageTotal.toString())
        }

        // The package block is visible only when at least one CyviRel item had a packageId above
        // zero.
        if (!isPackageCheck) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper)
                .visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility = View.VISIBLE
        }

        requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text =
            packageName ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
            getString(R.string.rs_with_double, packageNameTotal.toString())

        // The summary fields are written only when isTotalUpdate is true. The final amount is
        // parsed as a Double before display, so "1200" shows as 1200.0 and a null value shows as
        // 0.0.
        if (isTotalUpdate) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTotal)
                .text = getString(R.string.total_rs, mTotal.toString())
            requireView().findViewById<AppCompatTextView>(R.id.tvCoupon)
                .text = getString(R.string.coupon_rs, orderEstimate.totalDiscount ?: "0.0")
            requireView().findViewById<AppCompatTextView>(R.id.tvFlat)
                .text = getString(R.string.flat_rs, jobCardOrderModel?.flatDiscount ?: "0.0")
            requireView().findViewById<AppCompatTextView>(R.id.tvFinal)
                .text = getString(
                R.string.final_rs,
                ((orderEstimate.discountedAmount ?: "0.0")).toDouble().toString()
            )
        }

        // The services placeholder and list are hidden together when no service rows were built.
        if (servicesList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck)
                .visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.servicesRv)
                .visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck)
                .visibility = View.VISIBLE

            requireView().findViewById<RecyclerView>(R.id.servicesRv)
                .visibility = View.VISIBLE
        }

        // Both adapters are refreshed in full once, after the lists have been rebuilt.
        packageListAdapter.notifyDataSetChanged()
        serviceListAdapter.notifyDataSetChanged()
    }

    /** Builds the bill request from the checked package and service items. */
    fun saveOrderBill() {
        if (activity is OrderWrapperActivity) {
            (activity as OrderWrapperActivity).checkJobCardCr()
        }

        // The request is built with orderId, the crapp string and "1", and its garage flag is set
        // to "0".
        val generateBillModel = SaveEstimateRequest(orderId, getString(R.string.crapp), "1")
        val merged = ArrayList<SelectedServiceModel>()
        generateBillModel.setIsGarage("0")
        // Only CyviRel halves with isChecked "1" are sent, package rows first and then
        // services. Garage-only rows never reach the request.
        for (mergedModel in packageList) {
            // A row whose CyviRel half is null is skipped even if its garage half exists.
            mergedModel.cyviRelOrder?.let {
                if (mergedModel.cyviRelOrder?.isChecked == "1") {
                    merged.add(it)
                }
            }
        }
        for (mergedModel in servicesList) {
            mergedModel.cyviRelOrder?.let {
                if (mergedModel.cyviRelOrder?.isChecked == "1") {
                    merged.add(it)
                }
            }
        }

        val serviceList = ArrayList<ServiceModel>()

        // When isIgst is "0", CGST and SGST are folded into the single rate and amount passed on.
        // For example, rates 9 and 9 give "18.0", and amounts 45 and 45 give "90.0". Any other
        // isIgst value, including null, uses the IGST figures instead.
        for (mergedModel in merged) {
            val sgstRate: Double
            val sgstAmount: Double
            if ((jobCardOrderModel?.isIgst ?: "") == "0") {
                sgstRate = (mergedModel.cgstRate?.toDouble() ?: 0.0) + (mergedModel.sgstRate?.toDouble() ?: 0.0)
                sgstAmount =
                    (mergedModel.cgstAmount?.toDouble() ?: 0.0) + (mergedModel.sgstAmount?.toDouble() ?: 0.0)
            } else {
                sgstRate = mergedModel.igstRate?.toDouble() ?: 0.0
                sgstAmount = mergedModel.igstAmount?.toDouble() ?: 0.0
            }

            // The folded rate and amount fill the combined tax slots. The separate CGST, SGST and
            // IGST values are also passed through as the raw strings they are.
            val model = ServiceModel(
                mergedModel.gmNum,
                mergedModel.serviceName,
                mergedModel.packageId,
                mergedModel.packageName,
                mergedModel.hsnCode,
                mergedModel.quantity,
                sgstRate.toString(),
                sgstAmount.toString(),
                mergedModel.inclusiveOfTax,
                mergedModel.price,
                mergedModel.brand,
                mergedModel.workDone,
                mergedModel.discount,
                mergedModel.taxAmount,
                mergedModel.isLabour,
                mergedModel.total,
                mergedModel.partNo,
                mergedModel.cgstRate,
                mergedModel.sgstRate,
                mergedModel.igstRate,
                mergedModel.cgstAmount,
                mergedModel.sgstAmount,
                mergedModel.igstAmount,
                mergedModel.workDoneName,
                catId = mergedModel.catId,
                cpmId = mergedModel.cpmId,
                subCatId = mergedModel.subCatId
            )

            // A subscribed service is always sent as checked "1". Other rows copy isChecked, and a
            // null value becomes "".
            if (mergedModel.subscribedService == "1") {
                model.setIsChecked("1")
            } else {
                model.setIsChecked(mergedModel.isChecked ?: "")
            }
            // percentDifference is set only for GENERAL orders whose fleetType is "1".
            if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.GENERAL && jobCardOrderModel?.fleetType == "1")
                model.percentDifference = mergedModel.percentDifference ?: ""

            // Insurance orders carry the surveyor and owner acceptance fields. A null percentage
            // becomes "0" and the other null fields become "".
            if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                model.surveyorAcceptancePct = mergedModel.surveyorAcceptancePct ?: "0"
                model.surveyorAccepted = mergedModel.surveyorAccepted ?: ""
                model.ownerAccepted = mergedModel.ownerAccepted ?: ""
            }
            serviceList.add(model)
        }

        // With nothing checked, the method shows a toast and returns before the loader is shown.
        if (serviceList.isEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.please_check_atleast_item_to_generate_bill))
            return
        }

        showLoader()
        // The built service list is attached as the bill, and gst_estimate_items is set to null.
        generateBillModel.setBill(serviceList)
        generateBillModel.gst_estimate_items = null
    }
}
