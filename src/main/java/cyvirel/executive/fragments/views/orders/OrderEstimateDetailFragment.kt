/*
 * Edits one estimate line, a SelectedServiceModel: price or MRP, quantity, per-unit discount, tax
 * slab, brand details and, for insurance orders, surveyor and owner approval with an acceptance
 * percentage. onActivityCreated loads the model from saved state or arguments, sets which fields
 * are editable, fills the views and attaches text watchers. Each edit runs
 * calculateNewViewPopupTotal, which sets percent, taxableAmount and totalAmount and redraws the
 * tax breakdown through calculateTotal. Insurance orders work from the tax-inclusive MRP and
 * others from price. Save validates, applies the edits and tax split to a copy and posts it as an
 * OrderEstimateEvent before leaving.
 */
package cyvirel.executive.fragments.views.orders

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import cyvirel.executive.R
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.filters.DecimalDigitsInputFilter
import cyvirel.executive.fragments.eventbus.EditSubPartUpdateEvent
import cyvirel.executive.fragments.eventbus.OrderEstimateEvent
import cyvirel.executive.models.eventbus.GarageSelectedEvent
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_estimate_detail.*
import kotlinx.android.synthetic.main.fragment_estimate_detail.acceptance as edtAcceptance
import kotlinx.android.synthetic.main.fragment_estimate_detail.brand as edtBrand
import kotlinx.android.synthetic.main.fragment_estimate_detail.btn_save as btnSave
import kotlinx.android.synthetic.main.fragment_estimate_detail.cgst_amount as cgstAmount
import kotlinx.android.synthetic.main.fragment_estimate_detail.cgst_tax as cgstTax
import kotlinx.android.synthetic.main.fragment_estimate_detail.discount as edtDiscount
import kotlinx.android.synthetic.main.fragment_estimate_detail.etquantity as edtQuantity
import kotlinx.android.synthetic.main.fragment_estimate_detail.garage_total as garageTotal
import kotlinx.android.synthetic.main.fragment_estimate_detail.hsn as edtHSN
import kotlinx.android.synthetic.main.fragment_estimate_detail.igst_amount as igstAmount
import kotlinx.android.synthetic.main.fragment_estimate_detail.igst_tax as igstTax
import kotlinx.android.synthetic.main.fragment_estimate_detail.inc_of_tax_check as incOfTaxCheck
import kotlinx.android.synthetic.main.fragment_estimate_detail.maxPrice as edtMaxPrice
import kotlinx.android.synthetic.main.fragment_estimate_detail.milesDiscount as edtMilesDiscount
import kotlinx.android.synthetic.main.fragment_estimate_detail.mrp as edtMRP
import kotlinx.android.synthetic.main.fragment_estimate_detail.net_amount as netAmount
import kotlinx.android.synthetic.main.fragment_estimate_detail.net_tax as netTax
import kotlinx.android.synthetic.main.fragment_estimate_detail.owner_spinner as ownerSpinner
import kotlinx.android.synthetic.main.fragment_estimate_detail.owner_status as tvOwnerApprovalTitle
import kotlinx.android.synthetic.main.fragment_estimate_detail.price as edtPrice
import kotlinx.android.synthetic.main.fragment_estimate_detail.sgst_amount as sgstAmount
import kotlinx.android.synthetic.main.fragment_estimate_detail.sgst_tax as sgstTax
import kotlinx.android.synthetic.main.fragment_estimate_detail.surveyor_spinner as spinnerSurveyorStatus
import kotlinx.android.synthetic.main.fragment_estimate_detail.surveyor_status as tvSurveyorStatusTitle
import kotlinx.android.synthetic.main.fragment_estimate_detail.tax_spinner as spinnerTax
import kotlinx.android.synthetic.main.fragment_estimate_detail.taxable as edtTaxable
import kotlinx.android.synthetic.main.fragment_estimate_detail.total as edtTotal
import kotlinx.android.synthetic.main.fragment_estimate_detail.tvPriceCalculator as edtPriceCalculator
import org.greenrobot.eventbus.EventBus

/**
 * Values for the from argument of calculateNewViewPopupTotal. With 22 the price field changed, and
 * MRP is recomputed from price; with 21 or the default 23, price is recomputed from MRP. Both
 * apply only to insurance orders, and the callers pass the literal numbers.
 */
const val FROM_MRP_TEXT_CHANGED = 21

const val FROM_PRICE_TEXT_CHANGED = 22

const val FROM_OTHER = 23

class OrderEstimateDetailFragment : BaseFragment() {

    /**
     * The line being edited, from "gomec_estimate_model". Save builds its result on copy() and
     * posts that. A null model shows an error and leaves the screen.
     */
    private var cyviRelOrder: SelectedServiceModel? = null
    /**
     * False until the surveyor spinner's first selection callback, which fires for the preset
     * selection. The Accepted branch resets acceptance to 100 only after that, so the stored
     * percentage survives opening the screen.
     */
    private var isSpinnerSelected: Boolean = false
    /**
     * Both are set only by calculateTotal, before any acceptance scaling, and save writes them as
     * taxableAmount and total.
     */
    private var taxableAmount: Double = 0.0
    private var totalAmount: Double = 0.0
    /**
     * carId, dealId, serviceName and packageId play no part in pricing; they are handed on to the
     * brand picker.
     */
    private var carId: String? = ""
    private var dealId: String? = ""
    private var serviceName: String? = ""
    private var packageId: String? = ""
    /**
     * workDone is taken from the model in the non-insurance branch and passed to the brand picker.
     */
    private var workDone: String? = ""

    /**
     * Set from orderType once the model is loaded. The calculations use it to tell insurance
     * orders from others.
     */
    private var orderTypeInt: Int? = 0
    /**
     * "1" puts the whole tax on IGST. Any other value splits it equally into CGST and SGST, both
     * on screen and on save.
     */
    private var isIGST: String? = "0"
    /**
     * Order type as text. The arguments give an Int that is converted; saved state gives the text
     * back.
     */
    private var orderType: String? = ""
    /**
     * In the non-insurance branch, a workDone equal to this value, compared case-sensitively, gets
     * no tax-slab listeners unless checkOtherCountry() is true.
     */
    private var REPLACED_ID: String = "7"
    private var insuranceOrderOf: String? = ""
    /**
     * Index of the selected tax button: 0 to 5 stand for 0, 5, 12, 18, 28 and 6 percent, as mapped
     * by selectedTaxPercentValue. -1 means none and gives 0 percent.
     */
    private var newViewSelectedMaterialCost = -1
    /**
     * Read by checkPerfomaOrder; "0" there hides the six-percent slab and the taxable field for
     * non-insurance orders.
     */
    private var garageGstStatus: String = "0"
    /**
     * Surveyor and owner decisions as saved: 0 rejected, 1 accepted, 2 on hold and -1 not chosen.
     * Only insurance orders write them into the result.
     */
    private var selectedSurveyorItemPosition = -1
    private var selectedOwnerItemPosition = -1
    /**
     * Tax rate in percent used by every calculation. Each recalculation reloads it from
     * selectedTaxPercentValue, so the button index is what finally decides it.
     */
    private var percent: Double = 0.0
    /**
     * Chooses which container id is used when the brand picker is added.
     */
    private var isFrom: Boolean = false
    /**
     * Last base price, discount and MRP parsed by calculateNewViewPopupTotal. checkValidation
     * compares these cached values rather than the fields, so it sees the state of the last
     * recalculation.
     */
    private var priceMM: Double = 0.0
    private var discountMM: Double = 0.0
    private var mrpMM: Double = 0.0
    val symbols = DecimalFormatSymbols(Locale.ENGLISH)
    /**
     * Largest allowed price, taken from crMaxPrice. 0.0 means no limit and is shown as N.A.
     */
    private var maxPriceData = 0.0

