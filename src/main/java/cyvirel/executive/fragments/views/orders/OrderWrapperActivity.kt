/*
 * Shows one order as a tabbed pager and routes the two bottom buttons and the overflow icons to
 * whichever page is on screen. The order either arrives as a parcel in the launching intent or is
 * fetched by id, and both paths end in setFragmentInViewPager. That method picks the pages by
 * order type, fleet id and user type, and hooks a tab listener that relabels the buttons. Child
 * pages call the public setters to change the shared jobCardOrderModel and currentStatusId, and
 * these two values later decide button state and which pages get inserted or removed. Network
 * results come back through view-model observers, a local broadcast marks the job card or bill as
 * sent, and job card PDFs are downloaded and polled on a background thread.
 */
package cyvirel.executive.fragments.views.orders

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.fragments.adapters.orders.AllTagsAdapter
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import org.koin.androidx.viewmodel.ext.android.viewModel
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.views.ChatActivity
import cyvirel.executive.fragments.views.orders.ordersummery.OrderSummeryFragment
import android.content.ClipData
import android.content.ClipboardManager
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ImageButton
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.EventObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.tabs.TabLayout
import android.app.DownloadManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import cyvirel.executive.fragments.views.bottomsheets.DownloadJobCard
import java.io.File
import android.os.Parcelable
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.utils.DateUtil
import java.util.Calendar
import java.util.Date
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.models.orders.response.HeaderBadgesArray

/**
 * This screen shows one order as a tabbed pager. The tabs depend on order type, fleet, and the
 * user type from the field and from shared preferences, and each tab drives its own bottom
 * buttons.
 */
// Handles order updates, estimate and billing flags, coupon and tag display,
// and the job card checks.
class OrderWrapperActivity : BaseActivity<BaseViewModel>(), View.OnClickListener {

    /**
     * Created in setRecyclerView and fed the order's header badges. If setRecyclerView has not run
     * yet, the safe calls on it turn every badge update into a no-op.
     */
    private var allTagsAdapter: AllTagsAdapter? = null
    /**
     * Assigned only in setFragmentInViewPager, and only when the order is non-null. onClick, the
     * page lookups by index and the tab insert and remove helpers must therefore not run before an
     * order has been shown, or the lateinit access throws.
     */
    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter
    /**
     * Kept parallel to the pager adapter's pages: every addFragment is followed by an add here,
     * and the insert helpers use the same index. The payment tab's start position is computed from
     * its size.
     */
    private lateinit var tabTitles: ArrayList<String>
    /**
     * The working copy of the order. Every page receives it through the bundle, and the setters
     * below change it in place. Button rules read its flags, such as job_card_sent, billSend,
     * sendEstimateToCST and estimateApproved.
     */
    private var jobCardOrderModel: OrderModel? = null
    private var leadModel: LeadModel? = null
    private var passedOrderId: String? = null
    /**
     * Set each time the payment link dialog is opened. The generate link and send link observers
     * use it, so they rely on openGenerateLinkAlertDialog having run first.
     */
    private lateinit var generateLinkDialog: AlertDialog
    /**
     * Read from shared preferences in onCreate. It is compared case-insensitively against role
     * names when deciding which pages and buttons appear.
     */
    private var userType: String? = null
    /**
     * Compared with AppENUM.LoginType values in checkVisibility and enableJobCardSend. It chooses
     * between the retail status threshold of 20 and the insurance threshold of 1000.
     */
    private var crType: String? = ""
    /**
     * Loop flag for the polling thread. It is set true when polling starts and cleared on success,
     * on failure, or when the download row disappears.
     */
    private var downloading: Boolean = false
    /**
     * Zero means no job card download is in progress. While it holds the id returned by the
     * download manager, downloadJobCard refuses a new request.
     */
    private var downloadId: Long = 0
    private lateinit var pDialog: ProgressDialog
    /**
     * Maps status ids to header labels. It is built by createStatus and read by setStatus and
     * setInsuranceStatus.
     */
    private lateinit var hashMap: HashMap<Int, String>
    /**
     * Starts at 0, is seeded from the order's statusId when the pager is built, and is then
     * updated by setStatus and setInsuranceStatus. It gates sending the estimate (at least 30),
     * the job card button (at least 20), the duplicate option (at most 30) and checkVisibility.
     */
    private var currentStatusId: Int? = 0
    /**
     * Holds the garage code popup so the insurance code observer can read its spinner and dismiss
     * it. It stays null until showGarageCodeConfirmPopup runs.
     */
    private var mAlertDialog: AlertDialog? = null
    /**
     * Returned to the caller under AppENUM.DATA when the activity is left. It is set to true after
     * a successful duplicate.
     */
    private var isRefreshEnable: Boolean = false

    /**
     * Resolved by Koin. It narrows the base view model type, so the order calls and live data used
     * below come from OrderViewModel.
     */
    override val viewModel: OrderViewModel by viewModel()

