/*
 * Shows one escalation's details, its history and the related order, and lets the user open the
 * order, dial the customer, or add a comment or status change. The order id and list model come
 * from the arguments, or the order id from saved state after recreation. onResume requests details
 * only while none are loaded. The detail observer fills the views, clears the history and then
 * requests history. The history observer appends entries and enables the action buttons, and an
 * EscalationUpdatedEvent starts the same reload.
 */
package cyvirel.executive.fragments.views.escalation

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.escalation.EscalationHistoryAdapter
import cyvirel.executive.fragments.viewmodel.EscalationViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.models.escalation.EscalationDetailModel
import cyvirel.executive.models.escalation.EscalationListModel
import cyvirel.executive.models.eventbus.EscalationUpdatedEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.setSafeOnClickListener
import kotlinx.android.synthetic.main.fragment_escalation_detail.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * setData builds several labels by joining strings directly in setText calls.
 */
@SuppressLint("SetTextI18n")
class EscalationDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Koin scopes this view model to the host activity, so other fragments on that activity share
     * the same LiveData.
     */
    private val escalationViewModel: EscalationViewModel by sharedViewModel()
    /**
     * Used for both the detail and history requests; kept across recreation under "order_id".
     */
    private var orderId = ""
    /**
     * Filled from the loaded order's phone; while empty, tapping the number does nothing.
     */
    private var mobileNumber = ""
    /**
     * Supplies the created and updated dates, the title car name and the refunded amount shown in
     * setData.
     */
    private var escalationModel: EscalationListModel? = null
    /**
     * Stays null until a detail response succeeds; onResume uses null to decide whether to load,
     * and the bottom sheets receive this value.
     */
    private var escalationDetails: EscalationDetailModel? = null
    /**
     * The adapter holds this same list instance, so changing it and calling notifyDataSetChanged
     * updates the screen.
     */
    private val historyList = arrayListOf<EscalationDetailModel>()
    /**
     * Built in onActivityCreated; both observers call it, so it must exist before any result
     * arrives.
     */
    private lateinit var escalationHistoryAdapter: EscalationHistoryAdapter

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_escalation_detail
    }

    /**
     * Only the order id is saved; the escalation model is read again from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("order_id", orderId)
        super.onSaveInstanceState(outState)
    }

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // After recreation the order id is read back from the saved state and the escalation
        // model from the arguments.
        if (savedInstanceState != null) {
            // Falls back to an empty id if the key is missing.
            orderId = savedInstanceState.getString("order_id","")
            escalationModel = arguments?.getParcelable("escalation_model")
        }
        else{
            arguments?.let {
                orderId = it.getString("order_id","")
                escalationModel = it.getParcelable("escalation_model")
            } ?: run {
                CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        escalationDetailsSwipe.setOnRefreshListener {
            // A pull to refresh starts a request only when neither loader is showing; otherwise
            // the spinner is stopped so no second request overlaps a running one.
            if (fragmentMaterialLoader.visibility != View.VISIBLE && historyLoader.visibility != View.VISIBLE) {
                escalationViewModel.getEscalationDetail(orderId)
            } else {
                escalationDetailsSwipe.isRefreshing = false
            }
        }
        setObserver()
        // Each view's click is routed through onClick, which dispatches on the view id.
        tvOrderId.setSafeOnClickListener { onClick(tvOrderId) }
        tvMobileNo.setSafeOnClickListener { onClick(tvMobileNo) }
        addEscalationComment.setSafeOnClickListener { onClick(addEscalationComment) }
        updateEscalationStatus.setSafeOnClickListener { onClick(updateEscalationStatus) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).setSupportActionBar(toolbarEscalationDetail)
        toolbarEscalationDetail.setNavigationOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        escalationHistoryAdapter = EscalationHistoryAdapter(historyList)
        rvEscalationDetailsHistory.layoutManager = LinearLayoutManager(requireActivity())
        rvEscalationDetailsHistory.adapter = escalationHistoryAdapter
    }

    override fun onResume() {
        super.onResume()
        // Coming back to an already loaded screen does not refetch; the action buttons stay
        // disabled until history arrives.
        if (escalationDetails == null) {
            fragmentMaterialLoader.visibility = View.VISIBLE
            tvMobileNo.isEnabled = false
            updateEscalationStatus.isEnabled = false
            addEscalationComment.isEnabled = false
            escalationViewModel.getEscalationDetail(orderId)
        }
    }

    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        // Shows the loader and reloads details, and a successful detail result then reloads
        // history.
        if(event is EscalationUpdatedEvent){
            fragmentMaterialLoader.visibility = View.VISIBLE
            escalationViewModel.getEscalationDetail(orderId)
        }

    }

    fun setObserver() {
        escalationViewModel.escalationDetailLiveData.observe(this, EventObserver { it ->
            fragmentMaterialLoader.visibility = View.GONE
            escalationDetailsSwipe.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // The toast appears unless data is non-null and is an EscalationDetailModel;
                    // the phone view is enabled for any non-null data, even if the cast fails.
                    if (!(it.data != null && it.data.let { data ->
                            tvMobileNo.isEnabled = true
                            (data as? EscalationDetailModel)?.let {
                                escalationDetails = it
                                mobileNumber = escalationDetails?.order?.phone ?: ""
                                setData()
                                // History is cleared before being requested again, because the
                                // history observer appends; without this a refresh would duplicate
                                // entries.
                                historyList.clear()
                                escalationHistoryAdapter.notifyDataSetChanged()
                                escalationViewModel.getEscalationHistory(orderId)
                                true
                            } ?: false
                        })
                    ) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    // A failed detail load closes the screen.
                    CommonUtils.showToast(activity, it.errorMessage)
                    activity?.supportFragmentManager?.popBackStack()
                }
            }
        })

        escalationViewModel.escalationHistoryLiveData.observe(this, EventObserver {
            historyLoader.visibility = View.GONE
            escalationDetailsSwipe.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    // Same pattern as the detail result: the buttons are enabled for any non-null
                    // data, and the toast shows if it is null or not a List.
                    if (!(it.data != null && it.data.let { data ->
                            updateEscalationStatus.isEnabled = true
                            addEscalationComment.isEnabled = true
                            tvMobileNo.isEnabled = true
                            (data as? List<EscalationDetailModel>)?.let { newList ->
                                historyList.addAll(newList)
                                escalationHistoryAdapter.notifyDataSetChanged()
                                true
                            } ?: false
                        })
                    ) {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    // A failed history load keeps the screen open and shows only the message.
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * Reads from both escalationDetails and escalationModel, so it is called only after details
     * load.
     */
    fun setData() {
        //Set Escalation Details Data
        tvEscalationId.text = escalationDetails?.escalationId ?: ""
        tvCreatedAt.text = escalationModel?.createdAt
        tvUpdate.text = escalationModel?.updatedAt
        // Shows the gateway name followed by the payment mode in brackets, for example a gateway
        // "G" and mode "UPI" give "G(UPI)".
        tvMode.text =
            escalationDetails?.refund?.gateWayName + "(" + escalationDetails?.refund?.paymentMode + ")"
        tvTransaction.text = escalationDetails?.refund?.refund_status
        tvTransactionDate.text = escalationDetails?.refund?.refundDate
        tvReceivedBy.text = escalationDetails?.refund?.receivedBy
        tvCarNameTitle.text =
            escalationModel?.brandName + " " + escalationModel?.carName
        // The refund block is made visible only when the detail's refunded amount is above zero.
        // The amount shown comes from the list model's refundedAmount, after the Indian rupee
        // sign.
        escalationDetails?.refund?.amount_refunded?.let { amount ->
            if (amount > 0) {
                clRefund.visibility = View.VISIBLE
                tvAmount.text = "\u20B9" + escalationModel?.refundedAmount
            }
        }

        tvStatus.text = escalationDetails?.statusObj?.name ?: ""
        tvMobileNo.text = mobileNumber
        tvRating.text = getString(
            R.string.rating_placeholder,
            escalationDetails?.order?.rating.let { if (it == null) 0L else it })
        tvCustFeedDescription.text = escalationDetails?.customerRemark ?: ""

        //Set Order Details Data
        tvOrderId.text = escalationDetails?.orderId ?: ""
        // Brand and model each default to empty text and are joined by a space.
        tvCarName.text = (escalationDetails?.order?.carObj?.carTypeObj?.brand?.name
            ?: "") + " " + (escalationDetails?.order?.carObj?.carTypeObj?.model?.name ?: "")
        tvCustomerName.text = escalationDetails?.order?.name ?: ""
        tvRegNo.text = escalationDetails?.order?.carObj?.registrationNo ?: ""
        tvGarageName.text = escalationDetails?.order?.garageObj?.name ?: ""
        tvCrName.text = escalationDetails?.crObj?.name ?: ""
        tvJobTypeTitle.text = escalationDetails?.jobType ?: ""
        tvCityName.text = escalationDetails?.order?.fleetObj?.cityObj?.name ?: ""

        //Set Escalation Reason Data
        tvEscalationTypeOneText.text = escalationDetails?.escalationType1Obj?.name ?: ""
        tvEscalationTypeTwoText.text = escalationDetails?.escalationType2Obj?.name ?: ""
        tvEscalationSourceText.text = escalationDetails?.soueceObj?.name ?: ""
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvOrderId -> {
                activity?.let {
                    val intent = Intent(it, OrderWrapperActivity::class.java)
                    // The order screen receives the id from this fragment's arguments.
                    intent.putExtra("order_id", arguments?.get("order_id") as String?)
                    it.startActivity(intent)
                }
            }
            R.id.tvMobileNo -> {
                // ACTION_DIAL opens the dialer with the number filled in, prefixed by the
                // mobile_code resource, without placing the call. Any exception, such as having no
                // dialer app, is ignored.
                if (mobileNumber.isNotEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data =
                            Uri.parse("tel:" + getString(R.string.mobile_code) + mobileNumber)
                        startActivity(intent)
                    } catch (_: Exception) {
                    }
                }
            }
            R.id.escalationCallIntent -> {
                try {
                    // ACTION_CALL places the call directly; any exception shows the generic error
                    // toast.
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$escalationDetails")
                    startActivity(intent)
                } catch (_: Exception) {
                    CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                }
            }
            R.id.addEscalationComment -> {
                val bundle = Bundle()
                // The comment and status actions open the same bottom sheet with the loaded
                // details. SHOW_STATUS tells it whether to include the status choice. If the
                // factory returns null, nothing is shown.
                bundle.putParcelable("escalation_model", escalationDetails)
                bundle.putBoolean("SHOW_STATUS", false)
                FragmentFactory.fragmentBottomSheet(
                    "ESCALATION_STATUS_DIALOGUE",
                    bundle
                )?.let {
                    it.show(parentFragmentManager, it.javaClass.name)
                }
            }
            R.id.updateEscalationStatus -> {
                val bundle = Bundle()
                bundle.putParcelable("escalation_model", escalationDetails)
                // Same sheet as the comment action, with SHOW_STATUS set to true for a status
                // update.
                bundle.putBoolean("SHOW_STATUS", true)
                FragmentFactory.fragmentBottomSheet(
                    "ESCALATION_STATUS_DIALOGUE",
                    bundle
                )?.let {
                    it.show(parentFragmentManager, it.javaClass.name)
                }
            }
        }
    }
}
