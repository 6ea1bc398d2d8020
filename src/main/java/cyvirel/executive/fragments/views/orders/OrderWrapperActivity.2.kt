package cyvirel.executive.fragments.views.orders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.adapters.orders.AllTagsAdapter
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.views.ChatActivity
import cyvirel.executive.fragments.views.orders.ordersummery.OrderSummeryFragment
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil

class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    companion object

    private var jobCardOrderModel: OrderModel? = null
    private var allTagsAdapter: AllTagsAdapter?= null
    private var currentStatusId:Int?= 0
    private lateinit var orderDetailsPagerAdapter:OrderDetailsPagerAdapter

    /**
     * The model is stored first so that checkDuplicateOption and any later click handlers read the
     * new data.
     */
    fun updateOrderData(jobCardOrderModel: OrderModel?){
        this.jobCardOrderModel = jobCardOrderModel
        // Pages 3, 2 and 0 are assumed to hold the estimate, job card and summary fragments. The
        // type checks below turn a mismatch into a silent no-op rather than a crash.
        val current_fragment = orderDetailsPagerAdapter.getItem(3)
        val job_card_fragment = orderDetailsPagerAdapter.getItem(2)
        val order_summary_fragment = orderDetailsPagerAdapter.getItem(0)
        // toList() hands the differ a new list instance, so it runs a diff even when the same
        // array was changed in place. A null list clears the tags.
        allTagsAdapter?.differ?.submitList(jobCardOrderModel?.header_badges_array?.toList())
        setTagView(jobCardOrderModel?.header_badges_array?.toList())
        if (current_fragment is OrderEstimateFragment) {
            current_fragment.updateJobCard(jobCardOrderModel)
        }
        if (job_card_fragment is JobCardFragment) {
            job_card_fragment.updateJobCard(jobCardOrderModel)
        }
        if(order_summary_fragment is OrderSummeryFragment){
            order_summary_fragment.updatedSummeryFragmentData(jobCardOrderModel)
        }
        checkDuplicateOption()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Every branch below dispatches on the type of the page that is visible when the click
        // happens.
        val currentFragment = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
        when(v.id){
            R.id.headerRightIV -> {
                if (currentFragment is OrderInventoryFragment) {
                    currentFragment.saveInventory()
                }else if(currentFragment is OrderDetailsFragment){
                    currentFragment.saveOrderDetails()
                }else if(currentFragment is OrderDetailsInsuranceFragment){
                    currentFragment.saveOrderDetails()
                }else if (currentFragment is OrderEstimateFragment) {
                    currentFragment.checkValidation()
                }else if(currentFragment is SurveyorBillFragment){
                    currentFragment.saveSurveyorBill()
                }else if(currentFragment is JobCardFragment){
                    currentFragment.saveJobCard()
                }else if(currentFragment is CustomerBillFragment){
                    currentFragment.saveCustomerOrderBill()
                }  else if(currentFragment is CreditNoteFragment){
                    currentFragment.saveOrderBill()
                }else if(currentFragment is HealthCardFragment){
                    currentFragment.saveHealthCard()
                }
            }
            R.id.rightTv -> {
                if (currentFragment is JobCardFragment) {
                    // Type 103 orders skip sendJobCardWithValidation. They send only once the code
                    // is frozen, and ask for confirmation otherwise.
                    if(jobCardOrderModel?.orderType == 103){
                        if (jobCardOrderModel?.isCodeFreezed == true) {
                            currentFragment.sendJobCardToCustomer(jobCardOrderModel?.email, jobCardOrderModel?.phone)
                        } else {
                            showGarageCodeConfirmPopup()
                        }
                    }else if (sendJobCardWithValidation()) {
                        currentFragment.sendJobCardToCustomer(jobCardOrderModel?.email, jobCardOrderModel?.phone)
                    }
                }else if (currentFragment is OrderEstimateFragment) {
                    // No estimate path runs without a non-empty delivery date. This is the same
                    // rule as checkEstimateDeliveryDate.
                    if(jobCardOrderModel?.estimatedDelivery != null && jobCardOrderModel?.estimatedDelivery?.isNotEmpty() == true) {
                        if(jobCardOrderModel?.orderType == 103){
                            currentFragment.saveOrderEstimate(1)
                        }else{
                            // If the model or sendEstimateToCST is null, nothing happens and no
                            // message is shown.
                            jobCardOrderModel?.let {orderItem->
                                orderItem.sendEstimateToCST?.let { sendEst ->
                                    if (orderItem.fleetlList?.fleetType.equals("0", true)) {
                                        currentFragment.sendEstimateToCustomer()
                                    } else {
                                        if (sendEst == 1) {
                                            // The !! throws if arrivalMode is null on this path.
                                            currentFragment.showIsEstimateApproved(orderItem.arrivalMode!!)
                                        } else {
                                            // The estimate may only go out once the order status has reached 30
                                            currentStatusId?.let {curStatus->
                                                if(curStatus >= 30){
                                                    currentFragment.sendEstimateToCustomer()
                                                }else {
                                                    CommonUtils.showToast(
                                                        this,
                                                        "Please send Job card first to send estimate.",
                                                        true
                                                    )
                                                }
                                            } ?: kotlin.run {
                                                // When the status is unknown (null), the status gate
                                                // is skipped and the estimate is sent.
                                                currentFragment.sendEstimateToCustomer()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CommonUtils.showToast(this, getString(R.string.please_add_estimate_delivery_date))
                    }

                } else if(currentFragment is SurveyorBillFragment){
                    currentFragment.saveSurveyorBill()
                } else if(currentFragment is OrderPaymentFragment){
                    // Fleet type "0" (ignoring case) or order type 103 goes straight to
                    // paymentDelivered. All others go through isPaymentAddOrComplete.
                    if(jobCardOrderModel?.fleetlList?.fleetType.equals("0",true) || jobCardOrderModel?.orderType == 103){
                        currentFragment.paymentDelivered(jobCardOrderModel?.fleetlList?.fleetType, jobCardOrderModel?.ordersCoupons?.couponDetail?.code)
                    }else{
                        currentFragment.isPaymentAddOrComplete(jobCardOrderModel?.fleetlList?.fleetType, jobCardOrderModel?.ordersCoupons?.couponDetail?.code)
                    }
                }
            }
            R.id.chatIV->{
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("phone",jobCardOrderModel?.phone)
                startActivity(intent)
            }
            R.id.menuIV -> {
                val bundle = Bundle()
                // The bottom sheet gets the current page index along with the model so it can act
                // on the page it was opened from.
                bundle.putParcelable("order_model", jobCardOrderModel)
                bundle.putInt("position", findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
                FragmentFactory.fragmentBottomSheet("ORDER_MENU", bundle)?.let {
                    it.show(supportFragmentManager, it::class.java.name)
                }
            }

            R.id.headerMenuIV->{
                val bundle = Bundle()
                bundle.putParcelable("order_model", jobCardOrderModel)
                if(currentFragment is OrderEstimateFragment){
                    bundle.putBoolean("is_from_bill_screen", false)
                    // AppENUM.DATA is added only when is_first_amc is non-null, so the receiver
                    // must handle the key being absent.
                    jobCardOrderModel?.is_first_amc?.let { isAMCFirstTime ->
                        bundle.putBoolean(AppENUM.DATA, isAMCFirstTime)
                    }
                    FragmentTransactionUtil.addFragmentUtil(this, FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle), true, R.id.fragmentContainer)
                }else if (currentFragment is SurveyorBillFragment) {
                    bundle.putBoolean("is_from_bill_screen", true)
                    FragmentTransactionUtil.addFragmentUtil(this, FragmentFactory.fragment("ORDER_GST_IGST_UPDATE", bundle), true, R.id.fragmentContainer)
                }else if (currentFragment is OrderDetailsFragment){
                    val dialogView = LayoutInflater.from(this).inflate(R.layout.yes_no_pop, null)
                    // show() returns the AlertDialog, which is kept for dismiss(). The views are
                    // still edited after showing because they are live in the dialog.
                    val builder = AlertDialog.Builder(this).setView(dialogView).show()
                    dialogView.findViewById<AppCompatTextView>(R.id.headerTV).text = getString(R.string.do_u_want_to_duplicate)
                    dialogView.findViewById<AppCompatTextView>(R.id.subheaderTV).visibility = View.GONE
                    dialogView.findViewById<AppCompatEditText>(R.id.emailET).visibility = View.GONE
                    dialogView.findViewById<AppCompatEditText>(R.id.mobileET).visibility = View.GONE

                    dialogView.findViewById<AppCompatTextView>(R.id.yesTV).setOnClickListener {
                        // With a null model, "yes" does nothing and the dialog stays open.
                        jobCardOrderModel?.let {
                            CommonUtils.hideKeyboard(this)
                            showLoader(true)
                            builder.dismiss()
                            val jsonMap: MutableMap<String, Any?> = hashMapOf()
                            // A missing order or coupon id is sent as an empty string, not null.
                            // The status id is always "21".
                            jsonMap["order_id"] = it.orderId ?: ""
                            jsonMap["order_type"] = it.orderType
                            jsonMap["coupon_code_id"] = it.ordersCoupons?.couponId ?: ""
                            jsonMap["status_id"] = "21"
                            getViewModel().duplicateOrder(jsonMap)
                        }
                    }
                    dialogView.findViewById<AppCompatTextView>(R.id.noTV).setOnClickListener {
                        builder.dismiss()
                    }
                }
                else if(currentFragment is OrderDetailsInsuranceFragment){
                    if(jobCardOrderModel?.orderType == 103) {
                        val getCurrentFrag = orderDetailsPagerAdapter.getItem(findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem)
                        if (getCurrentFrag is OrderDetailsInsuranceFragment) {
                            getCurrentFrag.getOrderStatus()
                        }
                    }
                }else if(currentFragment is OrderPaymentFragment){
                    openMenu(v)
                }
            }
        }
    }

    /**
     * Returns true only for a non-null, non-empty delivery date. Otherwise it shows a toast and
     * returns false.
     */
    fun checkEstimateDeliveryDate():Boolean{
        if(jobCardOrderModel?.estimatedDelivery != null && jobCardOrderModel?.estimatedDelivery?.isNotEmpty() == true) {
            return true
        }else{
            CommonUtils.showToast(this, getString(R.string.please_add_estimate_delivery_date))
        }
        return false
    }



}
