/*
 * Shows one lead's details and runs the actions a user can take on it: calling the customer,
 * sharing the lead text, changing its status and starting an order. Data arrives in one of two
 * ways. Either a LeadModel comes in the arguments, which setData renders before it asks for the
 * sharing detail, or only a lead id comes, and setLeadDataFromApi renders the sharing-detail
 * response. In both cases copyAndShareLeadDetail then builds the share text and the HTML summary.
 * Menu choices arrive as event-bus messages, and dialog results return through onActivityResult
 * and onDialogClickSuccess; each becomes a request map for LeadViewModel, whose LiveData observers
 * show the outcome, report to the target fragment and close the screen.
 */
package cyvirel.executive.fragments.views.leadsection.leaddetail

import android.Manifest
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.firebase.analytics.FirebaseAnalytics

import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.createorder.CreateOrderActivity
import cyvirel.executive.fragments.views.lead.CheckLeadExist
import cyvirel.executive.fragments.views.leadsection.customdialog.FollowUpCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.UnAnsweredDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.WhatsAppOptionDialog
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.FollowUpDialogClick
import cyvirel.executive.interfaces.Pagination
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.FleetSelectedEvent
import cyvirel.executive.models.eventbus.LeadMenuSelected
import cyvirel.executive.models.lead.LeadMessageModel
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.orders.response.OrderLeadBaseModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import java.util.ArrayList
import java.util.HashMap

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements several callback interfaces so that views, dialogs and the event bus all report back
 * to this one fragment; the RecyclerItemClickListener and Pagination methods are left empty.
 */
class LeadDetailFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener,
    Pagination, FollowUpDialogClick {
    val params = Bundle()
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Lead passed in the arguments. It stays null when the screen is opened with only a lead id,
     * and most request maps then fall back to leadId.
     */
    private var leadModel: LeadModel? = null
    private val leadViewModel: LeadViewModel by viewModel()
    /**
     * When true, both setData and setLeadDataFromApi hide the update button.
     */
    private var isShow: Boolean = false
    private lateinit var dataList: ArrayList<OrderLeadBaseModel>
    /**
     * Status key forwarded unchanged to the status bottom sheet. Bundle.getInt returns 0 for a
     * missing key, so once arguments exist the -1 default is always replaced.
     */
    private var key: Int = -1
    /**
     * Lead id from the arguments. It is used whenever leadModel or its id is null, and its
     * emptiness alone decides whether setValidationData shows the order id row.
     */
    private var leadId: String? = ""
    /**
     * Marked share text built in copyAndShareLeadDetail. It is lateinit, and the sharing-detail
     * observer enables the share button only after the text has been built.
     */
    private lateinit var sharingMessageString: String
    private lateinit var showLeadDetails: String
    private var mobileNumber: String = ""
    /**
     * Cache of the dead-status options from the first hitDeadData response. Once it is filled,
     * later taps on tvDead open the dialog without sending a new request.
     */
    private lateinit var answeredModelList: ArrayList<UnAnsweredModel>
    /**
     * Number kept across the asynchronous permission request, so that the verifyCall observer can
     * dial it once the verification request returns.
     */
    private var mobile: String = ""

    override fun getFragmentLayout(): Int = R.layout.fragment_lead_update_status

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Lists and observers are set up here, before onActivityCreated sends the first
        // sharing-detail request, so the observers are in place when results arrive.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        dataList = ArrayList()
        answeredModelList = ArrayList()
        setObserver()
        setCLickListeners()
    }

    private fun setCLickListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btnUpdate).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnCopyAndShare).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvHistory).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The progress bar stays visible until the sharing-detail observer hides it, whether that
        // call succeeds or fails.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        arguments?.let {
            leadModel = it.getParcelable("lead_model")
            leadId = it.getString("lead_id")
            key = it.getInt("STATUS_KEY")
            isShow = it.getBoolean("show")
            // setData returns Unit, which is non-null, so the run block executes only when no
            // lead_model was passed. In that case the screen is filled later from the
            // sharing-detail response.
            leadModel?.let { setData(it) } ?: run {
                leadViewModel.getLeadSharingDetail(leadId)
            }
        } ?: run {
            // With no arguments there is neither a model nor an id to load, so the screen is
            // removed at once.
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The share dialog receives the text with its asterisk markers, which wrap each bold
            // value for WhatsApp, while the clipboard copy below has every asterisk removed.
            R.id.btnCopyAndShare -> {
                activity?.let {
                    WhatsAppOptionDialog(it, sharingMessageString).show()
                }
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                val clip = ClipData.newPlainText("Lead Detail", sharingMessageString.replace("*", ""))
                clipboard.setPrimaryClip(clip)
                CommonUtils.showToast(context, getString(R.string.copy_to_clipboard))
            }
            // Opens the status bottom sheet with the status key and, when a model exists, its
            // isOnlyMiles flag under AppENUM.DATA.
            R.id.btnUpdate -> {
                val args = Bundle()
                args.putInt("STATUS_KEY", key)
                leadModel?.let {
                    args.putBoolean(AppENUM.DATA, it.isOnlyMiles)
                }
                val bottomSheetFragment =
                        FragmentFactory.fragmentBottomSheet("LEAD_DETAIL_STATUS", args)
                bottomSheetFragment?.show(parentFragmentManager, bottomSheetFragment::class.java.name)
            }
            R.id.tvHistory -> {
                val bundle = Bundle()
                // Prefers the model's lead id and falls back to the argument id when the model or
                // its id is null.
                bundle.putString("lead_id", leadModel?.leadId ?: leadId)
                val fragmentFactory = FragmentFactory.fragment("LEAD_HISTORY", bundle)
                // Registers this fragment as target with request code 1, so the history screen can
                // reach it through targetFragment.
                fragmentFactory?.setTargetFragment(this, 1)
                addFragmentUtil(activity, fragmentFactory)
            }
        }
    }

    /**
     * Turns the sharing-detail response into two strings: sharingMessageString, the marked plain
     * text for sharing, and showLeadDetails, the HTML summary shown in tvLeadDetails. It also
     * fills the detail cards and the rows that show or hide by content. The three detail cards are
     * made visible before any field is filled.
     */
    private fun copyAndShareLeadDetail(result: LeadMessageModel?) {
        try {
            requireView().findViewById<CardView>(R.id.cvCustomerDetail).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cvCarDetails).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.cvOrderDetails).visibility = View.VISIBLE
            setEstimateRemarks(result)
            // The assigned-CE row and its title are hidden together when the value is null or
            // empty; the same pattern is used for preferred time below.
            if (result?.assignCe.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvAssignCe).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvAssignCeTitle).visibility =
                        View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvAssignCe).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvAssignCeTitle).visibility =
                        View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tvAssignCe).text = result?.assignCe
            requireView().findViewById<TextView>(R.id.tvUserLocation).text = result?.userLocation
            requireView().findViewById<TextView>(R.id.tvDateOfVisit).text = result?.dateOfVisit
            val preferredTime = result?.preferredTime
            requireView().findViewById<TextView>(R.id.tvPreferredTime).text =
                    preferredTime
            if (preferredTime.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvPreferredTime).visibility =
                        View.GONE
                requireView().findViewById<TextView>(R.id.tvPreferredTimeTitle).visibility =
                        View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvPreferredTime).visibility =
                        View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvPreferredTimeTitle).visibility =
                        View.VISIBLE
            }
            val address = result?.address
            // Falls back to mapLocation whenever address is null or empty. For example, address ""
            // shows mapLocation, and a null result sets the text to null, which leaves the view
            // empty.
            if (result != null && address != null) {
                if (address.isEmpty())
                    requireView().findViewById<TextView>(R.id.tvAddress).text = result.mapLocation
                else {
                    requireView().findViewById<TextView>(R.id.tvAddress).text = result.address
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvAddress).text = result?.mapLocation

            }

            // These three hold the real contact values so they can be restored after the masked
            // share text has been built.
            var showMobileNo: String?
            var showAddress: String?
            var locationShow: String?
            result?.let {
                showMobileNo = it.mobile
                showAddress = it.address
                locationShow = it.location
                // Only arrivalMode 1 gives "PickUp"; any other value, including null, gives
                // "Walkin". The label is written back onto the model, where both strings below
                // read it.
                if (it.arrivalMode == 1) {
                    result.arrivalModeText = "PickUp"
                } else {
                    result.arrivalModeText = "Walkin"
                }
                // Masked leads keep the customer's contact details out of the shared text
                if (it.isMasked == 1) {
                    result.mobile = "Check on Garage App"
                    result.address = "Check on Garage App"
                    result.location = "N.A"
                }
                // Each value is wrapped in asterisks except the trailing block of plain fields.
                // The click-to-open-order line is added only when leadType equals "subscription
                // lead", ignoring case. Because it and result are the same object, this text picks
                // up the masked values set just above.
                sharingMessageString= "Name : *" + it.name + "*" +
                        "\nAddress : *" + it.address + "*" +
                        "\nLocation : *" + it.location + "*" +
                        "\n\"\"Car Name : *" + it.carName + "*" +
                        "\nArrival Mode : *" + it.arrivalModeText + "*" +
                        "\n\"\"Garage : *" + it.garage + "*" +
                        "\nAssign CR : *" + it.assignCr + "*" +
                        "\nLead Status : *" + it.leadStatus + "*" +
                        "\nLeadType : *" + it.leadType + "*" +
                        "\nPreferred Time : *" + it.preferredTime + "*" +
                        "\n\nEstimate Remarks :\n" + it.estimateRemarks +
                        "\n\nLead Estimate :\n" +
                        "Amount Before Discount : *" + it.amountBeforeDiscount + "*\n" +
                        "Amount After Discount : *" + it.amountAfterDiscount + "*" +
                        "\n\nOrder ID : " + it.orderId + "\n" +
                        "Registration No. : " + it.regNo + "\n" +
                        "Alternate Mobile : " + it.alternateMobile + "\n" +
                        "\nMap Location : " + it.mapLocation + "\n" +
                        "Car Variant : " + it.carName + "\n" +
                        "Coupon Code : " + it.couponCode + "\n" +
                        "Date of visit : " + it.dateOfVisit + "\n" +
                        "Assign CE : " + it.assignCe + "\n" +
                        "Assign GI : " + it.assignGi + "\n" +
                        "Source : " + it.source + "\n" +
                        "Insurance Company : " + it.insuranceCompany + "\n" +
                        (if (it.leadType.equals("subscription lead", true)) "Click to open order : "+ it.clickToOpenOrder + "\n" else "") + "\n\nUser Location :" + it.userLocation
                // Puts the saved values back on the same object, so the on-screen HTML summary
                // below shows the real mobile, address and location even for masked leads.
                if (result?.isMasked == 1) {
                    result?.mobile = showMobileNo
                    result?.address = showAddress
                    result?.location = locationShow
                }


                // The HTML summary adds Mobile, CR remarks and reference id, which the share text
                // lacks. Estimate-remark line breaks become <br /> tags with asterisks removed,
                // and the user location becomes an anchor whose text and href are both the
                // location value.
                showLeadDetails = "Name : " + it.name + "<br />\n" +
                        "Mobile : " + it.mobile + "<br />\n" +
                        "Address : <b>" + it.address + " </b><br />\n" +
                        "Location : " + it.location + "<br />\n" +
                        "Car Name : " + it.carName + "<br />\n" +
                        "Arrival Mode : <b>" + it.arrivalModeText + "</b> <br />\n" +
                        "Garage : <b>" + it.garage + "</b><br />\n" +
                        "Assign CR : <b>" + it.assignCr + "</b><br />\n" +
                        "Lead Status : " + it.leadStatus + "<br />\n" +
                        "LeadType : <b>" + it.leadType + "</b><br />\n " +
                        "<br />\n" +
                        "Estimate Remarks : <br />" + it.estimateRemarks?.replace("\n", "<br />")?.replace("*", "") + "<br />\n" +
                        " <br />\n Cr Remarks : " + it.crRemarks +
                        "<br />\n " +
                        "<br />\n" +
                        "Lead Estimate : <br />\n" +
                        "Amount Before Discount : <b>" + it.amountBeforeDiscount + "</b><br />\n" +
                        "Amount After Discount : <b>" + it.amountAfterDiscount + "</b><br />\n" +
                        " <br />\n" +
                        "Order ID : " + it.orderId + " <br />\n" +
                        "Registration No. : " + it.regNo + " <br />\n" +
                        "Alternate Mobile : " + it.alternateMobile + " <br />\n" +
                        "\n" +
                        "Map Location : <b>" + it.mapLocation + "</b> <br />\n" +
                        "Car Variant : " + it.carName + " <br />\n" +
                        "Coupon Code : " + it.couponCode + " <br />\n" +
                        "Date of visit : " + it.dateOfVisit + " <br />\n" +
                        "Preferred Time :  " + it.preferredTime + " <br />\n" +
                        "Reference id : " + it.referenceId + " <br />\n" +
                        "Assign CE : " + it.assignCe + " <br />\n" +
                        "Assign GI : " + it.assignGi + " <br />\n" +
                        "Source : " + it.source + " <br />\n" +
                        "Insurance Company : " + it.insuranceCompany + " <br />\n " +
                        "<br />\n " +
                        (if (it.leadType.equals("subscription lead", true)) "Click to open order : <b>" + it.clickToOpenOrder + "</b>\n <br />\n" else "") + "\n \n" +
                        "User Location :<a href=\"" + it.userLocation + "\">" + it.userLocation + "</a>"

            }
            // String concatenation writes a null value as "null", and this turns it into "N.A".
            // For example, a null assignGi gives "Assign GI : null", which becomes "Assign GI :
            // N.A". This replacement is case-sensitive; the HTML one below ignores case.
            sharingMessageString = sharingMessageString.replace("null", "N.A")
            requireView().findViewById<TextView>(R.id.tvLeadDetails).text =
                    HtmlCompat.fromHtml(showLeadDetails.replace("null", "N.A", true), HtmlCompat.FROM_HTML_MODE_LEGACY)
            // LinkMovementMethod makes the anchor around the user location tappable inside the
            // TextView.
            requireView().findViewById<TextView>(R.id.tvLeadDetails).movementMethod =
                    LinkMovementMethod.getInstance()

        } catch (ex: Exception) {

        }
    }

    /**
     * Fills the estimate-remarks card from estimateRemarksToShow, plus the CR remarks, coupon code
     * and amount fields taken directly from the result.
     */
    private fun setEstimateRemarks(result: LeadMessageModel?) {
        try {
            // The card is hidden only when there is no estimate model and both coupon code and CR
            // remarks are blank. A null result meets all three checks and returns here, so result
            // is non-null from here on.
            if (result?.estimateRemarksToShow == null && result?.couponCode.isNullOrBlank() &&
                result?.crRemarks.isNullOrBlank()
            ) {
                requireView().findViewById<CardView>(R.id.cvEscalationRem).visibility = View.GONE
                return
            }
            // The model may still be null when only the coupon or the remarks are present; each
            // model-backed view then receives null and shows nothing.
            val model = result?.estimateRemarksToShow
            requireView().findViewById<CardView>(R.id.cvEscalationRem).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvServiceName).text =
                    model?.serviceName
            requireView().findViewById<TextView>(R.id.tvServiceType).text =
                    model?.serviceType
            requireView().findViewById<TextView>(R.id.tvCustomIssues).text =
                    model?.customIssuesIfany
            requireView().findViewById<TextView>(R.id.tvServiceAmount).text =
                    model?.serviceAmount
            requireView().findViewById<TextView>(R.id.tvBrandSelected).text =
                    model?.brandSelected
            requireView().findViewById<TextView>(R.id.tvServiceCount).text =
                    model?.serviceCount
            requireView().findViewById<TextView>(R.id.tvInclusions).text =
                    model?.inclusionsIfany
            requireView().findViewById<TextView>(R.id.tvOr).text = model?.originalAmount
            requireView().findViewById<TextView>(R.id.tvAppCoupon).text =
                    model?.appliedCouponIfany
            requireView().findViewById<TextView>(R.id.tvAppliedMoney).text =
                    model?.appliedGoAppMoneyIfany
            requireView().findViewById<TextView>(R.id.tvSubsDiscount).text =
                    model?.milesMembershipDiscount
            requireView().findViewById<TextView>(R.id.tvTotalAccess).text =
                    model?.totalAccessoriesAmountIfany
            requireView().findViewById<TextView>(R.id.tvCrRemarks).text = result?.crRemarks
            requireView().findViewById<TextView>(R.id.tvCouponCode).text = result?.couponCode
            val finalAmount = model?.finalAmount
            // A missing or empty finalAmount falls back to amountAfterDiscount in both amount
            // views. The !! is reached only with a non-null result, as the check above guarantees.
            if (finalAmount.isNullOrEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.tvFinalAmount).text =
                        result!!.amountAfterDiscount.toString()
                requireView().findViewById<TextView>(R.id.tvFinalAmt).text =
                        result.amountAfterDiscount.toString()
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvFinalAmount).text =
                        finalAmount
                requireView().findViewById<TextView>(R.id.tvFinalAmt).text = finalAmount
            }

            // If the final amount text is still empty after the fallback, the amount and its title
            // are hidden. They are never made visible again here.
            if (requireView().findViewById<AppCompatTextView>(R.id.tvFinalAmount).text.isNullOrEmpty()){
                requireView().findViewById<AppCompatTextView>(R.id.tvFinalAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.tvFinalAmountTitle).visibility = View.GONE
            }

            requireView().findViewById<TextView>(R.id.tvAmountAfter).text =
                    result?.amountAfterDiscount.toString()
            requireView().findViewById<TextView>(R.id.tvAmountBefore).text =
                    result?.amountBeforeDiscount.toString()
        } catch (ex: Exception) {


        }

    }

    /**
     * Renders the header and detail rows from a LeadModel passed in the arguments, then requests
     * the sharing detail, which fills the share text and estimate card.
     */
    private fun setData(leadSingleData: LeadModel) {
        if (isShow) {
            requireView().findViewById<AppCompatButton>(R.id.btnUpdate).visibility = View.GONE
        }
        // setNavigationOnClickListener replaces any earlier listener, so only the lambda set on
        // the next line stays active and the navigation icon pops the back stack.
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment)
                .setNavigationOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment).setNavigationOnClickListener { popBackStack() }
        requireView().findViewById<AppCompatTextView>(R.id.tvCstName).text =
                leadSingleData.name
        requireView().findViewById<TextView>(R.id.tvName).text =
                leadSingleData.name
        requireView().findViewById<TextView>(R.id.tvMobile).text =
                leadSingleData.mobile
        setValidationData(
            leadSingleData.orderId,
                leadSingleData.alternateMobile,
                leadSingleData.arrivalMode,
                leadSingleData.carVariant,
                leadSingleData.assignTo?.name,
                leadSingleData.insuranceCompany?.companyName
        )
        requireView().findViewById<TextView>(R.id.tvLocation).text =
                leadSingleData.location
        requireView().findViewById<TextView>(R.id.tvUserLocation).text =
                leadSingleData.dropLocation
        // Joins brand, model and car-type names with single spaces, using "" for any missing part.
        // For example, brand "B", no model and type "T" give "B  T", with two spaces.
        requireView().findViewById<TextView>(R.id.tvCarName).text =
                (leadSingleData.carType?.brand?.name
                    ?: "") + " " + (leadSingleData.carType?.model?.name ?: "") + " " + (leadSingleData.carType?.carType?.name
                        ?: "")
        requireView().findViewById<TextView>(R.id.tvRegNo).text =
                leadSingleData.registrationNo
        requireView().findViewById<TextView>(R.id.tvLeadIdd).text = leadSingleData.leadId
        requireView().findViewById<TextView>(R.id.tvSource).text =
                leadSingleData.source?.sourceName
        requireView().findViewById<TextView>(R.id.tvGarage).text =
                leadSingleData.garageDetails?.name
        requireView().findViewById<TextView>(R.id.tvLeadStatus).text =
                leadSingleData.status?.statusName
        requireView().findViewById<TextView>(R.id.tvLeadType).text =
                leadSingleData.leadType

        requireView().findViewById<TextView>(R.id.tvReferenceId).text =
                leadSingleData.registrationNo
        requireView().findViewById<AppCompatTextView>(R.id.tvAssignedGarage).text =
                leadSingleData.garageDetails?.name
        requireView().findViewById<AppCompatTextView>(R.id.tvLeadId).text = leadSingleData.leadId
        requireView().findViewById<AppCompatTextView>(R.id.statusName).text =
                leadSingleData.status?.statusName
        mobileNumber = leadSingleData.mobile.toString()
        // Because leadModel is non-null on this path, the sharing-detail observer skips
        // setLeadDataFromApi and only runs copyAndShareLeadDetail.
        leadViewModel.getLeadSharingDetail(leadSingleData.leadId)
        arguments?.let {
            // A deep-link launch goes straight to the fleet list with flow type LEAD_DETAILS. The
            // chosen fleet comes back as a FleetSelectedEvent, which opens order creation.
            if (it.getBoolean("lead_deep_link", false)) {
                val bundle = Bundle().apply {
                    putString("FLOW_TYPE", "LEAD_DETAILS")
                    putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { fragment -> fragment.show(parentFragmentManager, fragment::class.java.name) }
            }
        }
    }

    /**
     * Each optional field is shown with its title when it is non-empty and hidden together with it
     * otherwise, so a title never appears without its value.
     */
    private fun setValidationData(
        orderId: String?,
        alternateMobile: String?,
        arrivalMode: String?,
        carVariant: String?,
        assignName: String?,
        companyName: String?
    ) {
        if ((!alternateMobile.isNullOrEmpty())) {
            requireView().findViewById<TextView>(R.id.tvAltMobile).text = alternateMobile
            requireView().findViewById<TextView>(R.id.tvAltMobile).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAltMobileTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvAltMobile).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAltMobileTitle).visibility = View.GONE
        }
        if ((!arrivalMode.isNullOrEmpty())) {
            requireView().findViewById<TextView>(R.id.tvArrivalMode).text = arrivalMode
            requireView().findViewById<TextView>(R.id.tvArrivalMode).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvArrivalModeTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvArrivalMode).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvArrivalModeTitle).visibility = View.GONE
        }

        if ((!carVariant.isNullOrEmpty())) {
            requireView().findViewById<TextView>(R.id.tvCarVariant).text = carVariant
            requireView().findViewById<TextView>(R.id.tvCarVariant).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCarVariantTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvCarVariant).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvCarVariantTitle).visibility = View.GONE
        }
        // Visibility here depends on the fragment's leadId argument, not on orderId. When a lead
        // id argument exists, the order id row is hidden even if orderId has a value.
        if (leadId.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvOrderIdd).text = orderId
            requireView().findViewById<TextView>(R.id.tvOrderIdd).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvOrderIdTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvOrderIdd).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvOrderIdTitle).visibility = View.GONE
        }

        if ((!assignName.isNullOrEmpty())) {
            requireView().findViewById<TextView>(R.id.tvAssignedCr).text = assignName
            requireView().findViewById<TextView>(R.id.tvAssignedCr).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAssignedCrTitle).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvAssignedCrTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAssignedCr).visibility = View.GONE

        }
        if ((!companyName.isNullOrEmpty())) {
            requireView().findViewById<TextView>(R.id.tvInsuranceCompany).text = companyName
            requireView().findViewById<TextView>(R.id.tvInsuranceCompany).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvInsuranceCompanyTitle).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvInsuranceCompanyTitle).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvInsuranceCompany).visibility =
                View.GONE

        }


    }

    /**
     * Renders the header and detail rows from the sharing-detail response when no LeadModel was
     * passed. The observer calls it just before copyAndShareLeadDetail, so it does not send
     * another request.
     */
    private fun setLeadDataFromApi(leadSingleData: LeadMessageModel?) {
        if (isShow) {
            requireView().findViewById<AppCompatButton>(R.id.btnUpdate).visibility = View.GONE
        }
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment)
                .setNavigationOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbarLeadFragment)
                .setNavigationOnClickListener { popBackStack() }
        requireView().findViewById<AppCompatTextView>(R.id.tvCstName).text = leadSingleData?.name
        requireView().findViewById<TextView>(R.id.tvName).text = leadSingleData?.name
        requireView().findViewById<TextView>(R.id.tvMobile).text = leadSingleData?.mobile
        // arrivalModeText is assigned only inside copyAndShareLeadDetail, which runs after this
        // method, so here it holds whatever the response carried.
        setValidationData(
            leadSingleData?.orderId,
                leadSingleData?.alternateMobile,
                leadSingleData?.arrivalModeText,
                leadSingleData?.carVarient,
            leadSingleData?.assignCr,
                leadSingleData?.insuranceCompany
        )
        requireView().findViewById<TextView>(R.id.tvLocation).text = leadSingleData?.location
        requireView().findViewById<TextView>(R.id.tvUserLocation).text =
                leadSingleData?.userLocation
        requireView().findViewById<TextView>(R.id.tvCarName).text = leadSingleData?.carName
        requireView().findViewById<TextView>(R.id.tvRegNo).text = leadSingleData?.regNo
        // Both id views use the leadId argument, since that id was the one requested on this path.
        requireView().findViewById<TextView>(R.id.tvLeadIdd).text = leadId
        requireView().findViewById<TextView>(R.id.tvSource).text = leadSingleData?.source
        requireView().findViewById<TextView>(R.id.tvGarage).text = leadSingleData?.garage
        requireView().findViewById<TextView>(R.id.tvLeadStatus).text = leadSingleData?.leadStatus
        requireView().findViewById<TextView>(R.id.tvLeadType).text = leadSingleData?.leadType
        requireView().findViewById<TextView>(R.id.tvReferenceId).text = leadSingleData?.regNo
        requireView().findViewById<AppCompatTextView>(R.id.tvAssignedGarage).text =
                leadSingleData?.garage
        requireView().findViewById<AppCompatTextView>(R.id.tvLeadId).text = leadId
        requireView().findViewById<AppCompatTextView>(R.id.statusName).text =
                leadSingleData?.leadStatus
        mobileNumber = leadSingleData?.mobile.toString()
        // Same deep-link handling as setData, so the fleet list opens on either loading path.
        arguments?.let {
            if (it.getBoolean("lead_deep_link", false)) {
                val bundle = Bundle().apply {
                    putString("FLOW_TYPE", "LEAD_DETAILS")
                    putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
                }
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { fragment -> fragment.show(parentFragmentManager, fragment::class.java.name) }
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

    /**
     * Handles menu choices posted as LeadMenuSelected events and fleet selections posted as
     * FleetSelectedEvent. Most branches either open a dialog with this fragment as target or send
     * a request whose result returns through setObserver.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is LeadMenuSelected -> {
                when (event.selectedView.id) {
                    R.id.tvOrder -> {
                        // Without an order id, the lead status is checked first; its observer
                        // decides between an alert, the fleet list and an "already exists" toast.
                        // With an order id, the existing order opens directly.
                        if (leadModel?.orderId.isNullOrEmpty()) {
                            // The loader is hidden by the lead-status observer in both its success
                            // and failure branches.
                            showLoader()
                            (leadModel?.leadId ?: leadId)?.let { leadId ->
                                leadViewModel.getLeadStatus(leadId)
                            }
                        } else {
                            startActivity(
                                Intent(activity, OrderWrapperActivity::class.java).apply {
                                    putExtra("order_id", leadModel?.orderId)
                                })
                        }
                    }
                    R.id.call -> {
                        // Same call path as the options-menu call item: the number is stored in
                        // the mobile field, and the call starts only after CALL_PHONE is granted
                        // and the verification request returns.
                        leadModel?.mobile?.let { mobile ->
                            this.mobile = mobile
                            // Runtime permission checks apply only from API 23; below that, the
                            // call proceeds at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (activity == null || ContextCompat.checkSelfPermission(
                                        activity as Context,
                                        Manifest.permission.CALL_PHONE
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    if (activity != null) {
                                        requestPermissions(
                                            arrayOf(Manifest.permission.CALL_PHONE),
                                            PHONE_CALL
                                        )
                                    }
                                } else {
                                    insertDataAndCallApi()
                                }
                            } else {
                                insertDataAndCallApi()
                            }
                        } ?: run {
                            activity?.getString(R.string.error_mob_no_no_exist)
                                ?.let { it1 ->
                                    CommonUtils.showToast(
                                        activity as Context,
                                        it1
                                    )
                                }
                        }

                    }
                    R.id.tvDead -> {
                        // The first tap fetches the dead-status options; the observer caches them
                        // and opens the dialog. Later taps reuse the cache.
                        if (answeredModelList.isNullOrEmpty()) {
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                    View.VISIBLE
                            val totalRequest = HashMap<String, Any?>()
                            totalRequest["lead_id"] = leadModel?.leadId ?: leadId
                            totalRequest["lead_status_id"] = leadModel?.statusId
                            // A HashMap keeps only the last value put for a key, so lead_status_id
                            // is sent as 28 and not as the model's statusId.
                            totalRequest["lead_status_id"] = 28
                            totalRequest["lead_type"] = leadModel?.leadType
                            leadViewModel.hitDeadData(totalRequest)
                        } else {
                            val bundle = Bundle().apply {
                                putParcelableArrayList("lead_model", answeredModelList)
                                putInt("LEAD_ORDER_TYPE", 900)
                            }
                            val fragmentFactory =
                                FragmentFactory.fragmentCustomDialog("DEAD_CUSTOM_DIALOG", bundle)
                            fragmentFactory?.setTargetFragment(this, 1)
                            fragmentFactory?.show(
                                parentFragmentManager,
                                fragmentFactory::class.java.name
                            )

                        }
                    }
                    R.id.tvFollowUp -> {
                        // The dialog receives this fragment as its FollowUpDialogClick, so its
                        // result arrives in onDialogClickSuccess.
                        activity?.let { activity ->
                            fragmentManager?.let { fragmentManager ->
                                FollowUpCustomDialog(activity, this, fragmentManager).show()
                            }
                        }

                    }
                    R.id.tvUnAnswered -> {
                        activity?.let { UnAnsweredDialog(it, this).show() }
                    }
                    // Pick-up and walk-in open the same dialog and differ only in LEAD_ORDER_TYPE,
                    // 900 or 1000. onActivityResult handles result codes with these same two
                    // values.
                    R.id.tvPickup -> {
                        val bundle = Bundle().apply {
                            putParcelable("lead_model", leadModel)
                            putInt("LEAD_ORDER_TYPE", 900)
                        }
                        val fragmentFactory =
                            FragmentFactory.fragmentCustomDialog("PICK_UP_CUSTOM_DIALOG", bundle)
                        fragmentFactory?.setTargetFragment(this, 1)
                        fragmentFactory?.show(
                            parentFragmentManager,
                            fragmentFactory::class.java.name
                        )

                    }
                    R.id.tvWalkin -> {
                        val bundle = Bundle().apply {
                            putParcelable("lead_model", leadModel)
                            putInt("LEAD_ORDER_TYPE", 1000)
                        }
                        val fragmentFactory =
                            FragmentFactory.fragmentCustomDialog("PICK_UP_CUSTOM_DIALOG", bundle)
                        fragmentFactory?.setTargetFragment(this, 1)
                        fragmentFactory?.show(
                            parentFragmentManager,
                            fragmentFactory::class.java.name
                        )

                    }
                }
            }
            is FleetSelectedEvent -> {
                // Only fleet selections made for this screen's flow are acted on; other flows post
                // the same event type.
                if (event.flowType == "LEAD_DETAILS") {
                    // Order creation needs the lead's car, so the flow stops with a toast when
                    // carType is null.
                    if (leadModel?.carType == null) {
                        CommonUtils.showToast(activity, "Please add car before creating estimate", true)
                        return
                    }
                    // Starts order creation with an empty order id, the selected fleet and the
                    // current lead model.
                    val intent = Intent(activity, CreateOrderActivity::class.java)
                    intent.putExtra(getString(R.string.order_id), "")
                    intent.putExtra("ORDER_OF", "cyvirel")
                    intent.putExtra("ORDER_FROM", 1)
                    intent.putExtra("leadModel", leadModel)
                    intent.putExtra("FLEET", event.selectedFleet)
                    intent.putExtra("order_from", 2)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Registers every LiveData observer used by this screen. Each failure branch shows the error
     * message, and error code 105 also opens the session dialog.
     */
    private fun setObserver() {
        leadViewModel.getLeadStatusLiveData().observe(this, EventObserver { result ->
            hideLoader()
            when (result) {
                is ResultState.Success -> {
                    val data = result.data
                    if (data != null) {
                        val exist = data as? CheckLeadExist
                        if (exist != null) {
                            // Closed ordering shows a blocking alert, an unconverted lead opens
                            // the fleet list, and a converted lead only gets a toast.
                            if (exist.ordering_closed) {
                                val builder = AlertDialog.Builder(requireContext())
                                builder.setMessage(getString(R.string.text_open_order_garage))
                                    .setCancelable(false)
                                    .setPositiveButton("OK") { _, _ -> }
                                val dialog = builder.create()
                                dialog.show()
                            } else if (!exist.converted) {
                                val bundle = Bundle().apply {
                                    putString("FLOW_TYPE", "LEAD_DETAILS")
                                    putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
                                }
                                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)?.let { fragment ->
                                    fragment.show(requireFragmentManager(), fragment::class.java.name)
                                }
                            } else {
                                CommonUtils.showToast(activity, getString(R.string.text_already_exist_order))
                            }
                        }
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, result.errorMessage)
                    if (result.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        // The add and update observers act the same way: on success they send the current
        // leadModel to the target fragment with result code 1 and close this screen.
        leadViewModel.addNewLead().observe(this, EventObserver { result ->
            hideLoader()
            when (result) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.text_lead_updated))
                    val intent = Intent().apply {
                        putExtra("lead_model", leadModel)
                    }
                    targetFragment?.onActivityResult(targetRequestCode, 1, intent)
                    popBackStack()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, result.errorMessage)
                    if (result.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        leadViewModel.updateLead().observe(this, EventObserver { result ->
            hideLoader()
            when (result) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.text_lead_updated))
                    val intent = Intent().apply {
                        putExtra("lead_model", leadModel)
                    }
                    targetFragment?.onActivityResult(targetRequestCode, 1, intent)
                    popBackStack()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, result.errorMessage)
                    if (result.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        // Whatever the verification result, the progress dialog closes and the stored number is
        // dialed.
        leadViewModel.verifyCall().observe(this, EventObserver {
            hideCircularProgressDialog()
            callWithoutMask(mobile)
        })

        // Success replaces the cache with the response list and opens the dead-status dialog. The
        // cast is forced with !!, so a response of another type throws here.
        leadViewModel.deadDataLiveData.observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            when (it) {
                is ResultState.Success -> {
                    it.data?.let { it1 ->
                        answeredModelList = (it1 as? ArrayList<UnAnsweredModel>)!!
                        val bundle = Bundle().apply {
                            putParcelableArrayList("lead_model", answeredModelList)
                            putInt("LEAD_ORDER_TYPE", 900)
                        }
                        val fragmentFactory =
                            FragmentFactory.fragmentCustomDialog("DEAD_CUSTOM_DIALOG", bundle)
                        fragmentFactory?.let { it2 ->
                            it2.setTargetFragment(this, 1)
                            it2.show(
                                requireFragmentManager(),
                                it2::class.java.name
                            )
                        }

                    }

                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
            }
        })
        // Drives the first render on both loading paths. The header is filled from the response
        // only when no LeadModel was passed; the share text and cards are always rebuilt, and only
        // then is the share button enabled.
        leadViewModel.leadSharingDetailLiveData.observe(
            this,
            EventObserver {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { data ->
                            val result = data as? LeadMessageModel
                            if (leadModel == null) {
                                setLeadDataFromApi(result)
                            }
                            copyAndShareLeadDetail(result)
                            requireView().findViewById<AppCompatButton>(R.id.btnCopyAndShare).apply {
                                isEnabled = true
                                alpha = 1f
                            }
                        } ?: kotlin.run {
                            CommonUtils.showToast(
                                activity,
                                getString(R.string.no_data_found)
                            )
                        }

                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Installing the fragment's toolbar as the support action bar makes the options menu below
        // appear inside it.
        val mainActivity = activity as MainActivity?
        mainActivity?.setSupportActionBar(requireView().findViewById(R.id.toolbarLeadFragment))
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops items contributed elsewhere, so only this screen's menu is shown.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.escalation_menu_status, menu)

    }

    /**
     * Only the call item is handled here; returning false for any other item lets other handlers
     * process it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.call) {
            leadModel?.mobile?.let { mobile ->
                this.mobile = mobile
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity == null || ContextCompat.checkSelfPermission(
                            activity as Context,
                            Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (activity != null) {
                            requestPermissions(
                                arrayOf(Manifest.permission.CALL_PHONE),
                                PHONE_CALL
                            )
                        }
                    } else {
                        insertDataAndCallApi()
                    }
                } else {
                    insertDataAndCallApi()
                }
            } ?: run {
                activity?.getString(R.string.error_mob_no_no_exist)
                    ?.let { CommonUtils.showToast(activity as Context, it) }
            }
            return true
        }
        return false
    }

    /**
     * Sends the verify-call request with the customer number and the user's own number from shared
     * preferences; its observer then dials. An analytics event is logged after the request is
     * sent.
     */
    private fun insertDataAndCallApi() {
        showCircularProgressDialog(requireContext().getString(R.string.text_please_wait))
        val fromNumber = leadViewModel.getSharedPreference()?.getString(requireContext(), "user_mobile")
        leadViewModel.hitVerifyCallLiveData(
            HashMap<String, Any?>().apply {
                put("customer_number", leadModel?.mobile)
                put("dialer_no", fromNumber)
            })
        // A failure while building or logging the analytics event shows the call-masking error
        // toast; the request above has already been sent by then.
        try {
            val id = leadModel?.leadId
            val userId = leadViewModel.getLongSharedPrefrence("id")
            val bundle = Bundle()
            bundle.putString("wf_app_version_id", "1.26.1")
            bundle.putString("click_time", java.lang.String.valueOf(System.currentTimeMillis()))
            bundle.putString("lead_id", id)
            bundle.putString("user_id", userId.toString())
            bundle.putString("is_from", "FROM_CARD_SCREEN")
            firebaseAnalytics.logEvent("call_event", bundle)
        } catch (e: Exception) {
            CommonUtils.showToast(
                activity,
                getString(R.string.text_error_call_masking_text)
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Only one permission is requested under PHONE_CALL, so only the first grant result is
        // checked. A denial does nothing.
        if (requestCode == PHONE_CALL && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                insertDataAndCallApi()
            }
        }
    }

    /**
     * Turns dialog results into update-lead requests. Result codes 900 and 1000 carry a LeadModel
     * in the extras, and 2000 carries remark and sub-status strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            900, 1000 -> {
                // With no extras there is no LeadModel to send, so no request is made.
                if (data?.extras != null) {
                    val leadModel: LeadModel? = data.extras?.getParcelable("lead_model")
                    val totalRequest = HashMap<String, Any?>()
                    // Values come from the returned model, not the field, and missing ones are
                    // sent as "". The status id is the result code itself, so 900 or 1000 is sent.
                    totalRequest["lead_id"] = leadModel?.leadId ?: ""
                    totalRequest["assign_to"] =
                        leadModel?.assignTo?.id ?: ""
                    totalRequest["status_id"] = resultCode
                    totalRequest["cr_remark"] = leadModel?.remark ?: ""
                    // Only 900 adds a location_id and arrival mode "pickup"; 1000 sends "walkin"
                    // without a location.
                    if (resultCode == 900) {
                        totalRequest["location_id"] = leadModel?.locationId ?: ""
                        totalRequest["arrival_mode"] = "pickup"
                    } else {
                        totalRequest["arrival_mode"] = "walkin"
                    }
                    totalRequest["pick_up_time"] = leadModel?.time ?: ""
                    totalRequest["pick_up_date"] = leadModel?.date ?: ""
                    totalRequest["garage_id"] = leadModel?.garageId ?: ""
                    showLoader()
                    leadViewModel.hitUpdateLeadApi(totalRequest)
                }
            }
            // This branch uses the fragment's own lead and assignee, which may be null, instead of
            // a returned model.
            2000 -> {
                val totalRequest = HashMap<String, Any?>()
                totalRequest["lead_id"] = leadModel?.leadId ?: leadId
                totalRequest["assign_to"] = leadModel?.assignTo?.id
                totalRequest["status_id"] = 2000
                totalRequest["cr_remark"] =
                    data?.extras?.getString("cc_escalation_remark")
                totalRequest["sub_status_id"] = data?.extras?.getString(AppENUM.DATA)
                // The sub-category status is added only when it is non-empty, so the server never
                // gets an empty value for it.
                if (!data?.extras?.getString("SUB_STATUS").isNullOrEmpty()) {
                    totalRequest["sub_category_status_id"] = data?.extras?.getString("SUB_STATUS")
                }
                showLoader()
                leadViewModel.hitUpdateLeadApi(totalRequest)

            }
        }
    }

    override fun nextPage(limit: Int) {
    }

    /**
     * Receives follow-up dialog results and sends an update request whose fields depend on which
     * dialog view was clicked.
     */
    override fun onDialogClickSuccess(
        view: View?,
        type: String,
        value: String,
        date: String,
        time: String,
        remarks: String
    ) {
        // The branch is picked by comparing the clicked view's id with fixed integer values; an id
        // matching none of them sends nothing.
        when (view?.id) {
            2131361967 -> {
                val totalRequest = HashMap<String, Any?>()
                totalRequest["lead_id"] = leadModel?.leadId ?: leadId
                totalRequest["assign_to"] = leadModel?.assignTo?.id
                totalRequest["status_id"] = 1150
                // fu_time joins the date and the time with one space, and the two are also sent
                // separately.
                totalRequest["fu_time"] = "$date $time"
                totalRequest["followup_time"] = time
                totalRequest["followup_date"] = date
                totalRequest["data_type_id"] = type
                totalRequest["cr_remark"] = remarks
                totalRequest["value"] = value
                showLoader()
                leadViewModel.hitUpdateLeadApi(totalRequest)
            }
            // Sends status 2000 with the dialog value as the sub-status id and the remarks as the
            // CR remark.
            2131361962 -> {
                val totalRequest = HashMap<String, Any?>()
                totalRequest["lead_id"] = leadModel?.leadId ?: leadId
                totalRequest["assign_to"] = leadModel?.assignTo?.id
                totalRequest["status_id"] = 2000
                totalRequest["cr_remark"] = remarks
                totalRequest["sub_status_id"] = value
                showLoader()
                leadViewModel.hitUpdateLeadApi(totalRequest)

            }
            // Sends status 1900 with the dialog value as the reminder time; remarks, date and time
            // are not used in this branch.
            2131361953 -> {
                val totalRequest = HashMap<String, Any?>()
                totalRequest["lead_id"] = leadModel?.leadId ?: leadId
                totalRequest["assign_to"] = leadModel?.assignTo?.id
                totalRequest["status_id"] = 1900
                totalRequest["lead_reminder_time"] = value
                showLoader()
                leadViewModel.hitUpdateLeadApi(totalRequest)

            }
        }


    }


}