    /**
     * Spinner labels, compared case-insensitively with the selected item text to decide the
     * surveyor and owner positions.
     */
    class Constants {
        companion object {
            val ACCEPTED = "Accepted"
            val REJECTED = "Rejected"
            val ONHOLD = "OnHold"
        }
    }

    override fun getFragmentLayout() = R.layout.fragment_estimate_detail

    /**
     * Saves the model and flags under the same keys the arguments use, except that order_type is
     * stored as text here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("gomec_estimate_model",cyviRelOrder)
        outState.putString("garage_gst_status",garageGstStatus)
        outState.putString("insurance_order_of",insuranceOrderOf)
        outState.putString("order_type",orderType)
        outState.putString("is_igst",isIGST)
        outState.putString("car_id",carId)
        outState.putString("deal_id",dealId)
        outState.putString("service_name",serviceName)
        outState.putString("package_car_id",packageId)
        outState.putBoolean("is_from",isFrom)

        super.onSaveInstanceState(outState)
    }

    /**
     * Loads state from the saved bundle when there is one, else from the arguments. It then sets
     * editability, fills the fields, attaches the watchers and runs the first calculation. The
     * fill-and-watch block sits inside arguments?.let, so without arguments the screen is popped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if(savedInstanceState!=null){
            cyviRelOrder = savedInstanceState.getParcelable("gomec_estimate_model")
            garageGstStatus = savedInstanceState.getString("garage_gst_status","0")
            // Missing strings fall back to "0", or to "" for the service and package names.
            insuranceOrderOf = savedInstanceState.getString("insurance_order_of","0")
            orderType = savedInstanceState.getString("order_type","0")
            isIGST = savedInstanceState.getString("is_igst","0")
            carId = savedInstanceState.getString("car_id","0")
            dealId = savedInstanceState.getString("deal_id","0")
            serviceName = savedInstanceState.getString("service_name","")
            packageId = savedInstanceState.getString("package_car_id","")
            isFrom = savedInstanceState.getBoolean("is_from",false)
        }else{
            arguments?.let { bundle ->
                cyviRelOrder = bundle.getParcelable("gomec_estimate_model")
                garageGstStatus = bundle.getString("garage_gst_status","0")
                // A missing order_type reads as 0.
                orderType = bundle.getInt("order_type").toString()
                insuranceOrderOf = bundle.getString("insurance_order_of","0")
                isIGST = bundle.getString("is_igst","0")
                carId = bundle.getString("car_id","0")
                dealId = bundle.getString("deal_id","0")
                serviceName = bundle.getString("service_name","")
                packageId = bundle.getString("package_car_id","")
                isFrom = bundle.getBoolean("is_from",false)
            }
        }
        // Miles-membership and warranty lines get price, quantity, total, discount and HSN
        // disabled before the mode-specific setup runs.
        checkMilesMembership()

        //  enable edit or only view
        if(arguments?.getInt("INSURANCE_VIEW_ONLY")==1){
            // View-only mode disables every input and hides Save. The fill, watchers and
            // calculation further down are still set up.
            edtPrice.isEnabled = false
            edtMRP.isEnabled = false
            edtQuantity.isEnabled = false
            edtHSN?.isEnabled = false
            edtDiscount?.isEnabled = false
            ownerSpinner.isEnabled = false
            spinnerSurveyorStatus.isEnabled = false
            edtAcceptance.isEnabled = false
            edtTaxable.isEnabled = false
            edtTotal.isEnabled = false
            edtBrand?.isEnabled = false
            spinnerTax.isEnabled = false
            btnSave.visibility = View.GONE
        }else{
            // In edit mode the 0, 5 and 12 percent buttons are hidden before the listeners are
            // set.
            zero.visibility = View.GONE
            five.visibility = View.GONE
            twelve.visibility = View.GONE
            if (orderType?.toInt() == AppENUM.OrderTypeENUM.INSURANCE) {
                setClickListener()
                // Only Garage insurance orders call checkPerfomaOrder.
                if(insuranceOrderOf.equals("Garage",true)){
                    checkPerfomaOrder()
                }
            } else {
                // For other order types, the tax buttons respond when checkOtherCountry() is true,
                // and otherwise only when workDone differs from REPLACED_ID.
                if (checkOtherCountry()) {
                    setClickListener()
                    workDone = cyviRelOrder?.workDone
                } else {
                    workDone = cyviRelOrder?.workDone
                    if(!(workDone).equals(REPLACED_ID,false)){
                        setClickListener()
                    }
                }
                // The SOS toggle appears only for SOS services and is preset from free_sos_order.
                // The warranty toggle appears whenever covered_under_warranty is set. Save reads
                // both switches back.
                cyviRelOrder?.sos_service?.let {
                    if (it) {
                        clSosToggle.visibility = View.VISIBLE
                        cyviRelOrder?.free_sos_order?.let { it1->freeSosSwitch.isChecked = it1}
                    }
                }
                cyviRelOrder?.covered_under_warranty?.let {
                    clWarrantyToggle.visibility = View.VISIBLE
                    freeWarrantySwitch.isChecked = it
                }
            }
            btnSave.setOnClickListener(this)

            // With isBrandShow true, the brand field becomes a tap target that opens the brand
            // picker, and group6 shows, which makes a brand mandatory in checkValidation. With
            // false, the brand stays typed text.
            cyviRelOrder?.isBrandShow?.let { isBrandShow ->
                if(isBrandShow){
                    edtBrand.isFocusable = false
                    edtBrand.minLines = 1
                    edtBrand.gravity = Gravity.CENTER_VERTICAL
                    edtBrand.setOnClickListener(this)
                    tvBrandNameTitle.text = requireContext().getString(R.string.brand_name_imp)
                    group6.visibility = View.VISIBLE
                }
                else{
                    group6.visibility = View.GONE
                    tvBrandNameTitle.text = requireContext().getString(R.string.brand_name)
                    edtBrand.isFocusable = true
                    // While the brand field has focus, the parent is asked not to intercept
                    // touches, so the field can scroll its own text. A scroll action hands control
                    // back to the parent.
                    edtBrand.setOnTouchListener { v, event ->
                        if (edtBrand.hasFocus()) {
                            v.parent.requestDisallowInterceptTouchEvent(true)
                            when (event.action and MotionEvent.ACTION_MASK) {
                                MotionEvent.ACTION_SCROLL -> {
                                    v.parent.requestDisallowInterceptTouchEvent(false)
                                    return@setOnTouchListener true
                                }
                            }
                        }
                        false
                    }
                }
            }
        }
        cross.setOnClickListener(this)
        arguments?.let {
            // A missing model shows a generic error and pops the back stack.
            if (cyviRelOrder==null) {
                CommonUtils.showToast(activity, "Sorry, some error occurred", true)
                activity?.supportFragmentManager?.popBackStack()
            } else {
                // For battery services the size field is relabelled as capacity.
                cyviRelOrder?.serviceName?.let { serviceNameStr ->
                    context?.getString(R.string.text_battery)?.let { s ->
                        if (serviceNameStr.contains(s, true)) {
                            tvSizeTitle.text = context?.getString(R.string.text_capacity)
                            brandSizeEt.hint = context?.getString(R.string.text_enter_capacity)
                        }
                    }
                }
                toolbarEstimateDetail.title = cyviRelOrder?.serviceName
                orderTypeInt = orderType?.toInt()
                // The price is rounded to two places with HALF_EVEN: 10.125 becomes 10.12 and
                // 10.135 becomes 10.14.
                val decimalPrice = BigDecimal(cyviRelOrder?.price).setScale(2, RoundingMode.HALF_EVEN)
                // Non-insurance orders show the price and the max price. A zero max shows N.A, and
                // a missing one is stored as "0.0" so that no limit applies.
                if (orderTypeInt==null || orderTypeInt!=AppENUM.OrderTypeENUM.INSURANCE) {
                    if (!cyviRelOrder?.crMaxPrice.isNullOrEmpty()) {
                        cyviRelOrder?.crMaxPrice?.let { crMaxPrice ->
                            maxPriceData = crMaxPrice.toDouble()
                            edtPrice?.setText(decimalPrice.toString())
                            if (maxPriceData != 0.0) {
                                edtMaxPrice?.setText(maxPriceData.toString())
                            } else {
                                edtMaxPrice?.setText("N.A")
                            }
                            edtMaxPrice.visibility = View.VISIBLE
                        }
                    } else {
                        cyviRelOrder?.crMaxPrice = "0.0"
                        edtMaxPrice?.setText("N.A")
                    }
                } else {
                    // Insurance orders show the taxable amount in the price field and the model
                    // price in the MRP field; the max price is hidden.
                    edtPrice?.setText(cyviRelOrder?.taxableAmount?.toDouble().toString())
                    edtMRP?.setText(decimalPrice.toString())
                    edtMaxPrice.visibility = View.INVISIBLE
                }

                // Only "1" ticks inclusive of tax. Save writes the box back as "1" or "0".
                incOfTaxCheck.isChecked = (cyviRelOrder?.inclusiveOfTax == "1")

                edtQuantity?.setText(cyviRelOrder?.quantity?.toDouble().toString())
                // Quantity is locked for this one gmNum.
                if(cyviRelOrder?.gmNum == "00040044076199"){
                    edtQuantity.isEnabled=false
                    edtQuantity.isClickable=false
                }
                edtBrand?.setText(cyviRelOrder?.brand)
                brandSizeEt?.setText(cyviRelOrder?.size)
                brandWarrantyEt?.setText(cyviRelOrder?.warranty)

                if (cyviRelOrder?.hsnCode != null) {
                    edtHSN?.setText(cyviRelOrder?.hsnCode)
                }

                // The model holds the discount for the whole quantity, and the field shows it per
                // unit. A discount of 100 on quantity 4 shows 25, and save multiplies it back by
                // quantity.
                val discQty = ((cyviRelOrder?.discount?:"0.0").toDouble() / (cyviRelOrder?.quantity
                        ?: "1.0").toDouble())
                edtDiscount?.setText(discQty.toString())
                edtMilesDiscount?.setText(cyviRelOrder?.amcDiscount)

                edtTaxable?.setText(cyviRelOrder?.taxableAmount?.toDouble().toString())
                edtTotal?.setText(cyviRelOrder?.total?.toDouble().toString())

                // Insurance orders show the surveyor and owner controls. A saved surveyor state of
                // "0" shows the owner spinner preset from ownerAccepted, while "1" and "2" hide
                // it.
                if (it.getInt("order_type", -1) == AppENUM.OrderTypeENUM.INSURANCE) {
                    setInsuranceViewVisibility(View.VISIBLE)
                    edtAcceptance?.setText(cyviRelOrder?.surveyorAcceptancePct)
                    when (cyviRelOrder?.surveyorAccepted) {
                        "0" -> {
                            spinnerSurveyorStatus.setSelection(2)
                            when (cyviRelOrder?.ownerAccepted) {
                                "0" ->
                                    ownerSpinner.setSelection(2)
                                "1" ->
                                    ownerSpinner.setSelection(1)
                                "2" ->
                                    ownerSpinner.setSelection(3)
                            }
                        }
                        "1" -> {
                            spinnerSurveyorStatus.setSelection(1)
                            tvOwnerApprovalTitle.visibility = View.GONE
                            ownerSpinner.visibility = View.GONE
                        }
                        "2" -> {
                            spinnerSurveyorStatus.setSelection(3)
                            tvOwnerApprovalTitle.visibility = View.GONE
                            ownerSpinner.visibility = View.GONE
                        }
                    }
                    // On the bill page the insurance controls are hidden again.
                    if (it.getString("order_estimate_page", "") == getString(R.string.bill))
                        setInsuranceViewVisibility(View.GONE)
                } else {
                    setInsuranceViewVisibility(View.GONE)
                    // For fleet type "1", the acceptance field serves as the garage percentage and
                    // is filled from percentDifference.
                    if (it.getString("fleet_type", "") == "1") {
                        edtAcceptance.visibility = View.VISIBLE
                        tvAcceptanceTitle.visibility = View.VISIBLE
                        edtAcceptance.hint = getString(R.string.garage_percentage)
                        edtAcceptance?.setText(cyviRelOrder?.percentDifference?.toDouble().toString())
                    }
                }

                val totalGstAmount = (cyviRelOrder?.igstAmount?.toDouble() ?: 0.0) + (cyviRelOrder?.sgstAmount?.toDouble() ?: 0.0) + (cyviRelOrder?.cgstAmount?.toDouble() ?: 0.0)
                val totalPerRate = (cyviRelOrder?.igstRate?.toDouble() ?: 0.0) + (cyviRelOrder?.sgstRate?.toDouble() ?: 0.0) + (cyviRelOrder?.cgstRate?.toDouble() ?: 0.0)

                // The slab is chosen from the sum of the saved rates: CGST 9 plus SGST 9 gives 18
                // and selects index 3. A sum not in the list keeps the index at -1, which counts
                // as 0 percent.
                if (totalPerRate==0.0) {
                    percent = 0.0
                    // The number written here is replaced by the index that
                    // newViewSelectedMaterialTax stores, and the same happens in each case below.
                    newViewSelectedMaterialCost = 0
                    newViewSelectedMaterialTax(0)
                } else if (totalPerRate==5.0) {
                    percent = 5.0
                    newViewSelectedMaterialCost = 5
                    newViewSelectedMaterialTax(1)
                } else if (totalPerRate==12.0) {
                    percent = 12.0
                    newViewSelectedMaterialCost = 12
                    newViewSelectedMaterialTax(2)
                } else if (totalPerRate==18.0) {
                    percent = 18.0
                    newViewSelectedMaterialCost = 18
                    newViewSelectedMaterialTax(3)
                } else if (totalPerRate==28.0) {
                    percent = 28.0
                    newViewSelectedMaterialCost = 28
                    newViewSelectedMaterialTax(4)
                } else if (totalPerRate==6.0) {
                    percent = 6.0
                    newViewSelectedMaterialCost = 6
                    newViewSelectedMaterialTax(5)
                }

                // The subtitle prefers workDoneName and falls back to the work-done detail name or
                // an empty string.
                if(cyviRelOrder?.workDoneName.isNullOrEmpty())
                toolbarEstimateDetail.subtitle = cyviRelOrder?.workDoneDetail?.name ?: ""
                else
                toolbarEstimateDetail.subtitle = cyviRelOrder?.workDoneName

                // Without an "open" argument, the surveyor listener is attached. With it,
                // customer-added lines hide the surveyor status, keep its position at -1, rebuild
                // the layout constraints and show the owner spinner instead.
                if (it.getString("open") == null) {
                    setSurveyListener()
                } else {
                    if (cyviRelOrder!!.isCustomerAdd) {
                        selectedSurveyorItemPosition = -1
                        tvSurveyorStatusTitle.visibility = View.GONE
                        spinnerSurveyorStatus.visibility = View.GONE
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(constraintLayout)
                        constraintSet.constrainWidth(2131363008,0)
                        constraintSet.setMargin(2131363007,ConstraintSet.START,0)
                        constraintSet.connect(2131361809,ConstraintSet.TOP,2131363007,ConstraintSet.BOTTOM,0)
                        constraintSet.setMargin(2131361809,ConstraintSet.TOP,8)
                        constraintSet.applyTo(constraintLayout)
                        tvOwnerApprovalTitle.visibility = View.VISIBLE
                        ownerSpinner.visibility = View.VISIBLE
                    } else {
                        setSurveyListener()
                    }
                }
                // The breakdown is first drawn from the saved amounts. For lines that are not
                // subscribed, the calculation at the end of this block redraws it from the fields.
                garageTotal.text = cyviRelOrder?.total
                cgstTax.text = cyviRelOrder?.cgstRate ?: "0.0"
                cgstAmount.text = (DecimalFormat("#.##", symbols).format(cyviRelOrder?.cgstAmount?.toDouble() ?: 0.0))
                sgstTax.text = cyviRelOrder?.sgstRate ?: "0.0"
                sgstAmount.text = (DecimalFormat("#.##", symbols).format(cyviRelOrder?.sgstAmount?.toDouble() ?: 0.0))
                igstTax.text = cyviRelOrder?.igstRate ?: "0.0"
                igstAmount.text = (DecimalFormat("#.##", symbols).format(cyviRelOrder?.igstAmount?.toDouble() ?: 0.0))

                // The net tax rate is the sum of the three saved rates.
                netTax.text = ((cyviRelOrder?.cgstRate
                        ?: "0.0").toDouble() + (cyviRelOrder?.sgstRate
                        ?: "0.0").toDouble() + (cyviRelOrder?.igstRate
                        ?: "0.0").toDouble()).toString()
                netAmount.text = (DecimalFormat("#.##", symbols).format(totalGstAmount))
            }

            // Subscribed lines, with subscribedService "1", are read-only: no watchers are
            // attached and Save just closes the screen.
            val isSubscribedFlow = if(cyviRelOrder?.subscribedService==null) "0" else cyviRelOrder?.subscribedService
            if (isSubscribedFlow !="1" ){
                // Price edits react only while the field has focus, so the programmatic setText
                // from updatePriceOrMRPView does not start another round. A leading dot becomes
                // "0."; that setText fires the watcher again, which then calculates.
                edtPrice?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if(edtPrice.hasFocus()){
                            if(edtPrice?.text.toString().startsWith(".")){
                                edtPrice?.setText("0.")
                            }
                            else
                                calculateNewViewPopupTotal(1, 22)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                    override fun afterTextChanged(s: Editable) {}
                })
                if (orderTypeInt!=null && orderTypeInt == AppENUM.OrderTypeENUM.INSURANCE) {
                    // Acceptance edits recalculate with from 22, so MRP is rebuilt from price and
                    // the totals are scaled by the new percentage.
                    edtAcceptance?.addTextChangedListener(object : TextWatcher {
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            calculateNewViewPopupTotal(1, 22)
                        }

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                        override fun afterTextChanged(s: Editable) {}


                    })
                }

                // MRP edits, only while the field is focused, recalculate with from 21, so
                // insurance orders rebuild the price from MRP.
                edtMRP?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtMRP.hasFocus()) {
                            if (edtMRP?.text.toString().startsWith(".")) {
                                edtMRP?.setText("0.")
                            } else
                                calculateNewViewPopupTotal(1, 21)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                    override fun afterTextChanged(s: Editable) {}


                })
                // The side calculator does not touch the estimate. It adds the rate from
                // spinnerTax to the typed price and shows the result, or 0 for empty text.
                edtPriceCalculator?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtPriceCalculator.hasFocus()) {
                            val price = edtPriceCalculator?.text.toString()
                            if (price.startsWith(".")) {
                                edtPriceCalculator?.setText("0.")
                            } else {
                                if (price.isNotEmpty()) {
                                    calculateTax(price)
                                } else {
                                    tvFinalPrice.text = "0"
                                }
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                    override fun afterTextChanged(s: Editable) {}


                })
                // Discount edits run with isCheck 1 whether or not the field has focus, so the
                // totals stay unchanged while the discount is greater than the base price.
                edtDiscount?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtDiscount?.text.toString().startsWith(".")) {
                            edtDiscount?.setText("0.")
                        } else
                            calculateNewViewPopupTotal(1)
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                    override fun afterTextChanged(s: Editable) {}


                })

                // Quantity edits ignore empty text and otherwise always recalculate; a quantity of
                // 0 is treated as 1 inside the calculation.
                edtQuantity?.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        if (edtQuantity?.text.toString().isNotEmpty()) {
                            if (edtQuantity?.text.toString().startsWith(".")) {
                                edtQuantity?.setText("0.")
                            } else
                                calculateNewViewPopupTotal(0)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}


                    override fun afterTextChanged(s: Editable) {}


                })

                // The first calculation uses isCheck 0, so the totals are drawn even when the
                // discount exceeds the price.
                calculateNewViewPopupTotal(0)
            }else{
                edtPrice.isEnabled = false
                edtMRP.isEnabled = false
                edtDiscount.isEnabled = false
                edtQuantity.isEnabled = false
                edtHSN.isEnabled = false
                edtTaxable.isEnabled = false
                edtTotal.isEnabled = false
                edtDiscount.hint = getString(R.string.subscription_discount)
                // Subscribed lines show the subscription discount per unit, divided by quantity,
                // or by 1 when quantity is null.
                edtDiscount?.setText((cyviRelOrder?.subscriptionDiscount?:"0.0").toDouble().div((if(cyviRelOrder?.quantity==null) "1.0" else cyviRelOrder?.quantity)!!.toDouble()).toString())
                if(cyviRelOrder?.subscriptionMessage!=null && cyviRelOrder?.subscriptionMessage!!.isNotEmpty()){
                    subscriptionMessage.visibility=View.VISIBLE
                    subscriptionMessage.text=cyviRelOrder?.subscriptionMessage
                }
            }

            // DecimalDigitsInputFilter(5, 2) limits what can be typed into quantity.
            edtQuantity.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(5,2))
            incOfTaxCheck.setOnCheckedChangeListener { buttonView,isChecked -> }

            // Maps the owner spinner text to 0 rejected, 1 accepted or 2 on hold. Other labels
            // leave the position unchanged.
            ownerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                    if (ownerSpinner?.selectedItem.toString().equals(Constants.REJECTED, true))
                        selectedOwnerItemPosition = 0
                    else if (ownerSpinner?.selectedItem.toString().equals(Constants.ACCEPTED, true))
                        selectedOwnerItemPosition = 1
                    else if (ownerSpinner?.selectedItem.toString().equals(Constants.ONHOLD, true))
                        selectedOwnerItemPosition = 2
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }

            // Changing the calculator's tax rate recalculates its result, using 0 when the price
            // is empty.
            spinnerTax.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                    var calculatedPrice = edtPriceCalculator?.text.toString()
                    if(calculatedPrice.isEmpty()) calculatedPrice = "0"
                    calculateTax(calculatedPrice)
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }
        } ?: popBackStack()
    }

    /**
     * Sets the tax buttons up for the six-percent layout: the main slab group is hidden, the six
     * button is shown and clickable, and the zero button is clickable.
     */
    private fun setTaxCalculationMS() {
        zero.setOnClickListener(this)
        group5.visibility = View.GONE
        six.visibility = View.VISIBLE
        taxBracketsMs.visibility = View.INVISIBLE
        six.setOnClickListener(this)
    }

