package cyvirel.executive.fragments.views.orders

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import cyvirel.executive.R
import cyvirel.executive.base.BaseActivity
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.custom.SwipeLockableViewPager
import cyvirel.executive.fragments.adapters.orders.AllTagsAdapter
import cyvirel.executive.fragments.adapters.orders.OrderDetailsPagerAdapter
import cyvirel.executive.fragments.views.orders.ordersummery.OrderSummeryFragment
import cyvirel.executive.models.orders.response.HeaderBadgesArray
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.utils.CommonUtils

// Handles order updates, estimate and billing flags, coupon and tag display,
// and the job card checks.
class OrderWrapperActivity : BaseActivity<BaseViewModel>() {

    /**
     * Must be assigned before insertEstimateDeliveryTime or completeOrderOnOrderSummery runs, or
     * access throws.
     */
    private lateinit var orderDetailsPagerAdapter: OrderDetailsPagerAdapter
    /**
     * Stays null until insertEstimateDeliveryTime sets it. Until then every insert and set method
     * is a no-op.
     */
    private var jobCardOrderModel: OrderModel? = null
    private var currentStatusId: Int? = 0
    private var allTagsAdapter: AllTagsAdapter? = null

    fun insertCrData(crId: String?) {
        jobCardOrderModel?.crId = crId
    }

    fun insertInsCode(code: String?) {
        jobCardOrderModel?.insCode = code
    }

    fun insertInsCode() {
        jobCardOrderModel?.codeFreezed = true
    }

    fun getCurrentStatus(): Int? {
        return currentStatusId
    }

    fun insertGarageId(garageId: Long?) {
        jobCardOrderModel?.garageId = garageId.toString()
    }

    fun insertRemarkAndDate(remark: String?, date: String?) {
        jobCardOrderModel?.remark = remark
        jobCardOrderModel?.estimatedDelivery = date
    }

    fun insertEstimateDeliveryTime(orderModel: OrderModel?) {

        if (orderModel != null) {
            setStatus(orderModel.orderStatus)
        }
        // The model is replaced even when null, and every setter here then does nothing. The
        // status is only updated for a non-null model.
        jobCardOrderModel = orderModel
        // Page 4 is taken as the estimate page and page 0 as the summary page. The safe casts skip
        // the refresh if another fragment type sits at either index.
        val orderEstimateFragment: BaseFragment? = orderDetailsPagerAdapter.getItem(4)

        val orderSummeryFragment = orderDetailsPagerAdapter.getItem(0)

        insertRemarkAndDate(jobCardOrderModel?.remark, jobCardOrderModel?.estimatedDelivery)

        (orderEstimateFragment as? OrderEstimateFragment)?.updateJobCard(
            orderModel = orderModel
        )

        (orderSummeryFragment as? OrderSummeryFragment)?.updatedSummeryFragmentData(
            orderModel = orderModel
        )
    }

    fun makeOrderEstimateApproved(estimateApproved: Int) {
        jobCardOrderModel?.estimateApproved = estimateApproved

        // The estimate buttons are only rechecked while the pager shows page 4. On other pages
        // only the model flag changes.
        if (findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem == 4)
            checkEstimateSendOrApp(
                jobCardOrderModel?.sendEstimateEnabled,
                jobCardOrderModel?.sendEstimateToCST,
                estimateApproved
            )

    }

    fun sendEstToCustomer(sendEstCST: Int) {
        jobCardOrderModel?.sendEstimateToCST = sendEstCST

        if (findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem == 4)
            checkEstimateSendOrApp(
                jobCardOrderModel?.sendEstimateEnabled,
                sendEstCST,
                jobCardOrderModel?.estimateApproved
            )
    }

    fun sendEstimateEnabled(sendEstimateEnabled: Int) {
        jobCardOrderModel?.sendEstimateEnabled = sendEstimateEnabled
        // Changing the send-estimate flag always clears billSend.
        jobCardOrderModel?.billSend = 0
        val currentItem = findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem
        if (currentItem == 4)
            checkEstimateSendOrApp(
                sendEstimateEnabled,
                jobCardOrderModel?.sendEstimateToCST,
                jobCardOrderModel?.estimateApproved
            )
        // The estimate creation time is stamped once, as epoch milliseconds in a decimal string. A
        // blank or null value counts as unset, and later calls keep the first stamp.
        if (jobCardOrderModel?.estimateCreatedAt.isNullOrEmpty()) {
            jobCardOrderModel?.estimateCreatedAt = System.currentTimeMillis().toString()
        }

    }

    fun enableSendBillButton(enableSendBillButton: Int) {
        jobCardOrderModel?.billSend = enableSendBillButton
    }

    fun isBillGenerated(isBillGenerated: Int) {

        jobCardOrderModel?.billGenerated = isBillGenerated
        // Generating a bill also clears billSend.
        jobCardOrderModel?.billSend = 0
    }

    fun markPaymentComplete(orderStatus: Int) {
        // The status id is forced to "90" before setStatus. This variant also disables btnTwo and
        // dims it to half opacity.
        jobCardOrderModel?.status?.id = "90"
        setStatus(orderStatus)
        findViewById<AppCompatTextView>(R.id.btnTwo).isEnabled = false
        findViewById<AppCompatTextView>(R.id.btnTwo).alpha = 0.5f
    }

