/*
 * Shows one escalated order's details and its status timeline, and lets the user mark the
 * escalation resolved. Setup reads the order from the arguments, fills the header views, binds the
 * adapter to dataList, attaches the view model observers and then requests the status list by
 * order id. Status results fill dataList and notify the adapter. A successful resolve hands the
 * list position back to the target fragment and pops this screen, and pull-to-refresh repeats the
 * status request.
 */
package cyvirel.executive.fragments.views.potentialescalationdetail

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscModel
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscalationViewModel
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.potential_escalation_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class PotentialEscDetailFragment : BaseFragment(), RecyclerItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private val potentialEscalationViewModel: PotentialEscalationViewModel by viewModel()
    /**
     * The adapter holds this same list object, so rows change only after notifyDataSetChanged.
     * initList creates it, and it must run before setAdapter.
     */
    private lateinit var dataList: ArrayList<PotentialEscStatusModel>
    private var potentialEscModel: PotentialEscModel? = null
    private lateinit var potentialEscDetailAdapter: PotentialEscDetailAdapter
    /**
     * Stays -1 only when the fragment has no arguments; with arguments, a missing "position" key
     * reads as 0. The resolve observer reports back only when this is above -1.
     */
    private var position: Int = -1



    private fun initList(){
        dataList = arrayListOf()
        swiperefresh.setOnRefreshListener(this)
        tvMarkRePotentialDe.setOnClickListener(this)
    }

    private fun getIntentData(){
        arguments?.let {
            // When no parcelable is stored under AppENUM.DATA, the header gets no order values and
            // no status request is sent.
            potentialEscModel = it.getParcelable(AppENUM.DATA)
            position = it.getInt("position", 0)
        }
    }

    /**
     * Any click this fragment receives opens the resolve confirmation for the loaded order.
     * Nothing happens while potentialEscModel is null.
     */
    override fun onClick(view: View) {
        potentialEscModel?.let {
            showMarkResDialog(it.orderId, it.statusId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoader()
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button. Okay shows the progress bar
     * and asks the view model to resolve, and the outcome arrives through
     * getMarkResolvedEscalation.
     */
    private fun showMarkResDialog(orderId: String, statusId: Long){
        val builder = AlertDialog.Builder(requireContext())
        with(builder) {
            setMessage(getString(R.string.text_mark_resolved_esclation))
            setCancelable(false)
            setPositiveButton(R.string.okay) { dialog, which ->
               pbPotentialEscStatus.visibility = View.VISIBLE
                potentialEscalationViewModel.hitMarkResolvedEscalation(orderId, statusId)
            }
            setNegativeButton(R.string.cancel) { dialog, which ->

            }
            // Create the AlertDialog
            show()
        }
    }

    /**
     * Order matters: initList creates dataList before setAdapter wraps it, and getIntentData fills
     * potentialEscModel before setData and hitPotentialStatusApi read it. Observers are attached
     * before the request is sent.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initList()
        getIntentData()
        setData()
        setAdapter()
        observePotentialData()
        hitPotentialStatusApi()
        toolbar.setNavigationOnClickListener(this)
        toolbar.setNavigationOnClickListener {
            popBackStack()
        }

    }



    override fun getFragmentLayout(): Int {
        return R.layout.potential_escalation_detail
    }

    private fun setData(){
        tvOrderId.text = potentialEscModel?.orderId
        tvCustomerName.text = potentialEscModel?.userName
        tvCarBrand.text = potentialEscModel?.carName
        carRegNo.text = potentialEscModel?.registrationNo
        tvPickupDate.text = context?.getString(R.string.text_pickup_date, potentialEscModel?.pickDate)
        // Joins status name and delay, for example a status "Pending" with delay_in_day 3 reads
        // "Pending-3 Days".
        orderStatus.text = "${potentialEscModel?.statusName}-${potentialEscModel?.delay_in_day} Days"
        Glide.with(requireContext())
                .load(potentialEscModel?.carImagePath)
                .placeholder(R.drawable.logo_new_02)
                .into(ivCarImage)
    }

    private fun observePotentialData(){
        // The progress bar is hidden on both success and failure.
        potentialEscalationViewModel.getPotentialEscDetail().observe(this, EventObserver {
            pbPotentialEscStatus.visibility = View.GONE
            when(it){
                is ResultState.Success -> {
                    it.data?.let {
                        (it as? ServerResponse<*>)?.let{
                            // Any payload that isn't an ArrayList casts to null and adds no rows.
                            val object1 = it.data as? ArrayList<PotentialEscStatusModel>
                            // A pull-to-refresh clears the old rows before adding new ones. The
                            // first load just appends to the empty list made in initList.
                            if(swiperefresh.isRefreshing){
                                dataList.clear()
                                swiperefresh.isRefreshing = false
                            }
                            object1?.let {
                                dataList.addAll(it)
                            }
                            potentialEscDetailAdapter.notifyDataSetChanged()
                        }
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    swiperefresh.isRefreshing = false
                    // Besides the toast, error code 105 also opens the session dialog.
                    if(it.errorCode == 105){
                       showSessionDialog()
                    }
                }
            }
        })

        potentialEscalationViewModel.getMarkResolvedEscalation().observe(this, EventObserver {
            pbPotentialEscStatus.visibility = View.GONE
            when(it){
                is ResultState.Success -> {
                    it.data?.let {
                        // Passes result code 1 and the "position" extra straight to the target
                        // fragment's onActivityResult, then leaves this screen. When position is
                        // -1, the screen stays and nothing is sent back.
                        if(position > -1) {
                            val intent = Intent()
                            intent.putExtra("position", position)
                            targetFragment?.onActivityResult(targetRequestCode, 1, intent)
                            popBackStack()
                        }
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    swiperefresh.isRefreshing = false
                }
            }
        })
    }

    /**
     * Sends no request when the model or its order id is null.
     */
    private fun hitPotentialStatusApi(){
        potentialEscModel?.let {
            it.orderId?.let { orderId ->
                potentialEscalationViewModel.hitPotentialStatusApi(orderId)
            }
        }
    }

    private fun setAdapter(){
        rvPotentialEscStatus.layoutManager = LinearLayoutManager(activity)
        potentialEscDetailAdapter = PotentialEscDetailAdapter(dataList, this)
        rvPotentialEscStatus.adapter = potentialEscDetailAdapter
    }

    /**
     * Reloads the whole list. The success handler sees isRefreshing still true, so it replaces the
     * rows instead of appending.
     */
    override fun onRefresh() {
        hitPotentialStatusApi()
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

}