    /**
     * Either flag being true disables the price inputs through disableViews; null or false changes
     * nothing.
     */
    private fun checkMilesMembership() {
        cyviRelOrder?.is_miles_membership?.let {
            if (it) {
                disableViews()
            }
        }
        cyviRelOrder?.warranty_service?.let {
            if (it) {
                disableViews()
            }
        }
    }

    private fun disableViews() {
        edtPrice.isEnabled = false
        edtQuantity.isEnabled = false
        edtTotal.isEnabled = false
        edtDiscount.isEnabled = false
        edtHSN.isEnabled = false
    }

    /**
     * Attaches the 0, 5, 12, 18 and 28 percent buttons. The six-percent button is wired only in
     * setTaxCalculationMS.
     */
    private fun setClickListener() {
        zero.setOnClickListener(this)
        five.setOnClickListener(this)
        twelve.setOnClickListener(this)
        eighteen.setOnClickListener(this)
        twentyeight.setOnClickListener(this)
    }

    /**
     * Rejected sets surveyor 0 and owner 1, hides acceptance at 0.0 and shows the owner spinner.
     * Accepted sets 1 and 0, hides the owner spinner and, after the first callback, sets
     * acceptance to 100. On hold sets 2 and 0 and hides both. Any other label only hides the owner
     * spinner.
     */
    private fun setSurveyListener() {
        spinnerSurveyorStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View, position: Int, id: Long) {
                when {
                    spinnerSurveyorStatus.selectedItem.toString().equals(Constants.REJECTED, true) -> {
                        selectedSurveyorItemPosition = 0
                        selectedOwnerItemPosition = 1
                        tvOwnerApprovalTitle.visibility = View.VISIBLE
                        ownerSpinner.visibility = View.VISIBLE
                        edtAcceptance?.setText("0.0")
                        edtAcceptance.visibility = View.GONE
                        tvAcceptanceTitle.visibility = View.GONE
                    }
                    spinnerSurveyorStatus.selectedItem.toString().equals(Constants.ACCEPTED, true) -> {
                        selectedSurveyorItemPosition = 1
                        selectedOwnerItemPosition = 0
                        tvOwnerApprovalTitle.visibility = View.GONE
                        ownerSpinner.visibility = View.GONE
                        if(isSpinnerSelected) {
                            edtAcceptance?.setText("100")
                            edtAcceptance.visibility = View.VISIBLE
                            tvAcceptanceTitle.visibility = View.GONE

                        }
                    }
                    spinnerSurveyorStatus.selectedItem.toString().equals(Constants.ONHOLD, true) -> {
                        selectedSurveyorItemPosition = 2
                        selectedOwnerItemPosition = 0
                        tvOwnerApprovalTitle.visibility = View.GONE
                        ownerSpinner.visibility = View.GONE
                        edtAcceptance?.setText("0.0")
                        edtAcceptance.visibility = View.GONE
                        tvAcceptanceTitle.visibility = View.GONE
                    }
                    else -> {
                        tvOwnerApprovalTitle.visibility = View.GONE
                        ownerSpinner.visibility = View.GONE
                    }
                }
                isSpinnerSelected = true
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }

