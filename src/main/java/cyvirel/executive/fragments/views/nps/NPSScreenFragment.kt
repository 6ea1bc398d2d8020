/*
 * Fragment that shows NPS summary counts and the orders for one chosen rating type, fetched
 * through a shared NpsViewModel. onActivityCreated fills the type list and builds both adapters.
 * It then subscribes to the LiveData and requests the first type, Detractor. Tapping a label in
 * the rating strip comes back through onRecyclerItemClicked, which shows the progress bar and
 * requests that type by its label. Each result hides the progress bar, and then either refills the
 * order list shared with NPSListAdapter or shows a toast for the failure.
 */
package cyvirel.executive.fragments.views.nps

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.views.leadsection.customdialog.EscalationRemarksDialog
import cyvirel.executive.interfaces.EscalationRemarks
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class NPSScreenFragment : BaseFragment(),RecyclerItemClickListener, EscalationRemarks {
    private val nps: NpsViewModel by sharedViewModel()
    private lateinit var mtdOrderList : ArrayList<MtdOrder>
    /**
     * Its labels are the request parameter; index i matches position i in the rating strip.
     */
    private val typeList = ArrayList<String>(5)
    private lateinit var npsListAdapter: NPSListAdapter
    private lateinit var npsRatingListAdapter: NPSRatingListAdapter
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initialization()
        // Order matters: initialization must run first, because hitNpsApi indexes typeList and
        // setData uses mtdOrderList and npsListAdapter.
        observeData()
        hitNpsApi(0)
        toolbarClickListener()
        requireView().findViewById<CardView>(R.id.npsCardView).setBackgroundResource(R.drawable.clustergradient)
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.hideKeyboard(activity)
    }
    override fun getFragmentLayout(): Int {
        return R.layout.npsscreen_fragment
    }

    override fun onClick(v: View) {

    }
    private fun toolbarClickListener(){
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        // This setter replaces the listener set on the line above, so navigation taps pop the back
        // stack.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            popBackStack()
        }
    }
    private fun observeData() {
        nps.npsDataLiveData.observe(this, EventObserver {
            run {
                requireView().findViewById<ProgressBar>(R.id.progressBarNps).visibility = View.GONE
                when (it) {
                    is ResultState.Success -> {
                        it.data?.let { result ->
                            val response = result as? ServerResponse<*>
                            if (response != null) {
                                setData(response.data as? NPSMODEL)
                            }
                        }
                    }
                    is ResultState.Failure -> {
                        CommonUtils.showToast(activity, it.errorMessage)
                        // Error code 105 also opens the session dialog after the toast.
                        if (it.errorCode == 105) {
                            showSessionDialog()
                        }
                    }
                }
            }
        })
    }
    private fun setData(npsmodel: NPSMODEL?) {
        // This is a plain let, not ?.let, so it runs even when mtd is null; each field then shows
        // the text null followed by its suffix.
        npsmodel?.mtd.let {
            requireView().findViewById<TextView>(R.id.tvDetracter).text = "${it?.detractorRatings}"+getString(R.string.text_customer)
            requireView().findViewById<TextView>(R.id.tvPassive).text = "${it?.passiveRatings}"+getString(R.string.text_customer)
            requireView().findViewById<TextView>(R.id.tvPromotor).text = "${it?.promoterRatings}"+getString(R.string.text_customer)
            requireView().findViewById<TextView>(R.id.tvTotalCar).text = "Total Car- ${it?.totalCar}"
            requireView().findViewById<TextView>(R.id.tvFeedBackGiven).text = "Feedback Given- ${it?.totalFeedback}"
            requireView().findViewById<TextView>(R.id.tvEscalation).text = "Escalations- ${it?.totalEscalation}"
            requireView().findViewById<TextView>(R.id.tvResolvedEsc).text = "Resolved Esc- ${it?.resolvedEscalations}"
        }
        // The list is cleared and refilled in place rather than replaced, because NPSListAdapter
        // was built with this instance. A null model leaves the list empty, which shows the
        // no-data label.
        mtdOrderList.clear()
        npsmodel?.let {
          mtdOrderList.addAll(it.orders)
        }
        if (mtdOrderList.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
        }else {
            requireView().findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
        }
        npsListAdapter.notifyDataSetChanged()
    }
    private fun hitNpsApi(positionType:Int){
        requireView().findViewById<ProgressBar>(R.id.progressBarNps).visibility = View.VISIBLE
        // positionType must be 0 to 2; for example, 1 sends "Passive".
        nps.hitNpsApi( typeList[positionType])
    }
    private fun initialization(){
        mtdOrderList = ArrayList()
        // The list is cleared first so a repeat onActivityCreated does not append a second set of
        // labels.
        typeList.clear()
        typeList.add("Detractor")
        typeList.add("Passive")
        typeList.add("Promoter")
        requireView().findViewById<RecyclerView>(R.id.rvNPS).apply {
            layoutManager = LinearLayoutManager(activity)
            // It receives mtdOrderList itself, which setData later mutates before calling
            // notifyDataSetChanged.
            npsListAdapter = NPSListAdapter(mtdOrderList,escalationRemarks = this@NPSScreenFragment)
            adapter = npsListAdapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvRating).apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            npsRatingListAdapter = NPSRatingListAdapter(typeList,this@NPSScreenFragment)
            adapter = npsRatingListAdapter
        }

    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {
        // position is the layout position of the tapped label, so it indexes typeList directly.
        hitNpsApi(position)
    }

    override fun showRemarks(position: Int, remarks: String?, isTitleChange: Boolean) {
        // position comes from NPSListAdapter and indexes mtdOrderList. The dialog opens only while
        // an activity is attached, with two empty strings as its extra arguments.
        val orderEscationRemarks = mtdOrderList[position]?.orderEscationRemarks
        val ccEscalationRemark = mtdOrderList[position]?.ccEscalationRemark
        val initialProblem = mtdOrderList[position]?.initialProblem
        activity?.let { EscalationRemarksDialog(orderEscationRemarks,ccEscalationRemark,initialProblem,"","",it).show() }
    }
}
