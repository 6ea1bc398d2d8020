/*
 * Lists CR filter choices in a dialog. It takes them from the fragment arguments or, when none
 * were passed, loads them through LeadViewModel for the given date range and bucket type. The same
 * ArrayList is handed to CrFilterAdapter, so server results appended to it and check toggles
 * written into its items are seen by both the adapter and the apply step. Tapping Apply sends that
 * list back to the target fragment through onActivityResult and then dismisses the dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.crfilter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.layout_complete_filter_dialog_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CrFilterDialog : AppCompatDialogFragment(), HealthCardFilterApplied, View.OnClickListener {
    private lateinit var crFilterAdapter: CrFilterAdapter
    /**
     * The adapter holds this list by reference, so replacing it after setAdapter would split the
     * two; after that point the code only appends to it.
     */
    private lateinit var crFilterData: java.util.ArrayList<CrData>
    private var startDate: String? = ""
    private var endDate: String? = ""
    private var countType: Int? = 0

    private val leadViewModel by lazy {
        getViewModel<LeadViewModel>()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        crFilterData = arrayListOf()
        // With no arguments, the dates stay empty strings and countType stays 0. With arguments
        // but missing keys, getString gives null and getInt gives 0, and these values go into the
        // request map as they are.
        arguments?.run {
            if (this.containsKey(AppENUM.DATA))
                crFilterData = getParcelableArrayList(AppENUM.DATA)!!
            startDate = getString("startDate")
            endDate = getString("endDate")
            countType = getInt("COUNT_TYPE")
        }
        // The observer and the adapter are set up before hitApi, so a response always finds an
        // adapter to notify.
        setClickListener()
        setObserver()
        setAdapter()
        // nothing was passed in, so load the list from the server
        if (crFilterData.isEmpty()) {
            completeFilterProgressBar.visibility = View.VISIBLE
            hitApi()
        }

    }

    private fun hitApi() {
        val map = HashMap<String, Any?>()
        map["start_date"] = startDate
        map["end_date"] = endDate
        map["bucket_type"] = countType
        leadViewModel.getCrList(map)
    }

    private fun setAdapter() {
        tvTitleDays.text = getString(R.string.text_cr_wise_filter)
        tvName.text = getString(R.string.text_cr_name)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        crFilterAdapter = CrFilterAdapter(crFilterData, this)
        recyclerView.adapter = crFilterAdapter
    }


    private fun setObserver() {
        leadViewModel.getCrListLiveData().observe(this, EventObserver {
            // The progress bar is hidden before the branch, so it goes away on success and on
            // failure alike.
            completeFilterProgressBar.visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    if (it.data != null) {
                        (it.data as? ArrayList<CrData>)?.let { list ->
                            crFilterData.addAll(list)
                        }
                        crFilterAdapter.notifyDataSetChanged()
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    private fun setClickListener() {
        btnApplyFilter.setOnClickListener(this)
    }

    //setting ui of dialog
    override fun onResume() {
        val params = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        //register bus
        EventBus.getDefault().register(this)
        super.onResume()
    }


    override fun onPause() {
        super.onPause()
        //unregister bus
        EventBus.getDefault().unregister(this)
    }

    //subs event
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
    }

    //set view
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_complete_filter_dialog_fragment, container, false)

    override fun onClick(v: View?) {
        val intent = Intent()
        intent.putExtra(AppENUM.DATA, crFilterData)
        // The target fragment receives result code 900 with the list under AppENUM.DATA, and each
        // item carries its isChecked value as toggled in the adapter. With no target fragment set,
        // the result is dropped but the dialog still closes.
        targetFragment?.onActivityResult(targetRequestCode, 900, intent)
        EventBus.getDefault().unregister(this)
        dismiss()
    }

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {

    }
}
