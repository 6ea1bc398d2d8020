/*
 * Shows a list of leads handed in through the fragment arguments and runs the search again with
 * the saved search text when the user swipes to refresh or a result comes back. Row taps open
 * either an assign dialog or an open-order dialog. Button presses in those dialogs come back
 * through onDialogClickSuccess, which starts calls, assignment, lead sharing, detail screens or
 * order opening. Replies from the two view models arrive in the observers registered by
 * observerLiveData, which update the list, show dialogs or toasts, and refresh after a lead
 * update. The searchLeadModel list is one object shared with the adapter, singleLeadData carries
 * the lead picked in a dialog to later steps, and getIntentData has to run before setAdapter.
 */
package cyvirel.executive.fragments.views.leadsection.leadSearch

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.lead.CheckLeadExist
import cyvirel.executive.fragments.views.leadsection.customdialog.AssignToDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.EscalationRemarksDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.LeadDetailDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.OpenOrderDialog
import cyvirel.executive.fragments.views.leadsection.leadlisting.LeadListViewModel
import cyvirel.executive.fragments.views.orders.OrderWrapperActivity
import cyvirel.executive.interfaces.CustomDialogClick
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.eventbus.CrDataSelectedEvent
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import kotlinx.android.synthetic.main.fragment_search_lead_list.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements the adapter, dialog, swipe and remarks callbacks itself, so the adapter and dialogs
 * all call back into this one instance through the `this` passed to them.
 */
