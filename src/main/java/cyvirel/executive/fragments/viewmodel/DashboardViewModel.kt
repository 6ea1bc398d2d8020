/*
 * Loads dashboard data for a screen: each fetch method starts a coroutine with `launch`, runs one
 * `apiRepo` call through `safeApiCall`, and posts the `Result` to a LiveData as an `Event` that
 * wraps `ResultState.Success` with the body's `data` or `ResultState.Failure` with the message and
 * code. The LiveData fields are `lateinit`, and only the matching no-argument getters create them.
 * A caller must call the getter before the fetch method, or the post inside the coroutine reaches
 * a field that was never set. Several fetch methods share one LiveData, so observers cannot tell
 * from the stream alone which request produced a value.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

class DashboardViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp): BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Written by both `getDashboardCountList(params)` and `getInsuranceDashBoardData`, so
     * whichever response posts last is the value observers keep.
     */
    private lateinit var dasboardCountLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var escalationLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderStatusLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var customMessage: MutableLiveData<Event<ResultState>>
    private lateinit var metricsDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created only by `getObdFaq()` and filled only by `hitOBDFaqApi`.
     */
    private lateinit var obdFaq: MutableLiveData<Event<ResultState>>
   /**
    * This overload with parameters starts the request; the no-argument overload below returns the
    * LiveData that receives the result.
    */
   fun getDashboardCountList(params: HashMap<String, Any>){
        this.launch {
            when(val result = safeApiCall{apiRepo.getDashboardDetails(params)}){
                is Result.Success -> {
                    dasboardCountLiveData.postValue(Event(
                        ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    dasboardCountLiveData.postValue(Event(
                        ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }
    /**
     * Uses the same success and failure mapping as the general dashboard count, so a screen
     * observing `getDashboardCountList()` gets insurance data from this call as well.
     */
    fun getInsuranceDashBoardData(params: HashMap<String, Any>){
        this.launch {
            when(val result = safeApiCall{apiRepo.getInsuranceDashboardDetails(params)}){
                is Result.Success -> {
                    dasboardCountLiveData.postValue(Event(
                        ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    dasboardCountLiveData.postValue(Event(
                        ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }
    fun getEscalationData(params: HashMap<String, Any>){
        this.launch {
            when(val result = safeApiCall{apiRepo.getDashBoardEscChat(params)}){
                is Result.Success -> {
                    escalationLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    escalationLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }

    /**
     * Also starts the escalation request with the same params. The two coroutines run on their
     * own, so the order and escalation results can arrive in either order, and a failure in one
     * does not stop the other.
     */
    fun getDashBoardOrderStatus(params: HashMap<String, Any>){
        getEscalationData(params)
        this.launch {
            when(val result = safeApiCall{apiRepo.getDashBoardOrderStatus(params)}){
                is Result.Success -> {
                    orderStatusLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    orderStatusLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }
    fun getCustomMessage(){
        this.launch {
            when(val result = safeApiCall{apiRepo.getCustomMessage()}){
                is Result.Success -> {
                    customMessage.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    customMessage.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }

    /**
     * The map type allows null keys and values, unlike the other fetch methods. The result goes to
     * the same LiveData as `getMetricsDataDefaultData`.
     */
    fun getMetricsData(params: HashMap<String?,Any?>){
        this.launch {
            when(val result = safeApiCall { apiRepo.getMetricsData(params) }){
                is Result.Success -> {
                    metricsDataLiveData.postValue(Event(
                        ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    metricsDataLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }

    /**
     * Takes no parameters and shares `metricsDataLiveData` with `getMetricsData`. If both are in
     * flight, the later post replaces the earlier one.
     */
    fun getMetricsDataDefaultData(){
        this.launch {
            when(val result = safeApiCall { apiRepo.getMetricsDataDefaultData() }){
                is Result.Success -> {
                    metricsDataLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure -> {
                    metricsDataLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }

    /**
     * Creates the LiveData on first call and returns the same instance afterwards, so repeated
     * observers share one stream. `postValue` delivers on the main thread, and if several posts
     * arrive before delivery, only the last one is seen.
     */
    fun getDashboardCountList(): LiveData<Event<ResultState>> {
        if (!::dasboardCountLiveData.isInitialized)
            dasboardCountLiveData = MutableLiveData()
        return dasboardCountLiveData
    }

    fun getEscalationDataLiveData(): LiveData<Event<ResultState>> {
        if (!::escalationLiveData.isInitialized)
            escalationLiveData = MutableLiveData()
        return escalationLiveData
    }
    fun getOrderStatusLiveData(): LiveData<Event<ResultState>> {
        if (!::orderStatusLiveData.isInitialized)
            orderStatusLiveData = MutableLiveData()
        return orderStatusLiveData
    }
   fun getCustomMessageLiveData(): LiveData<Event<ResultState>> {
        if (!::customMessage.isInitialized)
            customMessage = MutableLiveData()
        return customMessage
    }
    fun getMetricsDataLiveData(): LiveData<Event<ResultState>> {
        if (!::metricsDataLiveData.isInitialized)
            metricsDataLiveData = MutableLiveData()
        return metricsDataLiveData
    }

    /**
     * The search text is passed as is. An empty string is still sent as a request.
     */
    fun getOrderList(searchText: String){
        this.launch {
            when(val result = safeApiCall { apiRepo.getSearchOrders(searchText) }){
                is Result.Success ->{
                    orderListLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure ->{
                    orderListLiveData.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                }
            }
        }
    }
    /**
     * Same lazy creation as the other getters. It must run before `getOrderList(searchText)`
     * posts.
     */
    fun getOrderList(): LiveData<Event<ResultState>> {
        if (!::orderListLiveData.isInitialized)
            orderListLiveData = MutableLiveData()
        return orderListLiveData
    }
    /**
     * Gives the LiveData filled by `hitOBDFaqApi`. The getter and the fetch method have unrelated
     * names, so they must be paired by hand.
     */
    fun getObdFaq() : LiveData<Event<ResultState>>{
        if(!::obdFaq.isInitialized)
            obdFaq = MutableLiveData()
        return obdFaq

    }

    /**
     * No LiveData is touched, so this can be called without calling any getter first.
     */
    fun eventListener(params: HashMap<String, Any>){
        this.launch {
            // Fire-and-forget: the outcome of the call is not used
            safeApiCall { apiRepo.recordDashboardSearchEvent(params) }
        }
    }

    /**
     * Posts to `obdFaq`, which exists only after `getObdFaq()` has been called.
     */
    fun hitOBDFaqApi() {
        this.launch {
            when(val result=safeApiCall { apiRepo.getOBDFAQ() }){
                is Result.Success->{
                    obdFaq.postValue(Event(ResultState.Success(result.body.data)))
                }
                is Result.Failure->{
                    obdFaq.postValue(Event(ResultState.Failure(result.errorMessage,result.code)))
                }

            }
        }
    }


}
