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

class OrderEstimateFragment : BaseFragment(), RecyclerItemClickListener,
    View.OnClickListener {

    private lateinit var packageListAdapter: OrderEstimateAdapter
    private lateinit var serviceListAdapter: OrderEstimateAdapter
    private lateinit var packageList: ArrayList<OrderEstimateMergedModel>
    private lateinit var servicesList: ArrayList<OrderEstimateMergedModel>
    private var crType: String = ""
    private var userType: String = ""
    private var jobCardOrderModel: OrderModel? = null
    private val orderViewModel: OrderViewModel by sharedViewModel()
    private var packageName: String = ""
    private var orderId: String? = null
    private var packageId = 0
    private var fleetId: String? = null
    private var type: String = ""
    private var isMilesRemoved = 0
    private lateinit var reasonList: ArrayList<ServiceRemoveReasonModel>
    private var orderEstimate: OrderEstimateResponseModel? = null
    private var mTotal = 0.0
    private var packageNameTotal = 0.0
    private val paramMap = HashMap<String, Any>()
    private val removeItems = arrayListOf<OrderEstimateMergedModel>()
    private val removeServiceItems = ArrayList<EstimateRemoveItems>()
    private val removePackage = ArrayList<EstimateRemoveItems>()
    private var percentage: Double? = 0.0
    private var isPackageRemoved = false
    private var subOrderList = ArrayList<WorkDone>()
    private var removedPosition = -1
    private val packageRemove: EstimateRemoveItems = EstimateRemoveItems()
    private var bitmap: Bitmap? = null
    val list = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var isFirstAmc = false
    private var managePermissions: ManagePermissions? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        packageList = ArrayList()
        servicesList = ArrayList()
        reasonList = ArrayList()
        arguments?.let {
            jobCardOrderModel = it.getParcelable("order_model")
            fleetId = it.getString("fleet_id") ?: jobCardOrderModel?.fleetId.toString()
            orderId = it.getString("order_id") ?: jobCardOrderModel?.orderId.toString()
        } ?: activity?.supportFragmentManager?.popBackStack()
        // Must run before the adapters are built, since both adapters take the userType read here.
        checkSlotVisible()
        addMilePartClickable(true)
        setMalaysiaCheck()
        initPermission()
        jobCardOrderModel?.let {
            // paramMap is filled once here and reused by every later estimate request, including
            // refresh and onResume.
            paramMap["order_id"] = it.orderId ?: "0"
            paramMap["hstOrderActId"] = "0"
            // Order type 103 always hides the parts card and sends contract_type "103" with
            // is_cyvirel "1", except when both orderOf and insuranceOrderOf are "Garage"
            // (case-insensitive); then is_cyvirel is "0" and no contract_type is set.
            if (it.orderType == 103) {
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
        requireView().findViewById<CardView>(R.id.cvPackageDetailsCardMech).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.clearPackageMech).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addParts).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.addPackageServicesJobCard).setOnClickListener(this)
        setOrderObserver()
        setInitData()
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
            it.setOnRefreshListener {
                // Resets the total, both lists and the removal state before refetching, so the new
                // estimate is not added on top of the old one.
                mTotal = 0.0
                packageList.clear()
                servicesList.clear()
                removePackageServiceItems()
                packageListAdapter.notifyDataSetChanged()
                serviceListAdapter.notifyDataSetChanged()
                // The package section stays hidden until a new estimate arrives.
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

    private fun setMalaysiaCheck() {
        // Other-country orders never get the parts card; nothing here shows it again once hidden.
        if (checkOtherCountry()) {
            requireView().findViewById<CardView>(R.id.addParts).visibility = View.GONE
        }
    }

    /**
     * Sets the rupee variants of the total, discount and final amount labels.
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
        // Fetches only while both lists are empty, so returning to this screen keeps loaded data.
        // This runs after onActivityCreated, so paramMap is already filled for the first load.
        if (packageList.isEmpty()&&servicesList.isEmpty()) {
            requireView().findViewById<ProgressBar>(R.id.pbEstimate).visibility = View.VISIBLE
            orderViewModel.getOrderEstimate(paramMap)
        }
    }


}
