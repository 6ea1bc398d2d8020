/*
 * Runs each roster, reconciliation, download and escalation call in a coroutine started with
 * launch. It posts the outcome, as an Event around a ResultState, to a MutableLiveData. Several
 * calls share one stream, so an observer gets results from all of them and can't tell which call
 * produced a given event. Most calls map their result with getEventData. closeBill and addRemarks
 * use the local getBodyState instead, which keeps the whole response body.
 */
package cyvirel.executive.fragments.views.roastermanagement

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

/**
 * Shared by the CR roster, garage roster, reconciliation and escalation invoice screens. Each call
 * posts one Event to its stream when it ends: the ServerResponse's data on success (the raw body
 * for downloads), else the failure.
 */
@Suppress("UNCHECKED_CAST")
class RoasterManagementViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val apiGarage: ApiGarageRepo
) : BaseViewModel(app, apiRepo, apiPhpRepo, apiGarage) {

    /**
     * CR roster (RoasterManagmentParentKey) and garage online/offline list (List<RoasterModel>).
     */
    val crOnlineStatusLiveData = MutableLiveData<Event<ResultState>>()
    /**
     * Shares its name with the markOnline function; inside that function the bare name refers to
     * this property.
     */
    val markOnline = MutableLiveData<Event<ResultState>>()
    val updateStatusLiveData = MutableLiveData<Event<ResultState>>()
    val updateRosterStatusLiveData = MutableLiveData<Event<ResultState>>()

    val raiseReconLiveData = MutableLiveData<Event<ResultState>>()
    val reconPaymentLiveData = MutableLiveData<Event<ResultState>>()
    val paymentSummary = MutableLiveData<Event<ResultState>>()
    val sendReqLiveData = MutableLiveData<Event<ResultState>>()
    val searchGarageName = MutableLiveData<Event<ResultState>>()

    val downloadWallet = MutableLiveData<Event<ResultState>>()
    val downloadHistory = MutableLiveData<Event<ResultState>>()
    val downloadInsHistory = MutableLiveData<Event<ResultState>>()
    val downloadtransaction = MutableLiveData<Event<ResultState>>()

    val escalatedList = MutableLiveData<Event<ResultState>>()
    /**
     * These three are private and exposed only through the closeBill, addRemarks and
     * downloadBillStatus getters, so screens can observe them but not post to them.
     */
    private val closeBillLiveData = MutableLiveData<Event<ResultState>>()
    private val addRemarksLiveData = MutableLiveData<Event<ResultState>>()
    private val downloadBillLiveData = MutableLiveData<Event<ResultState>>()

    fun closeBill(): LiveData<Event<ResultState>> = closeBillLiveData

    fun addRemarks(): LiveData<Event<ResultState>> = addRemarksLiveData

    fun downloadBillStatus(): LiveData<Event<ResultState>> = downloadBillLiveData

    fun getCrOnlineStatus() {
        launch {
            crOnlineStatusLiveData.postValue(Event(safeApiCall { apiRepo.getRoasterManagement() }.getEventData()))
        }
    }

    /**
     * status "1" lists the online garages, "0" the offline ones.
     */
    fun getGarageOnlineStatus(status: String) {
        launch {
            // Posts to the same stream as getCrOnlineStatus, so the observer receives the CR
            // roster and garage lists alike.
            crOnlineStatusLiveData.postValue(Event(safeApiCall { apiRepo.getGarageOnlineStatus(status) }.getEventData()))
        }
    }

    /**
     * Marks CRs (cr_ids) or the garage present today. The form fields must not be null.
     */
    fun markOnline(params: HashMap<out String?, out String?>) {
        launch {
            // The unchecked cast only changes the static type; nothing here checks for null keys
            // or values.
            markOnline.postValue(Event(safeApiCall { apiRepo.markOnline(params as HashMap<String, String>) }.getEventData()))
        }
    }

    /**
     * json is the list of RoasterDataModel (cr id, assigned tomorrow) as a JSON array.
     */
    fun updateStatus(json: String) {
        launch {
            updateStatusLiveData.postValue(Event(safeApiCall { apiRepo.updateStatus(json) }.getEventData()))
        }
    }

    fun updateRosterStatus(params: HashMap<out String?, out String?>) {
        launch {
            // Same unchecked cast as markOnline; null entries pass through to apiRepo unchanged.
            updateRosterStatusLiveData.postValue(Event(safeApiCall { apiRepo.updateRosterStatus(params as HashMap<String, String>) }.getEventData()))
        }
    }

    fun getRaiseReconData(params: HashMap<String, Any>) {
        launch {
            // The garage and retail recon calls both post to raiseReconLiveData.
            raiseReconLiveData.postValue(Event(safeApiCall { apiGarage.getRaiseReconData(params) }.getEventData()))
        }
    }

    fun getRetailReconData(params: HashMap<String, Any>) {
        launch {
            raiseReconLiveData.postValue(Event(safeApiCall { apiGarage.getRetailReconData(params) }.getEventData()))
        }
    }

    fun getReconPayment(params: HashMap<String, String>) {
        launch {
            reconPaymentLiveData.postValue(Event(safeApiCall { apiGarage.getReconPayment(params) }.getEventData()))
        }
    }

    fun getPaymentSummary(params: HashMap<String, String>) {
        launch {
            paymentSummary.postValue(Event(safeApiCall { apiGarage.getPaymentSummary(params) }.getEventData()))
        }
    }

    /**
     * Garage recon request. A null remark makes the request fail.
     */
    fun sendReq(params: HashMap<String, String?>) {
        launch {
            // The cast does not remove null values, so a null remark still reaches
            // apiGarage.sendReq.
            sendReqLiveData.postValue(Event(safeApiCall { apiGarage.sendReq(params as HashMap<String, String>) }.getEventData()))
        }
    }

    /**
     * Retailer payment request; its result goes to the same stream as sendReq.
     */
    fun makePaymentReq(params: HashMap<String, String?>) {
        launch {
            sendReqLiveData.postValue(Event(safeApiCall { apiGarage.makePaymentReq(params as HashMap<String, String>) }.getEventData()))
        }
    }

    fun getFilterByNameGarage(name: String?) {
        launch {
            searchGarageName.postValue(Event(safeApiCall { apiRepo.getFilterByNameGarage(name) }.getEventData()))
        }
    }

    /**
     * Retailers by name, on the same stream as the garage search.
     */
    fun searchByRetail(name: String?) {
        launch {
            searchGarageName.postValue(Event(safeApiCall { apiGarage.searchByRetail(name) }.getEventData()))
        }
    }

    fun downloadWalletHistory(params: HashMap<String, String>, workshopId: String?) {
        launch {
            // workshopId goes as its own argument, before the query parameters.
            downloadWallet.postValue(Event(safeApiCall { apiGarage.downloadWallet(workshopId, params) }.getEventData()))
        }
    }

    fun downloadOrderHistory(params: HashMap<String, String>) {
        launch {
            downloadHistory.postValue(Event(safeApiCall { apiGarage.downloadOrderHistory(params) }.getEventData()))
        }
    }

    /**
     * The same statement as downloadOrderHistory, for order_type insurance.
     */
    fun downloadOrderHistoryIns(params: HashMap<String, String>) {
        launch {
            // Same endpoint as downloadOrderHistory, but a separate stream, so the insurance
            // statement's observer is never handed the other download.
            downloadInsHistory.postValue(Event(safeApiCall { apiGarage.downloadOrderHistory(params) }.getEventData()))
        }
    }

    fun downloadTransactionHistory(params: HashMap<String, String>) {
        launch {
            downloadtransaction.postValue(Event(safeApiCall { apiGarage.downloadTransactionHistory(params) }.getEventData()))
        }
    }

    /**
     * The retailer's advance-credit statement, saved by the transaction download's observer.
     */
    fun downloadCreditHistory(params: HashMap<String, String>) {
        launch {
            downloadtransaction.postValue(Event(safeApiCall { apiGarage.downloadCreditHistory(params) }.getEventData()))
        }
    }

    fun getEscalationListData(params: HashMap<String, String>) {
        launch {
            escalatedList.postValue(Event(safeApiCall { apiGarage.getEscalationListData(params) }.getEventData()))
        }
    }

    /**
     * Posts the whole ServerResponse, whose message the screen shows.
     */
    fun closeBill(orderId: String) {
        launch {
            // getBodyState keeps the whole response instead of only its data.
            closeBillLiveData.postValue(Event(safeApiCall { apiGarage.closeBill(orderId) }.getBodyState()))
        }
    }

    /**
     * order_id and cr_remark; posts the whole ServerResponse, whose message the screen shows.
     */
    fun addRemarks(params: HashMap<String, String>) {
        launch {
            addRemarksLiveData.postValue(Event(safeApiCall { apiRepo.addRemarks(params) }.getBodyState()))
        }
    }

    /**
     * The order's bill (order_id, estimate_flag, is_pdf) as a file body.
     */
    fun downloadBill(params: HashMap<String, Any>) {
        launch {
            // Mapped with getEventData like the other downloads, so the success case holds the
            // body as the class comment describes.
            downloadBillLiveData.postValue(Event(safeApiCall { apiRepo.downloadBill(params) }.getEventData()))
        }
    }

    /**
     * Success wraps the full body. Failure carries the error message together with its code, which
     * screens compare against values such as 105.
     */
    private fun <T> Result<T>.getBodyState(): ResultState = when (this) {
        is Result.Success -> ResultState.Success(body)
        is Result.Failure -> ResultState.Failure(errorMessage, code)
    }
}
