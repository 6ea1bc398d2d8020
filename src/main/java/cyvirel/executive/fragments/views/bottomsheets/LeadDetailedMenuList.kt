/*
 * Shows a bottom sheet menu of lead actions that opens fully expanded and hides the entry for the
 * lead's current status code. When the arguments flag it, the sheet also greys out and disables
 * the pickup and walk-in entries. Arguments are read in onViewCreated, and click listeners are
 * attached before the disable step so that step's isClickable=false stays in effect. A tap on any
 * enabled entry is posted on the default EventBus as a LeadMenuSelected carrying the tapped view,
 * and then the sheet dismisses itself.
 */
package cyvirel.executive.fragments.views.bottomsheets

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.models.eventbus.LeadMenuSelected
import cyvirel.executive.utils.AppENUM
import org.greenrobot.eventbus.EventBus

class LeadDetailedMenuList: BaseBottomSheetFragment() {
    private var isOnlyMiles: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // The show listener runs once the dialog is on screen and its sheet frame exists,
            // which is when the frame's behaviour can be reached and switched.
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
                val bottomSheetBehaviour =
                    BottomSheetBehavior.from(bottomSheet)
                // Opening expanded skips the collapsed peek height, so the whole menu is visible
                // at once.
                bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetBehaviour.isHideable = true
            }
        }
    }

    override fun fragmentLayout(): Int {
        return R.layout.fragment_lead_detail_menu
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // A missing STATUS_KEY reads as 0, which matches no branch in hideAndShowMenuItems, so
            // every entry stays visible.
            hideAndShowMenuItems(it.getInt("STATUS_KEY"))
        }
        arguments?.let {
            // Reads as false when the key is absent, which leaves pickup and walk-in enabled.
            isOnlyMiles = it.getBoolean(AppENUM.DATA)
        }
        setOnClickListener()
        // Must run after setOnClickListener, because attaching a click listener makes a view
        // clickable again and would undo the disabling.
        setMilesOrder()
    }

    private fun setMilesOrder() {
        if (isOnlyMiles){
            requireView().findViewById<AppCompatTextView>(R.id.tvPickup).isClickable = false
            requireView().findViewById<AppCompatTextView>(R.id.tvWalkin).isClickable = false
            requireView().findViewById<AppCompatTextView>(R.id.tvPickup).alpha = 0.5f
            requireView().findViewById<AppCompatTextView>(R.id.tvWalkin).alpha = 0.5f
        }
    }

    private fun setOnClickListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tvPickup).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvWalkin).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvUnAnswered).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvDead).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvFollowUp).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tvOrder).setOnClickListener(this)
    }

    // Hides the menu entry matching the lead's current status
    private fun hideAndShowMenuItems(itemKey: Int) {
        // Example: itemKey 3 hides only tvPickup, while a key with no branch, such as 5, hides
        // nothing.
        when (itemKey) {
            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvFollowUp).visibility = View.GONE
            }
            3 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvPickup).visibility = View.GONE
            }
            4 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvWalkin).visibility = View.GONE
            }
            6 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvDead).visibility = View.GONE
            }
            7 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvUnAnswered).visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Subscribers receive the tapped view itself and must tell the entries apart from it;
        // dismiss follows so the sheet closes after every pick.
        EventBus.getDefault().post(LeadMenuSelected(v))
        dismiss()
    }
}
