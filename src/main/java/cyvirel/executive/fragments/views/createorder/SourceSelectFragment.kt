/*
 * Lets the user pick a lead source from a spinner and create a lead for the mobile number passed
 * in the fragment arguments. When the view is created, it registers observers on the shared
 * SourceSelectViewModel, fills the spinner with a prompt entry, requests the source list and then
 * wires the add button. Loaded sources are appended after the prompt, and a created lead is posted
 * on the default EventBus as a NewLeadCreatedEvent. A loader is shown before each request and
 * hidden when its result arrives.
 */
package cyvirel.executive.fragments.views.createorder

import android.os.Bundle
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.createorder.LeadSourceAdapter
import cyvirel.executive.fragments.viewmodel.SourceSelectViewModel
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.createorder.LeadSource
import cyvirel.executive.models.eventbus.NewLeadCreatedEvent
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import kotlinx.android.synthetic.main.fragment_source_select.*
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SourceSelectFragment : BaseFragment() {
    private val sourceSelectViewModel: SourceSelectViewModel by sharedViewModel()
    private lateinit var leadSourceAdapter: LeadSourceAdapter
    private lateinit var leadSourceList:ArrayList<LeadSource>


    override fun onFragmentViewHolderCreated(viewHolder: BaseFragmentViewHolder, savedInstanceState: Bundle?) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        initializeViews()
    }

    /**
     * The observers are registered first, but their callbacks use leadSourceList and
     * leadSourceAdapter, so initializeLeadSourceSpinner must assign both before any result is
     * delivered.
     */
    private fun initializeViews() {
        setObserver()
        initializeLeadSourceSpinner()
        initializeEventListener()
    }

    private fun setObserver() {
        sourceSelectViewModel.getLeadSourceLveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    (it.data as List<LeadSource>?)?.let { leadSources ->
                        leadSourceList.addAll(leadSources)
                        // Loaded sources go after the prompt entry, so with three sources the
                        // adapter holds four items and index 0 stays the prompt.
                        leadSourceAdapter.updateList(leadSourceList)
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)

                else -> {}
            }
        })
        // For a created lead, the mobile from the arguments (an empty string if absent) and the
        // returned Lead are posted together, and the loader is hidden on every outcome.
        sourceSelectViewModel.addNewLead().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    (it.data as Lead?)?.let { handler ->
                        EventBus.getDefault()
                            .post(NewLeadCreatedEvent(arguments!!.getString("mobile", ""), handler))
                    }
                    hideLoader()
                }

                is ResultState.Failure -> {
                    hideLoader()
                    CommonUtils.showToast(activity, it.errorMessage)
                }

                else -> {}
            }
            hideLoader()
        })
    }

    private fun initializeLeadSourceSpinner() {
        leadSourceList = ArrayList()
        // Prompt entry with id 0, shown until a real source is picked
        leadSourceList.add(LeadSource().apply {
            sourceName = getString(R.string.select_source)
            id = 0
        })
        leadSourceAdapter = LeadSourceAdapter(activity!!, leadSourceList)
        sourceSpinner.adapter = leadSourceAdapter

        showLoader()
        sourceSelectViewModel.getLeadSourceList("CRAPP")
    }
    private fun initializeEventListener(){
        sourceSelectAddLead.setOnClickListener {
            val selectedSource:LeadSource = sourceSpinner.selectedItem as LeadSource
            // Only the prompt carries id 0, so id 0 means no source was chosen and shows a toast,
            // while a null id or any other value, such as 5, goes on to addLead.
            if(selectedSource.id==null || selectedSource.id!=0L){
                addLead()
            }else{
                CommonUtils.showToast(activity,getString(R.string.please_select_source))
            }
        }
    }

    /**
     * Needs the fragment arguments, because arguments!! throws when they are missing, and takes
     * source_id from the spinner's current selection.
     */
    private fun addLead() {
        val addLeadParams: HashMap<String, Any?> = HashMap()
        addLeadParams["name"] = "Customer"
        addLeadParams["mobile"] = arguments!!.getString("mobile")
        addLeadParams["status_id"] = 800
        addLeadParams["source_id"] = (sourceSpinner.selectedItem as LeadSource).id
        addLeadParams["lead_type"] = "General"
        addLeadParams["tto_from_cr_app"] = true
        addLeadParams["remark"] = "Direct order from CRApp"
        showLoader()
        sourceSelectViewModel.addNewLead(addLeadParams)
    }

    override fun getFragmentLayout() = R.layout.fragment_source_select
}
