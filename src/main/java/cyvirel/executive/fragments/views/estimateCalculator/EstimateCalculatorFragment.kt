/*
 * Builds a repair estimate from two lists of rows, package rows and service rows, where each row
 * pairs an optional CyviRel order with an optional garage order. Rows arrive through EventBus
 * events: package selection, search results and edits from the detail screen. The same handler
 * also records the chosen car, coupon and flat-rate details. The running total mTotal is adjusted
 * on each add, edit or removal. The two footer buttons turn the checked CyviRel orders into a
 * CalculateEstimateRequest and send it through the shared OrderViewModel, either to recalculate or
 * to download a PDF, and observers show the returned total or save and open the PDF.
 */
package cyvirel.executive.fragments.views.estimateCalculator

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.fragments.eventbus.SubPartUpdateEvent
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.EnterTextDialog
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.FollowUpDialogClick
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CarTypeSelectionEvent
import cyvirel.executive.models.eventbus.CouponCodeSelectedEvent
import cyvirel.executive.models.eventbus.FlatSetEvent
import cyvirel.executive.models.eventbus.PackageSelectedEvent
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.orders.response.OrderEstimateMergedModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import java.io.File
import java.io.FileOutputStream
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Acts as the row-click callback for both adapters, the click handler for every form view and the
 * callback of EnterTextDialog, so each of those paths ends up in one of the methods below.
 */
