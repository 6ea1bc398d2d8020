/*
 * Runs the escalation screens' requests, each in its own coroutine through safeApiCall, and posts
 * the outcome wrapped in an Event to the LiveData that screen observes. Only the list call returns
 * its Job and checks for cancellation before posting, so a caller can cancel an older page request
 * when it starts a new one. The other calls return nothing and always post when they end.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Escalation list, detail, history and update. Each call posts one Event to its stream when it
 * ends: the ServerResponse's data on success (the raw body for the update), else the failure.
 */
class EscalationViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp, apiGarageRepo: ApiGarageRepo) :
    BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo) {

    private val mutableEscalationListLiveData = MutableLiveData<Event<ResultState>>()
    val escalationListLiveData: LiveData<Event<ResultState>> = mutableEscalationListLiveData

    private val mutableEscalationDetailLiveData = MutableLiveData<Event<ResultState>>()
    val escalationDetailLiveData: LiveData<Event<ResultState>> = mutableEscalationDetailLiveData

    private val mutableEscalationHistoryLiveData = MutableLiveData<Event<ResultState>>()
    val escalationHistoryLiveData: LiveData<Event<ResultState>> = mutableEscalationHistoryLiveData

    /**
     * Private with no public field; screens reach it only through postEscalationLiveData().
     */
    private val updateEscalationLiveData = MutableLiveData<Event<ResultState>>()

    /**
     * The stream updateEscalation posts to.
     */
    fun postEscalationLiveData(): LiveData<Event<ResultState>> = updateEscalationLiveData

    /**
     * One page of the list: params carry limit, offset and the selected filters.
     */
    fun getEscalationList(params: HashMap<String, Any>) =
        launch {
            // getEscalationList has an expression body, so it returns this launched Job; keeping
            // that Job is what lets a caller cancel the request.
            val state = safeApiCall { apiRepo.getEscalationList(params) }.getEventData()
            // A request cancelled by a new search, refresh or filter posts nothing.
            ensureActive()
            // postValue may run off the main thread, and if several values are posted before the
            // main thread handles them, observers see only the last.
            mutableEscalationListLiveData.postValue(Event(state))
        }

    fun getEscalationDetail(orderId: String?) {
        launch {
            mutableEscalationDetailLiveData.postValue(Event(safeApiCall { apiRepo.getEscalationDetail(orderId) }.getEventData()))
        }
    }

    fun getEscalationHistory(orderId: String?) {
        launch {
            mutableEscalationHistoryLiveData.postValue(Event(safeApiCall { apiRepo.getEscalationHistory(orderId) }.getEventData()))
        }
    }

    /**
     * Status, comment, follow-up time and image references of the escalation, sent as form fields.
     */
    fun updateEscalation(params: HashMap<String, String>) {
        launch {
            // The String map is copied into a new HashMap<String, Any> because the repository
            // takes Any values; the caller's map is left as it was.
            updateEscalationLiveData.postValue(Event(safeApiCall { apiRepo.updateEscalation(HashMap<String, Any>(params)) }.getEventData()))
        }
    }
}
