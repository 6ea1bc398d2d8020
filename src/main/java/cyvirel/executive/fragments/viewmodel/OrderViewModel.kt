/*
 * Fronts the order screens' server calls. Each public method starts a coroutine through one of the
 * private helpers at the end; the helper runs the repository request through safeApiCall and posts
 * an Event with a ResultState to the stream kept for that screen. postData posts the payload from
 * getEventData, postResponse the whole response body, with a Failure carrying message and code,
 * and postServices only the matched services. Several endpoints feed more than one stream, so a
 * summary-page copy of a call never reaches the tab that made the other copy. Nullable param maps
 * are cleaned by toParams or toStringParams before sending.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import android.app.Dialog

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.model.DeActivateObd
import cyvirel.executive.api.model.PaymentDelete
import cyvirel.executive.fragments.views.estimateCalculator.CalculateEstimateRequest
import cyvirel.executive.fragments.views.orders.OnApprovalMailApi
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.jobcard.SaveJobCardRequest
import cyvirel.executive.models.orders.response.ServicePartModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * View model of an open order and its tabs (details, job card, estimate, bills, payments,
 * summary, history), shared by the fragments of OrderWrapperActivity. Each request posts a
 * one-shot Event to its own LiveData. Screens that read the server's message get the whole
 * ServerResponse; the others get its data (or the ResponseBody of a download).
 */
class OrderViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    apiGarageRepo: ApiGarageRepo,
    apiRegistrationRepo: ApiRegistrationRepo
) : BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo, apiRegistrationRepo) {

    //region order
    /**
     * Read as orderDetailStatus by OrderWrapperActivity and through getOrderDetailStatus() by the
     * GST screen; both are this one stream of List<OrderModel>.
     */
    @get:JvmName("orderDetailStatusLiveData")
    val orderDetailStatus = MutableLiveData<Event<ResultState>>()
    /**
     * Private streams are read through the getter functions below, so screens can observe but not
     * post; the public MutableLiveData fields further down can also be set from outside.
     */
    private val duplicateOrderLiveData = MutableLiveData<Event<ResultState>>()
    private val insuranceCodeLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadJobCardLiveData = MutableLiveData<Event<ResultState>>()
    private val updateDeliveredOrderLiveData = MutableLiveData<Event<ResultState>>()
    private val leadHistoryListLiveData = MutableLiveData<Event<ResultState>>()
    /**
     * Public, with no getter function; getOrderHistoryList posts here and screens observe the
     * field directly.
     */
    val orderHistoryListStatus = MutableLiveData<Event<ResultState>>()

    /**
     * The property above is named orderDetailStatusLiveData on the JVM because its default getter
     * would also be getOrderDetailStatus() with no parameters, clashing with this function; Kotlin
     * code still reads it as orderDetailStatus.
     */
    fun getOrderDetailStatus(): LiveData<Event<ResultState>> = orderDetailStatus

    /** The order list filtered by the given params (order_id); the screens take the first one. */
    fun getOrderFromId(params: HashMap<String, Any>) {
        // Goes through the order list endpoint rather than a single-order call, posting only the
        // payload; with order_id in params the screens read the first element of that list.
        orderDetailStatus.postData { apiRepo.getOrderListAsync(params) }
    }

    fun duplicateOrderStatus(): LiveData<Event<ResultState>> = duplicateOrderLiveData

    fun duplicateOrder(params: Map<String, Any?>) {
        // postResponse keeps the server's message on the posted state; params with a null value
        // are dropped by toParams before sending.
        duplicateOrderLiveData.postResponse { apiRepo.duplicateOrder(params.toParams()) }
    }

    fun sendInsCodeListener(): LiveData<Event<ResultState>> = insuranceCodeLiveData

    /** Freezes the insurance order code (order_id, insurance_order_of). */
    fun hitVerifyCodeApi(params: Map<String, Any?>) {
        insuranceCodeLiveData.postResponse { apiRepo.hitVerifyCodeApi(params.toParams()) }
    }

    fun downloadJobCardStatus(): LiveData<Event<ResultState>> = downloadJobCardLiveData

    /** The job card's pdf link (DownloadJobCard.pdfUrl). */
    fun downloadJobCard(params: Map<String, Any?>) {
        downloadJobCardLiveData.postResponse { apiRepo.downloadJobCard(params.toParams()) }
    }

    fun updateDeliveredOrderStatus(): LiveData<Event<ResultState>> = updateDeliveredOrderLiveData

    fun updateDeliveredOrder(params: Map<String, Any?>) {
        // Same endpoint as paymentImagesUpdate and updateOrderGSTAndIGSTPayment, but this one
        // posts only the data, and each of the three posts to its own stream, so their screens
        // never see each other's results.
        updateDeliveredOrderLiveData.postData { apiRepo.updateDeliveredOrder(params.toParams()) }
    }

    fun getOrderHistoryList(orderId: String?) {
        orderHistoryListStatus.postData { apiRepo.getOrderHistoryList(orderId) }
    }

    /** A status set from the order list's menu (change_order_status); the data is the order. */
    val changeOrderStatusLiveData = MutableLiveData<Event<ResultState>>()

    fun changeOrderStatus(params: Map<String, Any?>) {
        changeOrderStatusLiveData.postResponse { apiRepo.setStatusToWIP(params.toParams()) }
    }

    fun getLeadHistoryListStatus(): LiveData<Event<ResultState>> = leadHistoryListLiveData

    fun getLeadHistoryList(leadId: String?) {
        leadHistoryListLiveData.postData { apiRepo.getLeadHistoryList(leadId) }
    }
    //endregion

    //region payments
    /** Posted to by fetchPaymentData; screens read it as paymentLiveData. */
    internal val paymentDataLiveData = MutableLiveData<Event<ResultState>>()
    /** Posted to by fetchPaymentDataFromOrderSummery. */
    internal val paymentDataLiveDataOrderSummery = MutableLiveData<Event<ResultState>>()
    /**
     * A custom getter that returns the same object as a read-only LiveData, so what
     * fetchPaymentData posts to paymentDataLiveData is what observers of paymentLiveData get.
     */
    val paymentLiveData: LiveData<Event<ResultState>> get() = paymentDataLiveData
    val paymentLiveDataFromOrderSummery: LiveData<Event<ResultState>>
        get() = paymentDataLiveDataOrderSummery
    /**
     * Public mutable streams: screens observe these directly, and nothing stops them from setting
     * a value as well.
     */
    val paymentImagesUpdate = MutableLiveData<Event<ResultState>>()
    val paymentDelete = MutableLiveData<Event<ResultState>>()
    val generateLinkLiveData = MutableLiveData<Event<ResultState>>()
    val sendPaymentLinkLiveData = MutableLiveData<Event<ResultState>>()
    private val updatePaymentDataLiveData = MutableLiveData<Event<ResultState>>()
    private val updatePaymentDataOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()
    private val completeOrderPaymentLiveData = MutableLiveData<Event<ResultState>>()
    private val completeOrderPaymentOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()
    private val refundPaymentLiveData = MutableLiveData<Event<ResultState>>()
    private val addPaymentStatusLiveData = MutableLiveData<Event<ResultState>>()
    private val paymentModeLiveData = MutableLiveData<Event<ResultState>>()
    private val updateRemarkLiveData = MutableLiveData<Event<ResultState>>()

    /** The Malaysian app (checkOtherCountry) reads the other payments path. */
    fun getPaymentData(orderId: String?, checkOtherCountry: Boolean) {
        // Runs fetchPaymentData inside a coroutine so the caller returns at once; note that the
        // flag comes first there and orderId second.
        launch { fetchPaymentData(checkOtherCountry, orderId) }
    }

    fun getPaymentDataFromOrderSummery(orderId: String?, checkOtherCountry: Boolean) {
        // The summary page's counterpart, kept separate so its result goes to
        // paymentLiveDataFromOrderSummery and the payment tab's observer is not triggered.
        launch { fetchPaymentDataFromOrderSummery(checkOtherCountry, orderId) }
    }

    /** Saves the uploaded payment pictures (payment_images) on the order. */
    fun paymentImagesUpdate(params: Map<String, Any?>) {
        // Goes to the delivered-order update endpoint with payment_images in params, and posts the
        // whole response to paymentImagesUpdate.
        paymentImagesUpdate.postResponse { apiRepo.updateDeliveredOrder(params.toParams()) }
    }

    fun hitPaymentDeleteApi(params: PaymentDelete) {
        // PaymentDelete is sent as the request object itself, so no null stripping is applied.
        paymentDelete.postResponse { apiRepo.hitPaymentDelete(params) }
    }

    fun generatePaymentLink(params: Map<String, Any?>) {
        generateLinkLiveData.postResponse { apiRepo.generatePaymentLink(params.toParams()) }
    }

    fun sendPaymentLink(params: Map<String, Any?>) {
        sendPaymentLinkLiveData.postResponse { apiRepo.sendPaymentLink(params.toParams()) }
    }

    fun updatePaymentLiveData(): LiveData<Event<ResultState>> = updatePaymentDataLiveData

    /** Records a payment (the clear-dues payment of the payment screen). */
    fun updatePaymentData(params: Map<String, Any?>) {
        // toStringParams turns every value into text, so 1500.0 goes as "1500.0" and a null remark
        // is left out. updatePaymentDataOrderSum and addPayment hit the same endpoint but post to
        // their own streams.
        updatePaymentDataLiveData.postResponse { apiRepo.updatePaymentData(params.toStringParams()) }
    }

    fun updatePaymentLiveDataOrderSummery(): LiveData<Event<ResultState>> =
        updatePaymentDataOrderSummeryLiveData

    fun updatePaymentDataOrderSum(params: Map<String, Any?>) {
        updatePaymentDataOrderSummeryLiveData.postResponse {
            apiRepo.updatePaymentData(params.toStringParams())
        }
    }

    fun addPaymentLiveData(): LiveData<Event<ResultState>> = addPaymentStatusLiveData

    /** Adds or edits (gm_transaction_id) a payment from the add-payment screen. */
    fun addPayment(params: Map<String, Any?>) {
        addPaymentStatusLiveData.postResponse { apiRepo.updatePaymentData(params.toStringParams()) }
    }

    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> = completeOrderPaymentLiveData

    /** Completes the order; the response's data is the updated OrderModel. */
    fun completeOrderPayment(params: Map<String, Any?>) {
        // Uses toParams, so values keep their types here, unlike the string-only payment update
        // forms.
        completeOrderPaymentLiveData.postResponse { apiRepo.completePayment(params.toParams()) }
    }

    fun updateOrderPaymentStatusOrderSummery(): LiveData<Event<ResultState>> =
        completeOrderPaymentOrderSummeryLiveData

    fun completeOrderPaymentOrderSummery(params: Map<String, Any?>) {
        // The summary page's copy of completeOrderPayment, posting to its own stream so the
        // payment tab's observer is not triggered.
        completeOrderPaymentOrderSummeryLiveData.postResponse {
            apiRepo.completePayment(params.toParams())
        }
    }

    fun refundPayment(): LiveData<Event<ResultState>> = refundPaymentLiveData

    fun refundRazorPay(params: Map<String, Any?>) {
        // The refund's server message is kept on the posted state through postResponse.
        refundPaymentLiveData.postResponse { apiRepo.refundRazorPay(params.toParams()) }
    }

    fun getPaymentModeLiveData(): LiveData<Event<ResultState>> = paymentModeLiveData

    /** The payment modes offered on the given platform. */
    fun getModes(platform: Int) {
        // A lookup posted through postData, so observers get the modes payload; platform is passed
        // through unchanged.
        paymentModeLiveData.postData { apiRepo.getModes(platform) }
    }

    fun updateRemarkUpdateLiveDataStatus(): LiveData<Event<ResultState>> = updateRemarkLiveData

    fun updateRemarkOnOrderPayment(params: Map<String, Any?>) {
        updateRemarkLiveData.postResponse { apiRepo.updateRemarkOnOrderPayment(params.toParams()) }
    }
    //endregion

    //region order summary
    val orderSummeryLivedata = MutableLiveData<Event<ResultState>>()
    /**
     * Estimate approval from the summary page lands here, while hitEstimateApprovedApi posts the
     * same call's result to estimateApprovedLiveData instead.
     */
    val estimateApprovedOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()
    val sendReviewLink = MutableLiveData<Event<ResultState>>()
    private val sendBillToCustomerLiveData = MutableLiveData<Event<ResultState>>()
    private val sendEstimateOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()
    private val resendEditNotiOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()
    private val sendJobCardOrderSummeryLiveData = MutableLiveData<Event<ResultState>>()

    fun getOrderSummery(orderId: String) {
        // postData, so observers get the summary payload and not the response wrapper.
        orderSummeryLivedata.postData { apiRepo.getOrderSummery(orderId) }
    }

    fun hitEstimateOSummeryApprovedApi(orderId: String?) {
        estimateApprovedOrderSummeryLiveData.postResponse { apiRepo.hitEstimateApprovedApi(orderId) }
    }

    fun sendReviewLink(params: Map<String, Any?>) {
        // The property and this function share the name sendReviewLink, which Kotlin allows for a
        // property and a function. Without parentheses, the name here resolves to the property,
        // which serves as the receiver.
        sendReviewLink.postResponse { apiRepo.sendReviewLink(params.toParams()) }
    }

    fun sendBillToCustomerStatus(): LiveData<Event<ResultState>> = sendBillToCustomerLiveData

    fun sendBillToCustomer(params: Map<String, Any?>) {
        sendBillToCustomerLiveData.postResponse { apiRepo.sendBillToCustomer(params.toParams()) }
    }

    fun sendEstimateToCustomerStatusOrderSumm(): LiveData<Event<ResultState>> =
        sendEstimateOrderSummeryLiveData

    fun sendEstimateToCustomerFromOrderSummery(params: Map<String, Any?>) {
        sendEstimateOrderSummeryLiveData.postResponse {
            // Same endpoint as sendEstimateToCustomer; only the stream differs, so the estimate
            // tab and the summary page get separate results.
            apiRepo.sendEstimateToCustomerAsync(params.toParams())
        }
    }

    fun resendEditNotificationOrderSummery(): LiveData<Event<ResultState>> =
        resendEditNotiOrderSummeryLiveData

    fun resendEditNotiOrderSummery(params: Map<String, Any?>) {
        resendEditNotiOrderSummeryLiveData.postResponse { apiRepo.resendEditNoti(params.toParams()) }
    }

    fun sendJobCardOnSummeryPage(): LiveData<Event<ResultState>> = sendJobCardOrderSummeryLiveData

    fun sendJobCardToCustomerOnSummery(params: Map<String, Any?>) {
        sendJobCardOrderSummeryLiveData.postResponse {
            apiRepo.sendJobCardToCustomer(params.toParams())
        }
    }
    //endregion

    //region job card
    val orderJobCardStatus = MutableLiveData<Event<ResultState>>()
    private val jobCardRemoveReasonLiveData = MutableLiveData<Event<ResultState>>()
    private val saveJobCardLiveData = MutableLiveData<Event<ResultState>>()
    private val sendJobCardLiveData = MutableLiveData<Event<ResultState>>()

    fun getJobCardByOrderId(fleetId: String?, orderId: String?) {
        // Both ids are passed as given, nulls included; the job card payload goes to
        // orderJobCardStatus.
        orderJobCardStatus.postData { apiRepo.getJobCardByOrderId(fleetId, orderId) }
    }

    fun updateJobCardReason(): LiveData<Event<ResultState>> = jobCardRemoveReasonLiveData

    fun getJobCardRemoveReason() {
        // Same remove-reason endpoint as getServiceRemoveReason, posted to the job card's stream
        // so the estimate tab's reason list is not replaced.
        jobCardRemoveReasonLiveData.postData { apiRepo.getServiceRemoveReason() }
    }

    fun saveJobCardStatus(): LiveData<Event<ResultState>> = saveJobCardLiveData

    fun saveJobCard(request: SaveJobCardRequest) {
        // SaveJobCardRequest is sent as the body object, and the posted state is the whole
        // response.
        saveJobCardLiveData.postResponse { apiRepo.saveJobCard(request) }
    }

    fun sendJobCardToCustomerStatus(): LiveData<Event<ResultState>> = sendJobCardLiveData

    fun sendJobCardToCustomer(params: Map<String, Any?>) {
        sendJobCardLiveData.postResponse { apiRepo.sendJobCardToCustomer(params.toParams()) }
    }
    //endregion

    //region estimate
    val orderEstimateStatus = MutableLiveData<Event<ResultState>>()
    val subPartDetailStatus = MutableLiveData<Event<ResultState>>()
    val subPartDetailInsuranceStatus = MutableLiveData<Event<ResultState>>()
    val subPartDetailStatusOrderDetail = MutableLiveData<Event<ResultState>>()
    val estimateApprovedLiveData = MutableLiveData<Event<ResultState>>()
    val serviceListLiveData = MutableLiveData<Event<ResultState>>()
    val packageDetailsLiveData = MutableLiveData<Event<ResultState>>()
    private val sendEstimateLiveData = MutableLiveData<Event<ResultState>>()
    private val resendEditNotiLiveData = MutableLiveData<Event<ResultState>>()
    private val updateEstimateLiveData = MutableLiveData<Event<ResultState>>()
    private val generateInvoiceLiveData = MutableLiveData<Event<ResultState>>()
    private val serviceRemoveReasonLiveData = MutableLiveData<Event<ResultState>>()

    fun getOrderEstimate(params: HashMap<String, Any>) {
        // Params go through unchanged, with no null stripping, because the HashMap<String, Any>
        // type already rules out null values.
        orderEstimateStatus.postData { apiRepo.getOrderEstimate(params) }
    }

    fun getSubPartDetail(params: Map<String, Any?>) {
        subPartDetailStatus.postData { apiRepo.getPartDetail(params.toParams()) }
    }

    fun getSubPartDetailInsurance(params: Map<String, Any?>) {
        subPartDetailInsuranceStatus.postData { apiRepo.getPartDetailInsurance(params.toParams()) }
    }

    /** The sub parts of the miles coupon added from the estimate screen. */
    fun getSubPartDetailOrderDetail(params: Map<String, Any?>) {
        // Same part detail endpoint as getSubPartDetail, posted to a separate stream so the
        // coupon's sub parts do not reach the estimate list's observer.
        subPartDetailStatusOrderDetail.postData { apiRepo.getPartDetail(params.toParams()) }
    }

    fun hitEstimateApprovedApi(orderId: String?) {
        // Same endpoint as hitEstimateOSummeryApprovedApi; the tab's result stays on
        // estimateApprovedLiveData.
        estimateApprovedLiveData.postResponse { apiRepo.hitEstimateApprovedApi(orderId) }
    }

    /**
     * Sends the estimate to the customer for approval (send_approval_for_checklist with order_id
     * and any extra params). On success the progress dialog is closed and listener gets the
     * GenericApiResponse; on failure listener gets an Error with the server's message. The
     * listener is called on the main thread, and not at all once owner is destroyed.
     */
    fun getApprovedMail(
        owner: LifecycleOwner,
        extraParams: HashMap<String, Any>?,
        progressDialog: Dialog,
        orderId: String,
        listener: OnApprovalMailApi
    ) {
        // A fresh map is built before launching, so later changes to extraParams do not reach the
        // request.
        val params = HashMap<String, Any>()
        extraParams?.let { params.putAll(it) }
        // order_id is put after putAll, so it replaces any order_id that extraParams carried.
        params["order_id"] = orderId
        launch {
            // The request runs on the coroutine's own dispatcher; only the handling of its result
            // is moved to the main thread below, where the dialog and listener may touch views.
            val result = safeApiCall { apiRepo.sendApprovalToCustomer(params) }
            withContext(Dispatchers.Main) {
                // isAtLeast(CREATED) is false once owner is DESTROYED or while it is still
                // INITIALIZED, so a closed screen is never called back and its dialog is left
                // untouched.
                if (owner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    when (result) {
                        is Result.Success -> {
                            // Only success dismisses the dialog; on failure it stays open and the
                            // listener gets the message alone.
                            progressDialog.dismiss()
                            listener.onResult(result.body)
                        }
                        is Result.Failure -> listener.onResult(Error(result.errorMessage))
                    }
                }
            }
        }
    }

    /** Parts and services whose name matches the search text, for the order. */
    fun searchServicePartNames(name: String?, orderId: String?, orderType: String?) {
        // postServices posts only the services list; a response with no data posts Success(null).
        serviceListLiveData.postServices { apiRepo.getServicePartNames(name, orderId, orderType) }
    }

    /** The insurance orders' part and service search. */
    fun searchInsurance(name: String?, carId: Int?, dealId: Int?, packageCarId: String) {
        // Shares serviceListLiveData with searchServicePartNames, so a screen observing it sees
        // the result of whichever search finishes last.
        serviceListLiveData.postServices {
            apiRepo.searchInsurance(name, carId, dealId, packageCarId)
        }
    }

    fun getPackageDetails(
        packageId: String?,
        carId: String?,
        version: String?,
        packageCarId: String?,
        garageId: String?,
        dealId: String?
    ) {
        // All six ids are passed through as given, nulls included, and only the payload is posted.
        packageDetailsLiveData.postData {
            apiRepo.getPackageDetails(packageId, carId, version, packageCarId, garageId, dealId)
        }
    }

    fun sendEstimateToCustomerStatus(): LiveData<Event<ResultState>> = sendEstimateLiveData

    fun sendEstimateToCustomer(params: Map<String, Any?>) {
        sendEstimateLiveData.postResponse { apiRepo.sendEstimateToCustomerAsync(params.toParams()) }
    }

    fun resendEditNotification(): LiveData<Event<ResultState>> = resendEditNotiLiveData

    fun resendEditNoti(params: Map<String, Any?>) {
        resendEditNotiLiveData.postResponse { apiRepo.resendEditNoti(params.toParams()) }
    }

    fun orderEstimateUpdateStatus(): LiveData<Event<ResultState>> = updateEstimateLiveData

    fun updateOrderEstimate(request: SaveEstimateRequest) {
        // The whole SaveEstimateRequest is the body; the response, message included, goes to
        // orderEstimateUpdateStatus().
        updateEstimateLiveData.postResponse { apiRepo.updateOrderEstimate(request) }
    }

    fun orderEstimateGenerateStatus(): LiveData<Event<ResultState>> = generateInvoiceLiveData

    /** Generates the invoice of the estimate; the result goes to orderEstimateGenerateStatus(). */
    fun generateIvoiceOrderEstimate(request: SaveEstimateRequest) {
        generateInvoiceLiveData.postResponse { apiRepo.generateIvoiceOrderEstimate(request) }
    }

    fun updateServiceReason(): LiveData<Event<ResultState>> = serviceRemoveReasonLiveData

    fun getServiceRemoveReason() {
        serviceRemoveReasonLiveData.postData { apiRepo.getServiceRemoveReason() }
    }

    val estimateCalculateLiveData = MutableLiveData<Event<ResultState>>()
    val downloadEstimateCalLiveData = MutableLiveData<Event<ResultState>>()

    fun checkOrderEstimateCalculator(request: CalculateEstimateRequest) {
        // The calculation keeps the server's message through postResponse, while
        // downloadEstimateCal below posts the payload alone.
        estimateCalculateLiveData.postResponse { apiRepo.calculateEstimate(request) }
    }

    /** The calculated estimate as a pdf. */
    fun downloadEstimateCal(request: CalculateEstimateRequest) {
        downloadEstimateCalLiveData.postData { apiRepo.downloadCalculateEstimate(request) }
    }
    //endregion

    //region bills
    val orderBillStatus = MutableLiveData<Event<ResultState>>()
    val creditNoteBillStatus = MutableLiveData<Event<ResultState>>()
    val insuranceCustomerBillItemsLiveData = MutableLiveData<Event<ResultState>>()
    val postInsuranceCustomerBillItemsLiveData = MutableLiveData<Event<ResultState>>()
    private val updateCreditNoteBillLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadBillLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadCreditNoteLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadSurveyorBillLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadEstimateLiveData = MutableLiveData<Event<ResultState>>()
    private val updateIGSTOrderLiveData = MutableLiveData<Event<ResultState>>()
    private val updateOrderGSTLiveData = MutableLiveData<Event<ResultState>>()

    /** The order's bill items; the result goes to orderBillStatus. */
    fun getOrderBill(params: HashMap<String, Any>) {
        orderBillStatus.postData { apiRepo.getOrderBill(params) }
    }

    fun getCreditNoteBill(params: HashMap<String, Any>) {
        creditNoteBillStatus.postData { apiRepo.getCreditNoteBill(params) }
    }

    fun updateCreditNoteBillStatus(): LiveData<Event<ResultState>> = updateCreditNoteBillLiveData

    /** Saves the credit note bill; the result goes to updateCreditNoteBillStatus(). */
    fun saveCreditNoteBill(request: SaveEstimateRequest) {
        updateCreditNoteBillLiveData.postResponse { apiRepo.saveCreditNoteBill(request) }
    }

    fun getCustomerBill(orderId: String?) {
        // Reading and saving the customer bill both use postData, so neither stream carries the
        // server's message.
        insuranceCustomerBillItemsLiveData.postData { apiRepo.getInsuranceCustomerBillItems(orderId) }
    }

    fun updateInsuranceCustomerBillItems(request: SaveEstimateRequest) {
        postInsuranceCustomerBillItemsLiveData.postData {
            apiRepo.updateInsuranceCustomerBillItems(request)
        }
    }

    /** The surveyor bill of an insurance order (SurveyorBillFragment), as the customer bill. */
    val insuranceSurveyorBillItemsLiveData = MutableLiveData<Event<ResultState>>()
    val postInsuranceSurveyorBillItemsLiveData = MutableLiveData<Event<ResultState>>()

    fun getSurveyorBill(orderId: String?) {
        insuranceSurveyorBillItemsLiveData.postData { apiRepo.getInsuranceSurveyorBillItems(orderId) }
    }

    fun updateInsuranceSurveyorBillItems(request: SaveEstimateRequest) {
        // Like the customer bill update, only the payload is posted, to the surveyor bill's own
        // stream.
        postInsuranceSurveyorBillItemsLiveData.postData {
            apiRepo.updateInsuranceSurveyorBillItems(request)
        }
    }

    fun downloadBillStatus(): LiveData<Event<ResultState>> = downloadBillLiveData

    /** The bill or estimate pdf (estimate_flag, is_pdf); generate_bill also generates it. */
    fun downloadBill(params: Map<String, Any?>) {
        // postData posts the payload; for a pdf download that is the body itself, as postData's
        // comment says.
        downloadBillLiveData.postData { apiRepo.downloadBill(params.toParams()) }
    }

    fun downloadCreditNoteLiveDataStatus(): LiveData<Event<ResultState>> = downloadCreditNoteLiveData

    fun downloadCreditNoteBill(params: Map<String, Any?>) {
        downloadCreditNoteLiveData.postData { apiRepo.downloadCreditNote(params.toParams()) }
    }

    fun downloadSurveyorBillLiveDataStatus(): LiveData<Event<ResultState>> =
        downloadSurveyorBillLiveData

    fun downloadSurveyorBill(params: Map<String, Any?>) {
        downloadSurveyorBillLiveData.postData { apiRepo.downloadSurveyorBill(params.toParams()) }
    }

    fun downloadEstimateStatus(): LiveData<Event<ResultState>> = downloadEstimateLiveData

    /** The order's estimate pdf. */
    fun getBillPdf(orderId: String) {
        // Takes only the order id, unlike downloadBill, which reads its flags from params.
        downloadEstimateLiveData.postData { apiRepo.getBillPDF(orderId) }
    }

    fun updateIGSTOrderStatus(): LiveData<Event<ResultState>> = updateIGSTOrderLiveData

    /** Sets the order's GST/IGST; the result goes to updateIGSTOrderStatus(). */
    fun updateIGSTOrder(params: Map<String, Any?>) {
        updateIGSTOrderLiveData.postResponse { apiRepo.updateIGSTOrder(params.toParams()) }
    }

    fun updateOrderGSTAndIGSTPaymentStatus(): LiveData<Event<ResultState>> = updateOrderGSTLiveData

    /**
     * Saves the GST screen's fields (discount, coupon, delivery date and time, remark) on the
     * order; the response's data is the updated OrderModel.
     */
    fun updateOrderGSTAndIGSTPayment(params: Map<String, Any?>) {
        // Same delivered-order endpoint as updateDeliveredOrder, but the whole response is posted
        // so the GST screen can read the updated order from it.
        updateOrderGSTLiveData.postResponse { apiRepo.updateDeliveredOrder(params.toParams()) }
    }
    //endregion

    //region OBD
    private val checkQrServiceLiveData = MutableLiveData<Event<ResultState>>()
    private val obdModesLiveData = MutableLiveData<Event<ResultState>>()
    private val deActivateObdLiveData = MutableLiveData<Event<ResultState>>()
    private val registerLiveData = MutableLiveData<Event<ResultState>>()
    private val vehicleRegisterLiveData = MutableLiveData<Event<ResultState>>()

    fun getCheckQrServiceLiveData(): LiveData<Event<ResultState>> = checkQrServiceLiveData

    /** Whether the order has an OBD service (OBDQR.serviceExist) and its OBD messages. */
    fun checkQrService(orderId: String) {
        checkQrServiceLiveData.postResponse { apiRepo.checkQrService(orderId) }
    }

    fun getOBDModes(): LiveData<Event<ResultState>> = obdModesLiveData

    fun getObdList() {
        obdModesLiveData.postData { apiRepo.getOBDModes() }
    }

    fun deActivateOBD(): LiveData<Event<ResultState>> = deActivateObdLiveData

    /** Delinks the OBD device by its DIN. */
    fun deActivate(params: DeActivateObd) {
        // DeActivateObd is sent as the request object.
        deActivateObdLiveData.postResponse { apiRepo.deActivate(params) }
    }

    /** Delinks a loconov device by order id; the result goes to deActivateOBD() as well. */
    fun deActivateLoconov(params: HashMap<String, Any>) {
        // Shares deActivateObdLiveData with deActivate, so one observer handles either kind of
        // delink and cannot tell them apart by stream.
        deActivateObdLiveData.postResponse { apiRepo.deActivateLoconov(params) }
    }

    fun hitRegisterApi(): LiveData<Event<ResultState>> = registerLiveData

    fun hitLoconovRegisterApi(params: HashMap<String, Any>) {
        // The HashMap is sent unchanged; no null stripping is applied to these registration calls.
        registerLiveData.postResponse { apiRepo.hitLoconovRegisterApi(params) }
    }

    fun hitVehicleRegisterApi(): LiveData<Event<ResultState>> = vehicleRegisterLiveData

    fun hitLoconovVehicleRegisterApi(params: HashMap<String, Any>) {
        vehicleRegisterLiveData.postResponse { apiRepo.hitLoconovVehicleRegisterApi(params) }
    }
    //endregion

    /**
     * Runs the request and posts its payload: the data of a ServerResponse, or the body itself
     * (a downloaded ResponseBody).
     */
    private fun <T> MutableLiveData<Event<ResultState>>.postData(call: () -> Deferred<Response<T>>) {
        // call() runs inside the coroutine, so the request starts only when the coroutine does.
        // Each call launches anew, and when two overlap, the stream keeps whichever finishes last.
        launch { postValue(Event(safeApiCall(call()).getEventData())) }
    }

    /** Runs the request and posts the whole ServerResponse, for screens that show its message. */
    private fun <T> MutableLiveData<Event<ResultState>>.postResponse(call: () -> Deferred<Response<T>>) {
        // Unlike postData, a Success here carries result.body, the whole ServerResponse, and a
        // Failure carries both the error message and the code.
        launch {
            postValue(
                Event(
                    when (val result = safeApiCall(call())) {
                        is Result.Success -> ResultState.Success(result.body)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /** Runs a part/service search and posts the matching services (ServicePartModel.services). */
    private fun MutableLiveData<Event<ResultState>>.postServices(
        call: () -> Deferred<Response<ServerResponse<ServicePartModel>>>
    ) {
        // Reads data?.services, so a response whose data is null posts Success(null) and not a
        // Failure.
        launch {
            postValue(
                Event(
                    when (val result = safeApiCall(call())) {
                        is Result.Success -> ResultState.Success(result.body.data?.services)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /** The request form: entries without a value are left out. */
    private fun Map<String, Any?>.toParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // For example, {order_id=12, remark=null} becomes {order_id=12}; a new map is filled, so
        // the caller's map is left unchanged.
        forEach { (key, value) -> if (value != null) params[key] = value }
        return params
    }

    /** The payment forms take text values only. */
    private fun Map<String, Any?>.toStringParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // Every value goes through toString(), so 250.5 becomes "250.5" and true becomes "true",
        // while null entries are dropped.
        forEach { (key, value) -> if (value != null) params[key] = value.toString() }
        return params
    }
}