class EstimateCalculatorFragment : BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener,
    FollowUpDialogClick {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments in the same
     * activity get the same instance and its LiveData.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel()
    /**
     * Assigned only by a CarTypeSelectionEvent; checkValidation tests isInitialized before any
     * request is sent, and the PDF file name reads its brand and model.
     */
    private lateinit var selectedCarModel: CarTypeResponse
    private lateinit var packageListAdapter: EstimateCalculatorAdapter
    private lateinit var serviceListAdapter: EstimateCalculatorAdapter
    /**
     * The same list objects are passed to the adapters in onActivityCreated, so rows are changed
     * in place here and each change is followed by a notify call on the matching adapter.
     */
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private var selectedCarVariant: CarTypeResponse? = null
    /**
     * Read from shared preferences under "user_type" and set to an empty string when the fragment
     * has no activity.
     */
    private lateinit var userType: String
    /**
     * Running sum of the CyviRel totals across both lists. Every add, edit or removal of a row
     * adjusts it.
     */
    private var mTotal = 0.0
    /**
     * Name and summed price of the most recent PackageSelectedEvent; packageNameTotal is reset to
     * 0 each time a package is chosen.
     */
    private var packageName = ""
    private var packageNameTotal = 0.0
    /**
     * couponPer is set from the selected coupon and percentage from a FlatSetEvent.
     */
    private var couponPer: Double? = 0.0
    private var percentage: Double? = 0.0
    /**
     * Attached to the request only when non-null; set from the chosen coupon and set to 0 when the
     * cancel drawable on tvCoupon is tapped.
     */
    private var couponId: Long? = null
    /**
     * String id of the chosen car; while it is null the add-services card shows a toast instead of
     * opening the search screen.
     */
    private var carTypeId: String? = null

    override fun getFragmentLayout() = R.layout.fragment_calculator_

    /**
     * Codes handed to EnterTextDialog; onDialogClickSuccess compares the returned type against
     * them to choose which field receives the entered text.
     */
    companion object {
        const val OPEN_REG = "1"
        const val OPEN_NAME = "2"
        const val OPEN_MOBILE = "3"
        const val OPEN_EMAIL = "4"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The lists must exist before the adapters are built and before any event appends rows to
        // them.
        packageList = ArrayList()
        servicesList = ArrayList()
        userType = activity?.let { orderViewModel.sharedPreference.getString(it, "user_type") } ?: ""
        setClickListener()
        addTouchListener()
        // Observers use this fragment as lifecycle owner, so results are delivered only while it
        // is active.
        setOrderObserver()
        setInitData()
        toolbarClickListener()
        // The type string given to each adapter is what onRecyclerItemClicked expects as its
        // extra, "package" or "service", to pick the list a click belongs to.
        packageListAdapter = EstimateCalculatorAdapter(packageList, this, "package", false)
        serviceListAdapter = EstimateCalculatorAdapter(servicesList, this, "service", false)
        requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv)?.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = packageListAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.servicesRv).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = serviceListAdapter
        }

        // The layout contains a SwipeRefreshLayout, but pull-to-refresh is turned off here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).apply {
            isEnabled = false
        }
    }

    /**
     * A Toolbar keeps a single navigation listener, so the lambda set second is the one that runs,
     * and it pops the back stack.
     */
    private fun toolbarClickListener() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener {
                popBackStack()
            }
    }

    /**
     * Every form view routes to onClick, which branches on the id of the clicked view.
     */
    private fun setClickListener() {
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)

        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.tvTitleRegNo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCoupon).setOnClickListener(this )
        requireView().findViewById<EditText>(R.id.tvTitleCarDetails).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etName).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etMobile).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etEmail).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btnOne).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.btnTwo).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
    }

    private fun setInitData() {
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text =
            getString(R.string.text_total_rs)
    }

    /**
     * Branches on the id of the clicked child view: the row wrapper opens the detail screen for
     * that row, and the cancel icon removes the row's CyviRel order; position indexes into
     * whichever list extra names.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        if (view?.id == requireView().findViewById<ConstraintLayout>(R.id.mechWrapper).id) {
            extra?.let {
                val list =
                    if ((it as String).equals("package", true)) packageList else servicesList

                val model = list[position]
                // onMessageEvent accepts an OrderEstimateEvent only when its msg equals the
                // event_bus_msg passed here, and updateListItem uses the event's position to find
                // this same row again.
                val bundle = Bundle().apply {
                    putParcelable("garage_estimate_model", model.garageOrder)
                    putParcelable("gomec_estimate_model", model.cyviRelOrder)
                    putInt("position", position)
                    putBoolean("is_from", true)
                    putString("order_estimate_type", it)
                    putString("order_estimate_page", getString(R.string.estimate))
                    putString("event_bus_msg", getString(R.string.order_estimate_detail_save))
                }
                FragmentTransactionUtil.addFragmentUtil(
                    activity,
                    FragmentFactory.fragment("ORDER_ESTIMATE_DETAIL", bundle),
                    true,
                    R.id.fragment_container
                )
            }


        } else if (view?.id == requireView().findViewById<AppCompatImageView>(R.id.ivCancel).id) {
            extra?.let {
                if ((it as String).equals("package", true)) {

                    /*******update mTotal********/
                    val model = packageList[position]
                    // The CyviRel total leaves mTotal. A row that also holds a garage order is
                    // kept and only its CyviRel half is cleared, so the garage entry stays in
                    // the list.
                    mTotal -= model.cyviRelOrder?.total?.toDouble() ?: 0.0
                    if (model.garageOrder == null) {
                        packageList.removeAt(position)
                        packageListAdapter.notifyItemRemoved(position)
                    } else {
                        model.cyviRelOrder = null
                        packageListAdapter.notifyItemChanged(position)
                    }
                } else if (it.equals("service", true)) {
                    // Same rule as the package branch. For example, with mTotal at 1500 and a row
                    // whose CyviRel total is "500" and no garage order, mTotal drops to 1000 and
                    // the row is removed from servicesList.
                    val model = servicesList[position]
                    mTotal -= model.cyviRelOrder?.total?.toDouble() ?: 0.0
                    if (model.garageOrder == null) {
                        servicesList.removeAt(position)
                        serviceListAdapter.notifyItemRemoved(position)
                    } else {
                        model.cyviRelOrder = null
                        serviceListAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Each branch compares view.id with the id of a view looked up from the root; the first match
     * runs, and an unmatched id falls through to the empty else.
     */
    override fun onClick(view: View) {
        when (view.id) {

            // Shows or hides the rows inside the package card on each tap.
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech)
                .id -> {
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).apply {
                    visibility =
                        if (requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility != View.VISIBLE) View.VISIBLE else View.GONE
                }
            }
            // Each text field opens EnterTextDialog with its own code, and the entered text comes
            // back through onDialogClickSuccess.
            requireView().findViewById<EditText>(R.id.tvTitleRegNo).id -> {
                EnterTextDialog(
                    requireContext(),
                    OPEN_REG,
                    this,
                ).show()
            }
            requireView().findViewById<EditText>(R.id.etName).id -> {
                EnterTextDialog(
                    requireContext(),
                    OPEN_NAME,
                    this,
                ).show()
            }
           // Opens the shared filter fragment as a dialog in coupon mode, only when the factory
           // returns a fragment and the activity is present; onMessageEvent applies the resulting
           // CouponCodeSelectedEvent.
           requireView().findViewById<TextView>(R.id.tvCoupon).id -> {
                val manager = activity?.supportFragmentManager
                val fragment =
                    FragmentFactory.fragment(
                        "COMMON_FILTER_FRAGMENT",
                        Bundle().apply {
                            putString(
                                "FRAGMENT_TYPE",
                                "FRAGMENT_SAVE_ORDER_COUPON_CODE"
                            )
                        })
                if (fragment != null) {
                    manager?.let {
                        fragment.show(it, fragment.javaClass.name)
                    }
                }
            }
            requireView().findViewById<EditText>(R.id.etMobile).id -> {
                EnterTextDialog(
                    requireContext(),
                    OPEN_MOBILE,
                    this,
                ).show()
            }
            requireView().findViewById<EditText>(R.id.etEmail).id -> {
                EnterTextDialog(
                    requireContext(),
                    OPEN_EMAIL,
                    this,
                ).show()
            }
            // The event_bus_msg sent here is the string onMessageEvent checks before appending a
            // SubPartUpdateEvent's services, and the car id restricts the search to the chosen
            // car.
            requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).id -> {
                carTypeId?.let { value ->
                    val bundle = Bundle().apply {
                        putString("event_bus_msg", getString(R.string.order_estimate_search_part))
                        putString("open", EstimateCalculatorFragment::class.simpleName)
                        putString("car_id", value)

                    }
                    FragmentTransactionUtil.addFragmentUtil(
                        activity,
                        FragmentFactory.fragment(
                            "SEARCH_PARTS_SERVICES",
                            bundle
                        ),
                        true,
                        R.id.fragment_container
                    )
                } ?: kotlin.run {
                    CommonUtils.showToast(requireContext(), getString(R.string.text_select_car_first))
                }
            }
            // "--" in the package name view means no package is shown, so nothing is cleared.
            // Otherwise every package row's CyviRel total leaves mTotal before the list is
            // emptied.
            requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).id -> {
                val name =
                    requireView().findViewById<AppCompatTextView>(R.id.packageNameMech).text.toString()
                if (name == "--") {
                    return
                }

                packageList.forEach {
                    mTotal -= it.cyviRelOrder?.total?.toDouble() ?: 0.0
                }
                packageList.clear()
                packageListAdapter.notifyDataSetChanged()
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
            }

            // 0 asks the server to recalculate the estimate; 1 asks for the estimate as a PDF.
            requireView().findViewById<AppCompatTextView>(R.id.btnOne).id -> {
                saveOrderEstimate(0)

            }
            requireView().findViewById<AppCompatTextView>(R.id.btnTwo).id -> {
                saveOrderEstimate(1)

            }

            // Opens the filter fragment in car-details mode; the chosen car comes back as a
            // CarTypeSelectionEvent.
            requireView().findViewById<EditText>(R.id.tvTitleCarDetails).id -> {
                val fragment =
                    FragmentFactory.fragment(
                        "COMMON_FILTER_FRAGMENT",
                        Bundle().apply {
                            putString("FRAGMENT_TYPE", "FRAGMENT_CAR_DETAILS")
                        })
                BaseActivity.addFragment(
                    requireActivity().supportFragmentManager,
                    fragment
                )
            }

            else -> {
            }
        }
    }

    /**
     * Sets three views from which lists have rows. For example, with 2 package rows and 0 service
     * rows the package wrapper shows, the service placeholder hides and the no-data text hides;
     * with both lists empty only the no-data text shows.
     */
    private fun showPlaceHolder() {
        if (packageList.size > 0 && servicesList.size > 0) {
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
            return
        } else if (packageList.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
        } else if (servicesList.size > 0) {
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.servicePlaceholderCheck).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvNoEstData).visibility = View.VISIBLE
        }
    }

    /**
     * A packageId that is missing or "0" marks a service row, and any other id marks a package
     * row; event.position indexes into that list. The old CyviRel total leaves mTotal and the new
     * one joins it, so with mTotal at 1000, an old total of 400 and a new one of 550 the result is
     * 1150.
     */
    private fun updateListItem(event: OrderEstimateEvent) {
        val packageId = event.gomechServiceModel?.packageId ?: "0"
        if (packageId == "0") {


            val model = servicesList[event.position]
            /*******update mTotal********/
            mTotal -= model.cyviRelOrder?.total?.toDouble() ?: 0.0
            model.cyviRelOrder = event.gomechServiceModel
            mTotal += event.gomechServiceModel?.total?.toDouble() ?: 0.0

            /*******   notify  *******/
            serviceListAdapter.notifyItemChanged(event.position)
        } else {
            val model = packageList[event.position]

            /*******update mTotal********/
            mTotal -= model.cyviRelOrder?.total?.toDouble() ?: 0.0
            model.cyviRelOrder = event.gomechServiceModel
            mTotal += event.gomechServiceModel?.total?.toDouble() ?: 0.0

            /*******   notify  *******/
            packageListAdapter.notifyItemChanged(event.position)
            // The package price is summed afresh over every row rather than adjusted, so rows
            // whose CyviRel order was removed count as 0.
            var totalPackagePrice = 0.0
            packageList.forEach {
                totalPackagePrice += it.cyviRelOrder?.total?.toDouble() ?: 0.0
            }
            requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech).text =
                getString(R.string.rs_with_double, totalPackagePrice.toString())
        }
    }

    /**
     * Does nothing once the fragment is detached. On an OrderWrapperActivity host, checkJobCardCr
     * runs before the request is built or validated.
     */
    private fun saveOrderEstimate(type: Int) {
        if (!isAdded || activity == null) return
        activity?.let {
            if (it is OrderWrapperActivity) {
                it.checkJobCardCr()
            }
        }
        val estReq = CalculateEstimateRequest("0", getString(R.string.crapp), "1")
        val list = ArrayList<SelectedServiceModel>()
        estReq.setIsGarage("0")
        estReq.setcreateEstimateOrder("wf_app")
        // Only rows whose CyviRel order is checked ("1") are sent. Garage orders are never part
        // of the request.
        packageList.forEach {
            // The null check comes first so the !! below cannot throw for a row without a CyviRel
            // order.
            if (it.cyviRelOrder != null && it.cyviRelOrder?.isChecked == "1") {
                list.add(it.cyviRelOrder!!)
            }
        }

        servicesList.forEach {
            if (it.cyviRelOrder != null && it.cyviRelOrder?.isChecked == "1") {
                list.add(it.cyviRelOrder!!)
            }
        }


        var estimateModels = ArrayList<CalculateEstimateModel>()
        list.forEach {
            val model = CalculateEstimateModel(
                it.purchaseItemId,
                it.purchaseName,
                it.gmNum,
                it.serviceName,
                it.packageId,
                it.packageName,
                it.hsnCode,
                it.quantity,
                (it.igstRate?.toDouble() ?: 0.0).toString(),
                (it.igstAmount?.toDouble() ?: 0.0).toString(),
                it.inclusiveOfTax,
                it.price,
                it.brand,
                it.workDone,
                it.discount,
                it.taxAmount,
                it.isLabour,
                it.total,
                it.partNo,
                it.cgstRate,
                it.sgstRate,
                it.igstRate,
                it.cgstAmount,
                it.sgstAmount,
                it.igstAmount,
                it.workDoneName
            )

            // A subscribed service is always sent checked; any other row sends its own flag, with
            // null sent as an empty string.
            if (it.subscribedService == "1") {
                model.setIsChecked("1")
            } else {
                model.setIsChecked(it.isChecked ?: "")
            }
            estimateModels.add(model)

        }

        couponId?.let {
            estReq.setCoupon(it)
        }
        estReq.gst_bill_items = null
        estReq.gst_estimate_items = estimateModels
        // Validation runs on the built list, so an estimate with no checked rows is refused here
        // and the progress bar is never shown.
        if (!checkValidation(estimateModels, type)) {
            return
        }
        requireView().findViewById<ProgressBar>(R.id.pbCalculator).visibility =
            View.VISIBLE
        // Only the PDF request carries car and customer details. selectedCarModel is safe to read
        // at this point because checkValidation has confirmed it is initialized.
        if (type == 1) {
            estReq.isPdf = "1"
            estReq.brand = selectedCarModel.brand?.name
            estReq.model = selectedCarModel.model?.name
            estReq.fuel_type = selectedCarModel.carType?.name
            estReq.registration_no =
                requireView().findViewById<EditText>(R.id.tvTitleRegNo).text.toString()
            estReq.name = requireView().findViewById<EditText>(R.id.etName).text.toString()
            estReq.email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            estReq.mobile = requireView().findViewById<EditText>(R.id.etMobile).text.toString()
            orderViewModel.downloadEstimateCal(estReq)
        } else {
            orderViewModel.checkOrderEstimateCalculator(estReq)
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false: car
     * chosen, at least one item (with a message that depends on type), then registration number,
     * mobile and name. Email is not required.
     */
    private fun checkValidation(
        items: ArrayList<CalculateEstimateModel>,
        type: Int
    ): Boolean {
        if (!::selectedCarModel.isInitialized) {
            CommonUtils.showToast(
                requireContext(),
                getString(R.string.text_select_car_first)
            )
            return false
        } else if (items.isEmpty() && type == 1) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_generate_estimate)
            )
            return false
        } else if (items.isEmpty() && type != 1) {
            CommonUtils.showToast(
                activity,
                getString(R.string.please_check_atleast_item_to_update_estimate)
            )
            return false
        } else if (requireView().findViewById<EditText>(R.id.tvTitleRegNo).text.isEmpty()) {
            CommonUtils.showToast(
                requireContext(), getString(R.string.please_enter_registeration)
            )
            return false
        } else if (requireView().findViewById<EditText>(R.id.etMobile).text.isEmpty()) {
            CommonUtils.showToast(
                requireContext(), getString(R.string.please_enter_mobile)
            )
            return false
        } else if (requireView().findViewById<EditText>(R.id.etName).text.isEmpty()) {
            CommonUtils.showToast(
                requireContext(), getString(R.string.text_pleas_enter_name)
            )
            return false
        }

        return true
    }

    /**
     * The first two checks are independent ifs, and the remaining event types form one else-if
     * chain, so a FlatSetEvent, package, car or coupon event is handled by at most one branch.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        if (event is OrderEstimateEvent && event.msg == getString(R.string.order_estimate_detail_save)) {
            updateListItem(event)
        }

        if (event is SubPartUpdateEvent && event.msg == getString(R.string.order_estimate_search_part)) {
            // An empty search result adds no rows and leaves the placeholders as they were.
            if (event.selectedServiceList.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.service_not_configured)
                )
                return
            }
            // Results are appended without checking for existing rows, so picking the same service
            // twice gives two rows.
            for (service in event.selectedServiceList) {
                val model = OrderEstimateMergedModel()
                model.cyviRelOrder = service
                servicesList.add(model)
            }
            serviceListAdapter.notifyDataSetChanged()
            showPlaceHolder()
        }

        // Passes the remarks and date to an OrderWrapperActivity host and keeps the percentage.
        if (event is FlatSetEvent) {
            val remark = event.remarks
            val datex = event.date
            if (activity is OrderWrapperActivity) {
                (activity as OrderWrapperActivity).insertRemarkAndDate(
                    remark,
                    datex
                )
            }
            percentage = event.percentage
        } else if (event is PackageSelectedEvent) {
            requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).visibility =
                View.VISIBLE
            val list = event.selectedServiceList

            packageList.forEach {

                /*******update mTotal********/
                mTotal -= it.cyviRelOrder?.total?.toDouble() ?: 0.0

            }
            packageList.clear()
            requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                View.VISIBLE
            // With an empty package list the old rows are already cleared, the wrapper is hidden
            // again and the method returns before the adapter is notified or showPlaceHolder runs.
            if (list.isNullOrEmpty()) {
                CommonUtils.showToast(
                    activity,
                    getString(R.string.package_not_configured)
                )
                requireView().findViewById<ConstraintLayout>(R.id.packageWrapper).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    View.GONE
                return
            } else {
                // The package card starts collapsed; a tap on it toggles the rows.
                requireView().findViewById<RecyclerView>(R.id.packageInclusiveServicesRv).visibility =
                    View.GONE
            }
            packageName = event.packageName ?: ""
            requireView().findViewById<AppCompatTextView>(R.id.packageNameMech)
                .text = event.packageName

            packageNameTotal = 0.0
            list.forEach { service ->
                val model = OrderEstimateMergedModel()
                packageNameTotal += service.total?.toDouble() ?: 0.0

                /*******update mTotal********/
                mTotal += service.total?.toDouble() ?: 0.0

                model.cyviRelOrder = service
                packageList.add(model)
            }
            requireView().findViewById<AppCompatTextView>(R.id.packagePriceMech)
                .text =
                getString(
                    R.string.rs_with_double,
                    packageNameTotal.toString()
                )
            packageListAdapter.notifyDataSetChanged()
            showPlaceHolder()
        } else if (event is CarTypeSelectionEvent) {
            // The car's brand, model and fuel type are formatted into the details field.
            requireView().findViewById<EditText>(R.id.tvTitleCarDetails)?.setText(
                getString(
                    R.string.car_name_db,
                    event.carTypeResponse.brand?.name,
                    event.carTypeResponse.model?.name,
                    event.carTypeResponse.carType?.name
                )
            )
            selectedCarVariant = event.carTypeResponse
            // A null id becomes the text "null" through the second toString, so carTypeId is
            // non-null after any car event.
            carTypeId = event.carTypeResponse.id?.toString().toString()

            selectedCarModel = event.carTypeResponse

        } else if (event is CouponCodeSelectedEvent) {
            // Stores the coupon, shows its code and adds the trailing cancel drawable that
            // addTouchListener watches for.
            couponId = event.selectedCoupon?.id
            couponPer = event.selectedCoupon?.percentage
            requireView().findViewById<TextView>(R.id.tvCoupon).text =
                event.selectedCoupon?.code
            requireView().findViewById<TextView>(R.id.tvCoupon)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cancel, 0)
        }
    }

    /**
     * Index 2 of compoundDrawables is the right-hand drawable. Returning true consumes the tap so
     * the coupon picker in onClick does not open; returning false lets the normal click go
     * through.
     */
    private fun addTouchListener() {
        requireView().findViewById<TextView>(R.id.tvCoupon)
            .setOnTouchListener { view, motionEvent ->
                requireView().findViewById<TextView>(R.id.tvCoupon).let {
                    // a tap on the trailing cancel drawable clears the coupon
                    if (it.compoundDrawables[2] != null && motionEvent.action == MotionEvent.ACTION_UP && motionEvent.rawX >= it.right - it.compoundDrawables[2].bounds.width()) {
                        couponId = 0
                        couponPer = 0.0
                        requireView().findViewById<TextView>(R.id.tvCoupon).text = ""
                        requireView().findViewById<TextView>(R.id.tvCoupon)
                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        return@setOnTouchListener true
                    }
                }
                return@setOnTouchListener false
            }
    }

    /**
     * A non-empty discountedAmount is shown in place of totalAmount. For example, totalAmount
     * "1200" with discountedAmount "1080" shows 1080; with a null model both values are null.
     */
    private fun setTotalAndFinalAmount(orderEstimate: EstimateCalculateModel?) {
        val totalAmount = if (orderEstimate?.discountedAmount.isNullOrEmpty()) {
            getString(R.string.total_rs, orderEstimate?.totalAmount)
        } else {
            getString(R.string.total_rs, orderEstimate?.discountedAmount)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvTotal).text = totalAmount

    }

    /**
     * The progress bar is hidden on every result before it is checked; on success the server's
     * message is shown and the total is taken from its data.
     */
    private fun setOrderObserver() {
        orderViewModel.estimateCalculateLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbCalculator).visibility =
                View.GONE
            when (it) {
                is ResultState.Success -> {
                    val res = (it.data as? ServerResponse<*>)
                    if (res != null) {
                        val orderEstimate = (res.data as? EstimateCalculateModel)
                        CommonUtils.showToast(activity, res.message)
                        setTotalAndFinalAmount(orderEstimate)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        // A PDF response body is written to an estimates folder under the app's private files
        // directory, named from the car brand and model; an older file of that name is deleted
        // first, then the file is opened.
        orderViewModel.downloadEstimateCalLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbCalculator).visibility =
                View.GONE
            when (it) {
                is ResultState.Success -> {
                    (it.data as? ResponseBody)?.let { res ->
                        hideLoader()
                        val fileDir = requireContext().filesDir
                        val path = File(fileDir, "estimates")
                        if (!path.exists())
                            path.mkdirs()
                        val name = "Estimate_${selectedCarModel.brand?.name}_${selectedCarModel.model?.name}.pdf"
                        val file = File(path, name)
                        if (file.exists()) {
                            file.delete()
                        }

                        writeDataOnFIle(res, res.byteStream(), FileOutputStream(file))
                        openPdf(file)
                    } ?: kotlin.run {
                        CommonUtils.showToast(activity, "Sorry, some error occurred!")
                    }
                    // Posted on every success, including when the body is not a ResponseBody and
                    // only the error toast is shown.
                    EventBus.getDefault().post(
                        BaseEventBusModel(
                            getString(R.string.update_order_detail_page)
                        )
                    )
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * The type is compared case-insensitively with the OPEN_ codes, and the entered text arrives
     * in remarks; value, date and time are not used here. An unknown type changes nothing.
     */
    override fun onDialogClickSuccess(
        view: View?,
        type: String,
        value: String,
        date: String,
        time: String,
        remarks: String
    ) {
        when {
            type.equals(
                OPEN_REG,
                true
            ) -> {
                requireView().findViewById<EditText>(R.id.tvTitleRegNo)
                    .setText(remarks)
            }
            type.equals(
                OPEN_NAME,
                true
            ) -> {
                requireView().findViewById<EditText>(R.id.etName)
                    .setText(remarks)
            }
            type.equals(
                OPEN_MOBILE,
                true
            ) -> {
                requireView().findViewById<EditText>(R.id.etMobile)
                    .setText(remarks)
            }
            type.equals(
                OPEN_EMAIL,
                true
            ) -> {
                requireView().findViewById<EditText>(R.id.etEmail)
                    .setText(remarks)
            }
        }


    }

}
