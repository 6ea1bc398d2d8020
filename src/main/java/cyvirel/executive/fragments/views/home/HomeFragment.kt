/*
 * Hosts the home screen. On each view creation it clears the view model's data, puts the dashboard
 * fragment into the home frame, checks runtime permissions and the login flag, and wires the add
 * and menu buttons. Its arguments go through handleIntent, which reads a numeric type string and
 * opens an order screen, a lead or order list built from a Bundle of keys, or a deep link. The add
 * button opens a fleet filter tagged with flow "HOME", and a FleetSelectedEvent with that flow
 * type starts lead creation.
 */
package cyvirel.executive.fragments.views.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.fragments.views.createlead.CreateLeadActivity
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscModel
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.DateUtil
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.ManagePermissions
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * onAttach must run before onFragmentViewHolderCreated, because initPermission reads
 * activityContext, a lateinit that is only set in onAttach.
 */
class HomeFragment : BaseFragment() {
    /**
     * Built again in initPermission on every view creation. The check itself runs only on API 23
     * and above.
     */
    private lateinit var managePermissions: ManagePermissions
    private lateinit var activityContext: Activity
    private val homeViewModel: HomeViewModel by viewModel()
    private val permissionsRequestCode = 123
    /**
     * Set only when the factory returns a dashboard fragment. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseFragment: BaseFragment

    /**
     * Handed to ManagePermissions in initPermission, in this order, together with
     * permissionsRequestCode. The list is public but read-only.
     */
    val list = listOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    override fun getFragmentLayout(): Int = R.layout.fragment_home

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder, savedInstanceState: Bundle?
    ) {
        // The arguments are read up front so they can be routed through handleIntent once the
        // dashboard is in place.
        val bundle = this.arguments
        // Runs on every view creation, before the dashboard is added, whether or not the factory
        // later returns a fragment.
        homeViewModel.removeData()

        // Everything in the block below depends on the factory returning a dashboard. On null, no
        // permission check or session check runs, the buttons get no listeners and the arguments
        // are ignored.
        val fragment: BaseFragment? =
            FragmentFactory.fragment("HOME_DASH_BOARD_FRAGMENT", null)
        if (fragment != null) {
            baseFragment = fragment
            val fragmentManager = parentFragmentManager
            // replace removes whatever frame_home held first. The back-stack entry lets the back
            // button undo the swap. commitAllowingStateLoss does not throw if state was already
            // saved, but the transaction can then be lost when the state is restored.
            fragmentManager.beginTransaction()
                .replace(R.id.frame_home, baseFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()

            // The permission check comes before the session check, so both can be raised on one
            // view creation.
            initPermission()
            checkSession()

            // Both buttons go to onClick below, which tells them apart by view id.
            requireView().findViewById<AppCompatImageButton>(R.id.add_button).setOnClickListener(this@HomeFragment)
            requireView().findViewById<AppCompatImageButton>(R.id.menu_button).setOnClickListener(this@HomeFragment)

            if (bundle != null) {
                // Passing true marks the main screen as already open, so types "14" and "15" do
                // nothing on this path.
                handleIntent(bundle, true)
            }
        }
        rotLeft()
    }
    private fun rotLeft()
    {
        val n=5
        val s = arrayOfNulls<Int>(n)
        s[0] = 1
        s[1] = 2
        s[2] = 3
        s[3] = 4
        s[4] = 5
        for (i in 0 until n) {
            s[i] = s[(i + 1) % n];
        }
    }
    private fun checkSession() {
        // Runs once per view creation; this method only reads the "is_login" flag and never sets
        // it.
        if (!homeViewModel.getBooleanSharedPreference("is_login")) {
            showSessionDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context is not an Activity. It must
        // succeed before initPermission, which reads this field.
        activityContext = context as Activity
    }

    private fun initPermission() {
        // A new instance is built on each call with the current activity, so a recreated host gets
        // a fresh one.
        managePermissions = ManagePermissions(activityContext, list, permissionsRequestCode)
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            managePermissions.checkPermissions()
        }

    }

    override fun onClick(v: View) {
        // super runs first, so any base handling of the click happens before the routing here.
        super.onClick(v)
        when (v.id) {
            R.id.add_button -> {
                val bundle = Bundle()
                // "HOME" is the same value that onMessageEvent checks on a FleetSelectedEvent
                // before it opens lead creation.
                bundle.putString("FLOW_TYPE", "HOME")
                bundle.putString(
                    "FRAGMENT_TYPE",
                    "FRAGMENT_FLEET_LIST"
                )
                val fragment: BaseFragment? = FragmentFactory.fragment(
                    "COMMON_FILTER_FRAGMENT",
                    bundle
                )
                if (fragment != null) {
                    // The dialog is shown with its class name as the tag. A null from the factory
                    // opens nothing.
                    fragment.show(parentFragmentManager, fragment.javaClass.name)
                }
            }
            R.id.menu_button -> {
                val bundle = Bundle()
                // The menu is a bottom sheet from a separate factory method, with its page marked
                // as "HOME".
                bundle.putString("bottom_sheet_page", "HOME")
                val fragment: BaseBottomSheetFragment? = FragmentFactory.fragmentBottomSheet(
                    "HOME_MENU_LIST",
                    bundle
                )
                if (fragment != null) {
                    fragment.show(parentFragmentManager, fragment.javaClass.name)
                }
            }
        }
    }
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is FleetSelectedEvent -> {
                // Only the "HOME" flow is handled here; FleetSelectedEvents with any other flow
                // type are ignored.
                when (event.flowType) {
                    "HOME" -> {
                        val intent =
                            Intent(activity, CreateLeadActivity::class.java)
                        // The selected fleet is passed as "FLEET", along with addLead set to 1.
                        intent.putExtra("FLEET", event.selectedFleet)
                        intent.putExtra("addLead", 1)
                        startActivity(intent)
                    }
                }
            }
            else -> {
                //Nothing
            }
        }
    }

    /**
     * Every key is read up front because several types share them; a key missing from the bundle
     * gives null. For example, type "9" sends the three remark strings to
     * openOrderEscalationRemark, types "7" and "21" both open the direct order list, and a type
     * with no branch, such as "24", falls through to openDeepLink with the bundle's "deep_url".
     */
    fun handleIntent(bundle: Bundle, isMainOpen: Boolean) {
        val type = bundle.getString(AppENUM.PaymentStaticValue.TYPE)
        val deepUrl = bundle.getString("deep_url")
        val orderId = bundle.getString("order_id")

        val pickupStartTime = bundle.getString("pickup_start_time")
        val pickupEndTime = bundle.getString("pickup_end_time")
        val pickUpScreen = bundle.getString("pick_up_screen")

        val ccRemark = bundle.getString("cc_escalation_remark")
        val customerRemark = bundle.getString("initial_problem")
        val orderRemark = bundle.getString("order_escalation_remark")

        // A bundle with no type at all also falls back to the deep link.
        if (type != null) {
            when (type.toString()) {
                "1" -> {
                    //Collect the payment
                    openOrder(AppENUM.OrderDetailPage.ORDER_PAYMENT, orderId, type)
                }
                "2" -> {
                    openLeadAssignedBucket(pickupStartTime, pickupEndTime, type,ccRemark,customerRemark,orderRemark)
                }
                "3" -> {
                    //Proceed to Repair
                    openOrder(AppENUM.OrderDetailPage.ORDER_JOB_CARD, orderId, type)
                }
                "4" -> {
                    openOrder(AppENUM.OrderDetailPage.ORDER_ESTIMATE, orderId, type)
                }
                "5" -> {
                    openOrder(AppENUM.OrderDetailPage.ORDER_PAYMENT, orderId, type)
                }
                "6" -> {
                    openLeadAssignedBucket(pickupStartTime, pickupEndTime, type,ccRemark,customerRemark,orderRemark)
                }
                "7" -> {
                    openDirectOrder(pickupStartTime, pickupEndTime,pickUpScreen)
                }
                "8" -> {
                    //Send the estimate
                    openOrder(AppENUM.OrderDetailPage.ORDER_ESTIMATE, orderId, type)
                }
                "9" -> {
                    //Open Order for Escalations
                    openOrderEscalationRemark(type,ccRemark,customerRemark,orderRemark);
                }
                "10" ->
                {
                    openLeadAssignedBucket(pickupStartTime, pickupEndTime, type,ccRemark,customerRemark,orderRemark)
                }
                "11"->
                {
                    openDirectOrderRemarks(type,pickUpScreen,ccRemark,customerRemark,orderRemark)
                }
                "12"->
                {
                    openOrderScreen();
                }
                "13" ->
                {
                    //Open Potential Escalation
                    val model = PotentialEscModel()
                    // Each model field comes from its own key in the same bundle. "order_id" is
                    // read again here instead of reusing orderId.
                    model.orderId = bundle.getString("order_id").toString()
                    model.carImagePath = bundle.getString("car_image_path").toString()
                    model.carName = bundle.getString("car_name").toString()
                    model.delay_in_day = bundle.getString("delay_in_day").toString()
                    model.garageName = bundle.getString("garage_name").toString()
                    model.pickDate = bundle.getString("pick_date").toString()
                    model.userName = bundle.getString("user_name").toString()
                    model.statusName = bundle.getString("status_name").toString()
                    model.registrationNo = bundle.getString("registration_no").toString()
                    // getLong returns 0 when "status_id" is missing.
                    model.statusId = bundle.getLong("status_id")

                    val bundle1 = Bundle()
                    // The model travels as a Parcelable under AppENUM.DATA, with position -1, to
                    // the POTENTIAL_DETAIL fragment.
                    bundle1.putParcelable(AppENUM.DATA, model)
                    bundle1.putInt("position", -1)
                    val fragment: BaseFragment? =
                        FragmentFactory.fragment("POTENTIAL_DETAIL", bundle1)
                    addFragmentUtil(activity, fragment)
                }
                "14","15" ->{
                    // When the main screen is not open yet, this starts MainActivity as the root
                    // of a new task and clears any existing one. Otherwise nothing happens.
                    if (!isMainOpen) {
                        val intent =
                            Intent(activity, MainActivity::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }
                "16" ->{
                    //Pickup Scheduled open
                    val leadId: String = bundle.getString("lead_id").toString()
                    // source_id may be null, in which case the check below fails and DIRECT_ORDERS
                    // is 0.
                    val srcId: String? = bundle.getString("source_id")
                    val bundle1 = Bundle()
                    bundle1.putString("title", getString(R.string.text_pickup_scheduled))
                    bundle1.putInt("LEAD_ORDER_TYPE", 1)
                    // For example, source "112" gives DIRECT_ORDERS 1 and source "5" gives 0.
                    bundle1.putInt("DIRECT_ORDERS", if(srcId =="6" || srcId=="112")1 else 0)
                    bundle1.putInt("STATUS_KEY", 3)
                    bundle1.putString("type", type)
                    bundle1.putString("lead_id", leadId )

                    val fragment: BaseFragment? =
                        FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle1)
                    addFragmentUtil(activity, fragment)
                }
                "17","18" ->{
                    openEscalationRemark(type);
                }
                "19" ->
                {
                    //Proceed to Repaire/Job card
                    openOrder(AppENUM.OrderDetailPage.ORDER_JOB_CARD, orderId, type)
                }
                "20"->
                {
                    //Estimate Confirmation
                    openOrder(AppENUM.OrderDetailPage.ORDER_ESTIMATE,orderId,type);
                }
                "21" ->
                {
                    //Direct order
                    openDirectOrder(pickupStartTime,pickupEndTime,pickUpScreen)
                }
                "22"->
                {
                    // This screen is opened with no arguments.
                    addFragmentUtil(activity, FragmentFactory.fragment("MOBILE_SCREEN_FRAGMENT", null))
                }

                "23"->
                {
                    openEscalationRemark(type);
                }
                "25"->
                {
                    //Ready for Delivery
                    openReadyforDelivery()
                }
                "26"->
                {
                    openOrder(AppENUM.OrderDetailPage.ORDER_ESTIMATE,orderId,type);
                }
                "27"->{
                    // Only the order id is passed on to DELAY_REASON_FRAGMENT.
                    openCustomerDataPopup(orderId)
                }
                "28" -> {
                    //Potential Escalation
                    openPotentialScreen();
                }
                "31"->
                {
                    openMiles(type);
                }
                "36"->
                {
                    openMiles(type);
                }
                else -> {
                    // Any type without its own branch, such as "24" or "29", lands here.
                    openDeepLink(deepUrl)
                }

            }
        } else {
            openDeepLink(deepUrl)
        }
    }

    private fun openDeepLink(deepUrl: String?) {
        // Only a non-empty URL is resolved. The factory gets the activity and the URL, with no
        // extra bundle.
        if (deepUrl.toString().isNotEmpty()) {
            val fragment: BaseFragment? = FragmentFactory.fragmentDeepLink(
                requireActivity(),
                deepUrl.toString(),
                null
            )
            if (fragment != null) {
                // The third argument, true, is passed only for deep links; every other route in
                // this file uses the two-argument form.
                addFragmentUtil(requireActivity(), fragment, true)
            }
        }
    }

    private fun openCustomerDataPopup(orderId: String?) {
        val bundle = Bundle()
        bundle.putString("order_id",orderId)
        addFragmentUtil(activity, FragmentFactory.fragment("DELAY_REASON_FRAGMENT", bundle))
    }

    private fun openOrderScreen() {
        val bundle = Bundle()
        // Order lists opened from here cover the range from DateUtil.getLastMonth() to
        // DateUtil.endDate.
        val startDate: String = DateUtil.getLastMonth()
        val endDate: String = DateUtil.endDate
        bundle.putString(
            "LEAD_ORDER_TYPE",
            "orders"
        )
        bundle.putString("TOOLBAR_TEXT", "UnPaid")
        // openOrderEscalationRemark and openReadyforDelivery use the same keys for their lists.
        // What differs between these screens here is the toolbar text and COUNT_TYPE.
        bundle.putInt("COUNT_TYPE", 75)
        bundle.putString("startDate", startDate)
        bundle.putString("endDate", endDate)
        addFragmentUtil(activity, FragmentFactory.fragment("ORDER_LEAD_LIST", bundle))
    }

    private fun openAmcOrderScreen() {
        val bundle = Bundle()
        val startDate: String = DateUtil.getLastMonth()
        val endDate: String = DateUtil.endDate
        bundle.putString(
            "LEAD_ORDER_TYPE",
            "orders"
        )
        bundle.putString("TOOLBAR_TEXT", "AMC Order")
        bundle.putInt("COUNT_TYPE", 1659)
        bundle.putString("startDate", startDate)
        bundle.putString("endDate", endDate)
        addFragmentUtil(activity, FragmentFactory.fragment("ORDER_LEAD_LIST", bundle))
    }

    private fun openPotentialScreen() {
        val bundle = Bundle()
        val startDate: String = DateUtil.getLastMonth()
        val endDate: String = DateUtil.endDate
        bundle.putString(
            "LEAD_ORDER_TYPE",
            "orders"
        )
        // Unlike the other order screens, this one goes to POTENTIAL_ESCALATION_FRAGMENT, with
        // count type 2200 and a title taken from resources.
        bundle.putString("TOOLBAR_TEXT", getString(R.string.text_potential_escalation))
        bundle.putInt("COUNT_TYPE", 2200)
        bundle.putString("startDate", startDate)
        bundle.putString("endDate", endDate)
        addFragmentUtil(activity, FragmentFactory.fragment("POTENTIAL_ESCALATION_FRAGMENT", bundle))
    }

    /**
     * Reached only from type "9". It passes the three remark strings on unchanged, nulls included,
     * and adds OPEN_NOTIFICATION set to true, which no other route in this file sets.
     */
    private fun openOrderEscalationRemark(type: String, ccEscalationRemark: String?, customerRemark: String?, orderEscalationRemark: String?) {
        val startDate: String = DateUtil.getLastMonth()
        val endDate: String = DateUtil.endDate
        val bundle = Bundle()
        bundle.putString("TOOLBAR_TEXT", "Open Order")
        bundle.putInt("COUNT_TYPE", 30)
        bundle.putString(
            "LEAD_ORDER_TYPE",
            "orders"
        )
        bundle.putString("startDate", startDate)
        bundle.putString("endDate", endDate)
        bundle.putSerializable("filter_data", "")
        bundle.putString("cc_escalation_remark", ccEscalationRemark)
        bundle.putString("initial_problem", customerRemark)
        bundle.putString("order_escalation_remark", orderEscalationRemark)
        bundle.putString("type", type)
        bundle.putBoolean("OPEN_NOTIFICATION", true)
        addFragmentUtil(activity, FragmentFactory.fragment("ORDER_LEAD_LIST", bundle))
    }

    /**
     * Opens the order on the given tab, as StatusUpdateFragment does; "type" lets
     * OrderWrapperActivity act on the notification (e.g. "26" opens the GST screen).
     */
    private fun openOrder(openPage: String, orderId: String?, type: String) {
        // Shared by types 1 and 5 (payment page), 3 and 19 (job card page), and 4, 8, 20 and 26
        // (estimate page). The same type string is passed on as "type".
        val intent = Intent(activity, OrderWrapperActivity::class.java)
        intent.putExtra("order_id", orderId)
        intent.putExtra("open", openPage)
        intent.putExtra("type", type)
        startActivity(intent)
    }

    /**
     * Types 17, 18 and 23 carry no remarks of an order, so they open the escalation list, the
     * screen the dashboard opens for its escalation bucket (count type 85).
     */
    private fun openEscalationRemark(type: String) {
        val bundle = Bundle()
        bundle.putString("LEAD_ORDER_TYPE", "orders")
        bundle.putString("TOOLBAR_TEXT", "Escalation")
        bundle.putInt("COUNT_TYPE", 85)
        bundle.putString("startDate", DateUtil.getLastMonth())
        bundle.putString("endDate", DateUtil.endDate)
        // Only the type is passed on. The remarks read in handleIntent are not forwarded on this
        // route.
        bundle.putString("type", type)
        addFragmentUtil(activity, FragmentFactory.fragment("ESCALATION_FRAGMENT", bundle))
    }

    /**
     * The ready-for-delivery order bucket (count type 50, where the list shows the drop OTP).
     */
    private fun openReadyforDelivery() {
        val bundle = Bundle()
        bundle.putString("LEAD_ORDER_TYPE", "orders")
        bundle.putString("TOOLBAR_TEXT", "Ready For Delivery")
        bundle.putInt("COUNT_TYPE", 50)
        bundle.putString("startDate", DateUtil.getLastMonth())
        bundle.putString("endDate", DateUtil.endDate)
        bundle.putSerializable("filter_data", "")
        addFragmentUtil(activity, FragmentFactory.fragment("ORDER_LEAD_LIST", bundle))
    }

    /**
     * Used by types "31" and "36". Both open the lead list with STATUS_KEY 11, but only "31" adds
     * DIRECT_ORDERS 1, so for "36" that key is absent.
     */
    private fun openMiles(type:String){
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.miles_order))
        bundle.putInt("LEAD_ORDER_TYPE", 1)
        bundle.putInt("STATUS_KEY", 11)
        bundle.putInt("SECTION", 1)
        bundle.putString("type", type)
        if(type.equals("31",true)){
            bundle.putInt("DIRECT_ORDERS", 1)
        }

        val fragment: BaseFragment? =
            FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
        addFragmentUtil(activity, fragment)
    }

    /**
     * Shared by types 2, 6 and 10. All open the assigned lead list with STATUS_KEY 1 and section
     * 1, carrying the pickup window and the three remarks unchanged.
     */
    private fun openLeadAssignedBucket(pickupStartTime: String?, pickupEndTime: String?, type: String, ccRemark: String?, customerRemark: String?, orderRemark: String?) {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.text_assigned))
        bundle.putInt("LEAD_ORDER_TYPE", 1)
        bundle.putInt("STATUS_KEY", 1)
        bundle.putInt("SECTION", 1)
        bundle.putString("type", type)
        bundle.putString("cc_escalation_remark", ccRemark)
        bundle.putString("initial_problem", customerRemark)
        bundle.putString("pickup_start_time", pickupStartTime)
        bundle.putString("pickup_end_time", pickupEndTime)
        bundle.putString("order_escalation_remark", orderRemark)
        val fragment: BaseFragment? =
            FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
        addFragmentUtil(activity, fragment)
    }

    /**
     * Used by types 7 and 21. A pick_up_screen of "1", "2" or "3" becomes the Int SCREEN_OPEN with
     * the same value; any other value, or null, leaves the key out. No "type" key is added here.
     */
    private fun openDirectOrder(pickupStartTime: String?, pickupEndTime: String?,pickUpScreenDirectOrder: String?) {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.text_direct_order))
        bundle.putInt("LEAD_ORDER_TYPE", 1)
        bundle.putInt("STATUS_KEY", 1)
        bundle.putInt("SECTION", 1)
        bundle.putString("pickup_start_time", pickupStartTime)
        bundle.putString("pickup_end_time", pickupEndTime)
        bundle.putInt("DIRECT_ORDERS", 1)
        if(pickUpScreenDirectOrder=="1"){
            bundle.putInt("SCREEN_OPEN", 1)
        }
        else if(pickUpScreenDirectOrder=="2"){
            bundle.putInt("SCREEN_OPEN", 2)
        }
        else if(pickUpScreenDirectOrder=="3"){
            bundle.putInt("SCREEN_OPEN", 3)
        }
        val fragment: BaseFragment? =
            FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
        addFragmentUtil(activity, fragment)
    }

    /**
     * Route for type "11". It works like openDirectOrder but without the pickup window, and it
     * adds the type and the remarks. Only "1" and "2" set SCREEN_OPEN, so a pick_up_screen of "3"
     * leaves the key out here.
     */
    private fun openDirectOrderRemarks(type: String?, pickUpScreenDirectOrder: String?, ccRemark: String?, customerRemark: String?, orderRemark: String?) {
        val bundle = Bundle()
        bundle.putString("title", getString(R.string.text_direct_order))
        bundle.putInt("LEAD_ORDER_TYPE", 1)
        bundle.putInt("STATUS_KEY", 1)
        bundle.putInt("SECTION", 1)
        bundle.putInt("DIRECT_ORDERS", 1)
        bundle.putString("type", type)
        if(pickUpScreenDirectOrder=="1"){
            bundle.putInt("SCREEN_OPEN", 1)
        }
        else if(pickUpScreenDirectOrder=="2"){
            bundle.putInt("SCREEN_OPEN", 2)
        }
        bundle.putString("cc_escalation_remark", ccRemark)
        bundle.putString("initial_problem", customerRemark)
        bundle.putString("order_escalation_remark", orderRemark)
        val fragment: BaseFragment? =
            FragmentFactory.fragment("LEAD_LIST_FRAGMENT", bundle)
        addFragmentUtil(activity, fragment)
    }

}
