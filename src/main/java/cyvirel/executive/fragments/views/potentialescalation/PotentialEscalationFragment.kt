/*
 * Shows a refreshable list of potential escalations for a date range read from the fragment
 * arguments. From each row the user can call the customer or workshop through a masked number,
 * mark the item resolved, or open its detail screen. onActivityCreated builds the list and
 * adapter, registers observers on the view model's two result streams, then asks for the first
 * load. A load replaces the list while a swipe refresh is showing and appends to it otherwise.
 * Confirming "mark resolved" stores the tapped row index in a field, and the mark-resolved
 * observer then removes that row.
 */
package cyvirel.executive.fragments.views.potentialescalation

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.CallMask
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import org.koin.androidx.viewmodel.ext.android.viewModel

class PotentialEscalationFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {


    companion object {
        /**
         * Request code sent with the CALL_PHONE runtime permission request in calling.
         */
        private val PHONE_CALL = 22
    }

    private val potentialEscalationViewModel by viewModel<PotentialEscalationViewModel>()
    /**
     * The adapter holds this same list instance, so the observers change it in place and then call
     * notifyDataSetChanged; initList must create it before setAdapter runs.
     */
    private lateinit var dataList: ArrayList<PotentialEscModel>
    private lateinit var potentialEscalationAdapter: PotentialEscalationAdapter
    /**
     * Index of the row awaiting a mark-resolved result; -1 means none. It is set only when the
     * dialog is confirmed and is not reset after the row is removed.
     */
    private var position = -1
    private var startDateString = ""
    private var endDateString = ""


    override fun getFragmentLayout(): Int {
        return R.layout.potential_escalation
    }

    private fun initList() {
        dataList = ArrayList()
        // If an argument is missing, calling toString on the null string yields the text "null",
        // which is then sent to the API as a date.
        startDateString = arguments?.getString("startDate").toString()
        endDateString = arguments?.getString("endDate").toString()
    }

    override fun onClick(v: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoader()
    }