    /**
     * From price (22), MRP is price plus tax, so 1000 at 18 percent gives 1180. Otherwise, for
     * insurance orders, price is MRP × 100 / (100 + tax), so 1180 gives 1000. Empty fields count
     * as 0.
     */
    private fun updatePriceOrMRPView(from: Int) {
        if (from == 22) {
            edtMRP?.setText(DecimalFormat("#.##", symbols).format(calculatePriceOrMRP((if (edtPrice?.text.toString().trim().isNotEmpty()) edtPrice?.text.toString().trim() else "0").toDouble())))
        } else if (orderTypeInt!=null && orderTypeInt == AppENUM.OrderTypeENUM.INSURANCE) {
            edtPrice?.setText(DecimalFormat("#.##", symbols).format(calculatePriceOrMRP(priceFromMRP = (if (edtMRP?.text.toString().trim().isNotEmpty()) edtMRP?.text.toString().trim() else "0").toDouble())))
        }
    }

    /**
     * Hides the six-percent slab, its bracket text and the taxable field only for non-insurance
     * orders whose garage GST status is "0".
     */
    private fun checkPerfomaOrder() {
        if (!(orderType!=null && orderType?.toInt() == AppENUM.OrderTypeENUM.INSURANCE) && garageGstStatus == "0") {
            six.visibility = View.GONE
            taxBracketsMs.visibility = View.GONE
            edtTaxable.visibility = View.GONE
        }
    }

