/*
 * Reads the lead from its arguments, checks the radio button that matches its stored band and
 * waits for Save. onClick copies the checked button's tag into the lead's gmvValue and sends
 * lead_id and gmv_value through leadViewModel. The observer set in onViewCreated hides the
 * progress bar on every result. Only on success does it hand the changed lead back and close the
 * sheet.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Edits the GMV band of the lead passed as "lead_model": 1 low, 2 medium, 3 high, as in the
 * pickup dialog and the lead filter. The saved lead goes back to targetFragment as "lead_model".
 */
class LeadGMVFragment : BaseBottomSheetFragment() {

    private val leadViewModel by viewModel<LeadViewModel>()
    /**
     * Null when the argument is missing; the request is then still sent, with null lead_id and
     * gmv_value.
     */
    private var leadModel: LeadModel? = null

    override fun fragmentLayout(): Int {
        return R.layout.fragment_lead_gmv
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        leadModel = arguments?.getParcelable("lead_model")
        // A band outside "1" to "3", or none at all, leaves every button unchecked, so Save asks
        // for a choice first.
        when (leadModel?.gmvValue) {
            "1" -> view.findViewById<RadioButton>(R.id.rbLowGmv).isChecked = true
            "2" -> view.findViewById<RadioButton>(R.id.rbMediumGmv).isChecked = true
            "3" -> view.findViewById<RadioButton>(R.id.rbHighGmv).isChecked = true
        }
        view.findViewById<AppCompatTextView>(R.id.tvSaveGmv).setOnClickListener(this)
        setObserver()
    }

    private fun setObserver() {
        leadViewModel.updateDataLiveData.observe(viewLifecycleOwner, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.pbLeadGmv).visibility = View.GONE
            // On failure the sheet stays open with the new band already written to leadModel, so a
            // retry sends the same value.
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.text_lead_updated))
                    targetFragment?.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent().putExtra("lead_model", leadModel)
                    )
                    dismiss()
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
                else -> {}
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tvSaveGmv -> {
                val group = requireView().findViewById<RadioGroup>(R.id.rgLeadGmv)
                // checkedRadioButtonId is -1 when nothing is checked, so findViewById returns
                // null. The return inside run then leaves onClick without sending anything.
                val checked = group.findViewById<RadioButton>(group.checkedRadioButtonId) ?: run {
                    CommonUtils.showToast(activity, "Please select GMV")
                    return
                }
                // The button's tag, not its text, becomes the stored band, and it is matched later
                // against "1", "2" and "3" when the sheet opens.
                leadModel?.gmvValue = checked.tag.toString()
                val map = HashMap<String, Any?>()
                map["lead_id"] = leadModel?.leadId
                map["gmv_value"] = leadModel?.gmvValue
                requireView().findViewById<ProgressBar>(R.id.pbLeadGmv).visibility = View.VISIBLE
                leadViewModel.hitUpdateLeadApi(map)
            }
        }
    }
}
