/*
 * Shows a dialog where the user picks a dead reason, possibly a sub-reason, and types a remark,
 * then hands the chosen ids and the remark back to the target fragment. The reason list arrives in
 * the "lead_model" argument and fills the first spinner after a placeholder entry. Picking a
 * reason asks the view model for sub-reasons, and the observer then fills or hides the second
 * spinner. The display lists are shifted by one against the model lists because of the
 * placeholder. Save checks the input, sends an Intent through onActivityResult with code 2000 and
 * dismisses the dialog.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.deadCustomDialoug

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatSpinner
import cyvirel.executive.R
import cyvirel.executive.fragments.viewmodel.LeadViewModel
import cyvirel.executive.fragments.views.leadsection.leaddetail.UnAnsweredModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeadCustomDialog : AppCompatDialogFragment(), View.OnClickListener {
    private val leadViewModel: LeadViewModel by viewModel()

    /**
     * Labels for the reason spinner: index 0 is the placeholder, and index i shows
     * answeredModelList[i - 1].subStatus.
     */
    private lateinit var unAnswered: ArrayList<String>
    /**
     * Labels for the sub-reason spinner, built the same way from unAnsweredSubCategoryList, so
     * label i maps to sub-category i - 1.
     */
    private lateinit var unAnsweredSubCategory: ArrayList<String>
    private lateinit var unAnsweredSubCategoryList: ArrayList<DeadSubCategoryCustomDialog>
    private lateinit var answeredModelList: ArrayList<UnAnsweredModel>
    override fun onResume() {
        // Sets the window to full width and content height on each resume, so the dialog spans the
        // screen instead of keeping the default dialog width.
        val params: WindowManager.LayoutParams = dialog!!.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dead_custom_dialog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The argument must be present because setClickListener reads answeredModelList at
            // once; without it that lateinit field would still be unset.
            answeredModelList = it.getParcelableArrayList("lead_model")!!
        }
        // Order matters: setClickListener creates the sub-category lists that the observer clears
        // and fills, so it must run before any result can arrive.
        setClickListener()
        setObserver()
    }

    private fun setObserver() {
        // Handles sub-reason results for the chosen reason; for example, three sub-reasons give a
        // spinner list of four labels with the placeholder first.
        leadViewModel.subCategory.observe(this, EventObserver {
            when(it){
                is ResultState.Success -> {
                    // A safe cast, so data that is not a list ends in the else branch with a "no
                    // data" toast instead of a crash.
                    val subReason: ArrayList<DeadSubCategoryCustomDialog>? = it.data as? ArrayList<DeadSubCategoryCustomDialog>
                    if (subReason != null){
                        // An empty result hides the sub-reason views, so validation and save skip
                        // the sub-reason, since both check its visibility.
                        if (subReason.size == 0) {
                            requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvSubReasonTitle).visibility = View.GONE
                        } else {
                            subReason.let {
                                unAnsweredSubCategoryList.clear()
                                unAnsweredSubCategoryList.addAll(subReason)
                                unAnsweredSubCategory.clear()
                                requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tvSubReasonTitle).visibility = View.VISIBLE
                                unAnsweredSubCategory.add(getString(R.string.choose_reason))
                                for (item in unAnsweredSubCategoryList) {
                                    unAnsweredSubCategory.add(item.status)
                                }
                                setAdapter()
                            }
                        }

                    } else {
                        CommonUtils.showToast(
                            activity,
                            getString(R.string.no_data_found)
                        )
                    }
                }
                is ResultState.Failure -> {
                    // On failure the sub-reason lists are emptied and the adapter is rebuilt, so
                    // no sub-reasons from an earlier reason stay selectable.
                    requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvSubReasonTitle).visibility = View.GONE
                    unAnsweredSubCategory.clear()
                    unAnsweredSubCategoryList.clear()
                    setAdapter()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
    }

    /**
     * Makes a new adapter over the current unAnsweredSubCategory list each time, so the spinner
     * shows whatever the list holds at that moment.
     */
    private fun setAdapter() {
        val aa = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            unAnsweredSubCategory
        )
        requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).adapter = aa
    }

    /**
     * Besides the save listener, this creates the three display and model lists and fills the
     * reason spinner from answeredModelList.
     */
    private fun setClickListener() {
        requireView().findViewById<Button>(R.id.btnDeadSave).setOnClickListener(this)
        unAnswered = ArrayList()
        unAnsweredSubCategory = ArrayList()
        unAnsweredSubCategoryList = ArrayList()
        unAnswered.clear()
        unAnswered.add(getString(R.string.choose_reason))
        for (item in answeredModelList) {
            unAnswered.add(item.subStatus)
        }
        val aa = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            unAnswered
        )
        requireView().findViewById<AppCompatSpinner>(R.id.deadReasonSpinner).adapter = aa
        requireView().findViewById<AppCompatSpinner>(R.id.deadReasonSpinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the "choose reason" placeholder, so reasons are offset by one
                if (position != 0) {
                    // Turns the spinner position into a model index, for example position 2 picks
                    // answeredModelList[1], and its id asks for that reason's sub-categories.
                    leadViewModel.getSubData(answeredModelList[position -1].id.toString())
                } else {
                    // Going back to the placeholder hides and clears the sub-reason spinner, so a
                    // sub-reason from an earlier choice cannot be saved.
                    requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvSubReasonTitle).visibility = View.GONE
                    unAnsweredSubCategory.clear()
                    unAnsweredSubCategoryList.clear()
                    setAdapter()
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {

            }
        }
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnDeadSave -> {
                if (checkValidation()) {
                    val intent = Intent()
                    // checkValidation has ruled out position 0, so subtracting one gives a valid
                    // index into answeredModelList.
                    intent.putExtra(AppENUM.DATA, answeredModelList[requireView().findViewById<AppCompatSpinner>(R.id.deadReasonSpinner).selectedItemPosition - 1].id.toString())
                    intent.putExtra("cc_escalation_remark",requireView().findViewById<EditText>(R.id.etDeadRemarks).text.toString())
                    // The sub-status is added only when its spinner is visible; validation has
                    // then made sure its position is above 0.
                    if (requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility == View.VISIBLE) {
                        intent.putExtra("SUB_STATUS",unAnsweredSubCategoryList[requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).selectedItemPosition - 1].id.toString())
                    }
                    // The target fragment gets result code 2000 with the reason id, the remark and
                    // perhaps the sub-status, then the dialog closes.
                    targetFragment?.onActivityResult(targetRequestCode, 2000, intent)
                    dismiss()
                }
            }
        }
    }

    /**
     * Checks run in order, and the first failing one shows its toast and returns false: reason
     * chosen, visible sub-reason chosen, remark not blank, trimmed remark at least 30 characters.
     */
    private fun checkValidation(): Boolean {
        return when {
            requireView().findViewById<AppCompatSpinner>(R.id.deadReasonSpinner).selectedItemPosition == 0 -> {
                CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_choose_reason))
                false
            }
            requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).visibility == View.VISIBLE && requireView().findViewById<AppCompatSpinner>(R.id.deadSubReasonSpinner).selectedItemPosition == 0 -> {
                CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_please_choose_reason))
                false
            }
            requireView().findViewById<EditText>(R.id.etDeadRemarks).text.trim().isEmpty() -> {
                CommonUtils.showToast(requireContext(), requireContext().getString(R.string.please_add_remarks))
                false
            }
            // Length is counted after trimming, so a remark of 29 letters padded with spaces still
            // fails.
            requireView().findViewById<EditText>(R.id.etDeadRemarks).text.trim().length < 30 -> {
                CommonUtils.showToast(requireContext(), requireContext().getString(R.string.text_remarks_enter_30))
                false
            }
            else -> true
        }
    }
}
