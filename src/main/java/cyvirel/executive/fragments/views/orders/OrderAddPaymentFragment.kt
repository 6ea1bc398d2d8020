/*
 * Shows a form that records a new payment on an order, or edits an existing one, and sends it
 * through the shared OrderViewModel. When the view holder is created, the arguments set the
 * amounts and the order. An optional payment listing switches the form into edit mode and prefills
 * it. Listeners on the mode spinner and two radio groups keep channelType, companyType and
 * selectType matched to what is shown, and picking a channel asks the view model for a matching
 * mode list, which the mode observer loads into the spinner. Save runs a chain of checks, then
 * updatePayment builds a key/value map and calls addPayment; the result comes back through the
 * add-payment observer, while a picked garage arrives as a GarageEvent from a separately shown
 * list dialog.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf

import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.OrderViewModel
import cyvirel.executive.models.eventbus.GarageEvent
import cyvirel.executive.models.eventbus.UpdateEvent
import cyvirel.executive.models.orders.addPaymentModes.PaymentModeModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.PaymentListingModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Handles both the save button and the garage picker through onClick. Every lookup uses
 * requireView, so none of these methods can run before the fragment's view exists.
 */
class OrderAddPaymentFragment : BaseFragment(), View.OnClickListener {

    /**
     * Modes from the last getModes result. updatePayment reads the entry at the spinner position
     * when the selected name matches none of the mode constants it knows.
     */
    private var luxuryModeList: List<PaymentModeModel>? = null
    /**
     * Display names of luxuryModeList in the same order, so one spinner position indexes both
     * lists. The mode observer clears and refills it on each load.
     */
    private lateinit var luxuryMode: ArrayList<String>
    /**
     * Text of the spinner item last selected. It is compared, mostly ignoring case, with AppENUM
     * mode names to toggle fields and to pick the type code that is sent.
     */
    private var selectType: String = ""
    /**
     * Sent as the collector when the channel is not "1". It is first taken from the edited
     * payment, then replaced in setData with the order's garage id, and overwritten by any
     * matching GarageEvent.
     */
    private var garageId: String = ""
    /**
     * Passed to setMode to choose between the garage and CyviRel mode lists.
     */
    private var CASE_GARAGE_PAYMENT: Int = 1
    /**
     * setMode compares only against this value, so any other case value takes the garage list.
     */
    private var CASE_CYVIREL_PAYMENT: Int = 0
    /**
     * Order passed as "orderModel"; its type and fleet type pick the mode lists, and updatePayment
     * requires its orderId.
     */
    private var paymentDataModel: OrderModel? = null
    private var billAmount = 0.0
    /**
     * In edit mode the edited payment's amount is taken off, e.g. 5000 paid with a 1200 entry
     * under edit gives 3800.
     */
    private var totalPaid = 0.0
    /**
     * A value of 1 selects the luxury mode lists in setMode.
     */
    private var luxury: Int = 0
    /**
     * Becomes 1 once a payment listing is passed in. setData then skips the due-amount prefill,
     * setGarageCheck keeps a CyviRel channel, and updatePayment sends gmTransactionId.
     */
    private var update = 0
    private var selectTypeSS = 0
    /**
     * Id of the payment being edited, sent only when update is 1; it stays empty for a new
     * payment.
     */
    private var gmTransactionId = ""
    /**
     * Read from the arguments with a "0.0" default. onClick uses it as the upper bound for the
     * amount, and setData uses it as the prefill for a new payment.
     */
    private var dueAmount: String? = "0.0"
    /**
     * Sent as the collected-from value. It is set from the order's collectedFrom when editing and
     * from the rg1 radio group afterwards, so a new payment sends it empty until a payer button is
     * checked.
     */
    private var companyType = ""
    /**
     * Channel code sent with the payment; onClick rejects an empty value. It is set for
     * garage-operation users at start, then by order type, the edited payment, the mode selection,
     * setGarageCheck and the rg radio group, with the last of these writes winning.
     */
    private var channelType : String = ""


    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the hosting activity rather than to
     * this fragment.
     */
    private val orderViewModel: OrderViewModel by sharedViewModel()

