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

class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    private var allTagsAdapter: AllTagsAdapter? = null
    private var orderDetailsPagerAdapter: OrderDetailsPagerAdapter? = null
    private var tabTitles: ArrayList<String>? = null
    private var jobCardOrderModel: OrderModel? = null
    private var leadModel: LeadModel? = null
    private var passedOrderId: String? = null
    private var generateLinkDialog: AlertDialog? = null
    private var userType: String? = null
    private var crType: String? = ""
    private var downloading: Boolean = false
    private var downloadId: Long = 0
    private var pDialog: ProgressDialog? = null
    private lateinit var hashMap: HashMap<Int, String>
    private var currentStatusId: Int? = 0
    private var mAlertDialog: AlertDialog? = null
    private var isRefreshEnable: Boolean = false

    override val viewModel: OrderViewModel by viewModel()

    /**
     * Saved under the same "order_id" key that onCreate reads from the launch intent extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", passedOrderId)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.hideKeyboard(this)
    }

    // Marks the job card or bill as sent when a matching event arrives for the open order
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Acts only when the event's "order_id" equals the open order's id: type "19" marks the
        // job card as sent, and type "20" sets billSend to 1 on the held model.
        override fun onReceive(context: Context?, intent: Intent) {
            val orderId = intent.getStringExtra("order_id")
            val openPage = intent.getStringExtra("type")
            if (orderId == jobCardOrderModel?.orderId && openPage == "19") {
                setJobCardSend()
            }

            if (orderId == jobCardOrderModel?.orderId && openPage == "20") {
                jobCardOrderModel?.billSend = 1
            }
        }
    }

    private var arrivalMode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(true)
        tabTitles = ArrayList()


        setRecyclerView()

        // If allTagsAdapter is still null here, the ?. call skips this silently and tag clicks do
        // nothing.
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
        setOrderObserver()
        // This must run before anything reads hashMap, because a lateinit read before assignment
        // throws. It also needs getString, so it has to come after super.onCreate.
        createStatus()
        listenBroadcastReceiver()
        userType = viewModel.sharedPreference.getString(this, "user_type")
        crType = viewModel.getStringSharedPreference("cr_type")
        intent.extras?.apply {
            jobCardOrderModel = this.getParcelable("order_model")
            this@OrderWrapperActivity.leadModel = this.getParcelable("lead_model")
            allTagsAdapter?.differ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
            setTagView(jobCardOrderModel?.header_badges_array?.toList())

        }
        // A model passed in the extras is shown directly, with GENERAL used when orderType is
        // null. Without one, the order is fetched by "order_id". With no extras at all the
        // activity finishes. With extras but an empty order_id, there is neither a fetch nor a
        // finish.
        jobCardOrderModel?.let {
            setFragmentInViewPager(it, it.orderType ?: AppENUM.OrderTypeENUM.GENERAL)
            setClickListener()
        } ?: run {
            val hashMap = setParamsForApiCall()
            intent.extras?.apply {
                if (!this.getString("order_id").isNullOrEmpty()) {
                    showLoader(true)
                    hashMap["order_id"] = this.getString("order_id")
                    viewModel.getOrderFromId(hashMap)
                }
            } ?: finish()
        }
    }

    private fun listenBroadcastReceiver() {
        // Paired with the unregister in onDestroy, so the receiver lives as long as the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("custom-event-name"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy()
    }


    /**
     * Status id to label. Retail codes run from 5 to 350 and insurance codes from 850 to 1400, so
     * the same label can appear under two ids (for example "NEW ORDER" under 5 and 850). Keys must
     * stay unique, because a repeated put overwrites the earlier label.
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

    override fun onBackPressed() {
        // The result is set only when no fragment is on the back stack, that is, when this press
        // leaves the activity. It carries isRefreshEnable under AppENUM.DATA and must be set
        // before super finishes the activity.
        if (supportFragmentManager.backStackEntryCount == 0) {
            val data = Intent()
            data.putExtra(AppENUM.DATA, isRefreshEnable)
            this@OrderWrapperActivity.setResult(Activity.RESULT_OK, data)
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * These match the "AT WORKSHOP" keys in the status map, 1000 for insurance and 20 for
         * retail.
         */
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