    /**
     * A garage pick puts the garage name into the brand text. A sub-part update copies brand,
     * size, warranty and price from the first entry of its list, updates the max price when one is
     * given, and recalculates with from 22.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is GarageSelectedEvent) {
            val selectedGarage = event.selectedGarage
            edtBrand?.setText(selectedGarage.name.toString())
        } else if (event is EditSubPartUpdateEvent) {
            val price = event.selectedServiceList[0].price
            val brand = event.selectedServiceList[0].brand
            val size = event.selectedServiceList[0].size
            val maxPrice = event.selectedServiceList[0].crMaxPrice
            val warranty = event.selectedServiceList[0].warranty

            edtBrand.setText(brand)
            brandSizeEt.setText(size)
            brandWarrantyEt.setText(warranty)
            edtPrice.setText(price)

            if (maxPrice != null && maxPrice.isNotEmpty()) {
                maxPriceData = maxPrice.toDouble()
                edtMaxPrice?.setText(maxPrice)
            }
            calculateNewViewPopupTotal(1, 22)
        }
    }

    /**
     * Each tax button sets percent, highlights itself through newViewSelectedMaterialTax and
     * recalculates with isCheck 0.
     */
    override fun onClick(v: View) {
        when (v.id) {
            zero.id -> {
                percent = 0.0
                newViewSelectedMaterialTax(0)
                calculateNewViewPopupTotal(0)
            }

            five.id -> {
                percent = 5.0
                newViewSelectedMaterialTax(1)
                calculateNewViewPopupTotal(0)
            }

            six.id -> {
                percent = 6.0
                newViewSelectedMaterialTax(5)
                calculateNewViewPopupTotal(0)
            }

            twelve.id -> {
                percent = 12.0
                newViewSelectedMaterialTax(2)
                calculateNewViewPopupTotal(0)
            }

            eighteen.id -> {
                percent = 18.0
                newViewSelectedMaterialTax(3)
                calculateNewViewPopupTotal(0)
            }

            twentyeight.id -> {
                percent = 28.0
                newViewSelectedMaterialTax(4)
                calculateNewViewPopupTotal(0)
            }

            cross.id -> {
                popBackStack()
            }

            // Opens the brand picker with the line's identifiers and the same event_bus_msg, added
            // over this screen in the container chosen by isFrom.
            edtBrand.id -> {
                val eventBusMsg = arguments?.getString("event_bus_msg", "") ?: ""
                val bundle = Bundle()
                bundle.putString("work_done", workDone)
                bundle.putString("gm_num", cyviRelOrder?.gmNum)
                bundle.putString("car_id", carId)
                bundle.putString("deal_id", dealId)
                bundle.putString("service_name", serviceName)
                bundle.putString("package_id", packageId)
                bundle.putString("event_bus_msg", eventBusMsg)
                FragmentTransactionUtil.addFragmentUtil(activity, FragmentFactory.fragment("BRAND_SELECT_FRAGMENT", bundle), true, if(isFrom)R.id.fragment_container else R.id.fragmentContainer)
            }
            // On save, subscribed lines just close. Otherwise, once checkValidation passes, a copy
            // of the model gets the edited values and recalculated tax and is posted with
            // event_bus_msg and position, and then the screen pops.
            btnSave.id -> {
                var isSubscribedFlow = if(cyviRelOrder?.subscribedService==null) "0" else cyviRelOrder?.subscribedService
                if (isSubscribedFlow=="1"){
                    dismiss()
                }else{
                    if (checkValidation()) {
                        // Empty fields fall back to 0 for MRP, price and discount, and to 1 for
                        // quantity.
                        var mrp = if (edtMRP?.text.toString().trim().isEmpty()) "0" else edtMRP?.text.toString().trim()
                        var price = if (edtPrice?.text.toString().trim().isEmpty()) "0" else edtPrice?.text.toString().trim()
                        var quantity = if (edtQuantity?.text.toString().trim().isEmpty()) "1" else edtQuantity?.text.toString().trim()
                        var discount = if (edtDiscount?.text.toString().trim().isEmpty()) "0" else edtDiscount?.text.toString().trim()

                        val discountFinal = discount.toDouble()
                        // Insurance lines store the MRP as their price value; other lines store
                        // the price field.
                        val originalPrice = if (orderTypeInt != null && orderTypeInt == AppENUM.OrderTypeENUM.INSURANCE) mrp.toDouble() else price.toDouble()
                        val qty = quantity.toDouble()

                        val argument = arguments
                        argument?.let {
                            val orderCustom = cyviRelOrder?.copy()

                            orderCustom?.surveyorAcceptancePct = edtAcceptance?.text.toString().trim()
                            orderCustom?.hsnCode = edtHSN?.text.toString().trim()
                            orderCustom?.quantity = edtQuantity?.text.toString().trim()
                            orderCustom?.brand = edtBrand?.text.toString().trim()
                            orderCustom?.size = brandSizeEt?.text.toString().trim()
                            orderCustom?.warranty = brandWarrantyEt?.text.toString().trim()

                            // The discount is stored for the whole quantity: 25 per unit on
                            // quantity 4 saves 100.
                            orderCustom?.discount = (discountFinal * qty).toString()
                            orderCustom?.setPriceValue(originalPrice.toString())
                            orderCustom?.taxableAmount = taxableAmount.toString().trim()
                            orderCustom?.free_sos_order = freeSosSwitch.isChecked
                            if (orderCustom?.covered_under_warranty != null) {
                                orderCustom.covered_under_warranty = freeWarrantySwitch.isChecked
                            }

                            // The tax amount comes from the unscaled taxableAmount, not the
                            // acceptance-scaled figure shown on screen, and passes through Float.
                            val taxAmount = ((taxableAmount.toString().toFloat()) * (percent / 100))

                            orderCustom?.percentRate = percent

                            // IGST puts the whole rate and amount on IGST. Otherwise CGST and SGST
                            // each get half: 18 percent on 1000 gives 9 percent and 90 each.
                            if (isIGST=="1") {
                                orderCustom?.cgstRate = "0"
                                orderCustom?.sgstRate = "0"
                                orderCustom?.igstRate = percent.toString()

                                orderCustom?.cgstAmount = "0.0"
                                orderCustom?.sgstAmount = "0"
                                orderCustom?.igstAmount = (taxAmount).toString()
                            } else {
                                orderCustom?.cgstRate = (percent / 2).toString()
                                orderCustom?.sgstRate = (percent / 2).toString()
                                orderCustom?.igstRate = "0"

                                orderCustom?.cgstAmount = (taxAmount / 2).toString()
                                orderCustom?.sgstAmount = (taxAmount / 2).toString()
                                orderCustom?.igstAmount = "0"
                            }
                            orderCustom?.total = totalAmount.toString().trim()

                            if (incOfTaxCheck.isChecked) {
                                orderCustom?.inclusiveOfTax = "1"
                            } else orderCustom?.inclusiveOfTax = "0"

                            // Only insurance orders write acceptance and the surveyor and owner
                            // positions into the result.
                            if (it.getInt("order_type", -1) == AppENUM.OrderTypeENUM.INSURANCE) {
                                orderCustom?.surveyorAcceptancePct = edtAcceptance?.text.toString().trim()
                                orderCustom?.surveyorAccepted = selectedSurveyorItemPosition.toString()
                                orderCustom?.ownerAccepted = selectedOwnerItemPosition.toString()
                            }
                            // Posts the result with the event_bus_msg and position from the
                            // arguments; position is -1 when missing.
                            EventBus.getDefault().post(OrderEstimateEvent(arguments?.getString("event_bus_msg", "") ?: "",
                                    null, orderCustom, it.getInt("position", -1)))
                            popBackStack()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a rate such as "18%" from spinnerTax, drops the last character and adds that
     * percentage, so 100 becomes 118.
     */
    private fun calculateTax(price: String) {
        if (price.isNotEmpty()) {
            val priceInf = price.toDouble()

            val taxRate = spinnerTax.selectedItem.toString()
            val taxRateTrimmed = taxRate.substring(0, taxRate.length - 1) //removing % at end

            val priceWithTax = priceInf + taxRateTrimmed.toDouble() * priceInf / 100
            val priceWithTaxFormatted = DecimalFormat("#.##", symbols).format(priceWithTax)
            tvFinalPrice.text = priceWithTaxFormatted
        }
    }

    /**
     * Shows a toast and returns false at the first failing rule. The rules, in order: brand when
     * required, discount no higher than MRP (insurance) or price (others), acceptance when
     * visible, a non-blank quantity, price within a non-zero max, and quantity above zero.
     */
    private fun checkValidation(): Boolean {
        val quantityStr = edtQuantity?.text.toString()

        if (group6.visibility == View.VISIBLE && edtBrand.text.isNullOrEmpty()) {
            CommonUtils.showToast(activity, getString(R.string.text_brand_select))
            return false
        } else if ((orderTypeInt!=null && orderTypeInt == AppENUM.OrderTypeENUM.INSURANCE) && mrpMM < discountMM) {
            CommonUtils.showToast(activity, getString(R.string.text_less_than_discount_mrp))
            return false
        } else if ((orderTypeInt == null || orderTypeInt != AppENUM.OrderTypeENUM.INSURANCE) && priceMM < discountMM) {
            CommonUtils.showToast(activity, getString(R.string.text_less_than_discount))
            return false
        } else if (edtAcceptance.visibility == View.VISIBLE && edtAcceptance?.text.toString().length==0) {
            CommonUtils.showToast(activity, getString(R.string.text_add_percentage))
            return false
        } else if (quantityStr.isBlank()) {
            CommonUtils.showToast(activity,getString(R.string.text_enter_quantity_value))
            return false
        } else if (maxPriceData != 0.0 && priceMM > maxPriceData) {
            CommonUtils.showToast(activity, getString(R.string.text_enter_less_than_max))
            return false
        } else if (quantityStr.contains(".")) {
            if (quantityStr.toDouble() == 0.0) {
                CommonUtils.showToast(activity, getString(R.string.text_enter_quantity_value_above_zero))
                return false
            }
        } else if (quantityStr.toInt() == 0) {
            CommonUtils.showToast(activity, getString(R.string.text_enter_quantity_value_above_zero))
            return false
        }
        return true
    }

    /**
     * Recalculates everything from the fields. Insurance lines first sync price and MRP through
     * updatePriceOrMRPView and then use MRP as the base; other lines use price. The rate is
     * reloaded from the selected button. isCheck 1 skips calculateTotal when the discount exceeds
     * the base, while 0 always runs it.
     */
    private fun calculateNewViewPopupTotal(isCheck: Int, from: Int = 23) {
        if (orderTypeInt!=null && orderTypeInt == AppENUM.OrderTypeENUM.INSURANCE) {
            updatePriceOrMRPView(from)
        }
        val quantityPrice = if (edtQuantity?.text.toString().trim().isEmpty()) "0" else edtQuantity?.text.toString().trim()
        val discount = if (edtDiscount?.text.toString().trim().isEmpty()) "0" else edtDiscount?.text.toString().trim()
        if (orderType?.toInt() == AppENUM.OrderTypeENUM.INSURANCE) {
            val equalPriceMRP = if (edtMRP?.text.toString().trim().isNotEmpty()) edtMRP?.text.toString().trim() else "0"
            percent = selectedTaxPercentValue()
            mrpMM = equalPriceMRP.toDouble()
            discountMM = discount.toDouble()
            // a quantity of zero is treated as one
            val qtyPrice = if (quantityPrice.toDouble() == 0.0) 1.0 else quantityPrice.toDouble()
            if (isCheck == 1 && mrpMM >= discountMM) {
                calculateTotal(mrpMM, discountMM, qtyPrice)
            } else if (isCheck == 0)
                calculateTotal(mrpMM, discountMM, qtyPrice)
        } else {
            val equalPriceMRP = if (edtPrice?.text.toString().trim().isNotEmpty()) edtPrice?.text.toString().trim() else "0"
            percent = selectedTaxPercentValue()
            priceMM = equalPriceMRP.toDouble()
            discountMM = discount.toDouble()
            val qtyPrice = if (quantityPrice.toDouble() == 0.0) 1.0 else quantityPrice.toDouble()
            if (isCheck == 1 && priceMM >= discountMM) {
                calculateTotal(priceMM, discountMM, qtyPrice)
            } else if (isCheck == 0)
                calculateTotal(priceMM, discountMM, qtyPrice)
        }
    }

    /**
     * Pass mrpFromPrice to add tax to a price, or priceFromMRP to take tax out of an MRP; -1.0
     * marks the one not used. At 12 percent, 100 becomes 112 and 112 becomes 100.
     */
    private fun calculatePriceOrMRP(mrpFromPrice: Double = -1.0, priceFromMRP: Double = -1.0): Double {
        val percent = selectedTaxPercentValue()
        return if (mrpFromPrice == -1.0) {
            priceFromMRP * 100 / (100 + percent)
        } else {
            mrpFromPrice + (percent / 100) * mrpFromPrice
        }
    }

    /**
     * Base and discount are per unit and include tax. With base 1180, discount 0, 18 percent and
     * quantity 2, taxable = 1180 × 100 / 118 × 2 = 2000 and total = 2360.
     */
    private fun calculateTotal(priceMM: Double, discountMM: Double, qtyMM: Double) {
        taxableAmount = ((((priceMM - discountMM) * 100).toDouble() / (100 + percent)) * qtyMM)
        totalAmount = ((priceMM - discountMM) * qtyMM)

        // Acceptance is parsed from the field text, and empty text counts as 0.
        val acceptanceValue = if(edtAcceptance?.text.toString().length>0) edtAcceptance?.text.toString().toDouble() else 0.0
        if (orderTypeInt==null || orderTypeInt != AppENUM.OrderTypeENUM.INSURANCE) {
            edtTaxable?.setText(DecimalFormat("#.##", symbols).format(taxableAmount))
            edtTotal?.setText(DecimalFormat("#.##", symbols).format(totalAmount))
        } else {
            // Insurance lines show only the accepted share: at 50 percent, the figures above show
            // as 1000 and 1180.
            edtTaxable?.setText(DecimalFormat("#.##", symbols).format((taxableAmount * acceptanceValue) / 100))
            edtTotal?.setText(DecimalFormat("#.##", symbols).format((totalAmount * acceptanceValue) / 100))
        }

        // The garage total always shows the model's saved total, not the new one.
        garageTotal.text = cyviRelOrder?.total ?:"0"
        // The tax rows use the unscaled taxableAmount. 18 percent on 2000 shows 360 on IGST, or
        // 180 each on CGST and SGST through the division by 200.
        if (isIGST=="1") {
            cgstTax.text = "0"
            cgstAmount.text = "0"
            sgstTax.text = "0"
            sgstAmount.text = "0"

            igstTax.text = percent.toString()
            igstAmount.text = (DecimalFormat("#.##", symbols).format((taxableAmount * percent) / 100))

            netTax.text = percent.toString()
            netAmount.text = (DecimalFormat("#.##", symbols).format((taxableAmount * percent) / 100))
        } else {
            cgstTax.text = (percent / 2).toString()
            cgstAmount.text = (DecimalFormat("#.##", symbols).format((taxableAmount * percent) / 200))
            sgstTax.text = (percent / 2).toString()
            sgstAmount.text = (DecimalFormat("#.##", symbols).format((taxableAmount * percent) / 200))

            igstTax.text = "0"
            igstAmount.text = "0"

            netTax.text = percent.toString()
            netAmount.text = (DecimalFormat("#.##", symbols).format((taxableAmount * percent) / 100))
        }


    }

    /**
     * Shows or hides the surveyor, owner, acceptance, MRP and miles views together.
     */
    private fun setInsuranceViewVisibility(visibility: Int) {
        spinnerSurveyorStatus.visibility = visibility
        tvSurveyorStatusTitle.visibility = visibility
        tvOwnerApprovalTitle.visibility = visibility
        ownerSpinner.visibility = visibility
        edtAcceptance.visibility = visibility
        tvAcceptanceTitle.visibility = visibility
        edtMRP.visibility = visibility
        clMiles.visibility = visibility
    }

    /**
     * Maps the button index to its rate; -1 or any other value gives 0.
     */
    private fun selectedTaxPercentValue(): Double {
        var percentSelected = 0.0
        when (newViewSelectedMaterialCost) {
            0 ->
                percentSelected = 0.0
            1 ->
                percentSelected = 5.0
            2 ->
                percentSelected = 12.0
            3 ->
                percentSelected = 18.0
            4 ->
                percentSelected = 28.0
            5 ->
                percentSelected = 6.0
        }
        return percentSelected
    }

    /**
     * Stores the index, paints its button blue with white text and paints the other five grey with
     * black text. Indexes outside 0 to 5 do nothing.
     */
    private fun newViewSelectedMaterialTax(selectedPosition: Int) {

        when (selectedPosition) {
            0 -> {
                newViewSelectedMaterialCost = 0
                zero.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                zero.setTextColor(requireContext().resources.getColor(R.color.white))
                five.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                five.setTextColor(requireContext().resources.getColor(R.color.black))

                twelve.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twelve.setTextColor(requireContext().resources.getColor(R.color.black))

                eighteen.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                eighteen.setTextColor(requireContext().resources.getColor(R.color.black))

                twentyeight.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.black))

                six.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                six.setTextColor(requireContext().resources.getColor(R.color.black))
            }
            1 -> {
                newViewSelectedMaterialCost = 1
                five.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                five.setTextColor(requireContext().resources.getColor(R.color.white))
                zero.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                zero.setTextColor(requireContext().resources.getColor(R.color.black))

                twelve.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twelve.setTextColor(requireContext().resources.getColor(R.color.black))

                eighteen.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                eighteen.setTextColor(requireContext().resources.getColor(R.color.black))

                twentyeight.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.black))

                six.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                six.setTextColor(requireContext().resources.getColor(R.color.black))
            }
            2 -> {
                newViewSelectedMaterialCost = 2
                twelve.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                twelve.setTextColor(requireContext().resources.getColor(R.color.white))
                zero.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                zero.setTextColor(requireContext().resources.getColor(R.color.black))

                five.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                five.setTextColor(requireContext().resources.getColor(R.color.black))

                eighteen.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                eighteen.setTextColor(requireContext().resources.getColor(R.color.black))

                twentyeight.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.black))

                six.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                six.setTextColor(requireContext().resources.getColor(R.color.black))
            }
            3 -> {
                newViewSelectedMaterialCost = 3
                eighteen.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                eighteen.setTextColor(requireContext().resources.getColor(R.color.white))
                zero.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                zero.setTextColor(requireContext().resources.getColor(R.color.black))

                five.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                five.setTextColor(requireContext().resources.getColor(R.color.black))

                twelve.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twelve.setTextColor(requireContext().resources.getColor(R.color.black))

                twentyeight.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.black))

                six.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                six.setTextColor(requireContext().resources.getColor(R.color.black))
            }
            4 -> {
                newViewSelectedMaterialCost = 4
                twentyeight.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.white))
                zero.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                zero.setTextColor(requireContext().resources.getColor(R.color.black))

                five.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                five.setTextColor(requireContext().resources.getColor(R.color.black))

                twelve.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twelve.setTextColor(requireContext().resources.getColor(R.color.black))

                eighteen.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                eighteen.setTextColor(requireContext().resources.getColor(R.color.black))

                six.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                six.setTextColor(requireContext().resources.getColor(R.color.black))
            }
            5 -> {
                newViewSelectedMaterialCost = 5
                six.setBackgroundColor(requireContext().resources.getColor(R.color.water_blue))
                six.setTextColor(requireContext().resources.getColor(R.color.white))
                zero.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                zero.setTextColor(requireContext().resources.getColor(R.color.black))

                five.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                five.setTextColor(requireContext().resources.getColor(R.color.black))

                twelve.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twelve.setTextColor(requireContext().resources.getColor(R.color.black))

                eighteen.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                eighteen.setTextColor(requireContext().resources.getColor(R.color.black))

                twentyeight.background = ContextCompat.getDrawable(requireContext(), R.drawable.card_grey)
                twentyeight.setTextColor(requireContext().resources.getColor(R.color.black))
            }
        }
    }
}