    /**
     * Runs the whole setup in order: observers, then arguments and prefill, then listeners, and
     * finally setData. Without arguments the screen pops back without showing the form.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)

        // The observers are registered before setData runs setGarageCheck, whose radio check can
        // request the first mode list.
        setObserver()
        // It must exist before the mode observer adds names to it.
        luxuryMode = arrayListOf()
        requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).setOnClickListener(this)
        // Garage-operation users never see the channel radio group and start on the garage
        // channel.
        if (orderViewModel.getStringSharedPreference("user_type") == AppENUM.UserTypeENUM.GARAGE_OPERATION) {
            requireView().findViewById<RadioGroup>(R.id.rg).visibility = View.GONE
            channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
        }

        arguments?.run {
            totalPaid = getDouble("totalPaid", 0.0)
            luxury = getInt("luxury", 0)
            billAmount = getDouble("billAmount", 0.0)
            dueAmount = getString("due_amount", "0.0")
            // A payment listing means an existing payment is being edited; without one, a new
            // payment is added.
            val paymentModel = getParcelable<PaymentListingModel>("paymentModel")
            if (get("orderModel") != null)
                paymentDataModel = getParcelable("orderModel")

            // Order type 103 shows the customer/insurance choice and defaults the channel to
            // CyviRel, replacing the garage default set for garage-operation users.
            if (paymentDataModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) {
                requireView().findViewById<RadioGroup>(R.id.rg1).visibility = View.VISIBLE
                channelType = AppENUM.PaymentStaticValue.CYVIREL_ORDER_OF
            }
            else
                requireView().findViewById<RadioGroup>(R.id.rg1).visibility = View.GONE

            if (paymentModel != null) {

                // The garage id is kept only when the payment names a collecting garage.
                if (paymentModel.collected_by_garage != null)
                    garageId = "${paymentModel.collected_by_garage.id}"

                // Prefills the amount with the stored transaction amount; setData leaves it alone
                // because update becomes 1 below.
                requireView().findViewById<AppCompatEditText>(R.id.amount_et)
                    .setText(paymentModel.transaction_amount)

                // Channel 1 is the CyviRel channel. Any other value is shown as a garage
                // payment with the picker visible.
                if (paymentModel.channel == 1) {
                    channelType = AppENUM.PaymentStaticValue.CYVIREL_ORDER_OF
                } else {
                    channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
                    requireView().findViewById<RadioButton>(R.id.garage_rb).isChecked = true
                    requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                        View.VISIBLE
                }

                // Re-reads the argument so the edited amount is subtracted once. A null amount
                // subtracts nothing.
                totalPaid =
                    getDouble("totalPaid", 0.0) - (paymentModel.transaction_amount?.toDouble()
                        ?: 0.0)

                // Turns the stored type code into a spinner index. Codes 1 to 7 keep their number
                // and 9 becomes 8, so type 9 selects position 8; any other code leaves the
                // selection as it is.
                val position = when (paymentModel.type) {
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    4 -> 4
                    5 -> 5
                    6 -> 6
                    7 -> 7
                    9 -> 8
                    else -> null
                }
                if (position != null) {
                    requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp)
                        .setSelection(position)
                }

                update = 1
                gmTransactionId = paymentModel.gm_transaction_id ?: ""

                // collectedFrom is compared ignoring case. A null value becomes empty and so takes
                // the insurance branch.
                if (paymentDataModel?.collectedFrom.orEmpty()
                        .equals(other = "customer", ignoreCase = true)
                ) {
                    requireView().findViewById<RadioButton>(R.id.rb_customer).isChecked = true
                    companyType = "Customer"
                } else {
                    companyType = "Insurance Company"
                    requireView().findViewById<RadioButton>(R.id.rb_insurance).isChecked = true

                    // For an insurance-collected payment, all four radio buttons stop responding
                    // to taps, so neither payer nor channel can be changed on edit.
                    requireView().findViewById<RadioButton>(R.id.rb_customer).isClickable = false
                    requireView().findViewById<RadioButton>(R.id.rb_insurance).isClickable = false
                    requireView().findViewById<RadioButton>(R.id.rb_cyvirel).isClickable = false
                    requireView().findViewById<RadioButton>(R.id.garage_rb).isClickable = false
                }
                selectTypeSS = 0
            }

            // Only the two payer buttons update companyType, using the same text the edit branch
            // sets.
            requireView().findViewById<RadioGroup>(R.id.rg1)
                .setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.rb_customer -> {
                            companyType = "Customer"
                        }
                        R.id.rb_insurance -> {
                            companyType = "Insurance Company"
                        }
                    }
                }

            // Selection of Mode of Payment
            requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    // Each branch sets which reference fields are visible, and onClick's cheque
                    // and transaction checks depend on that visibility. The listener can also run
                    // after setSelection or when a new adapter is set, not only on taps.
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Uses the item's toString, which is the mode name from luxuryMode.
                        selectType = parent.getItemAtPosition(position).toString()

                        // Cash forces the garage channel and hides the CyviRel option, so cash
                        // is always recorded as collected by a garage.
                        if (selectType.equals(
                                AppENUM.PaymentStaticValue.CASH,
                                ignoreCase = true
                            )
                        ) {
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvChequeNo).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et).visibility =
                                View.VISIBLE
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.GONE

                            // Checking garage_rb also fires the rg listener when the check
                            // changes, and that listener requests the garage mode list.
                            requireView().findViewById<RadioButton>(R.id.garage_rb).isChecked =
                                true
                            channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
                            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                                View.VISIBLE
                        } else if (selectType.equals(
                                AppENUM.PaymentStaticValue.CHEQUE,
                                ignoreCase = true
                            )

                        ) {
                            // The cheque field takes digits only and the NEFT field is hidden, so
                            // only the cheque-number check in onClick applies.
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvTransationTitle).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.etTransaction).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).hint =
                                getString(R.string.cheque_no)
                            requireView().findViewById<TextView>(R.id.tvChequeNo).visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).inputType =
                                InputType.TYPE_CLASS_NUMBER
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et).visibility =
                                View.VISIBLE
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.VISIBLE

                        } else if (selectType.equals(
                                AppENUM.PaymentStaticValue.NEFT_RTGS,
                                ignoreCase = true
                            )

                        ) {
                            // Shows the transaction field in place of the cheque field, so onClick
                            // asks for a transaction number instead.
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvChequeNo).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvTransationTitle).visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatEditText>(R.id.etTransaction).visibility =
                                View.VISIBLE
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).hint =
                                getString(R.string.cheque_no)
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et).visibility =
                                View.VISIBLE
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.VISIBLE

                        } else if (selectType.equals(
                                AppENUM.PaymentStaticValue.DEBIT_CREDIT_CARD,
                                ignoreCase = true
                            )

                        ) {
                            // Debit/credit card changes only the CyviRel option, so the other
                            // fields keep whatever the previous mode left visible.
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.GONE
                        } else if (selectType.equals(
                                AppENUM.PaymentStaticValue.ONLINE_INSTAMOJO,
                                ignoreCase = true
                            )

                        ) {

                            // Instamojo does the reverse: it selects the CyviRel channel and
                            // hides the garage picker.
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.VISIBLE

                            // When this changes the check, the rg listener fires and requests the
                            // CyviRel mode list.
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).isChecked =
                                true
                            requireView().findViewById<RadioButton>(R.id.garage_rb).isChecked =
                                false
                            channelType = AppENUM.PaymentStaticValue.CYVIREL_ORDER_OF
                            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                                View.GONE

                        } else {
                            // Any other mode hides both reference fields, so onClick asks for
                            // neither.
                            requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvTransationTitle).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.etTransaction).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvChequeNo).visibility =
                                View.GONE
                            requireView().findViewById<AppCompatEditText>(R.id.amount_et).visibility =
                                View.VISIBLE
                            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).visibility =
                                View.VISIBLE
                        }
                    }

                    override fun onNothingSelected(arg0: AdapterView<*>?) {
                        // ignore
                    }
                }

            // Both branches reload the spinner through setMode, so switching the channel replaces
            // the list of available modes.
            requireView().findViewById<RadioGroup>(R.id.rg)
                .setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.garage_rb -> {
                            channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
                            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                                View.VISIBLE
                            setMode(CASE_GARAGE_PAYMENT)
                        }
                        R.id.rb_cyvirel -> {
                            channelType = AppENUM.PaymentStaticValue.CYVIREL_ORDER_OF
                            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                                View.GONE
                            setMode(CASE_CYVIREL_PAYMENT)
                        }
                    }
                }


            // Save is wired only when arguments exist; with none the screen has already left.
            requireView().findViewById<AppCompatTextView>(R.id.save_tv).setOnClickListener(this@OrderAddPaymentFragment)

            // Runs last so that the radio check made in setGarageCheck reaches the rg listener set
            // just above.
            setData()
        } ?: popBackStack()
    }

    /**
     * When the check here changes the selection, the rg listener fires, sets channelType, toggles
     * the picker and calls setMode, which loads a mode list.
     */
    private fun setGarageCheck() {
        // Order type 103 defaults to CyviRel collection, and an edited payment keeps its CyviRel
        // channel. Any other order defaults to garage collection with the picker visible.
        if (paymentDataModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE || (update == 1 && channelType == AppENUM.PaymentStaticValue.CYVIREL_ORDER_OF)){
            requireView().findViewById<RadioButton>(R.id.rb_cyvirel).isChecked = true
        }else {
            requireView().findViewById<RadioButton>(R.id.garage_rb).isChecked = true
            channelType = AppENUM.PaymentStaticValue.GARAGE_ORDER_OF
            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).visibility =
                    View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSelectGarageTitle).visibility =
                    View.VISIBLE
        }
    }

    /**
     * Validation stops at the first failing check and shows one toast; updatePayment runs only
     * when every check passes. The empty and leading-dot checks come before the numeric parses
     * because of this order.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.save_tv -> {
                when {
                    // Garage-operation users must pick a channel button; checkedRadioButtonId is
                    // -1 when no button is checked.
                    requireView().findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId == -1 && orderViewModel.getStringSharedPreference(
                        "user_type"
                    ) == AppENUM.UserTypeENUM.GARAGE_OPERATION
                    -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.choose_paytm_option)
                        )
                    }
                    requireView().findViewById<AppCompatEditText>(R.id.amount_et).text.toString().isEmpty() -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.please_enter_amount)
                        )
                    }
                    requireView().findViewById<AppCompatEditText>(R.id.amount_et).text.toString().startsWith(".") -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.please_enter_correct_amount)
                        )
                    }
                    // Rejects any text that parses to zero, e.g. "0" or "0.00".
                    requireView().findViewById<AppCompatEditText>(R.id.amount_et).text.toString().toFloat() == 0f -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.please_enter_valid_amount)
                        )
                    }
                    channelType.isEmpty() -> CommonUtils.showToast(
                        this@OrderAddPaymentFragment.activity,
                        getString(R.string.please_select_one_channel)
                    )
                    // The amount may equal the due amount but not exceed it, e.g. 1500 against a
                    // due of 1500 passes while 1500.5 fails.
                    requireView().findViewById<AppCompatEditText>(R.id.amount_et).text.toString().toDouble() > dueAmount!!.toDouble() -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.text_due_amount_string)
                        )
                    }
                    // Remarks made only of spaces count as empty.
                    requireView().findViewById<AppCompatEditText>(R.id.etRemarks).text.toString().trim().isEmpty() -> {
                        CommonUtils.showToast(
                            this@OrderAddPaymentFragment.activity,
                            getString(R.string.please_add_remarks)
                        )
                    }
                    // Each reference number is required only while its field is visible, and the
                    // spinner listener decides that.
                    requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).visibility == View.VISIBLE && requireView().findViewById<AppCompatEditText>(
                        R.id.cheque_no_et
                    ).text.toString().isEmpty() -> CommonUtils.showToast(
                        this@OrderAddPaymentFragment.activity,
                        getString(R.string.text_please_enter_cheque_no)
                    )
                    requireView().findViewById<AppCompatEditText>(R.id.etTransaction).visibility == View.VISIBLE && requireView().findViewById<AppCompatEditText>(
                        R.id.etTransaction
                    ).text.toString().isEmpty() -> CommonUtils.showToast(
                        this@OrderAddPaymentFragment.activity,
                        getString(R.string.text_please_enter_NEFT_transaction_no)
                    )
                    // On the garage channel, the picker must show a garage name.
                    requireView().findViewById<RadioButton>(R.id.garage_rb).isChecked &&
                            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).text.toString().trim().isEmpty()
                    -> CommonUtils.showToast(
                        this@OrderAddPaymentFragment.activity,
                        getString(R.string.please_select_garage)
                    )
                    else -> updatePayment()
                }
            }
            // Opens the garage list dialog with direction "add_payment". The chosen garage comes
            // back through onMessageEvent, which checks for that same string.
            R.id.garage_list_sp -> {
                val dialogFragment = FragmentFactory.fragment(
                    "GARAGE_LIST",
                    bundleOf("direction" to "add_payment")
                )

                // The dialog's class name is its fragment tag.
                dialogFragment?.show(requireFragmentManager(), dialogFragment::class.java.name)
            }
            // Toolbar taps leave the screen without saving.
            R.id.toolbar -> {
                popBackStack()
            }
        }

    }

    /**
     * Fills the garage text and id from the order and prefills the amount for a new payment. The
     * picker can be opened only when the order had no garage name.
     */
    private fun setData() {
        requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).text =
            paymentDataModel?.garage?.name
        // Replaces any id taken from the edited payment with the order's garage id.
        garageId = "" + paymentDataModel?.garage?.id

        // Bundle.getString with a default never returns null, so a new payment is always prefilled
        // with the due amount; an edited payment keeps the amount set from paymentModel.
        if (update != 1) dueAmount?.let {
            requireView().findViewById<AppCompatEditText>(R.id.amount_et).setText(it)
        }
        // An order that already names a garage keeps it fixed; an empty picker stays clickable.
        requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).isClickable =
            requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).text.isEmpty()

        setGarageCheck()
    }

    /**
     * Only requests the list; the spinner is refilled later when getPaymentModeLiveData delivers
     * the result to the mode observer.
     */
    private fun setMode(case: Int) {
        when {
            // Chooses which mode list to load. Order type 103 or fleet type "0" asks for 4
            // (CyviRel) or 5 (garage). Luxury asks for 1 or 2. Any other order asks for 3 or 2,
            // so the garage list is 2 for both luxury and regular orders.
            paymentDataModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE || paymentDataModel?.fleetlList?.fleetType == "0" -> {
                if (case == CASE_CYVIREL_PAYMENT)
                    orderViewModel.getModes(4)
                else
                    orderViewModel.getModes(5)
            }
            luxury == 1 -> {
                if (case == CASE_CYVIREL_PAYMENT) {
                    orderViewModel.getModes(1)
                } else {
                    orderViewModel.getModes(2)
                }
            }
            else -> {
                if (case == CASE_CYVIREL_PAYMENT)
                    orderViewModel.getModes(3)
                else
                    orderViewModel.getModes(2)
            }
        }
    }

    /**
     * The base handler is called first. Only GarageEvents tagged "add_payment" are used, so garage
     * picks made for other screens leave this form alone.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is GarageEvent -> {
                if (event.str == "add_payment") {
                    requireView().findViewById<AppCompatTextView>(R.id.garage_list_sp).setText(event.value)
                    // This id becomes the collector for any channel other than "1".
                    garageId = "${event.id}"
                }
            }
        }
    }

    /**
     * Builds the request from the current fields. Known mode names map to fixed type codes. Any
     * other name uses the type of the loaded mode at the spinner position, and when no mode list
     * is loaded the type is left out.
     */
    private fun updatePayment() {
        var map = HashMap<String, Any?>()
        // The order id must be present; the !! throws when no order was passed.
        map["order_id"] = paymentDataModel?.orderId!!
        // A cheque number is also sent under TRANSACTION_ID, but only when selectType equals
        // CHEQUE exactly, case included.
        if (selectType == AppENUM.PaymentStaticValue.CHEQUE) {
            map[AppENUM.PaymentStaticValue.TRANSACTION_ID] =
                requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).text.toString()
        }

        if (selectType.equals(AppENUM.PaymentStaticValue.CASH, ignoreCase = true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "3"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.CHEQUE, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "4"
            map[AppENUM.PaymentStaticValue.BANK_TRANSACTION_ID] =
                requireView().findViewById<AppCompatEditText>(R.id.cheque_no_et).text.toString()
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_PAYTM, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "1"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.PAYTM, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "2"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_PAY_U_MONEY, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "5"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.ONLINE_INSTAMOJO, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "6"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.DEBIT_CREDIT_CARD, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "7"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.D0_RECEIVED, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "9"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.GOOGLE_PAY, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "11"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.POS, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "14"
        } else if (selectType.equals(AppENUM.PaymentStaticValue.NEFT_RTGS, true)) {
            map[AppENUM.PaymentStaticValue.TYPE] = "13"
            map[AppENUM.PaymentStaticValue.BANK_TRANSACTION_ID] =
                requireView().findViewById<AppCompatEditText>(R.id.etTransaction).text.toString()
        } else {
            // Here the spinner position indexes luxuryModeList directly, which relies on the
            // adapter being built from that same list.
            luxuryModeList?.let {
                map[AppENUM.PaymentStaticValue.TYPE] = it[
                    requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp)
                        .selectedItemPosition
                ].type
            }
        }

        // Only an edit sends gmTransactionId, which links the request to the payment being
        // changed.
        if (update == 1) {
            map[AppENUM.PaymentStaticValue.GM_TRANSACTION_ID] = gmTransactionId
        }
        // Every request sends the same fixed status "300".
        map[AppENUM.PaymentStaticValue.TRANSACTION_STATUS] = "300"
        map[AppENUM.PaymentStaticValue.CHANNEL] = channelType
        // Channel "1" sends the logged-in user's stored id as the collector; any other channel
        // sends garageId.
        if (channelType.equals("1", true)) {
            map[AppENUM.PaymentStaticValue.COLLECTION_BY] = orderViewModel.getLongSharedPrefrence("id").toString()
        } else {
            map[AppENUM.PaymentStaticValue.COLLECTION_BY] = garageId
        }
        map[AppENUM.PaymentStaticValue.TRANSACTION_AMOUNT] =
            requireView().findViewById<AppCompatEditText>(R.id.amount_et).text.toString()
        // Sent empty for a new payment unless a payer button was checked.
        map[AppENUM.PaymentStaticValue.COLLECTED_FROM] = companyType
        map[AppENUM.PaymentStaticValue.REMARK] = requireView().findViewById<AppCompatEditText>(R.id.etRemarks).text.toString().trim()

        // Save is disabled and dimmed until the add-payment observer responds, so a second tap
        // cannot send the request again.
        showCircularProgressDialog(getString(R.string.text_loading))
        requireView().findViewById<AppCompatTextView>(R.id.save_tv).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.save_tv).alpha = 0.4f

        orderViewModel.addPayment(map)
    }

    /**
     * Both observers use the fragment itself as lifecycle owner.
     */
    private fun setObserver() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(this)
        // The toolbar's navigation icon leaves the screen without saving.
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this@OrderAddPaymentFragment.popBackStack()
        }
        // Save comes back on whatever the result. Success posts an UpdateEvent with the order id
        // and leaves the screen; failure shows the server message and keeps the form.
        orderViewModel.addPaymentLiveData().observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            requireView().findViewById<AppCompatTextView>(R.id.save_tv).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.save_tv).alpha = 1f

            when (it) {
                is ResultState.Success -> {
                    EventBus.getDefault()
                        .post(UpdateEvent(getString(R.string.add_payment_updated), paymentDataModel?.orderId))
                    popBackStack()
                }
                is ResultState.Failure -> CommonUtils.showToast(this@OrderAddPaymentFragment.activity, it.errorMessage)
            }
        })
        // Each load rebuilds both lists and sets a fresh adapter, so spinner positions match
        // luxuryModeList for updatePayment's fallback.
        orderViewModel.getPaymentModeLiveData().observe(this, EventObserver {
            when (it) {
                is ResultState.Success -> {
                    // If the data is not a List, luxuryModeList becomes null, the names are
                    // cleared and no new adapter is set.
                    luxuryModeList = it.data as? List<PaymentModeModel>
                    luxuryMode.clear()
                    luxuryModeList?.let { modes ->
                        modes.forEach { paymentModeModel -> luxuryMode.add(paymentModeModel.mode) }

                        val spinnerAdapter = ArrayAdapter(
                            requireContext(),
                            android.R.layout.simple_spinner_dropdown_item,
                            luxuryMode
                        )
                        // Both the closed spinner and its dropdown use the platform's simple
                        // dropdown item layout.
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        requireView().findViewById<AppCompatSpinner>(R.id.select_type_sp).adapter =
                            spinnerAdapter
                    }

                }
                is ResultState.Failure -> CommonUtils.showToast(this@OrderAddPaymentFragment.activity, it.errorMessage)
            }
        })
    }


    /**
     * Layout inflated by BaseFragment for this screen.
     */
    override fun getFragmentLayout(): Int = R.layout.order_add_payment
}
