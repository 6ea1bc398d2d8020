/*
 * Dialog fragment that shows the service filter list, taking it from the arguments under
 * AppENUM.DATA or, when that list is empty, fetching it through LeadViewModel and appending the
 * result into the same list the adapter holds. Row checkboxes change those list items directly.
 * The apply button sends the whole list, selections included, back to the target fragment through
 * onActivityResult and then dismisses. EventBus registration follows onResume and onPause.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver

import kotlinx.android.synthetic.main.layout_complete_filter_dialog_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class CompleteFilterCustomDialog : AppCompatDialogFragment(), HealthCardFilterApplied,
View.OnClickListener {
    private lateinit var completeBucketFilterAdapter: CompleteBucketFilterAdapter
    private var completeBucketFilterList = ArrayList<CompleteBucketFilter>()
    private val leadViewModel by viewModel<LeadViewModel>()

    private fun setClickListener() {
        btnApplyFilter.setOnClickListener(this)
    }

    override fun onResume() {
        // Sets the dialog window to full width and wrap-content height on every resume. The cast
        // holds because a window's attributes object is a WindowManager.LayoutParams.
        val params: ViewGroup.LayoutParams = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent);
        EventBus.getDefault().register(this);
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list reference is settled here, before setAdapter runs, so the adapter receives the
        // final list object. Replacing it after setAdapter would leave the adapter and the apply
        // button on different lists.
        completeBucketFilterList = ArrayList()
        if (arguments != null && arguments!!.containsKey(AppENUM.DATA))
            completeBucketFilterList =
                arguments!!.getParcelableArrayList(AppENUM.DATA)!!
        setClickListener()
        setObserver()
        setAdapter()
        // Only an empty list triggers the network fetch, so a dialog opened with a non-empty list
        // from its arguments keeps those selections instead of reloading them.
        if (completeBucketFilterList.isEmpty()) {
            completeFilterProgressBar.visibility = View.VISIBLE
            hitApi()
        }
    }

    private fun hitApi() {
      leadViewModel.hitGetCompleteFilter()
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        completeBucketFilterAdapter =
            CompleteBucketFilterAdapter(completeBucketFilterList, this)
        recyclerView.adapter = completeBucketFilterAdapter
    }

    private fun setObserver() {
     leadViewModel.completedFilterListener.observe(this, EventObserver{
         completeFilterProgressBar.visibility = View.GONE
         when (it) {
             is ResultState.Success -> {
                 // On success the items are appended into the existing list object rather than
                 // replacing it, because the adapter holds a reference to that list. Data of any
                 // other type is skipped by the safe cast, and the adapter is still notified.
                 if (it.data != null) {
                     (it.data as? ArrayList<CompleteBucketFilter>)?.let { list ->
                         completeBucketFilterList.addAll(list)
                     }
                     completeBucketFilterAdapter.notifyDataSetChanged()
                 } else {
                     CommonUtils.showToast(
                         activity,
                         getString(R.string.no_data_found)
                     )
                 }
             }
             is ResultState.Failure -> {
                 CommonUtils.showToast(activity, it.errorMessage)
             }
         }
     })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_complete_filter_dialog_fragment, container, false)

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {

    }

    /**
     * Passes 900 as the resultCode. The intent carries the list with each item's isChecked as set
     * in the rows. If no target fragment is set, nothing is delivered, but the dialog still
     * dismisses.
     */
    override fun onClick(v: View?) {
        val intent = Intent()
        intent.putExtra(AppENUM.DATA, completeBucketFilterList)
        targetFragment?.onActivityResult(
            targetRequestCode,
            900,
            intent
        );
        EventBus.getDefault().unregister(this)
        dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
    }
}