    private fun completeOrderOnOrderSummery() {
        (orderDetailsPagerAdapter.getItem(0) as? OrderSummeryFragment)?.setCompletedButtonUi()
    }

    /**
     * Same status change as markPaymentComplete, but btnTwo is left untouched.
     */
    fun markPaymentCompleteFromorderSummery(orderStatus: Int) {
        jobCardOrderModel?.status?.id = "90"
        setStatus(orderStatus)
    }

    fun markHealthCardComplete(healthCard: Int) {
        jobCardOrderModel?.healthCard = healthCard

    }

    fun allHealthCardGreen(allHealthCardGreen: Int) {
        jobCardOrderModel?.allHealthCardGreen = allHealthCardGreen
    // When not all health cards are green, the remark is cleared unless the fleet type equals "0"
    // (ignoring case). A null fleet type does not match "0", so it also clears the remark.
    if (allHealthCardGreen == 0){
        val fleetType=jobCardOrderModel?.fleetlList?.fleetType
        if(!fleetType.equals("0", true))
        jobCardOrderModel?.remark=""
    }

    }

    private fun setTagView(header_badges_array: List<HeaderBadgesArray>?) {
        // Both divider views are shown only for a non-empty badge list, and null hides them like
        // an empty one.
        if (!header_badges_array.isNullOrEmpty()) {
            findViewById<View>(R.id.topView).visibility = View.VISIBLE
            findViewById<View>(R.id.bottomView).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.topView).visibility = View.GONE
            findViewById<View>(R.id.bottomView).visibility = View.GONE
        }
    }

    fun setCouponCode(
        couponCode: String?,
        couponDescription: String?,
        couponId: Long?,
        amcText: String?,
        header_badges_array: List<HeaderBadgesArray>,
        healthCardDisplay: String
    ) {

        // Submits a copy rather than the caller's list. If setRecyclerView has not run yet, no
        // tags are shown, but the divider views still toggle.
        allTagsAdapter?.differ?.submitList(header_badges_array.toList())

        setTagView(header_badges_array = header_badges_array)
        // Any empty or null code resets the coupon fields to 0 and "" and clears amc_text.
        // health_card_display is only written when a code is present.
        if (!couponCode.isNullOrEmpty()) {
               jobCardOrderModel?.ordersCoupons?.couponId = couponId
               jobCardOrderModel?.ordersCoupons?.couponDetail?.description = couponDescription
               jobCardOrderModel?.ordersCoupons?.couponDetail?.code = couponCode
            jobCardOrderModel?.amc_text = amcText
            jobCardOrderModel?.health_card_display = healthCardDisplay

            if (!amcText.isNullOrEmpty()) {
            }
        } else {
            if ((couponCode?.length ?: 0) > 0 || (amcText?.length ?: 0) > 0) {
            }

            jobCardOrderModel?.ordersCoupons?.couponId = 0
            jobCardOrderModel?.ordersCoupons?.couponDetail?.description = ""
            jobCardOrderModel?.ordersCoupons?.couponDetail?.code = ""
            jobCardOrderModel?.amc_text = ""
        }
    }

    fun checkJobCardCr() {
        val crId = jobCardOrderModel?.crId ?: ""
        // A CR is required only for orders whose orderOf equals "cyvirel" (ignoring case), and
        // a null crId counts as missing. The garage check runs only if the CR check passes, and
        // both failures jump to page 1.
        if (crId.isEmpty() && jobCardOrderModel?.orderOf.orEmpty().equals("cyvirel", true)) {
            CommonUtils.showToast(this@OrderWrapperActivity, getString(R.string.please_add_cr))
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 1
        } else if (jobCardOrderModel?.garage == null) {
            CommonUtils.showToast(this@OrderWrapperActivity, getString(R.string.please_add_garage))
            findViewById<SwipeLockableViewPager>(R.id.orderViewPager).currentItem = 1
        }

    }

    fun setInvoiceDate(invoiceDate: String?) {
        // The invoice date is only filled when the current value is null or blank, so an existing
        // date is never overwritten.
        if (jobCardOrderModel?.generated_at.isNullOrBlank()) {
            jobCardOrderModel?.generated_at = invoiceDate
        }
    }

    fun setOBDDin(obdDin: String?) {
        jobCardOrderModel?.car?.obd_din = obdDin
    }

    fun setOBDConnected(obdConnected: Int) {
        jobCardOrderModel?.checkObdConnected = obdConnected
    }

    fun setFirstAmc(firstAmc: Boolean) {
        jobCardOrderModel?._first_amc = firstAmc
    }

    fun setVoice(voiceUrl: String) {
        jobCardOrderModel?.voiceUrl = voiceUrl
    }

    fun setAmc(amc: Boolean) {
        jobCardOrderModel?.amc = amc
    }

    fun setFlatDiscount(flatDiscount: String) {
        jobCardOrderModel?.flatDiscount = flatDiscount
    }

    override fun getLayout(): Int {
        return R.layout.activity_order_wrapper
    }

    object StatusConstants {
        const val DIAGNOSTIC_COMPLETE = 30
    }

    fun setRecyclerView(){
        val rvAllTags = findViewById<RecyclerView>(R.id.rvAllTags)
        rvAllTags.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        allTagsAdapter=AllTagsAdapter()
        rvAllTags.adapter = allTagsAdapter
    }

    companion object
}