    /**
     * Stores passedOrderId under the same "order_id" key that onCreate reads from the intent
     * extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", passedOrderId)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from chat or another screen does not leave a keyboard
        // open over the pager.
        CommonUtils.hideKeyboard(this)
    }

    // Marks the job card or bill as sent when a matching event arrives for the open order
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The event is matched only when its order_id extra equals the loaded order's id. Events
        // for other orders are ignored, even while this screen is open.
        override fun onReceive(context: Context?, intent: Intent) {
            val orderId = intent.getStringExtra("order_id")
            val openPage = intent.getStringExtra("type")
            // Type "19" runs the full setJobCardSend flow, which can insert the estimate page and
            // move the pager.
            if (orderId == jobCardOrderModel?.orderId && openPage == "19") {
                setJobCardSend()
            }

            // Type "20" only sets billSend to 1 and redraws nothing. The payment tab shows the
            // enabled button the next time it is selected.
            if (orderId == jobCardOrderModel?.orderId && openPage == "20") {
                jobCardOrderModel?.billSend = 1
            }
        }
    }

    private var arrivalMode = -1

    /**
     * Setup order matters here. The tag list exists before its click listener, and observers are
     * attached before any fetch is issued. The status map is ready before setStatus can run, and
     * both preference values are read before the pager is built, because setFragmentInViewPager
     * reads userType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        tabTitles = ArrayList()


        // Must come before the click listener below. Otherwise allTagsAdapter is still null and
        // the safe call skips wiring the listener.
        setRecyclerView()

        // A badge of type "amc" opens the miles popup as a dialog. A "warranty" badge adds the
        // warranty description page, with the badge's service_id, into fragmentContainer. Other
        // badge types do nothing.
        allTagsAdapter?.setOnItemClickListener {
            if (it.type.equals("amc")) {
                FragmentFactory.fragmentCustomDialog("MILES_POPUP", Bundle())?.let { dialog ->
                    dialog.show(supportFragmentManager, dialog.javaClass.name)
                }
            } else if (it.type.equals("warranty")) {
                FragmentTransactionUtil.addFragmentUtil(
                    this, FragmentFactory.fragment(
                        "WARRANTY_HEALTH_DESCRIPTION",
                        Bundle().apply { putString("service_id", it.service_id) }
                    ), true, R.id.fragmentContainer
                )
            }
        }
        // Attached before getOrderFromId is issued further down, so the fetched order is handled
        // by the order detail observer.
        setOrderObserver()
        createStatus()
        listenBroadcastReceiver()
        // userType is read through the shared preference helper and crType through the view
        // model's getter. Both are read once here and not refreshed.
        userType = viewModel.sharedPreference.getString(this, "user_type")
        crType = viewModel.getStringSharedPreference("cr_type")
        // Both models are taken from the launching intent. The badge list and the divider views
        // are filled straight away from the parcelled order, before the pager exists.
        intent.extras?.apply {
            jobCardOrderModel = this.getParcelable("order_model")
            this@OrderWrapperActivity.leadModel = this.getParcelable("lead_model")
            allTagsAdapter?.differ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
            setTagView(jobCardOrderModel?.header_badges_array?.toList())

        }
        // A parcelled order builds the pager at once, with a null orderType defaulting to GENERAL.
        // Without one, the order is fetched: extras with a non-empty order_id show the loader and
        // call getOrderFromId. Extras with an empty order_id send nothing, and no extras at all
        // finish the activity.
        jobCardOrderModel?.let {
            setFragmentInViewPager(it, it.orderType ?: AppENUM.OrderTypeENUM.GENERAL)
            setClickListener()
        } ?: run {
            val hashMap = setParamsForApiCall()
            intent.extras?.apply {
                if (!this.getString("order_id").isNullOrEmpty()) {
                    showLoader(true)
                    // Replaces the placeholder order_id of 0 from setParamsForApiCall with the id
                    // string from the intent.
                    hashMap["order_id"] = this.getString("order_id")
                    viewModel.getOrderFromId(hashMap)
                }
            } ?: finish()
        }
    }

    /**
     * Listens only for the "custom-event-name" action. It is paired with the unregister in
     * onDestroy, so the receiver does not outlive the activity.
     */
    private fun listenBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy()
    }


    /**
     * Retail ids run from 5 to 350 and insurance ids from 850 to 1400, with no key shared, so one
     * map serves both setStatus and setInsuranceStatus. For example, setStatus(31) shows "ESTIMATE
     * SENT" and setInsuranceStatus(1080) shows "ESTIMATE APPROVED". Status 40 takes its label from
     * a string resource; the rest are literals.
     */
    private fun createStatus() {
        hashMap = HashMap<Int, String>()
        hashMap.put(5, "NEW ORDER")
        hashMap.put(10, "PICKUP COMPLETE")
        hashMap.put(20, "AT WORKSHOP")
        hashMap.put(21, "DUPLICATE")
        hashMap.put(30, "DIAGNOSTIC COMPLETE")
        hashMap.put(31, "ESTIMATE SENT")
        hashMap.put(40, getString(R.string.text_work_in_progress))
        hashMap.put(50, "READY FOR DELIVERY")
        hashMap.put(60, "DELIVERED")
        hashMap.put(70, "BILL GENERATED")
        hashMap.put(80, "BILL RAISED")
        hashMap.put(90, "COMPLETE")
        hashMap.put(280, "PAYMENT INITIATED")
        hashMap.put(285, "PAYMENT OPEN")
        hashMap.put(290, "PAYMENT CANCELLED")
        hashMap.put(300, "PAYMENT SUCCESSFUL")
        hashMap.put(325, "PAYMENT TEMPERED")
        hashMap.put(350, "PAYMENT UNSUCCESSFUL")

        //InsuranceJobStatus

        hashMap.put(850, "NEW ORDER")
        hashMap.put(1010, "DUPLICATE")
        hashMap.put(900, "PICKUP COMPLETE")
        hashMap.put(1000,"AT WORKSHOP" )
        hashMap.put(1015,"DEAD" )
        hashMap.put(1040,"DOCUMENTS COMPLETED" )
        hashMap.put(1050,"CLAIM FILE" )
        hashMap.put(1060, "ESTIMATE PREPARED")
        hashMap.put(1070,"SURVEY COMPLETE" )
        hashMap.put(1075,"SURVEYOR APPROVED" )
        hashMap.put(1080,"ESTIMATE APPROVED" )
        hashMap.put(1085,"CUSTOMER APPROVED" )
        hashMap.put(1090,"PARTS ORDERED" )
        hashMap.put(1091,"PARTS RECEIVED" )
        hashMap.put(1100,"SURVEYOR VISIT" )
        hashMap.put(1150,"WORK IN PROGRESS" )
        hashMap.put(1160,"QC RECEIVED" )
        hashMap.put(1170,"REINSPECTION REQUESTED" )
        hashMap.put(1200,"REINSPECTION DONE" )
        hashMap.put(1250,"DO RECEIVED" )
        hashMap.put(1300,"PAYMENT RECEIVED" )
        hashMap.put(1350,"DELIVERED" )
        hashMap.put(1400,"COMPLETE" )
    }

    /**
     * The refresh flag is returned only when no fragment is on the back stack, meaning this press
     * leaves the activity. With an overlay such as the GST update page open, back just pops it and
     * no result is set.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0) {
            val data = Intent()
            data.putExtra(AppENUM.DATA, isRefreshEnable)
            this@OrderWrapperActivity.setResult(Activity.RESULT_OK, data)
        }
        super.onBackPressed()
    }

    /**
     * Takes a fresh order from a child page, refreshes the badges and pushes the order into the
     * estimate, job card and summary pages. currentStatusId is not changed here; only setStatus
     * and setInsuranceStatus move it.
     */
    fun updateOrderData(jobCardOrderModel: OrderModel?){
        this.jobCardOrderModel = jobCardOrderModel
        // Pages 4, 3 and 0 are assumed to hold the estimate, job card and summary fragments. The
        // type checks below turn a mismatch into a silent no-op rather than a crash.
        val current_fragment = orderDetailsPagerAdapter.getItem(4)
        val job_card_fragment = orderDetailsPagerAdapter.getItem(3)
        val order_summary_fragment = orderDetailsPagerAdapter.getItem(0)
        allTagsAdapter?.differ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
        setTagView(jobCardOrderModel?.header_badges_array?.toList())
        if (current_fragment is OrderEstimateFragment) {
            current_fragment.updateJobCard(jobCardOrderModel)
        }
        if (job_card_fragment is JobCardFragment) {
            job_card_fragment.updateJobCard(jobCardOrderModel)
        }
        if(order_summary_fragment is OrderSummeryFragment){
            order_summary_fragment.updatedSummeryFragmentData(jobCardOrderModel)
        }
        // Re-run because the new model may carry a different rejected_warranty_order or
        // estimateCreatedAt, and these decide the overflow icon.
        checkDuplicateOption()
    }

    /**
     * The target page is looked up from the pager's current index on each press. setClickListener
     * is called right after setFragmentInViewPager in both load paths, so the adapter has normally
     * been assigned by the time a press arrives.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        val currentFragment = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
        when(v.id){
            // Each page type has its own save call. On pages not listed here, such as summary,
            // files, payment or history, the first button does nothing.
            R.id.btnOne -> {
                if (currentFragment is OrderInventoryFragment) {
                    currentFragment.saveInventory()
                }else if(currentFragment is OrderDetailsFragment){
                    currentFragment.saveOrderDetails()
                }else if(currentFragment is OrderDetailsInsuranceFragment){
                    currentFragment.saveOrderDetails()
                }else if (currentFragment is OrderEstimateFragment) {
                    currentFragment.checkValidation()
                }else if(currentFragment is SurveyorBillFragment){
                    currentFragment.saveSurveyorBill()
                }else if(currentFragment is JobCardFragment){
                    currentFragment.saveJobCard()
                }else if(currentFragment is CustomerBillFragment){
                    currentFragment.saveCustomerOrderBill()
                }  else if(currentFragment is CreditNoteFragment){
                    currentFragment.saveOrderBill()
                }else if(currentFragment is HealthCardFragment){
                    currentFragment.saveHealthCard()
                }
            }
            // What the second button does depends on the page: send the job card, send or approve
            // the estimate, save the surveyor bill, or complete the payment. Other pages ignore
            // it.
            R.id.btnTwo -> {
                if (currentFragment is JobCardFragment) {
                    // Insurance orders need a frozen garage code before the job card can go out;
                    // the popup freezes it through the insurance code observer. Other orders must
                    // pass sendJobCardWithValidation instead.
                    if(jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE){
                        if (jobCardOrderModel?.isCodeFreezed == true) {
                            currentFragment.sendJobCardToCustomer(jobCardOrderModel?.email, jobCardOrderModel?.phone)
                        } else {
                            showGarageCodeConfirmPopup()
                        }
                    }else if (sendJobCardWithValidation()) {
                        currentFragment.sendJobCardToCustomer(jobCardOrderModel?.email, jobCardOrderModel?.phone)
                    }
                }else if (currentFragment is OrderEstimateFragment) {
                    // A blank or missing estimated delivery date blocks every estimate path with a
                    // toast. With a date, insurance orders save the estimate with 1 and fleet type
                    // "0" sends directly. Other fleets show the approval step when
                    // sendEstimateToCST is 1, or else apply the status gate below. A null
                    // sendEstimateToCST makes the press do nothing.
                    if(jobCardOrderModel?.estimatedDelivery != null && jobCardOrderModel?.estimatedDelivery?.isNotEmpty() == true) {
                        if(jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE){
                            currentFragment.saveOrderEstimate(1)
                        }else{
                            jobCardOrderModel?.let {orderItem->
                                orderItem.sendEstimateToCST?.let { sendEst ->
                                    if (orderItem.fleetlList?.fleetType.equals("0", true)) {
                                        currentFragment.sendEstimateToCustomer()
                                    } else {
                                        if (sendEst == 1) {
                                            currentFragment.showIsEstimateApproved(orderItem.arrivalMode!!)
                                        } else {
                                            // The estimate may only go out once the order status has reached 30
                                            currentStatusId?.let {curStatus->
                                                if(curStatus >= 30){
                                                    currentFragment.sendEstimateToCustomer()
                                                }else {
                                                    CommonUtils.showToast(
                                                        this,
                                                        "Please send Job card first to send estimate.",
                                                        true
                                                    )
                                                }
                                            } ?: kotlin.run {
                                                // With no known status, the gate is skipped and the
                                                // estimate is sent.
                                                currentFragment.sendEstimateToCustomer()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CommonUtils.showToast(this, getString(R.string.please_add_estimate_delivery_date))
                    }

                } else if(currentFragment is SurveyorBillFragment){
                    currentFragment.saveSurveyorBill()
                } else if(currentFragment is OrderPaymentFragment){
                    // Fleet type "0" and insurance orders go to paymentDelivered, and the rest to
                    // isPaymentAddOrComplete. Both receive the fleet type and the coupon code,
                    // with empty strings in place of missing values.
                    if(jobCardOrderModel?.fleetlList?.fleetType.equals("0",true) || jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE){
                        currentFragment.paymentDelivered(jobCardOrderModel?.fleetlList?.fleetType ?: "", jobCardOrderModel?.ordersCoupons?.couponDetail?.code ?: "")
                    }else{
                        currentFragment.isPaymentAddOrComplete(jobCardOrderModel?.fleetlList?.fleetType ?: "", jobCardOrderModel?.ordersCoupons?.couponDetail?.code ?: "")
                    }
                }
            }
            R.id.ivChat->{
                // Only the customer's phone is passed; a null phone is put as a null extra.
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("phone",jobCardOrderModel?.phone)
                startActivity(intent)
            }
            R.id.menuItem -> {
                // The bottom sheet gets the order and the current page index, so its options can
                // depend on which tab is open.
                val bundle = Bundle()
                bundle.putParcelable("order_model", jobCardOrderModel)
                bundle.putInt("position", findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
                FragmentFactory.fragmentBottomSheet("ORDER_MENU", bundle)?.let {
                    it.show(supportFragmentManager, it::class.java.name)
                }
            }

            // The overflow icon does something different on each page. It opens the GST update
            // page from the estimate or surveyor bill page and asks to duplicate from the details
            // page. It loads the order status from the insurance details page and opens the
            // payment link menu from the payment page.
            R.id.moreOptions->{
                val bundle = Bundle()
                bundle.putParcelable("order_model", jobCardOrderModel)
                if(currentFragment is OrderEstimateFragment){
                    bundle.putBoolean("is_from_bill_screen", false)
                    // The first-AMC flag is passed under AppENUM.DATA only when the model has one;
                    // otherwise the key is left out.
                    jobCardOrderModel?.is_first_amc?.let { isAMCFirstTime ->
                        bundle.putBoolean(AppENUM.DATA, isAMCFirstTime)
                    }
                    FragmentTransactionUtil.addFragmentUtil(this, FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle), true, R.id.fragmentContainer)
                }else if (currentFragment is SurveyorBillFragment) {
                    bundle.putBoolean("is_from_bill_screen", true)
                    FragmentTransactionUtil.addFragmentUtil(this, FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle), true, R.id.fragmentContainer)
                }else if (currentFragment is OrderDetailsFragment){
                    // Reuses the yes/no layout and hides its subheader and both input fields, so
                    // only the question and the two actions remain.
                    val dialogView = LayoutInflater.from(this).inflate(R.layout.yes_no_pop, null)
                    val builder = AlertDialog.Builder(this).setView(dialogView).show()
                    dialogView.findViewById<AppCompatTextView>(R.id.headerTV).text = getString(R.string.do_u_want_to_duplicate)
                    dialogView.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
                    dialogView.findViewById<AppCompatEditText>(R.id.emailET).visibility = View.GONE
                    dialogView.findViewById<AppCompatEditText>(R.id.mobileET).visibility = View.GONE

                    // Confirming builds the duplicate request from the loaded order, with empty
                    // strings for a missing id or coupon and status_id "21", which the status map
                    // labels DUPLICATE. The loader is cleared by the duplicate order observer. If
                    // no order is loaded, the tap does nothing and the dialog stays open.
                    dialogView.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                        jobCardOrderModel?.let {
                            CommonUtils.hideKeyboard(this)
                            showLoader(true)
                            builder.dismiss()
                            val jsonMap: MutableMap<String, Any?> = hashMapOf()
                            jsonMap["order_id"] = it.orderId ?: ""
                            jsonMap["order_type"] = it.orderType
                            jsonMap["coupon_code_id"] = it.ordersCoupons?.couponId ?: ""
                            jsonMap["status_id"] = "21"
                            viewModel.duplicateOrder(jsonMap)
                        }
                    }
                    dialogView.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                        builder.dismiss()
                    }
                }
                else if(currentFragment is OrderDetailsInsuranceFragment){
                    if(jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                        val getCurrentFrag = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
                        if (getCurrentFrag is OrderDetailsInsuranceFragment) {
                            getCurrentFrag.getOrderStatus()
                        }
                    }
                }else if(currentFragment is OrderPaymentFragment){
                    openMenu(v)
                }
            }
        }
    }

    /**
     * The same date test as the estimate branch of the second button, offered to child pages. It
     * shows the toast and returns false when the date is missing or empty.
     */
    fun checkEstimateDeliveryDate():Boolean{
        if(jobCardOrderModel?.estimatedDelivery != null && jobCardOrderModel?.estimatedDelivery?.isNotEmpty() == true) {
            return true
        }else{
            CommonUtils.showToast(this, getString(R.string.please_add_estimate_delivery_date))
        }
        return false
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: registration
     * present, registration length, odometer present, odometer not "0". For example, "MH12AB1234"
     * has 10 characters and passes, while a 5-character number fails the length check.
     */
    private fun sendJobCardWithValidation(): Boolean {
        val registrationNumber = jobCardOrderModel?.car?.registrationNo
        if (registrationNumber.isNullOrEmpty()) {
            CommonUtils.showToast(
                this,
                getString(R.string.text_add_registeration)
            )
            return false
        }
        // The accepted length is 6 to 10 characters inclusive, counted on the raw string, so
        // spaces count too.
        if (registrationNumber.toString().length > 10 || registrationNumber.toString().length < 6) {
            CommonUtils.showToast(
                this,
                getString(R.string.please_enter_valid_registration_number)
            )
            return false
        }
        if (jobCardOrderModel?.odometerReading.isNullOrEmpty()) {
            CommonUtils.showToast(
                this,
                getString(R.string.text_blank_odometer)
            )
            return false
        }
        if (jobCardOrderModel?.odometerReading == "0") {
            CommonUtils.showToast(
                this,
                getString(R.string.text_valid_odometer)
            )
            return false
        }
        return true
    }

    /**
     * Stored in mAlertDialog so the insurance code observer can read the chosen spinner item once
     * the server accepts it, and then dismiss the popup. Save sends the order id, plus the
     * spinner's text as insurance_order_of, to hitVerifyCodeApi.
     */
    private fun showGarageCodeConfirmPopup() {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.code_confirm_popup, null)
        val mBuilder = AlertDialog.Builder(this).setView(dialogView)
        mAlertDialog = mBuilder.show()
        val insCode = jobCardOrderModel?.insCode
        // A null insCode leaves the spinner on its default item. Otherwise a case-insensitive
        // match on the cyvirel string selects index 0, and anything else selects index 1.
        insCode?.let {
            if (it.equals(getString(R.string.cyvirel), true))
                dialogView.findViewById<Spinner>(R.id.spinnerCode).setSelection(0)
            else dialogView.findViewById<Spinner>(R.id.spinnerCode).setSelection(1)
        }
        dialogView.findViewById<AppCompatTextView>(R.id.tvSave).setOnClickListener {
            CommonUtils.hideKeyboard(this)
            dialogView.findViewById<ProgressBar>(R.id.pbVerifyCode).visibility = View.VISIBLE
            val map = HashMap<String, String>()
            map["order_id"] = jobCardOrderModel?.orderId ?: ""
            map["insurance_order_of"] =
                dialogView.findViewById<Spinner>(R.id.spinnerCode).selectedItem.toString()
            viewModel.hitVerifyCodeApi(map)
        }
    }

    /**
     * Every item in the payment menu opens the same generate link dialog; the clicked item is not
     * inspected.
     */
    private fun openMenu(v: View) {
        val popUpMenu = PopupMenu(this, v)
        popUpMenu.menuInflater.inflate(R.menu.payment_generate_menu, popUpMenu.menu)
        popUpMenu.setOnMenuItemClickListener { item: MenuItem? ->
            openGenerateLinkAlertDialog()
            true
        }
        popUpMenu.show()

    }

    /**
     * When the order already has a generated link, the dialog opens showing it with the generate
     * button disabled. Otherwise the generate-and-send section stays hidden until Generate is
     * pressed. If no order is loaded, the dialog opens with none of its buttons wired.
     */
    fun openGenerateLinkAlertDialog() {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.layout_generate_link, null)
        val mBuilder =
            AlertDialog.Builder(this, R.style.DialogTheme).setView(dialogView)
        generateLinkDialog = mBuilder.show()
        jobCardOrderModel?.let { orderDetails ->
            if (orderDetails.generatedLink.isNullOrEmpty()) {
                dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                    View.GONE
            } else {
                dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                    View.VISIBLE
                dialogView.findViewById<TextView>(R.id.tvGeneratingLink).visibility = View.GONE
                setGeneratedLink(generateLinkDialog, orderDetails.generatedLink.toString())
            }

            // Sending requires a non-empty amount field, but only the order id goes into the
            // request. The send link observer dismisses the dialog whatever the outcome.
            dialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink)
                .setOnClickListener {
                    val amount = dialogView.findViewById<EditText>(R.id.etAmount).text.toString()
                        .trim()
                    if (amount.isEmpty()) {
                        CommonUtils.showToast(this, getString(R.string.enter_amount_here), true)
                    } else {
                        CommonUtils.hideKeyboard(this)
                        dialogView.findViewById<ProgressBar>(R.id.pbProcessing).visibility =
                            View.VISIBLE
                        val map = HashMap<String, String>()
                        map["order_id"] = orderDetails.orderId ?: ""
                        viewModel.sendPaymentLink(map)
                    }
                }
            // Generating sends the trimmed amount text as typed, without parsing it as a number.
            // The generate link observer then fills in the link, or hides the section again on
            // failure.
            dialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink).setOnClickListener {
                val amount = dialogView.findViewById<EditText>(R.id.etAmount).text.toString()
                    .trim()
                if (amount.isEmpty()) {
                    CommonUtils.showToast(this, getString(R.string.enter_amount_here), true)
                } else {
                    CommonUtils.hideKeyboard(this)
                    dialogView.findViewById<ConstraintLayout>(R.id.clGenerateAndSend).visibility =
                        View.VISIBLE
                    val map = HashMap<String, String>()
                    map["order_id"] = orderDetails.orderId ?: ""
                    map["amount"] = amount
                    viewModel.generatePaymentLink(map)
                }
            }
            dialogView.findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
                generateLinkDialog.dismiss()
            }

            // Tapping the link copies it to the clipboard under the label "deep_link", once it has
            // text.
            dialogView.findViewById<TextView>(R.id.tvGeneratedLink).setOnClickListener {
                val link = dialogView.findViewById<TextView>(R.id.tvGeneratedLink).text
                if (link.isNotEmpty()) {
                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("deep_link", link)
                    clipboard.setPrimaryClip(clip)
                    CommonUtils.showToast(this, getString(R.string.copy_to_clipboard), true)
                }
            }
        }
    }

    /**
     * Uses safe calls because the dialog's view lookups may return null. Afterwards Generate is
     * greyed and disabled while Send is at full strength and enabled, so an order with a link can
     * only be sent from this dialog, not regenerated.
     */
    private fun setGeneratedLink(mDialogView: AlertDialog, generatedLink: String?) {
        mDialogView.findViewById<TextView>(R.id.tvGeneratedLink)?.visibility =
            View.VISIBLE
        mDialogView.findViewById<TextView>(R.id.tvGeneratedLink)?.text = generatedLink
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink)?.alpha = 0.5f
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink)?.isClickable = false
        mDialogView.findViewById<AppCompatTextView>(R.id.tvGenerateLink)?.isEnabled = false
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink)?.alpha = 1.0f
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink)?.isClickable = true
        mDialogView.findViewById<AppCompatTextView>(R.id.tvSendPaymentLink)?.isEnabled = true
    }

    // Observers for order details, payment links, insurance code and duplicate order results
    private fun setOrderObserver() {
        // Handles the order fetch result, hiding the loader first. Data that is not a list, null
        // included, finishes the activity. An empty list shows "data not found" and finishes, and
        // a failure shows the error and finishes. Only the first order in the list is used.
        viewModel.orderDetailStatus.observe(this, EventObserver { result: ResultState ->
            showLoader(false)
            when (result) {
                is ResultState.Success -> {
                    val orderModels = result.data as? List<OrderModel?>
                    if (orderModels == null) finish()
                    else {
                        if (orderModels.isNotEmpty()) {
                            jobCardOrderModel = orderModels[0]
                            allTagsAdapter?.differ ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
                            setTagView(jobCardOrderModel?.header_badges_array?.toList())
                            setFragmentInViewPager(jobCardOrderModel, if (jobCardOrderModel?.orderType != null) jobCardOrderModel?.orderType!! else AppENUM.OrderTypeENUM.GENERAL)
                            setClickListener()
                        } else {
                            CommonUtils.showToast(this, getString(R.string.data_not_found))
                            finish()
                        }
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    finish()
                }
            }
        })

        // The payment progress bar is hidden on either outcome. On success the link is also stored
        // on the model, so reopening the dialog shows it without another request.
        viewModel.generateLinkLiveData.observe(this, EventObserver { result: ResultState ->
            findViewById<ProgressBar>(R.id.pbPayment).visibility = View.GONE
            when (result) {
                is ResultState.Success -> {
                    val serverResponse = result.data as? ServerResponse<*> ?: return@EventObserver
                    val generatedLink = serverResponse.data as String?
                    CommonUtils.showToast(this, serverResponse.message)
                    generateLinkDialog.findViewById<TextView>(R.id.tvGeneratingLink)!!.visibility = View.GONE
                    jobCardOrderModel?.generatedLink = generatedLink
                    setGeneratedLink(generateLinkDialog, generatedLink)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    generateLinkDialog.findViewById<ConstraintLayout>(R.id.clGenerateAndSend)!!.visibility = View.GONE
                }
            }
        })

        // The dialog is dismissed first, so success and failure both end with it closed and only a
        // toast shown.
        viewModel.sendPaymentLinkLiveData.observe(this, EventObserver { result: ResultState ->
            generateLinkDialog.dismiss()
            when (result) {
                is ResultState.Success -> {
                    val serverResponse = result.data as? ServerResponse<*> ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                }
            }
        })

        // Success freezes the garage code on the model, which lets the next job card press send
        // directly. It also hands the spinner's chosen text to the insurance details page at index
        // 0. Everything after the toast is skipped if the popup reference is null.
        viewModel.sendInsCodeListener().observe(this, EventObserver { result: ResultState ->
            when (result) {
                is ResultState.Success -> {
                    val serverResponse = result.data as? ServerResponse<*> ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                    if (mAlertDialog != null) {
                        jobCardOrderModel?.isCodeFreezed = true
                        val garageId = mAlertDialog?.findViewById<Spinner>(R.id.spinnerCode)?.selectedItem.toString()
                        val orderDetailsFragment = orderDetailsPagerAdapter.getItem(0)
                        if (orderDetailsFragment is OrderDetailsInsuranceFragment) orderDetailsFragment.insertGarageId(garageId)
                        mAlertDialog?.dismiss()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                    mAlertDialog?.dismiss()
                }
            }
        })

        // A successful duplicate with an order in its data updates the header from that order's
        // status and sets the refresh flag. The caller is then told to reload when this screen
        // closes.
        viewModel.duplicateOrderStatus().observe(this, EventObserver { result: ResultState ->
            showLoader(false)
            when (result) {
                is ResultState.Success -> {
                    val serverResponse = result.data as? ServerResponse<*> ?: return@EventObserver
                    CommonUtils.showToast(this, serverResponse.message)
                    val dupOrderModel = serverResponse.data as? OrderModel
                    if (dupOrderModel != null) {
                        setStatus(dupOrderModel.orderStatus)
                        setRefreshEnable(true)
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(this, result.errorMessage)
                }
            }
        })
    }

    /**
     * Makes this activity the click handler for the two bottom buttons and the chat, menu and
     * overflow icons, so every press on them goes through onClick.
     */
    private fun setClickListener() {
        findViewById<AppCompatTextView>(R.id.btnOne).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivChat).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.btnTwo).setOnClickListener(this)
        findViewById<ImageButton>(R.id.menuItem).setOnClickListener(this)
        findViewById<ImageButton>(R.id.moreOptions).setOnClickListener(this)
    }

    // Fills the order detail pager with the tabs that fit this order and user, opens the
    // tab requested by the intent and updates the bottom buttons whenever a tab is selected.
    private fun setFragmentInViewPager(
        om: OrderModel?,
        orderType: Int
    ) {
        // A null order leaves the screen unchanged. An order with isSubscription "1" shows the
        // plus chip, and a null value is treated as "0".
        if (om != null) {
            if ((om.isSubscription
                    ?: "0") == "1"
            ) findViewById<AppCompatImageView>(R.id.plusChipIcon).visibility = View.VISIBLE
            else {
                val amcText = om.amc_text
                val obdText = om.obdText
                if (amcText.isNullOrEmpty()) {
                    obdText?.length ?: 0
                }
            }
            om.ordersCoupons?.couponDetail?.code?.let { } ?: run { }

            //tvCarBrandName
            findViewById<AppCompatTextView>(R.id.tvCarBrandName).text =
                getString(
                    R.string.car_full_name_db,
                    om.car?.carTbl?.brand?.name ?: "",
                    om.car?.carTbl?.model?.name ?: "",
                    om.car?.carTbl?.carType?.name ?: ""
                )
            // The header shows the status name and the order id; currentStatusId is seeded from
            // the same order right after.
            findViewById<TextView>(R.id.tvOrderStatusId).text = getString(
                R.string.status_with_order,
                om.status?.status,
                om.orderId
            )
            currentStatusId = om.statusId
            // A new adapter is made on each call, while tabTitles is only appended to. Take a
            // non-insurance order outside the listed fleets, with the job card sent, the health
            // card shown, a payment page and a non-CR user. Its pages come out as Summary 0,
            // Detail 1, Inventory 2, Job Card 3, Estimate 4, Health Card 5, Payment 6 and History
            // 7. These match the fixed indexes used elsewhere.
            orderDetailsPagerAdapter = OrderDetailsPagerAdapter(supportFragmentManager, om)
            // The same bundle, holding the order, the lead and the order id, is handed to every
            // page created below.
            val bundle = Bundle()
            bundle.putParcelable("order_model", om)
            bundle.putParcelable("lead_model", leadModel)
            bundle.putParcelable("order_model", om)
            bundle.putString(
                "order_id",
                om.orderId ?: ""
            )
            // Insurance orders open on the insurance details page with the overflow icon shown.
            // Other orders start with the summary page, so the bottom bar, the first button and
            // the icons are hidden to match that first tab.
            if (orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                val orderInsuranceFragment =
                    FragmentFactory.fragment(
                        "ORDER_DETAILS_INSURANCE",
                        bundle
                    )
                if (orderInsuranceFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderInsuranceFragment,
                        AppENUM.OrderDetailPage.ORDER_DETAIL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_DETAIL)
                }

            } else {
                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.GONE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.GONE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                val orderSummery =
                    FragmentFactory.fragment("ORDER_SUMMERY", bundle)
                if (orderSummery != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderSummery,
                        AppENUM.OrderDetailPage.ORDER_SUMMERY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_SUMMERY)
                }
                val orderDetailFragment =
                    FragmentFactory.fragment(
                        "ORDER_DETAILS",
                        bundle
                    )
                if (orderDetailFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderDetailFragment,
                        AppENUM.OrderDetailPage.ORDER_DETAIL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_DETAIL)
                }
            }


            // The listed fleet set is fleet id "73" with fleet type "0", or any of "74", "94",
            // "96" to "98" and "298" to "303". Those orders get no inventory page. The check reads
            // jobCardOrderModel, which is the same object as om in both load paths.
            if ((jobCardOrderModel?.fleetlList?.fleetType?.equals(
                    "0",
                    true
                ) == true
                        && jobCardOrderModel?.fleetId == "73")
                || jobCardOrderModel?.fleetId == "74" ||
                jobCardOrderModel?.fleetId == "94"
                || jobCardOrderModel?.fleetId == "96" ||
                jobCardOrderModel?.fleetId == "97"
                || jobCardOrderModel?.fleetId == "98" ||
                jobCardOrderModel?.fleetId == "298"
                || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                jobCardOrderModel?.fleetId == "301"
                || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303"
            ) {

            } else {
                val orderInventory = FragmentFactory.fragment("ORDER_INVENTORY", bundle)
                if (orderInventory != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderInventory,
                        AppENUM.OrderDetailPage.ORDER_INVENTORY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_INVENTORY)
                }
            }




            // Insurance pages follow in a fixed order: files, job card, estimate, surveyor bill
            // and customer bill. With the inventory page present, job card and estimate land at
            // indexes 3 and 4 here as well.
            if (om.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                val customerBillFragment = FragmentFactory.fragment("ORDER_FILES", bundle)
                if (customerBillFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        customerBillFragment,
                        AppENUM.OrderDetailPage.ORDER_FILES
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_FILES)
                }

                val jobCardFragment = FragmentFactory.fragment("ORDER_JOB_CARD", bundle)
                if (jobCardFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        jobCardFragment,
                        AppENUM.OrderDetailPage.ORDER_JOB_CARD
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_JOB_CARD)
                }

                val orderEstimateFragment =
                    FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                if (orderEstimateFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderEstimateFragment,
                        AppENUM.OrderDetailPage.ORDER_ESTIMATE
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                }
                val surveyorBillFragment =
                    FragmentFactory.fragment("ORDER_SURVEYOR_BILL", bundle)
                if (surveyorBillFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        surveyorBillFragment,
                        AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL)
                }

                val customerBillFragment1 =
                    FragmentFactory.fragment("ORDER_CUSTOMER_BILL", bundle)
                if (customerBillFragment1 != null) {
                    orderDetailsPagerAdapter.addFragment(
                        customerBillFragment1,
                        AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL)
                }
            } else {
                // Uses the same listed fleet test as the inventory page; non-insurance orders
                // outside it get a job card page.
                if (!((jobCardOrderModel?.fleetlList?.fleetType?.equals(
                        "0",
                        true
                    ) == true
                            && jobCardOrderModel?.fleetId == "73")
                            || jobCardOrderModel?.fleetId == "74" || jobCardOrderModel?.fleetId == "94"
                            || jobCardOrderModel?.fleetId == "96" || jobCardOrderModel?.fleetId == "97"
                            || jobCardOrderModel?.fleetId == "98" || jobCardOrderModel?.fleetId == "298"
                            || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                            jobCardOrderModel?.fleetId == "301" || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303")
                ) {
                    val jobCardFragment = FragmentFactory.fragment("ORDER_JOB_CARD", bundle)
                    if (jobCardFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            jobCardFragment,
                            AppENUM.OrderDetailPage.ORDER_JOB_CARD
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_JOB_CARD)
                    }
                }



                // Here "73" counts without the fleet type condition, so those fleets always get
                // the estimate page. Everyone else gets it only once the job card has been sent
                // and the user is neither a Fleet Manager nor a Fleet Operator. setJobCardSend
                // inserts it later, when the card goes out.
                if (jobCardOrderModel?.fleetId == "73" || jobCardOrderModel?.fleetId == "74" || jobCardOrderModel?.fleetId == "94"
                    || jobCardOrderModel?.fleetId == "96" || jobCardOrderModel?.fleetId == "97"
                    || jobCardOrderModel?.fleetId == "98" || jobCardOrderModel?.fleetId == "298"
                    || jobCardOrderModel?.fleetId == "299" || jobCardOrderModel?.fleetId == "300" ||
                    jobCardOrderModel?.fleetId == "301" || jobCardOrderModel?.fleetId == "302" || jobCardOrderModel?.fleetId == "303"
                ) {
                    val orderEstimateFragment =
                        FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                    if (orderEstimateFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            orderEstimateFragment,
                            AppENUM.OrderDetailPage.ORDER_ESTIMATE
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    }

                } else if (jobCardOrderModel?.job_card_sent == 1 && !userType.equals(
                        "Fleet Manager",
                        true
                    ) && !userType.equals("Fleet Operator", true)
                ) {
                    val orderEstimateFragment =
                        FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                    if (orderEstimateFragment != null) {
                        orderDetailsPagerAdapter.addFragment(
                            orderEstimateFragment,
                            AppENUM.OrderDetailPage.ORDER_ESTIMATE
                        )
                        tabTitles.add(AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    }
                }
            }

            val healthCardFragment =
                FragmentFactory.fragment("HEALTH_CARD_FRAGMENT", bundle)
            // The health card page is left out for accessories orders, matched by type name or by
            // type, and when health_card_display is exactly "0". A null display value still adds
            // it.
            if (healthCardFragment != null && !jobCardOrderModel?.orderTypeName.equals(
                    AppENUM.LEAD_TYPE_ACCESSORIES,
                    true
                ) && jobCardOrderModel?.orderType != AppENUM.ACCESSORIES_TYPE && jobCardOrderModel?.health_card_display != "0"
            ) {
                orderDetailsPagerAdapter.addFragment(
                    healthCardFragment,
                    AppENUM.OrderDetailPage.HEALTH_CARD
                )
                tabTitles.add(AppENUM.OrderDetailPage.HEALTH_CARD)
            }



            // Users other than Operation/Garage get a payment page when the order's fleetType is
            // not "0" or the order is insurance. Operation/Garage users get one only for
            // non-insurance orders whose orderOf is "Garage".
            if (!userType.equals("Operation/Garage", true) &&
                (om.fleetType != "0" || om.orderType == AppENUM.OrderTypeENUM.INSURANCE)
            ) {
                val paymentFragment = FragmentFactory.fragment("ORDER_PAYMENT", bundle)
                if (paymentFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        paymentFragment,
                        AppENUM.OrderDetailPage.ORDER_PAYMENT
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_PAYMENT)
                }
            } else if (userType.equals("Operation/Garage", true) && om.orderOf.equals(
                    "Garage",
                    true
                ) && om.orderType != AppENUM.OrderTypeENUM.INSURANCE
            ) {
                val paymentFragment2 = FragmentFactory.fragment("ORDER_PAYMENT", bundle)
                if (paymentFragment2 != null) {
                    orderDetailsPagerAdapter.addFragment(
                        paymentFragment2,
                        AppENUM.OrderDetailPage.ORDER_PAYMENT
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_PAYMENT)
                }
            }

            // Every user except one whose preference user type is "CR", compared
            // case-insensitively, gets the history page last. A missing preference counts as not
            // CR.
            val prefUserType = viewModel.getStringSharedPreference("user_type")
            if (!(prefUserType
                    ?: "").equals(
                    "CR",
                    true
                )
            ) {
                val orderHistoryFragment = FragmentFactory.fragment(
                    "ORDER_HISTORY",
                    bundle
                )
                if (orderHistoryFragment != null) {
                    orderDetailsPagerAdapter.addFragment(
                        orderHistoryFragment,
                        AppENUM.OrderDetailPage.ORDER_HISTORY
                    )
                    tabTitles.add(AppENUM.OrderDetailPage.ORDER_HISTORY)
                }
            }

            // The adapter is attached only after all pages are added. The offscreen limit of tab
            // count minus one keeps every page loaded; with 8 tabs it is 7.
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter =
                orderDetailsPagerAdapter
            findViewById<TabLayout>(R.id.orderDetailTabs).setupWithViewPager(
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager)
            )
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).offscreenPageLimit =
                findViewById<TabLayout>(R.id.orderDetailTabs).tabCount - 1
            // The "open" extra chooses the first tab, and the "type" extra can open an extra
            // screen on top of it.
            val openTab = intent.extras?.getString("open")
            val buttonState = intent.extras?.getString("type")
            // For non-CR users history is the last page, so the payment page sits second to last;
            // with 8 titles that is index 6. For CR users, who have no history page, payment is
            // the last page.
            if (openTab == AppENUM.OrderDetailPage.ORDER_PAYMENT) {
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                if (!(prefUserType
                        ?: "").equals(
                        "CR",
                        true
                    )
                ) {
                    findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem =
                        tabTitles.size - 2
                } else {
                    findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem =
                        tabTitles.size - 1
                }

                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                if (jobCardOrderModel?.fleetlList?.fleetType?.equals("0", true) == true) {
                    findViewById<AppCompatTextView>(R.id.btnTwo).text =
                        getString(R.string.delivered)
                } else {
                    findViewById<AppCompatTextView>(R.id.btnTwo).text =
                        getString(R.string.complete)
                }
            } else if (openTab == AppENUM.OrderDetailPage.ORDER_JOB_CARD) {
                // The job card and estimate tabs are opened by the fixed indexes 3 and 4 rather
                // than by title.
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 3
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                changeButtonAccordingToJobCard()
            } else if (openTab == AppENUM.OrderDetailPage.ORDER_ESTIMATE) {
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
                findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                    View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.btnTwo).text =
                    getString(R.string.send_estimate_to_customer)
                checkEstimateSendOrApp(
                    om?.sendEstimateEnabled,
                    om?.sendEstimateToCST,
                    om?.estimateApproved
                )
                // On the estimate tab, type "26" also pushes the GST update page over the pager,
                // opened as from the estimate screen rather than the bill screen.
                if (buttonState != null) {
                    when (buttonState) {
                        "26" -> {
                            val bundle = Bundle()
                            bundle.putParcelable("order_model", jobCardOrderModel)
                            bundle.putBoolean("is_from_bill_screen", false)

                            val fragment =
                                FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle)
                            FragmentTransactionUtil.addFragmentUtil(
                                this,
                                fragment,
                                true,
                                R.id.fragmentContainer
                            )
                        }
                    }
                }

            }
            // Applies the ordering lock and completion rules to the first button of the first
            // page. isFirstFragment lets an is_only_miles order keep the button enabled.
            checkVisibility(
                findViewById<AppCompatTextView>(R.id.btnOne),
                isSecondButton = false,
                isOrderDisabled = true,
                isFirstFragment = true
            )
            // Pages are matched by comparing the tab text with the AppENUM page titles. Renaming a
            // title without updating these comparisons leaves that page's buttons unset. Each
            // branch sets visibility, text and swipe state itself.
            findViewById<TabLayout>(R.id.orderDetailTabs).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // The summary page hides the bottom bar and the menu. When the order's
                    // statusId is 90, the "COMPLETE" status in the map, the summary page also
                    // switches to its completed look.
                    if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SUMMERY) {
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.GONE
                        findViewById<ImageButton>(R.id.menuItem).visibility = View.GONE
                        if (jobCardOrderModel?.statusId == 90) {
                            completeOrderOnOrderSummery()
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.VISIBLE
                        findViewById<ImageButton>(R.id.menuItem).visibility = View.VISIBLE
                    }
                    // The overflow icon is first hidden for every tab, then shown again only by
                    // the branches that need it.
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                    if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SUMMERY) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<LinearLayout>(R.id.bottomNavButtonsWrapper).visibility =
                            View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_DETAIL) {
                        // On the details page the overflow icon holds the duplicate action, so
                        // checkDuplicateOption decides whether it shows.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        checkDuplicateOption()
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = true,
                            isFirstFragment = true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_INVENTORY) {
                        // The second button ends up hidden on the inventory page in every branch;
                        // the GENERAL branch still sets its label to "at workshop".
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = true
                        )
                        if (prefUserType.equals("Operation/Garage", true) && om?.orderOf == "Cyvirel") {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility =
                                View.GONE

                        } else if (om.orderType == AppENUM.OrderTypeENUM.GENERAL) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.at_workshop)
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        }
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_JOB_CARD) {
                        // The job card page takes its button state from
                        // changeButtonAccordingToJobCard, which uses the job_card_sent flag and
                        // the current status.
                        changeButtonAccordingToJobCard()

                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_ESTIMATE) {
                        // The order of steps matters. The listed fleet check may hide the second
                        // button first. Insurance orders then relabel it as generate bill, and for
                        // other orders checkEstimateSendOrApp sets its label and enabled state.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.text_1_update)
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        checkB2BVisibilityInOrderEstimate(findViewById<AppCompatTextView>(R.id.btnTwo))
                        if (om.orderType == AppENUM.OrderTypeENUM.INSURANCE) {

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.text_generate_bill)
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1.0F
                            findViewById<AppCompatTextView>(R.id.btnOne).text =
                                getString(R.string.update)
                        } else {
                            if (jobCardOrderModel?.fleetlList?.fleetType.equals(
                                    "0",
                                    true
                                )
                            ) {
                                findViewById<AppCompatTextView>(R.id.btnOne).text =
                                    getString(R.string.update)
                            } else {
                                findViewById<AppCompatTextView>(R.id.btnOne).text =
                                    getString(R.string.text_1_update)

                            }
                            checkEstimateSendOrApp(
                                om?.sendEstimateEnabled,
                                om?.sendEstimateToCST,
                                om?.estimateApproved
                            )

                        }

                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_FILES) {
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_CUSTOMER_BILL) {
                        // The customer bill page keeps only the first button; the second is hidden
                        // for every user type.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE

                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        if (prefUserType.equals("Operation/Garage", true)) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE

                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.delivered)
                        }

                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_SURVEYOR_BILL) {
                        // The surveyor bill page keeps only the first button, under the same lock
                        // rules as the estimate page.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_PAYMENT) {
                        // The overflow icon shows only for user types exactly "CR" or "Cluster
                        // CR". On a non-insurance order with billSend 0, the second button reads
                        // "send bill" and stays disabled while billSend is 0. Otherwise the
                        // completion rules in checkVisibility apply to it as a second button.
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        if (prefUserType == "CR" || prefUserType == "Cluster CR") {
                            findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                        } else {
                            findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                        }
                        if (jobCardOrderModel?.fleetlList?.fleetType.equals("0", true)) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.delivered)
                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.complete)
                        }
                        if (jobCardOrderModel?.billSend == 0 && jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 0.5f
                            findViewById<AppCompatTextView>(R.id.btnTwo).text =
                                getString(R.string.text_send_bill)
                        } else {
                            checkVisibility(
                                findViewById<AppCompatTextView>(R.id.btnTwo),
                                isSecondButton = true,
                                isOrderDisabled = false
                            )
                        }
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.ORDER_HISTORY) {
                        // The history page has no button actions.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    } else if (tab?.text.toString() == AppENUM.OrderDetailPage.HEALTH_CARD) {
                        // Swiping is turned off on the health card page, so leaving it takes a tab
                        // tap.
                        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.btnOne).text =
                            getString(R.string.update)
                        findViewById<AppCompatTextView>(R.id.btnTwo).text =
                            getString(R.string.text_send_bill_to_customer)
                        checkVisibility(
                            findViewById<AppCompatTextView>(R.id.btnOne),
                            isSecondButton = false,
                            isOrderDisabled = false
                        )
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            false
                        )
                    } else {
                        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).setSwipePagingEnabled(
                            true
                        )
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

            })

        }
    }

    /**
     * Acts only when a tab titled "Health Card" exists. It removes page 5 from the adapter,
     * reattaches the adapter so the pager redraws, and moves to the estimate index 4.
     */
    fun removeHealthCard() {
        if (isMatching("Health Card")) {
            val maintenanceLogFragment = FragmentFactory.fragment("ORDER_ESTIMATE", null)
            if (maintenanceLogFragment != null)
                orderDetailsPagerAdapter.removeFragment(5)
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
        }
    }

    /**
     * Scans every tab and compares its text with the given title exactly; returns true if any tab
     * matches.
     */
    fun isMatching(tabString: String): Boolean {
        var val1 = false
        for (i in 0 until findViewById<TabLayout>(R.id.orderDetailTabs).tabCount) {
            val tab: TabLayout.Tab? = findViewById<TabLayout>(R.id.orderDetailTabs).getTabAt(i)
            if (tab?.text.toString() == tabString) {
                val1 = true
            }
        }
        return val1
    }

    /**
     * Inserts the health card at index 5 in both the adapter and tabTitles, keeping them aligned,
     * then reattaches the adapter and moves to index 4. Nothing happens if a "Health Card" tab is
     * already present.
     */
    fun addHealthCard() {
        val bundle = Bundle()
        bundle.putParcelable("order_model", jobCardOrderModel)
        bundle.putParcelable("lead_model", leadModel)
        bundle.putString("order_id", jobCardOrderModel?.orderId ?: "")

        if (!isMatching("Health Card")) {

            val maintenanceLogFragment =
                FragmentFactory.fragment("HEALTH_CARD_FRAGMENT", bundle)
            if (maintenanceLogFragment != null) {
                orderDetailsPagerAdapter.addFragmentAtPosition(
                    5,
                    maintenanceLogFragment,
                    AppENUM.OrderDetailPage.HEALTH_CARD
                )
                tabTitles.add(5, AppENUM.OrderDetailPage.HEALTH_CARD)
            }
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
        }

    }

    /**
     * Hides the second button on the estimate page for the listed fleet set; otherwise it leaves
     * the button as the caller set it.
     */
    private fun checkB2BVisibilityInOrderEstimate(btnTwo: AppCompatTextView?) {
        val fleetId: String? = jobCardOrderModel?.fleetId
        val fleetType: String? = jobCardOrderModel?.fleetlList?.fleetType

        if (((fleetType.equals("0", ignoreCase = true) && fleetId == "73")
                    || fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303")

        ) {

            if (btnTwo != null) {
                btnTwo.visibility = View.GONE
            }
        }
    }

    /**
     * For a rejected warranty order, the overflow icon shows while the status is 30 or lower and
     * hides for a null status; for example, 30 shows it and 31 hides it. For other orders it shows
     * until an estimate exists, after which only insurance orders keep it.
     */
    private fun checkDuplicateOption() {
        val rejectedWarrantyOrder: Boolean? = jobCardOrderModel?.rejected_warranty_order
        if (rejectedWarrantyOrder == true) {
            if (currentStatusId != null) {
                if (currentStatusId!! <= 30) findViewById<ImageButton>(R.id.moreOptions).visibility =
                    View.VISIBLE
                else
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
            } else
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
        } else {
            if (!jobCardOrderModel?.estimateCreatedAt.isNullOrEmpty()) {
                if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
                } else {
                    findViewById<ImageButton>(R.id.moreOptions).visibility = View.GONE
                }
            } else {
                findViewById<ImageButton>(R.id.moreOptions).visibility = View.VISIBLE
            }
        }

    }

    /**
     * The second button is first reset to an enabled "send to customer", so checkB2BVisibility
     * always starts from a known state before it hides or dims the button.
     */
    private fun changeButtonAccordingToJobCard() {
        findViewById<AppCompatTextView>(R.id.btnOne).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.btnOne).text = getString(R.string.update)
        checkVisibility(findViewById<AppCompatTextView>(R.id.btnOne), false, true)

        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.send_to_customer)
        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
        checkB2BVisibility(findViewById<AppCompatTextView>(R.id.btnTwo))
    }

    /**
     * The listed fleet set never sees the button. For other orders a status of 20 or more shows
     * it, dimmed and disabled once the job card has been sent, and a lower status hides it. For
     * example, 10 hides it, and 20 with the card unsent leaves it enabled. A null status keeps the
     * reset state.
     */
    private fun checkB2BVisibility(btnTwo: AppCompatTextView?) {
        val fleetId: String? = jobCardOrderModel?.fleetId
        val fleetType: String? = jobCardOrderModel?.fleetlList?.fleetType

        if (((fleetType.equals("0", ignoreCase = true) && fleetId == "73")
                    || fleetId == "74" || fleetId == "94" || fleetId == "96" || fleetId == "97" || fleetId == "98" || fleetId == "298" || fleetId == "299" || fleetId == "300" || fleetId == "301" || fleetId == "302" || fleetId == "303")

        ) {

            if (btnTwo != null) {
                btnTwo.visibility = View.GONE
            }
        } else {
            when {
                currentStatusId != null -> {
                    when {
                        currentStatusId!! >= 20 -> {
                            if (jobCardOrderModel?.job_card_sent == 1) {
                                btnTwo?.visibility = View.VISIBLE
                                btnTwo?.alpha = 0.5f
                                btnTwo?.isEnabled = false

                            } else {
                                btnTwo?.visibility = View.VISIBLE
                            }
                        }
                        else -> {
                            btnTwo?.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }

    /**
     * A new request is made only when no download is active. The progress dialog covers the
     * request and is hidden when the result arrives, and a response without a pdfUrl shows a
     * generic error toast.
     */
    fun downloadJobCard(orderId: String) {

        if (downloadId == 0L) {
            val map = HashMap<String, String>()
            map["order_id"] = orderId
            showProgressDialog()
            viewModel.downloadJobCardStatus().observe(this, EventObserver {
                hideProgressDialog()
                when (it) {
                    is ResultState.Success -> {
                        val downloadJobCard =
                            (it.data as? ServerResponse<*>)?.data as? DownloadJobCard
                        when {
                            downloadJobCard?.pdfUrl != null -> {
                                downloadJobCardFromLink(downloadJobCard.pdfUrl)
                            }
                            else -> {
                                CommonUtils.showToast(
                                    this,
                                    "Sorry, some error occurred!"
                                )
                            }
                        }
                    }
                    is ResultState.Failure -> CommonUtils.showToast(
                        this,
                        it.errorMessage
                    )
                    else -> {
                    }
                }
            })
            viewModel.downloadJobCard(map)
        } else {
            CommonUtils.showToast(
                this,
                getString(R.string.text_please_wait_job_card),
                true
            )
        }
    }

    /**
     * The file name is built from the brand, model and registration, and the Kotlin string
     * template writes a missing part as "null". An existing file with that name is deleted, so the
     * later open points at the new download.
     */
    private fun downloadJobCardFromLink(it: String) {
        val currentTimeStamp =
            "Jobcard_" + "${jobCardOrderModel?.car?.carTbl?.brand?.name}_${jobCardOrderModel?.car?.carTbl?.model?.name}_${jobCardOrderModel?.car?.registrationNo}"

        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            ), "$currentTimeStamp.pdf"
        )

        if (file.exists()) file.delete()

        val downloadManager =
            getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        val uri: Uri = Uri.parse(it)
        val request = DownloadManager.Request(uri)
        // The request is limited to mobile and Wi-Fi networks. The file is saved in the public
        // Downloads folder under the same name as the file that openPdf later opens.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            .setTitle(getString(R.string.text_download_jobcard))
            .setDescription(getString(R.string.text_file_downloading))
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "$currentTimeStamp.pdf"
            )
        request.addRequestHeader("Accept", "application/pdf")

        // The returned id blocks further job card downloads until a terminal status or a missing
        // row resets it to 0.
        downloadId = downloadManager.enqueue(request)
        val query = DownloadManager.Query().setFilterById(downloadId)

        // Polls the download status and shows each new status message once
        Thread {
            var msg = ""
            var lastMsg = ""
            downloading = true
            // The loop keeps querying until the download succeeds, fails, or its row is no longer
            // returned. A message is shown only when it differs from the previous one, so a
            // running download toasts "Downloading..." a single time rather than on every query.
            while (downloading) {
                val cursor: Cursor? = downloadManager.query(query)
                if (cursor != null) {
                    cursor.moveToFirst()
                    if (cursor.count > 0) {
                        // A successful status ends the loop, but in this same pass the row still
                        // goes to statusMessage once more, which opens the PDF and reports
                        // success.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = false
                        }
                        msg = statusMessage(
                            file,
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        )

                        if (msg != lastMsg) {
                            runOnUiThread {
                                if (msg.isNotEmpty())
                                    CommonUtils.showToast(
                                        this,
                                        msg,
                                        true
                                    )
                            }
                            lastMsg = msg
                        }

                        cursor.close()

                    } else {
                        downloadId = 0
                        downloading = false
                        cursor.close()
                    }
                }
            }
        }.start()

    }

    /**
     * Runs on the polling thread. A failed or successful download resets the download id so a new
     * request can start, and a failure also stops the loop. Pending and unknown statuses give an
     * empty message, which is not shown.
     */
    private fun statusMessage(file: File, status: Int): String {
        var msg = ""
        when (status) {
            DownloadManager.STATUS_FAILED -> {
                downloadId = 0
                downloading = false
                msg = "Download has been failed, please try again"
            }
            DownloadManager.STATUS_PAUSED -> {
                msg = "Paused"
            }
            DownloadManager.STATUS_PENDING -> {
            }
            DownloadManager.STATUS_RUNNING -> {
                msg = "Downloading..."
            }
            DownloadManager.STATUS_SUCCESSFUL -> {
                downloadId = 0
                openPdf(file)
                msg = "JobCard downloaded successfully."
            }
            else -> {
            }
        }
        return msg
    }

    /**
     * Opens the file through the app's FileProvider authority and grants the viewer read
     * permission. Any exception, such as no app able to show PDFs or a path outside the provider's
     * configured paths, is shown as a toast on the UI thread, since this runs from the polling
     * thread.
     */
    private fun openPdf(pdfFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = FileProvider.getUriForFile(
                this@OrderWrapperActivity,
                "cyvirel.executive.provider",
                pdfFile
            )
            intent.setDataAndType(
                uri,
                "application/pdf"
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: Exception) {
            runOnUiThread {
                CommonUtils.showToast(this, e.message.toString(), true)
            }
        }
    }

    /**
     * A fresh, non-cancelable dialog is created on each call; hideProgressDialog dismisses
     * whichever one was created last.
     */
    private fun showProgressDialog() {

        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait....")
        pDialog.setCancelable(false)
        pDialog.show()
    }

    private fun hideProgressDialog() {
        pDialog.dismiss()
    }

    /**
     * Fleet type "0" always shows an enabled "estimate sent" and ignores the three flags.
     * Otherwise a sendEstimateToCST of 1 gives an enabled "estimate approved". Failing that, a
     * sendEstimateEnabled of 1 enables the button, as generate bill for insurance or as estimate
     * send for other orders, and any other value, null included, dims it. Finally an
     * estimateApproved of 1 overrides all of this. For example, flags (1, 0, 0) give an enabled
     * "estimate send", and (1, 1, 1) a disabled "estimate approved".
     */
    private fun checkEstimateSendOrApp(sendEstimateEnabled: Int?, sendEstimateToCST: Int?, estimateApproved: Int?) {


        /*----------------btn-Two--------------------------*/

        val fleetType = jobCardOrderModel?.fleetlList?.fleetType
        if (fleetType.equals("0", true)) {
            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_sent)
            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
        } else {

            if (sendEstimateToCST == 1) {
                findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_approved)
                findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
            } else {
                when (sendEstimateEnabled) {
                    1 -> {

                        if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {

                            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_generate_bill)
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true

                        } else {
                            findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_2_estimate_send)
                            findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 1f
                            findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = true
                        }
                    }
                    else -> {
                        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.text_2_estimate_send)
                        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = .5f
                        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
                    }
                }
            }

            // An approved estimate overrides the state above and locks the button
            if (estimateApproved == 1) {
                findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.estimate_approved)
                findViewById<AppCompatTextView>(R.id.btnTwo).alpha = .5f
                findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
            }


        }

    }

    /**
     * Read only by onBackPressed when building the result.
     */
    fun setRefreshEnable(isRefreshEnable: Boolean) {
        this.isRefreshEnable = isRefreshEnable
    }

    /**
     * Page 0 is the summary only for non-insurance orders. For insurance orders it holds the
     * details page, and the call does nothing.
     */
    fun updateOrderSummeryPage() {
        val fragment = orderDetailsPagerAdapter.getItem(0)
        if (fragment is OrderSummeryFragment) {
            fragment.refreshPage()
        }
    }

    fun setViewPagerToPosition(position: Int) {
        findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = position
    }

    /**
     * currentStatusId changes on every call, even for ids the map does not know and for insurance
     * orders. The header and the model's statusId change only for a positive, known id on a
     * non-insurance order whose statusId is already set; for example, 50 shows "READY FOR
     * DELIVERY".
     */
    fun setStatus(statusId: Int) {
        currentStatusId = statusId
        if (statusId > 0) {
            if (jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                hashMap[statusId]?.let { statusValue ->
                    jobCardOrderModel?.statusId?.let {
                        findViewById<TextView>(R.id.tvOrderStatusId).text = getString(R.string.status_with_order, statusValue, jobCardOrderModel?.orderId)
                        jobCardOrderModel?.statusId = statusId
                    }
                }
            }
        }
    }

    /**
     * Read by checkDuplicateOption the next time the overflow icon is decided.
     */
    fun setWarrantyOrder(rejected_warranty_order: Boolean) {
        jobCardOrderModel?.rejected_warranty_order = rejected_warranty_order
    }

    /**
     * For a non-insurance order whose job card is sent for the first time, the estimate page is
     * inserted at index 4 in both the adapter and tabTitles, the adapter is reattached and the
     * pager jumps to it. The flag is then set, and if the job card page is still current its
     * buttons are redrawn as sent.
     */
    fun setJobCardSend() {
        if (jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
            if (jobCardOrderModel?.job_card_sent != 1) {
                val bundle = Bundle()
                bundle.putParcelable("order_model", jobCardOrderModel)
                bundle.putParcelable("lead_model", leadModel)
                val estmateFragment = FragmentFactory.fragment("ORDER_ESTIMATE", bundle)
                estmateFragment?.let {
                    orderDetailsPagerAdapter.addFragmentAtPosition(4, it, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                    tabTitles.add(4, AppENUM.OrderDetailPage.ORDER_ESTIMATE)
                }
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 4
            }
        }

        disbaleJobCard()

        val fragment = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
        if (fragment is JobCardFragment) {
            changeButtonAccordingToJobCard()
        }
    }

    fun disbaleJobCard() {
        jobCardOrderModel?.job_card_sent = 1
    }

    /**
     * The reverse of setJobCardSend. When the card was marked sent, the flag is cleared and the
     * job card buttons are redrawn if that page is current; for non-insurance orders, page 4 is
     * also removed and the pager returns to the job card at 3. When the card was not sent, the
     * retail login type with a status of 20 or more gets the "send to customer" button shown.
     */
    fun enableJobCardSend() {
        if (jobCardOrderModel?.job_card_sent == 1) {
            jobCardOrderModel?.job_card_sent = 0
            if (orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem) is JobCardFragment) {
                changeButtonAccordingToJobCard()
            }

            if (jobCardOrderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                val estimatePage = FragmentFactory.fragment("ORDER_ESTIMATE", null)
                estimatePage?.let {
                    orderDetailsPagerAdapter.removeFragment(4)
                }
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).adapter = orderDetailsPagerAdapter
                findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 3
            }
        } else {
            if (crType == AppENUM.LoginType.RETAIL) {
                currentStatusId?.let {
                    if (it >= 20) {
                        findViewById<AppCompatTextView>(R.id.btnTwo).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.btnTwo).text = getString(R.string.send_to_customer)
                    }
                }
            }
        }
    }

    // Status text for insurance orders (order type 103)
    fun setInsuranceStatus(statusId: Int) {
        // The same steps as setStatus with the order type test inverted, so only insurance orders
        // update the header; for example, 1150 shows "WORK IN PROGRESS".
        currentStatusId = statusId
        if (statusId > 0) {
            if (jobCardOrderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                hashMap[statusId]?.let { statusValue ->
                    jobCardOrderModel?.statusId?.let {
                        findViewById<TextView>(R.id.tvOrderStatusId).text = getString(R.string.status_with_order, statusValue, jobCardOrderModel?.orderId)
                        jobCardOrderModel?.statusId = statusId
                    }
                }
            }
        }
    }

    /**
     * The lock applies only when the garage has ordering disabled and the caller asks for the
     * check. Retail users are locked below status 20 and insurance users below 1000. For example,
     * a retail order at status 10 gets a dimmed, disabled button, while at 20 it goes on to
     * enableViewButton. No garage, a null status or another login type also go on to
     * enableViewButton.
     */
    private fun checkVisibility(button: AppCompatTextView, isSecondButton: Boolean, isOrderDisabled: Boolean, isFirstFragment: Boolean = false) {
        jobCardOrderModel?.garage?.let {
            when {
                it.orderingDisabled && isOrderDisabled && crType == AppENUM.LoginType.RETAIL -> {
                    currentStatusId?.let { id ->
                        if (id < 20) {
                            button.isEnabled = false
                            button.alpha = .5f
                        } else {
                            enableViewButton(isSecondButton, button, isFirstFragment)
                        }
                    } ?: enableViewButton(isSecondButton, button, isFirstFragment)
                }
                it.orderingDisabled && isOrderDisabled && crType == AppENUM.LoginType.INSURANCE -> {
                    currentStatusId?.let { id ->
                        if (id < 1000) {
                            button.isEnabled = false
                            button.alpha = .5f
                        } else {
                            enableViewButton(isSecondButton, button, isFirstFragment)
                        }
                    } ?: enableViewButton(isSecondButton, button, isFirstFragment)
                }
                else -> {
                    enableViewButton(isSecondButton, button, isFirstFragment)
                }
            }
        } ?: enableViewButton(isSecondButton, button, isFirstFragment)
    }

    /**
     * A first-page button on an is_only_miles order is always enabled. Otherwise the button is
     * locked when a CR user views an order whose status id is "90", or when anyone views one whose
     * status id is "1400"; the map labels both COMPLETE. When locked, a first button is dimmed,
     * and a second button stays enabled only for fleet type "0".
     */
    private fun enableViewButton(isSecondButton: Boolean, button: AppCompatTextView, isFirstFragment: Boolean = false) {
        if (isFirstFragment && (jobCardOrderModel?.is_only_miles == true)) {
            button.isEnabled = true
            button.alpha = 1f
        } else {
            if (!((userType.equals("CR", true)) && (jobCardOrderModel?.status?.id == "90"))
                    &&
                    !(jobCardOrderModel?.status?.id == "1400")) {
                button.isEnabled = true
                button.alpha = 1f
            } else {
                if (!isSecondButton) {
                    button.isEnabled = false
                    button.alpha = .5f
                } else {
                    if (jobCardOrderModel?.fleetlList?.fleetType.equals("0", true)) {
                        button.isEnabled = true
                        button.alpha = 1f
                    } else {
                        button.isEnabled = false
                        button.alpha = .5f
                    }
                }
            }
        }
    }

    // Params for the order list call, starting 30 days back
    private fun setParamsForApiCall(): HashMap<String, Any> {
        // The date window ends now and starts 30 days earlier, and DateUtil converts both ends to
        // UTC strings. A deep link drops the end date and adds is_deeplink instead.
        val calendar = Calendar.getInstance()
        val endDate = calendar.time
        val startDate: Date
        calendar.add(Calendar.DATE, -30)
        startDate = calendar.time

        val params = HashMap<String, Any>()

        params["fleet_id"] = ""
        params["order_id"] = 0
        params["limit"] = 50
        params["offset"] = 0
        params["search_reg"] = ""
        params["personalized"] = 1

        val intent = intent
        if (intent.hasExtra("LEAD_TYPE")) {
            val mapMake = intent.extras?.get("LEAD_TYPE")
            // Only a LEAD_TYPE extra equal to "Insurance" adds the count type and contract type
            // values.
            if (mapMake?.equals("Insurance")!!) {
                params["count_type"] = 2000
                params["contract_type"] = 103
            }
        }

        params["has_garage"] = 0
        params["start_service_date"] = DateUtil.getUtcDateFromLocalDate(startDate)
        params["version"] = 1

        if (intent != null && intent.hasExtra("deep_link")) {
            params["is_deeplink"] = 1
        } else {
            params["end_service_date"] = DateUtil.getUtcDateFromLocalDate(endDate)
        }
        return params
    }

    /**
     * The CR id stored here is checked by checkJobCardCr.
     */
    fun insertCrData(crId: String?) {
        jobCardOrderModel?.crId = crId
    }

    /**
     * The code is read back by showGarageCodeConfirmPopup to preselect the spinner.
     */
    fun insertInsCode(code: String?) {
        jobCardOrderModel?.insCode = code
    }

    /**
     * Freezes the garage code the same way the insurance code observer does, so the next job card
     * press on an insurance order sends directly.
     */
    fun insertInsCode() {
        jobCardOrderModel?.isCodeFreezed = true
    }

    fun getCurrentStatus(): Int? {
        return currentStatusId
    }

    /**
     * Stores the id on the model as a string.
     */
    fun insertGarageId(garageId: Long?) {
        jobCardOrderModel?.garageId = garageId.toString()
    }

    /**
     * The estimated delivery stored here is the value the estimate send checks look at.
     */
    fun insertRemarkAndDate(remark: String?, date: String?) {
        jobCardOrderModel?.remark = remark
        jobCardOrderModel?.estimatedDelivery = date
    }

    /**
     * setStatus runs before the model is replaced, so its header update depends on the previous
     * model's order type and statusId. The new order is then pushed to the pages at index 4 and 0,
     * if they are the estimate and summary pages.
     */
    fun insertEstimateDeliveryTime(orderModel: OrderModel?) {

        if (orderModel != null) {
            setStatus(orderModel.orderStatus)
        }
        jobCardOrderModel = orderModel
        val orderEstimateFragment: BaseFragment? = orderDetailsPagerAdapter.getItem(4)

        val orderSummeryFragment = orderDetailsPagerAdapter.getItem(0)

        insertRemarkAndDate(jobCardOrderModel?.remark, jobCardOrderModel?.estimatedDelivery)

        (orderEstimateFragment as? OrderEstimateFragment)?.updateJobCard(
            jobCard = orderModel
        )

        (orderSummeryFragment as? OrderSummeryFragment)?.updatedSummeryFragmentData(
            jobCardOrderModel = orderModel
        )
    }

    /**
     * The button is redrawn only when the estimate page at index 4 is current; otherwise the new
     * flag shows the next time that tab is selected.
     */
    fun makeOrderEstimateApproved(estimateApproved: Int) {
        jobCardOrderModel?.estimateApproved = estimateApproved

        if (findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem == 4)
            checkEstimateSendOrApp(
                jobCardOrderModel?.sendEstimateEnabled,
                jobCardOrderModel?.sendEstimateToCST,
                estimateApproved
            )

    }

    /**
     * Follows the same pattern as makeOrderEstimateApproved, for the send-to-customer flag.
     */
    fun sendEstToCustomer(sendEstCST: Int) {
        jobCardOrderModel?.sendEstimateToCST = sendEstCST

        if (findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem == 4)
            checkEstimateSendOrApp(
                jobCardOrderModel?.sendEstimateEnabled,
                sendEstCST,
                jobCardOrderModel?.estimateApproved
            )
    }

    /**
     * Enabling the estimate also resets billSend to 0, which disables the payment tab's button for
     * non-insurance orders the next time that tab is selected. If no estimateCreatedAt was set, it
     * is stamped with the current time in milliseconds, which hides the overflow icon on the
     * details page for non-insurance orders.
     */
    fun sendEstimateEnabled(sendEstimateEnabled: Int) {
        jobCardOrderModel?.sendEstimateEnabled = sendEstimateEnabled
        jobCardOrderModel?.billSend = 0
        val currentItem = findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem
        if (currentItem == 4)
            checkEstimateSendOrApp(
                sendEstimateEnabled,
                jobCardOrderModel?.sendEstimateToCST,
                jobCardOrderModel?.estimateApproved
            )
        if (jobCardOrderModel?.estimateCreatedAt.isNullOrEmpty()) {
            jobCardOrderModel?.estimateCreatedAt = System.currentTimeMillis().toString()
        }

    }

    /**
     * billSend drives the payment tab: a value of 0 on a non-insurance order shows a disabled
     * "send bill" button.
     */
    fun enableSendBillButton(enableSendBillButton: Int) {
        jobCardOrderModel?.billSend = enableSendBillButton
    }

    /**
     * Generating a bill also resets billSend, so for non-insurance orders the payment tab's button
     * goes back to the disabled send bill state.
     */
    fun isBillGenerated(isBillGenerated: Int) {

        jobCardOrderModel?.isBillGenerated = isBillGenerated
        jobCardOrderModel?.billSend = 0
    }

    /**
     * Setting the status id to "90" locks the buttons for CR users in enableViewButton, and the
     * second button is also dimmed and disabled here right away.
     */
    fun markPaymentComplete(orderStatus: Int) {
        jobCardOrderModel?.status?.id = "90"
        setStatus(orderStatus)
        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 0.5f
    }

    private fun completeOrderOnOrderSummery() {
        (orderDetailsPagerAdapter.getItem(0) as? OrderSummeryFragment)?.setCompletedButtonUi()
    }

    /**
     * Does the same as markPaymentComplete but leaves the second button alone.
     */
    fun markPaymentCompleteFromorderSummery(orderStatus: Int) {
        jobCardOrderModel?.status?.id = "90"
        setStatus(orderStatus)
    }

    fun markHealthCardComplete(healthCard: Int) {
        jobCardOrderModel?.isHealthCard = healthCard

    }

    /**
     * When not all health cards are green and the fleet type is not "0", the order's remark is
     * cleared.
     */
    fun allHealthCardGreen(allHealthCardGreen: Int) {
        jobCardOrderModel?.allHealthCardGreen = allHealthCardGreen
    if (allHealthCardGreen == 0){
        val fleetType=jobCardOrderModel?.fleetlList?.fleetType
        if(!fleetType.equals("0", true))
        jobCardOrderModel?.remark=""
    }

    }

    /**
     * The two divider views around the badge list are shown only when there is at least one badge.
     */
    private fun setTagView(header_badges_array: List<HeaderBadgesArray>?) {
        if (!header_badges_array.isNullOrEmpty()) {
            findViewById<View>(R.id.topView).visibility = View.VISIBLE
            findViewById<View>(R.id.bottomView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.topView).visibility = View.GONE
            findViewById<View>(R.id.bottomView).visibility = View.GONE
        }
    }

    /**
     * The badge list is always replaced. A non-empty coupon code copies the coupon id,
     * description, code, AMC text and health card display onto the order. An empty or null code
     * resets the coupon fields and the AMC text to 0 and empty strings, but leaves health card
     * display as it was. The nested coupon fields change only if the order already has
     * ordersCoupons.
     */
    fun setCouponCode(
        couponCode: String?,
        couponDescription: String?,
        couponId: Long?,
        amcText: String?,
        header_badges_array: List<HeaderBadgesArray>,
        healthCardDisplay: String
    ) {

        allTagsAdapter?.differ?.submitList(header_badges_array.toList())

        setTagView(header_badges_array = header_badges_array)
        if (!couponCode.isNullOrEmpty()) {
               jobCardOrderModel?.ordersCoupons?.couponId = couponId
               jobCardOrderModel?.ordersCoupons?.couponDetail?.description = couponDescription
               jobCardOrderModel?.ordersCoupons?.couponDetail?.code = couponCode
            jobCardOrderModel?.amc_text = amcText
            jobCardOrderModel?.health_card_display = healthCardDisplay

            if (!amcText.isNullOrEmpty()) {
            }
        } else {
            if ((couponCode?.length ?: 0) > 0 || (amcText?.length ?: 0) > 0) {
            }

            jobCardOrderModel?.ordersCoupons?.couponId = 0
            jobCardOrderModel?.ordersCoupons?.couponDetail?.description = ""
            jobCardOrderModel?.ordersCoupons?.couponDetail?.code = ""
            jobCardOrderModel?.amc_text = ""
        }
    }

    /**
     * The CR and garage checks show at most one toast per call. Page 1 is the details page when
     * the summary comes first, as it does for non-insurance orders.
     */
    fun checkJobCardCr() {
        val crId = jobCardOrderModel?.crId ?: ""
        // A CR is required only for orders whose orderOf equals "cyvirel" (ignoring case), and
        // a null crId counts as missing. The garage check runs only if the CR check passes, and
        // both failures jump to page 1.
        if (crId.isEmpty() && jobCardOrderModel?.orderOf.orEmpty().equals("cyvirel", true)) {
            CommonUtils.showToast(this@OrderWrapperActivity, getString(R.string.please_add_cr))
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 1
        } else if (jobCardOrderModel?.garage == null) {
            CommonUtils.showToast(this@OrderWrapperActivity, getString(R.string.please_add_garage))
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 1
        }

    }

    /**
     * Only the first non-blank invoice date is kept; later calls do not overwrite it.
     */
    fun setInvoiceDate(invoiceDate: String?) {
        if (jobCardOrderModel?.generated_at.isNullOrBlank()) {
            jobCardOrderModel?.generated_at = invoiceDate
        }
    }

    fun setOBDDin(obdDin: String?) {
        jobCardOrderModel?.car?.obd_din = obdDin
    }

    fun setOBDConnected(obdConnected: Int) {
        jobCardOrderModel?.checkObdConnected = obdConnected
    }

    fun setFirstAmc(firstAmc: Boolean) {
        jobCardOrderModel?.is_first_amc = firstAmc
    }

    fun setVoice(voiceUrl: String) {
        jobCardOrderModel?.voiceUrl = voiceUrl
    }

    fun setAmc(amc: Boolean) {
        jobCardOrderModel?.isAmc = amc
    }

    fun setFlatDiscount(flatDiscount: String) {
        jobCardOrderModel?.flatDiscount = flatDiscount
    }

    override fun getLayout(): Int {
        return R.layout.activity_order_wrapper
    }

    /**
     * 30 is the "DIAGNOSTIC COMPLETE" status in the map, and the same value as the estimate gate
     * in onClick, which compares with the literal.
     */
    object StatusConstants {
        const val DIAGNOSTIC_COMPLETE = 30
    }

    /**
     * Must run before the badge list is filled; the horizontal list gets a new adapter each time
     * it runs.
     */
    fun setRecyclerView(){
        val rvAllTags = findViewById<RecyclerView>(R.id.rvAllTags)
        rvAllTags.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        allTagsAdapter=AllTagsAdapter()
        rvAllTags.adapter = allTagsAdapter
    }

    /**
     * AT_WORKSHOP_INSURANCE and AT_WORKSHOP_RETAIL equal the thresholds 1000 and 20 that
     * checkVisibility compares as literals, and the map labels both AT WORKSHOP. The KIFAYAT_
     * constants hold the same fleet id strings that the page and button checks compare as
     * literals.
     */
    companion object {
        const val AT_WORKSHOP_INSURANCE = 1000
        const val AT_WORKSHOP_RETAIL = 20
        const val KIFAYAT_73 = "73"
        const val KIFAYAT_74 = "74"
        const val KIFAYAT_94 = "94"
        const val KIFAYAT_96 = "96"
        const val KIFAYAT_97 = "97"
        const val KIFAYAT_98 = "98"
        const val KIFAYAT_298 = "298"
        const val KIFAYAT_299 = "299"
        const val KIFAYAT_300 = "300"
        const val KIFAYAT_301 = "301"
        const val KIFAYAT_302 = "302"
        const val KIFAYAT_303 = "303"
    }

}
