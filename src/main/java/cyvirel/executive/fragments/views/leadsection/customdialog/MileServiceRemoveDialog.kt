/*
 * Yes/No confirmation dialog fragment that reports the choice to its target fragment through
 * onActivityResult, with result code 1 for Yes and 0 for No. After reporting, it unregisters
 * itself from EventBus and dismisses. It sizes itself in onResume to full width and content height
 * with a transparent background. It cannot be cancelled, so only the two buttons close it.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import cyvirel.executive.R
import cyvirel.executive.fragments.views.leadsection.customdialog.healthcard.HealthCardFilterModel
import cyvirel.executive.interfaces.HealthCardFilterApplied

import org.greenrobot.eventbus.EventBus

class MileServiceRemoveDialog : AppCompatDialogFragment(),
    HealthCardFilterApplied, View.OnClickListener {
    override fun onResume() {
        // Full width, content height
        val params: ViewGroup.LayoutParams = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The edited attributes are assigned back to the window so the new size is applied. The
        // cast holds because window attributes are WindowManager.LayoutParams.
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)

        // Call super onResume after sizing
        dialog?.setCancelable(false)
        super.onResume()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_miles_service_remove_dialog, container, false)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Branches match on the ids of tvYes and tvNo found in the inflated view. With no
            // target fragment set, the safe call skips the result and the dialog still closes.
            requireView().findViewById<TextView>(R.id.tvYes).id -> {
                val data = Intent()
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    1, data
                )
                EventBus.getDefault().unregister(this)
                dismiss()
            }
            requireView().findViewById<TextView>(R.id.tvNo).id -> {
                val data = Intent()
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    0, data
                )
                EventBus.getDefault().unregister(this)
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners attach here because the view returned by onCreateView exists by this point;
        // requireView throws if no view has been created yet.
        requireView().findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNo).setOnClickListener(this)
    }

    override fun healthCardFilterApplied(
        positionPrev: Int,
        positionNext: Int?,
        healthCardFilterList: List<HealthCardFilterModel>
    ) {

    }
}
