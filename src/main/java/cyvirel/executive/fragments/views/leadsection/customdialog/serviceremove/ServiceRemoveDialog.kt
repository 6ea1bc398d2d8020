/*
 * Shows a non-cancelable dialog where the user picks a reason for removing a service from a
 * spinner, then reports the choice to the target fragment. The reason models arrive in the
 * arguments bundle, and onViewCreated turns them into status labels for the spinner. It also reads
 * whether the dialog was opened for a job card update. Yes sends the selected reason's id, with a
 * result code chosen by that flag, through the target fragment's onActivityResult; No sends
 * RESULT_CANCELED.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatSpinner
import cyvirel.executive.R
import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel
import cyvirel.executive.interfaces.HealthCardFilterApplied
import cyvirel.executive.utils.AppENUM
import org.greenrobot.eventbus.EventBus

class ServiceRemoveDialog : AppCompatDialogFragment(), HealthCardFilterApplied, View.OnClickListener {

    /**
     * Reasons in spinner order: spinner position i maps back to the id of element i.
     */
    private lateinit var reasonListApi: ArrayList<ServiceRemoveReasonModel>
    private lateinit var reasonList: ArrayList<String>
    /**
     * Stays false unless the arguments set JOBCARD_UPDATE; when true, confirming reports result
     * code 3 instead of 2.
     */
    private var fromJobCard=false
    override fun onResume() {
        // Runs on every resume, so the full-width, wrap-height size, transparent background and
        // non-cancelable state are reapplied whenever the dialog comes back; with cancel off, only
        // Yes or No closes it.
        dialog!!.window!!.attributes.let {
            it?.width = WindowManager.LayoutParams.MATCH_PARENT
            it?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = it
        }
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog?.setCancelable(false)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialised before reading arguments so both lists exist even without arguments, which
        // the indices check in onClick relies on.
        reasonListApi = ArrayList()
        reasonList = ArrayList()
        requireView().findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNo).setOnClickListener(this)
        arguments?.let { bundle ->
            if (bundle.containsKey(AppENUM.DATA)) {
                reasonListApi =
                    bundle.getParcelableArrayList<ServiceRemoveReasonModel>(AppENUM.DATA) as ArrayList<ServiceRemoveReasonModel>
            }
            // Labels keep the models' order, e.g. the third model's status sits at spinner
            // position 2.
            for (m in reasonListApi)
                reasonList.add(m.status)
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, reasonList)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            // Setting the ArrayAdapter data on the Spinner
            requireView().findViewById<AppCompatSpinner>(R.id.simpleSpinner).setAdapter(adapter)

            // A missing key yields false.
            fromJobCard= bundle.getBoolean("JOBCARD_UPDATE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_service_remove, container, false)
    }

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<TextView>(R.id.tvYes).id -> {
                val intent = Intent()
                val position = requireView().findViewById<AppCompatSpinner>(R.id.simpleSpinner).selectedItemPosition
                // An empty spinner reports INVALID_POSITION (-1), which fails this check, so the
                // result then has no other_reason extra.
                if (position in reasonListApi.indices)
                    intent.putExtra(
                        "other_reason",
                        reasonListApi.get(position).id
                    )
                // The request code is the one given when the target fragment was set.
                targetFragment?.onActivityResult(targetRequestCode, if(fromJobCard) 3 else 2, intent)
                EventBus.getDefault().unregister(this)
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvNo).id -> {
                val intent = Intent()
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_CANCELED, intent)
                EventBus.getDefault().unregister(this)
                dismiss()
            }
        }
    }

}