class SearchLeadListFragment : BaseFragment(),
    RecyclerItemClickListener,
    View.OnClickListener,
    CustomDialogClick,
    SwipeRefreshLayout.OnRefreshListener,
    EscalationRemarks {

    /**
     * Filled from the arguments and handed to the adapter as the same object, so updates clear and
     * refill it in place. Every position received from a callback indexes into it.
     */
    private lateinit var searchLeadModel: ArrayList<LeadModel>
    private lateinit var searchLeadListAdapter: SearchLeadListAdapter
    /**
     * Query text taken from the arguments under AppENUM.DATA. onRefresh searches again only when
     * it is non-null.
     */
    private var searchText: String? = ""

    /**
     * Read from the "user_type" preference and passed to the adapter and to both row dialogs.
     */
    private var userType: String = ""

    private val leadViewModel: LeadViewModel by viewModel()
    private val leadListViewModel: LeadListViewModel by viewModel()
    /**
     * Number saved by insertEventAndHitApi and read later by the verifyCall observer, which places
     * the call with it.
     */
    private var mobile: String? = ""
    /**
     * The lead picked by the latest assign, assign-to-self or open-order action. onMessageEvent,
     * updateLeadData and openOrder read it, so one of those actions must run first.
     */
    private lateinit var singleLeadData: LeadModel

    /**
     * The progress bar starts hidden. Only the WhatsApp branch shows it again, and the
     * lead-sharing observer hides it.
     */
    private fun setVisibility(){
        searchBar.visibility = View.GONE
        progressBar.visibility = View.GONE
    }
    override fun getFragmentLayout(): Int {
        return R.layout.fragment_search_lead_list
    }

    private fun getIntentData() {
        userType = leadViewModel.getStringSharedPreference("user_type")
        // The non-null cast requires the arguments to carry a list under "FLEET_LIST". When the
        // arguments or the key are missing, the cast throws.
        searchLeadModel = arguments?.getParcelableArrayList<LeadModel>("FLEET_LIST") as ArrayList<LeadModel>
        searchText = arguments?.getString(AppENUM.DATA)
       }

    /**
     * A tap on the voice icon plays the order's audio remark, but only when its URL is non-empty.
     * A tap on any other view picks a dialog by who the lead is assigned to.
     */
    override fun onRecyclerItemClicked(v: View?, position: Int, extra: Any?) {
        when (v?.id) {
            R.id.ivVoice -> {
                var url = searchLeadModel[position].order?.audioRemarksUrl
                if (!url.isNullOrEmpty()) {
                    playVoiceDialog(url)
                }
            }
            else -> {
                var assignToId = searchLeadModel[position].assignTo?.id
                var bucketKey = searchLeadModel[position].bucket_key

                // When assignTo is null, the left side is null and can't equal the stored id, so
                // unassigned leads get the assign dialog. Example: assignTo id 42 against stored
                // id 42 opens OpenOrderDialog, while 42 against 7 opens AssignToDialog.
                if (assignToId?.toLong() != leadViewModel.getLongSharedPrefrence(
                        "id"
                    )
                ) {
                    activity?.let { AssignToDialog(bucketKey, it, position, this, userType).show() }
                } else {
                    activity?.let {
                        OpenOrderDialog(
                            userType,
                            it,
                            position,
                            bucketKey,
                            this
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Passes the URL under AppENUM.DATA to the "VOICE_PLAY_DIALOG" dialog built by
     * FragmentFactory. If the factory returns null, nothing is shown.
     */
    private fun playVoiceDialog(audioRemarksUrl: String?) {
        val bundle = Bundle()
        bundle.putString(AppENUM.DATA, audioRemarksUrl)
        val fragmentCustomDialog = FragmentFactory.fragmentCustomDialog(
            "VOICE_PLAY_DIALOG",
            bundle
        )
        fragmentCustomDialog?.let { it.show(parentFragmentManager, it.javaClass.name) }
    }

    /**
     * The order matters. Arguments are read first because setAdapter needs searchLeadModel and
     * userType, and the observers are registered before any request can be made.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getIntentData()
        setVisibility()
        observerLiveData()
        setAdapter()
        // If the argument is absent, toString() on null makes the title the text "null".
        toolbar.title = arguments?.get("TOOLBAR_TEXT").toString()
        toolbar.setNavigationOnClickListener(this)
        toolbar.setNavigationOnClickListener { popBackStack() }
    }
    /**
     * Registers five observers with this fragment as lifecycle owner. Each one handles the reply
     * to a request made elsewhere in this class.
     */
    private fun observerLiveData() {
        leadListViewModel.getLeadSharingDetailLiveData().observe(
            this,
            EventObserver {
                // The progress bar and refresh spinner are cleared before the branch, so both stop
                // whether the sharing request succeeds or fails.
                progressBar.visibility = View.GONE
                swiperefreshSearchLead.isRefreshing = false
                when (it) {
                    is ResultState.Success -> {
                        // Only a String payload opens LeadDetailDialog. A null payload or one of
                        // another type falls through to the no-data toast.
                        val leadSharingModel = it.data as? String

                        leadSharingModel?.let { output ->
                            activity?.let {
                                LeadDetailDialog(
                                    it, output
                                ).show()
                            }
                        } ?: run {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                    }
                }
            }
        )
        // Handles replies to onRefresh's search. A list result replaces the contents of the shared
        // list, and the adapter is told to redraw.
        leadListViewModel.getleadSearch().observe(this, EventObserver {
            hideLoader()
            swiperefreshSearchLead.isRefreshing = false
            when (it) {
                is ResultState.Success -> {
                    hideLoader()
                    val result = it.data
                    if (result != null) {
                        // A result that is not an ArrayList gives the no-records toast. A null
                        // result leaves the list unchanged and shows no toast.
                        val data = result as? ArrayList<LeadModel>
                        data?.let { leadFleet ->
                            searchLeadModel.clear()
                            searchLeadModel.addAll(leadFleet)
                            searchLeadListAdapter.notifyDataSetChanged()
                        } ?: run {
                            hideLoader()
                            CommonUtils.showToast(activity, getString(R.string.no_records))
                        }
                    }
                }
                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // Handles the reply to openCreateOrder. ordering_closed is checked first, so it wins even
        // when converted is false. An open, unconverted lead opens the common filter with
        // FLOW_TYPE LEAD_DETAILS, and a converted lead only gets a toast.
        leadListViewModel.getLeadStatusLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    val result = it.data
                    if (result != null) {
                        // Null data gives the no-data toast, but data of another type skips the
                        // let block and shows nothing.
                        val data = result as? CheckLeadExist
                        data?.let { checkLeadNotExist ->
                            if (checkLeadNotExist.ordering_closed) {
                                val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                                builder.setMessage(
                                    getString(
                                        R.string.text_open_order_garage
                                    )
                                )
                                    .setCancelable(false).setPositiveButton(
                                        "OK",
                                        DialogInterface.OnClickListener { dialog, id ->
                                            // Only dismisses the dialog
                                        })
                                val alert: AlertDialog = builder.create()
                                alert.show()
                            } else if (!checkLeadNotExist.converted) {
                                val bundle = Bundle()
                                bundle.putString("FLOW_TYPE", "LEAD_DETAILS")
                                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_FLEET_LIST")
                                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)?.let { filterFragment ->
                                    filterFragment.show(
                                        parentFragmentManager,
                                        filterFragment.javaClass.name
                                    )
                                }
                            } else {
                                var message: String = getString(R.string.text_already_exist_order)
                                CommonUtils.showToast(activity, message)
                            }
                        }
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // A successful lead update calls onRefresh, so the list is searched again and shows the
        // new assignee.
        leadViewModel.updateLead()
            .observe(this, EventObserver {
                hideLoader()
                when (it) {
                    is ResultState.Success -> {
                        onRefresh()
                    }

                    is ResultState.Failure -> {
                        var message: String = getString(R.string.sorry_error_occurred)
                        CommonUtils.showToast(activity, message)
                    }
                    else -> {}
                }
            })
        // The call is placed whatever the verification result is
        leadViewModel.verifyCall().observe(this,
            EventObserver {
                hideCircularProgressDialog()
                // Uses the number saved in the mobile field by insertEventAndHitApi, not anything
                // from the verification reply.
                callWithoutMask(mobile)
                when (it) {
                    is ResultState.Success -> {

                    }

                    is ResultState.Failure -> {

                    }
                    else -> {}
                }
            })
    }

    /**
     * The adapter gets the same list object and this fragment for both listener parameters. It
     * must run after getIntentData, or the lateinit list throws.
     */
    private fun setAdapter() {
        swiperefreshSearchLead.setOnRefreshListener(this)
        searchLeadListRv.layoutManager = LinearLayoutManager(activity)
        searchLeadListAdapter = SearchLeadListAdapter(
            userType,
            searchLeadModel,
            this,
            this
        )
        searchLeadListRv.adapter = searchLeadListAdapter
    }

    /**
     * Searches again after any activity result, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onRefresh()
    }

    /**
     * A CrDataSelectedEvent reassigns singleLeadData to the chosen CR through the same update
     * request used for self-assignment. The updateLead observer then refreshes the list.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)

        when (event) {
            is CrDataSelectedEvent -> {

                val map: HashMap<String, Any?> = HashMap()

                // singleLeadData is lateinit and is only set by the dialog actions. A
                // CrDataSelectedEvent arriving before tvAssignTo was tapped throws
                // UninitializedPropertyAccessException.
                map["lead_id"] = singleLeadData.leadId
                // When crId is null, assign_to is left out and the request carries only lead_id.
                event.crData.crId?.let { map["assign_to"] = it }
                showLoader()
                leadViewModel.hitUpdateLeadApi(map)
            }
        }

    }

    /**
     * Sends the customer number from the list and the dialer number from the "user_mobile"
     * preference for verification, then saves the number. The progress dialog shown here is hidden
     * by the verifyCall observer.
     */
    private fun insertEventAndHitApi(position: Int, mobile: String?) {
        showCircularProgressDialog(requireContext().getString(R.string.text_please_wait))
        val dialerNumber = leadViewModel.getSharedPreference().getString(requireContext(), "user_mobile")
        val map: HashMap<String, Any?> = HashMap()
        map["customer_number"] = searchLeadModel[position].mobile
        map["dialer_no"] = dialerNumber
        leadViewModel.hitVerifyCallLiveData(map)
        try {
            this.mobile = mobile
        } catch (e: Exception) {
            CommonUtils.showToast(activity, getString(R.string.text_error_call_masking_text))
        }
    }

    /**
     * Dispatches on the id of the dialog view that was pressed. The position is the row index
     * passed to the dialog, so it indexes into searchLeadModel.
     */
    override fun onDialogClickSuccess(v: View?, position: Int) {
        when (v?.id) {
            // Only stores the lead and opens the CR picker. The assignment itself is finished in
            // onMessageEvent when a CrDataSelectedEvent arrives.
            R.id.tvAssignTo -> {
                singleLeadData = searchLeadModel[position]
                val bundle = Bundle()
                bundle.putString("FRAGMENT_TYPE", "CR_IN_CLUSTER")
                FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                    ?.let { filterFragment ->
                        filterFragment.show(
                            requireFragmentManager(),
                            filterFragment.javaClass.name
                        )
                    }
            }
            // Assigns the lead to the user id stored under "id", without opening a picker.
            R.id.tvAssignToSelf -> {
                singleLeadData = searchLeadModel[position]
                updateLeadData()
            }
            // On API 23 and above, the call starts only when CALL_PHONE is already granted;
            // otherwise the permission is requested with PHONE_CALL and no call is made here. A
            // detached fragment gives null, which is not GRANTED, so it takes the request path.
            // Below API 23 the call starts directly.
            R.id.tvCall -> {
                val mobile = searchLeadModel[position].mobile
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (activity?.let {
                            ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.CALL_PHONE
                            )
                        } != PackageManager.PERMISSION_GRANTED) {
                        activity?.let {
                            requestPermissions(
                                arrayOf(Manifest.permission.CALL_PHONE),
                                PHONE_CALL
                            )
                        }
                    } else {
                        insertEventAndHitApi(position, mobile)
                    }
                } else {
                    insertEventAndHitApi(position, mobile)
                }
            }
            // Example: bucket_key 2 with user type "cr" (case is ignored) fetches sharing details.
            // Bucket 2 with any other user type opens the lead detail screen. Any other bucket
            // fetches sharing details, whose reply opens LeadDetailDialog.
            R.id.tvWhatsAppLead -> {
                var assignedUser = leadViewModel.getStringSharedPreference("user_type")
                var bucketKey = searchLeadModel[position].bucket_key
                if (bucketKey == 2) {
                    if (assignedUser.equals("CR", ignoreCase = true)) {
                        progressBar.visibility = View.VISIBLE
                        searchLeadModel[position].leadId?.let {
                            leadListViewModel.getLeadSharingDetail(
                                it
                            )
                        }
                    } else {
                        val bundle = Bundle()
                        bundle.putParcelable("lead_model", searchLeadModel.get(position))
                        bundle.putInt("STATUS_KEY", bucketKey)
                        val leadDetailFragment =
                            FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT", bundle)
                        // Request code 1 makes this fragment the target, so a result sent back to
                        // it arrives in onActivityResult, which refreshes the list.
                        leadDetailFragment?.setTargetFragment(
                            this,
                            1
                        )
                        addFragmentUtil(activity, leadDetailFragment)
                    }
                } else {
                    progressBar.visibility = View.VISIBLE
                    searchLeadModel[position].leadId?.let { leadNumber ->
                        leadListViewModel.getLeadSharingDetail(
                            leadNumber
                        )
                    }
                }
            }

            //lead open dialog options
            R.id.tvStatus -> {
                // Opens the same lead detail screen as the non-CR WhatsApp branch, passing the
                // row's bucket_key as STATUS_KEY.
                val bundle = Bundle()
                bundle.putParcelable("lead_model", searchLeadModel.get(position))
                bundle.putInt("STATUS_KEY", searchLeadModel.get(position).bucket_key)
                val leadDetailFragment =
                    FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT", bundle)
                leadDetailFragment?.setTargetFragment(
                    this,
                    1
                )
                addFragmentUtil(activity, leadDetailFragment)
            }
            // For bucket_key 5, the order opens only when orderId is non-blank; otherwise nothing
            // happens. Other buckets with no orderId go through the create-order check. Other
            // buckets with an orderId open it directly.
            R.id.tvOpenOrder -> {
                singleLeadData = searchLeadModel[position]
                var bucketKey = searchLeadModel[position].bucket_key
                if (bucketKey == 5) {
                    if (bucketKey == 5) {
                        singleLeadData.orderId?.let { orderId ->
                            if (orderId.isNotBlank()) {
                                openOrder()
                            }
                        }
                    }
                } else {
                    if (singleLeadData?.orderId.isNullOrEmpty()) {
                        // When "is_restricted" is 1, an alert is shown. Its Cancel button goes on
                        // to openCreateOrder, and its OK button only closes it. Any other value
                        // creates the order directly.
                        if (leadViewModel.getIntSharedPreference("is_restricted") == 1) {
                            val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                            builder.setMessage(
                                getString(
                                    R.string.text_open_order_from_garage_app
                                )
                            )
                                .setCancelable(false).setNegativeButton("Cancel",
                                    DialogInterface.OnClickListener { dialog, id ->
                                        openCreateOrder(position)
                                    })
                                .setPositiveButton("OK",
                                    DialogInterface.OnClickListener { dialog, id ->

                                    })
                            val alert: AlertDialog = builder.create()
                            alert.show()
                        } else {
                            openCreateOrder(position)
                        }

                    } else {
                        openOrder()
                    }
                }


            }
            else -> {
                // Any other dialog view opens the lead detail screen without setting a target
                // fragment.
                var bucketKey = searchLeadModel[position].bucket_key
                val bundle = Bundle()
                bundle.putParcelable("lead_model", searchLeadModel.get(position))
                bundle.putInt("STATUS_KEY", bucketKey)
                val leadDetailFragment =
                    FragmentFactory.fragment("LEAD_DETAIL_NEW_FRAGMENT", bundle)
                addFragmentUtil(activity, leadDetailFragment)

            }
        }
    }

    /**
     * Sends singleLeadData's lead_id with assign_to set to the stored user id. The updateLead
     * observer hides the loader and refreshes on success.
     */
    private fun updateLeadData() {
        val map: HashMap<String, Any?> = HashMap()
        map["lead_id"] = singleLeadData.leadId
        map["assign_to"] = leadViewModel.getLongSharedPrefrence(
            "id"
        )
        showLoader()
        leadViewModel.hitUpdateLeadApi(map)
    }


    /**
     * Starts OrderWrapperActivity with order_id and LEAD_TYPE from singleLeadData, so that field
     * must already be set.
     */
    private fun openOrder() {
        val intent = Intent(activity, OrderWrapperActivity::class.java)
        intent.putExtra("order_id", singleLeadData.orderId)
        intent.putExtra("LEAD_TYPE", singleLeadData.leadType)
        startActivity(intent)
    }


    /**
     * Only asks for the lead status. The decision to block, open the filter or show a toast
     * happens in the getLeadStatusLiveData observer.
     */
    private fun openCreateOrder(position: Int) {
        showLoader()
        searchLeadModel[position].leadId?.let { leadNumber ->
            leadListViewModel.getLeadStatus(
                leadNumber
            )
        }
    }

    /**
     * Turns the spinner on by hand so it also shows for refreshes that don't come from a swipe.
     * The search observer turns it off.
     */
    override fun onRefresh() {
        swiperefreshSearchLead.isRefreshing = true
        searchText?.let { leadListViewModel.getLeadSearchListApi(it) }
    }
    /**
     * When isPrePaid() returns 1, the remarks come from the nested order, and a null order gives
     * null remarks. Any other value reads them from the lead itself.
     */
    override fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean) {
        var orderEscationRemarks: String?
        var ccEscalationRemark: String?
        var initialProblem: String?
        if (searchLeadModel[position].isPrePaid() != 1) {
            orderEscationRemarks = searchLeadModel[position].orderEscationRemarks
            ccEscalationRemark = searchLeadModel[position].ccEscalationRemark
            initialProblem = searchLeadModel[position].initialProblem
        } else {
            orderEscationRemarks =
                searchLeadModel[position].order?.orderEscationRemarks
            ccEscalationRemark = searchLeadModel[position].order?.ccEscalationRemark
            initialProblem =
                searchLeadModel[position].order?.initialProblem
        }
        activity?.let {
            EscalationRemarksDialog(
                orderEscationRemarks, ccEscalationRemark,
                initialProblem, "", "",
                it
            ).show()
        }
    }
    override fun onClick(v: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the loader when the fragment is destroyed so it doesn't stay on screen after a
        // pending request.
        hideLoader()
    }
}
