/*
 * Shows a full-screen dialog listing miles coupon groups loaded through LeadViewModel. On view
 * creation it wires the cancel button, builds an empty list and its adapter, starts the load, then
 * observes the result. On success the groups are appended to the list the adapter reads, and the
 * adapter is notified. A null payload or a failure becomes a toast, and any result hides the
 * progress bar.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.mileservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

class MileServicesDialog : AppCompatDialogFragment(), View.OnClickListener {

    /**
     * Shared by reference with milesCouponAdapter, so items added here are what the adapter shows;
     * created in initAdapter.
     */
    private lateinit var milesCouponList: ArrayList<MilesCouponDataModel>
    private lateinit var milesCouponAdapter: MilesCouponAdapter
    private val leadViewModel: LeadViewModel by viewModel()

    override fun onResume() {
        // Widens the window to fill the screen both ways with a transparent background; the !!
        // calls throw if no dialog or window exists.
        val params = dialog!!.window!!.attributes
        params!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.miles_services_dialog, container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener(this)
        // Must run before any result arrives, since the observer adds to milesCouponList and
        // notifies milesCouponAdapter, both lateinit.
        initAdapter()
        hitApi()

        observeMilesCouponLiveData()
    }

    private fun observeMilesCouponLiveData() {
        leadViewModel.mileCoupondata.observe(this, EventObserver { it ->
            requireView().findViewById<ProgressBar>(R.id.progressBar5).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // A null payload skips the append and shows the no-data toast; a payload that
                    // is not an ArrayList adds nothing.
                    it.data?.let {
                        (it as? ArrayList<MilesCouponDataModel>)?.let {
                            milesCouponList.addAll(it)
                        }
                        // Marks every row as inserted from position zero, e.g. 3 groups fetched
                        // into an empty list give positions 0 through 2.
                        milesCouponAdapter.notifyItemRangeInserted(0, milesCouponList.size)
                    } ?: CommonUtils.showToast(
                        activity,
                        getString(R.string.no_data_found)
                    )
                }
                is ResultState.Failure ->
                    CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

    private fun hitApi() {
        leadViewModel.getMilesCouponData()
    }

    private fun initAdapter() {
        milesCouponList = arrayListOf()
        milesCouponAdapter = MilesCouponAdapter(milesCouponList)
        requireView().findViewById<RecyclerView>(R.id.rvDescription).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = milesCouponAdapter
        }
    }

    override fun onClick(v: View?) {
        dismiss()
    }
}
