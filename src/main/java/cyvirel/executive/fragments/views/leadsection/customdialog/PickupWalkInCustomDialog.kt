/*
 * Shows a full-width dialog for scheduling a lead's pickup or walk-in. The caller passes a
 * LeadModel and an order type in the arguments, and setData fills the fields from them. Taps
 * handled in onClick open a time menu, a location list and a garage list. Location and garage
 * choices arrive as EventBus events, which onMessageEvent writes into both the text views and the
 * lead, so the dialog must be registered, between onResume and onPause, while those lists are
 * open. Save runs the validator for the type, copies the form into the lead, hands it to the
 * target fragment through onActivityResult and dismisses.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.models.eventbus.CarSelectedEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.DateUtil
import cyvirel.executive.utils.FragmentFactory
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PickupWalkInCustomDialog : AppCompatDialogFragment(), View.OnClickListener {


    /**
     * Order type read from the LEAD_ORDER_TYPE argument, and -1 until onViewCreated finds
     * arguments. setData and the save branch both test it, and it is also the resultCode sent to
     * the target fragment.
     */
    private var type = -1
    /**
     * Last garage id from a GarageSelectedEvent, copied into leadModel.garageId; the -1 start
     * value is never written to the lead.
     */
    private var selectedGarageId: Long? = -1

    private var locationId = ""

    /**
     * Lead passed in as the lead_model argument and changed in place by the events and validators.
     * Every write uses ?., so with no lead the values are dropped, yet the intent is still sent on
     * save.
     */
    private var leadModel: LeadModel? = null
    /**
     * Called from onViewCreated, so requireView() is already non-null. The dialog itself is the
     * one listener, and onClick tells the views apart by id.
     */
    private fun setClickListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChooseGarage).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvChooseLocation).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnPickupSave).setOnClickListener(this)
    }

    override fun onResume() {
        // Window attributes exist only once the dialog has been created, so sizing happens here
        // rather than in onCreateView. Width fills the screen and height follows the layout.
        val params: ViewGroup.LayoutParams = dialog!!.window!!.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        // A transparent window background lets the layout's own background define the visible
        // shape.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        // Registered only while resumed, so selection events posted while the dialog is paused are
        // not received, because EventBus does not deliver a non-sticky event to a subscriber that
        // is not registered.
        EventBus.getDefault().register(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setClickListener()

        // setData only runs when arguments exist. A Bundle without LEAD_ORDER_TYPE yields 0 from
        // getInt, which falls into the walk-in branch of setData.
        arguments?.let {
            leadModel = it.getParcelable("lead_model")
            type = it.getInt("LEAD_ORDER_TYPE")
            setData()
        }
    }

    private fun setData() {
        // 900 = pickup, anything else = walk-in
        if (type == 900) {
            if (leadModel != null) {

                // Location is copied only when it is non-empty and not the text None in any letter
                // case, so "none" or "NONE" leaves the field with its layout text.
                if (leadModel!!.location != null && leadModel!!.location!!.isNotEmpty() && !leadModel!!.location!!.equals(
                        "None",
                        true
                    )
                ) {
                    requireView().findViewById<TextView>(R.id.tvChooseLocation).text =
                        leadModel?.location
                }
            }
            requireView().findViewById<TextView>(R.id.tvFollowUp).text = context?.getString(R.string.pickup)
        } else {
            // Walk-in hides both the location label and its picker, which is why
            // checkWainValidations does not check the location.
            requireView().findViewById<TextView>(R.id.tvLocation).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvChooseLocation).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvFollowUp).text = context?.getString(R.string.walkin)
        }

        if (leadModel != null) {
            // A non-empty garage name from the lead pre-fills the picker, which is enough to pass
            // the garage check in both validators without opening the garage list.
            if (leadModel?.garageDetails?.name != null && leadModel?.garageDetails?.name!!.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvChooseGarage).text =
                    leadModel?.garageDetails?.name
            }
        }

        // Date is always today, in year-month-day order with the default locale. There is no date
        // picker, so once this runs the date check in the validators passes.
        try {
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = df.format(Date())
            requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text = date
        } catch (e: Exception) {

        }

    }

    /**
     * MAIN thread mode is needed because both branches touch views. Events of any other
     * BaseEventBusModel subtype are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
        if (event is CarSelectedEvent) {
            requireView().findViewById<TextView>(R.id.tvChooseLocation).text =
                event.selectedCar.name
            // locationId keeps the id as text while the lead gets the raw id, so the lead's
            // location changes even though the visible field shows only the name.
            locationId = event.selectedCar.id.toString()
            leadModel?.locationId = event.selectedCar.id
        } else if (event is GarageSelectedEvent) {
            requireView().findViewById<TextView>(R.id.tvChooseGarage).text =
                event.selectedGarage.name
            selectedGarageId = event.selectedGarage.id
            leadModel?.garageId = selectedGarageId
        }

    }

    /**
     * Inflates pickup_dialog without attaching it; onViewCreated then wires the listeners and
     * fills the fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pickup_dialog, container, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvChooseTime -> {
                // PopupMenu needs the activity as context. When the fragment is detached, popup is
                // null and every following ?. call is skipped, so nothing is shown.
                val popup = activity?.let { PopupMenu(it, v) }
                popup?.menuInflater?.inflate(R.menu.time_select_menu, popup.menu)
                // Past slots are pruned before show(), so the user only sees the hours still ahead
                // today.
                removeMenu(popup?.menu)
                // Each item writes its matching string resource into tvChooseTime. That text is
                // what the validators check and copy into leadModel.time, and returning true marks
                // the click as handled.
                popup?.setOnMenuItemClickListener {
                    when (it?.itemId) {
                        R.id.ten -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_ten)

                        }

                        R.id.eleven -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_eleven)

                        }

                        R.id.twelve -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_twelve)

                        }

                        R.id.thirteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_thirteen)

                        }

                        R.id.fourteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_fourteen)

                        }

                        R.id.fifteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_fifteen)

                        }

                        R.id.sixteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_sixteen)

                        }

                        R.id.seventeen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_seventeen)

                        }

                        R.id.eighteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_eighteen)


                        }

                        R.id.nineteen -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_nineteen)

                        }

                        R.id.twenty -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_twenty)

                        }

                        R.id.twentyOne -> {
                            requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime)
                                .text = getString(R.string.text_twenty_one)

                        }

                    }
                    true
                }
                popup?.show()
            }
            R.id.tvChooseLocation -> {
                val bundle = Bundle()
                // The city list is shown as a dialog on this fragment's manager; a chosen entry
                // reaches the location field only through onMessageEvent.
                bundle.putString("FRAGMENT_TYPE", "FRAGMENT_CITY_LIST")
                val fragment = FragmentFactory.fragment("COMMON_FILTER_FRAGMENT", bundle)
                fragmentManager?.let { fragment?.show(it, fragment.javaClass.name) }

            }
            R.id.tvChooseGarage -> {
                val builder = AlertDialog.Builder(requireContext())
                // The garage list opens only after the user confirms this alert. Cancel closes the
                // alert and keeps the current garage, and setCancelable(false) means back or an
                // outside touch cannot close it.
                builder.setMessage(getString(R.string.text_customer_has_already_open))
                    .setCancelable(false)
                    .setNegativeButton("Cancel") { _, _ ->
                    }
                    .setPositiveButton("OK") { _, _ ->
                        val bundle = Bundle()
                        bundle.putString("FRAGMENT_TYPE", "FRAGMENT_SAVE_ORDER_ORDER_GARAGE")
                        // Unlike the city list, the garage list is added with
                        // BaseActivity.addFragment on the activity's manager rather than shown as
                        // a dialog. If the activity is gone, nothing opens.
                        activity?.let { it1 ->
                            BaseActivity.addFragment(it1.supportFragmentManager, FragmentFactory.fragment(
                                "COMMON_FILTER_FRAGMENT",
                                bundle
                            ))
                        }
                    }
                val alert = builder.create()
                alert.show()

            }
            R.id.btnPickupSave -> {

                // Only types 900 and 1000 lead anywhere, and for any other type the button does
                // nothing. A failed validation shows a toast and keeps the dialog open.
                if (type == 900) {
                    if (checkPickupValidation()) {
                        val intent = Intent()
                        intent.putExtra("lead_model", leadModel)
                        // The result goes straight to the target fragment with resultCode equal to
                        // the type, so the receiver can tell 900 from 1000. The updated lead
                        // travels as the lead_model extra.
                        targetFragment?.onActivityResult(targetRequestCode, 900, intent)
                        // Unregistering before dismiss means no further selection event can reach
                        // this dialog while it closes.
                        EventBus.getDefault().unregister(this)
                        dismiss()
                    }
                } else if (type == 1000) {
                    if (checkWainValidations()) {
                        val intent = Intent()
                        intent.putExtra("lead_model", leadModel)
                        targetFragment?.onActivityResult(targetRequestCode, 1000, intent)
                        EventBus.getDefault().unregister(this)
                        dismiss()
                    }
                }
            }
        }
    }

    // Hides the time slots that have already passed today
    private fun removeMenu(menu: Menu?) {
        // currentHour is parsed as an integer hour, so a non-numeric string would throw
        // NumberFormatException here. A null hour falls to the else branch and removes nothing.
        val currentHour: String? = DateUtil.currentHour
        // Each hour H from 11 to 20 removes every slot before H. For example, at 14 the slots ten
        // through thirteen go and fourteen to twentyOne stay. Before 11 nothing is removed, and
        // from 21 on only twentyOne is left.
        when (val hour = currentHour?.toInt()) {
            11 -> {
                menu?.removeItem(R.id.ten)
            }
            12 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
            }
            13 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
            }
            14 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
            }
            15 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
            }
            16 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
                menu?.removeItem(R.id.fifteen)
            }
            17 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
                menu?.removeItem(R.id.fifteen)
                menu?.removeItem(R.id.sixteen)
            }
            18 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
                menu?.removeItem(R.id.fifteen)
                menu?.removeItem(R.id.sixteen)
                menu?.removeItem(R.id.seventeen)
            }
            19 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
                menu?.removeItem(R.id.fifteen)
                menu?.removeItem(R.id.sixteen)
                menu?.removeItem(R.id.seventeen)
                menu?.removeItem(R.id.eighteen)
            }
            20 -> {
                menu?.removeItem(R.id.ten)
                menu?.removeItem(R.id.eleven)
                menu?.removeItem(R.id.twelve)
                menu?.removeItem(R.id.thirteen)
                menu?.removeItem(R.id.fourteen)
                menu?.removeItem(R.id.fifteen)
                menu?.removeItem(R.id.sixteen)
                menu?.removeItem(R.id.seventeen)
                menu?.removeItem(R.id.eighteen)
                menu?.removeItem(R.id.nineteen)
            }
            else -> {
                if (hour != null && hour >= 21) {
                    menu?.removeItem(R.id.ten)
                    menu?.removeItem(R.id.eleven)
                    menu?.removeItem(R.id.twelve)
                    menu?.removeItem(R.id.thirteen)
                    menu?.removeItem(R.id.fourteen)
                    menu?.removeItem(R.id.fifteen)
                    menu?.removeItem(R.id.sixteen)
                    menu?.removeItem(R.id.seventeen)
                    menu?.removeItem(R.id.eighteen)
                    menu?.removeItem(R.id.nineteen)
                    menu?.removeItem(R.id.twenty)
                }
            }
        }
    }

    private fun checkPickupValidation(): Boolean {

        // Checks run in a fixed order and stop at the first empty field, so each tap shows one
        // toast at most. The lead is updated only after every check passes.
        if (requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_date))
            return false

        }
        if (requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_time))
            return false
        }
        if (requireView().findViewById<TextView>(R.id.tvChooseLocation).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_location))
            return false
        }
        if (requireView().findViewById<TextView>(R.id.tvChooseGarage).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_garage))
            return false
        }
        // Remarks are trimmed only for the check, so whitespace alone fails, but the untrimmed
        // text is what gets stored.
        if (requireView().findViewById<EditText>(R.id.etPickupRemarks).text.trim().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.please_add_remarks))
            return false
        }

        // Values are read back from the views rather than from fields, so whatever text a view
        // holds, including data prefilled from the lead, is what the lead gets.
        leadModel?.date = requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text.toString()
        leadModel?.time = requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime).text.toString()
        leadModel?.remark = requireView().findViewById<EditText>(R.id.etPickupRemarks).text.toString()

        return true
    }

    /**
     * Walk-in version of the pickup check: the same checks without location, followed by reading
     * the two radio groups into the lead.
     */
    private fun checkWainValidations(): Boolean {

        if (requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_date))
            return false
        }
        if (requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_time))
            return false
        }
        if (requireView().findViewById<TextView>(R.id.tvChooseGarage).text.toString().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.text_please_choose_garage))
            return false
        }
        if (requireView().findViewById<EditText>(R.id.etPickupRemarks).text.trim().isEmpty()) {
            CommonUtils.showToast(getActivity(), getString(R.string.please_add_remarks))
            return false
        }

        leadModel?.date = requireView().findViewById<AppCompatTextView>(R.id.tvChooseDate).text.toString()
        leadModel?.time = requireView().findViewById<AppCompatTextView>(R.id.tvChooseTime).text.toString()
        leadModel?.remark = requireView().findViewById<EditText>(R.id.etPickupRemarks).text.toString()


        // Expects each radio group to have a checked button. What is stored is that button's tag
        // as text, not its label.
        val gmvRadioGroup = requireView().findViewById<RadioGroup>(R.id.rGPickupWalkin)
        val gmvRadioButton =
            gmvRadioGroup.findViewById(gmvRadioGroup.checkedRadioButtonId) as RadioButton

        val leadRadioGroup = requireView().findViewById<RadioGroup>(R.id.rG2PickupWalkin)
        val leadTypeRadioButton =
            leadRadioGroup.findViewById(leadRadioGroup.checkedRadioButtonId) as RadioButton
        leadModel?.gmvValue = gmvRadioButton.tag.toString()
        // Both radio values are written only for walk-in; the pickup path leaves gmvValue and
        // leadTypePickupWalkin as the lead already had them.
        leadModel?.leadTypePickupWalkin = leadTypeRadioButton.tag.toString()
        return true
    }

}