    /**
     * Dispatches on the clicked view's id by comparing it with the ids of the row's call and
     * resolve buttons; a click on any other view opens the detail screen.
     */
    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        when (view?.id) {
            requireView().findViewById<AppCompatTextView>(R.id.tvCallCustomer).id -> {
                val callMask = dataList[position].callMask
                val extension = callMask?.extension
                val mobile = callMask?.mobile
                // A call is placed only when both the extension and the mobile number are
                // non-blank; otherwise the user sees the call-masking error.
                if (!extension.isNullOrBlank() && !mobile.isNullOrBlank()) {
                    calling(callMask)
                } else {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.text_error_call_masking_text)
                    )
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvMarkResolved).id -> {
                val posData = dataList[position]
                showMarkResDialog(
                    position,
                    posData.orderId,
                    posData.statusId
                )
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvCallWorkShop).id -> {
                val callMask = dataList[position].garageCallMask
                val extension = callMask?.extension
                val mobile = callMask?.mobile
                if (!extension.isNullOrBlank() && !mobile.isNullOrBlank()) {
                    calling(callMask)
                } else {
                    CommonUtils.showToast(
                        activity,
                        getString(R.string.text_error_call_masking_text)
                    )
                }
            }
            else -> {
                // The detail screen receives the item and its index, and this fragment is set as
                // its target with request code 1 so it can report back through onActivityResult.
                val bundle = Bundle()
                bundle.putParcelable(AppENUM.DATA, dataList[position])
                bundle.putInt("position", position)
                val fragment = FragmentFactory.fragment("POTENTIAL_DETAIL", bundle)
                fragment?.setTargetFragment(this, 1)
                addFragmentUtil(activity, fragment)
            }
        }
    }

    /**
     * Every result reloads, whatever its codes are. Setting isRefreshing first matters because the
     * list observer clears dataList only while refreshing, so the reload replaces rows instead of
     * duplicating them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = true
        onRefresh()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Cancel does nothing, so position and
     * the list stay unchanged.
     */
    private fun showMarkResDialog(position: Int, orderId: String, statusId: Long) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(getString(R.string.text_mark_resolved_esclation))
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.okay) { _, _ ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            this.position = position
            potentialEscalationViewModel.hitMarkResolvedEscalation(orderId, statusId)
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        builder.show()
    }


    private fun calling(callNumber: CallMask?) {
        // Before API 23 no runtime permission is needed, so the call starts at once.
        if (Build.VERSION.SDK_INT < 23) {
            openCallIntent(callNumber)
        } else {
            // When permission is missing, or the fragment is detached, no call is placed on this
            // tap; permission is requested only if an activity exists.
            if (activity == null || ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (activity != null)
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), PHONE_CALL)
            } else {
                openCallIntent(callNumber)
            }
        }
    }


    /**
     * Builds the number as tel: followed by the mobile code resource, the mobile number, a comma,
     * the extension and '#'. For example, mobile 9000 and extension 12 give tel:<code>9000,12#.
     * Any exception from starting the activity shows the call-masking error instead.
     */
    private fun openCallIntent(mask: CallMask?) {
        try {
            val intent = Intent(Intent.ACTION_CALL)
            // Dial the masked number, then the extension after a pause
            intent.data =
                Uri.parse("tel:" + getString(R.string.mobile_code) + "${mask?.mobile ?: ""}," + "${mask?.extension
                    ?: ""}" + "#")
            startActivity(intent)
        } catch (e: Exception) {
            CommonUtils.showToast(activity, getString(R.string.text_error_call_masking_text))
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initList must run before setAdapter, which hands dataList to the adapter. The observers
        // are registered before the first request so its result is handled.
        initList()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(this)
        setAdapter()
        observePotentialData()
        hitPotentialEsclationApi()
        // A missing TOOLBAR_TEXT argument shows the text "null" as the title.
        requireView().findViewById<Toolbar>(R.id.toolbar).title =
            arguments?.get("TOOLBAR_TEXT").toString()
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            popBackStack()
        }
    }

    private fun observePotentialData() {
        // On success with non-null data, removes the saved row if one is set, then updates the
        // empty-state text. On failure, shows the error and stops any refresh spinner.
        potentialEscalationViewModel.getMarkResolvedEscalation().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        if (position > -1) {
                            dataList.removeAt(position)
                            potentialEscalationAdapter.notifyDataSetChanged()
                        }
                        checkListEmpty()
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing =
                        false
                }
            }
        })
        potentialEscalationViewModel.getPotentialDataLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    var manageResp = false
                    if (it.data != null) {
                        // Both casts are checked at runtime. A payload that is not a
                        // ServerResponse leaves manageResp false, and a non-list inner payload
                        // adds nothing but still refreshes the adapter.
                        val data = it.data as? ServerResponse<*>
                        if (data != null) {
                            val dataArr = data.data as? ArrayList<PotentialEscModel>
                            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing) {
                                dataList.clear()
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing =
                                    false
                            }
                            if (dataArr != null) {
                                dataList.addAll(dataArr)
                            }
                            potentialEscalationAdapter.notifyDataSetChanged()
                            checkListEmpty()
                            manageResp = true
                        }
                    }
                    // Reached when the data is null or is not a ServerResponse; the "no data"
                    // toast appears only if the list is still empty.
                    if (!manageResp) {
                        if (dataList.size == 0)
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing =
                        false
                }
            }
        })

    }

    /**
     * Shows the empty-state text exactly when dataList has no rows. It is called after each load
     * and after each removal.
     */
    private fun checkListEmpty() {
        if (dataList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoDataFoundPotential).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoDataFoundPotential).visibility =
                View.GONE
        }
    }

    private fun hitPotentialEsclationApi() {
        // Uses the dates stored by initList, so every reload asks for the same range.
        potentialEscalationViewModel.hitPotentialApi(startDateString, endDateString)
    }

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.orderLeadsListRv).apply {
            layoutManager = LinearLayoutManager(activity)
            potentialEscalationAdapter = PotentialEscalationAdapter(dataList, this@PotentialEscalationFragment)
            adapter = potentialEscalationAdapter
        }
    }


    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
    }
    /**
     * Runs on a swipe gesture and from onActivityResult; in both cases the spinner is already
     * showing, so the observer replaces the list.
     */
    override fun onRefresh() {
        hitPotentialEsclationApi()
    }

}
