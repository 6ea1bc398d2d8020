package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.MutableLiveData
import cyvirel.executive.fragments.escalationinvoice.EditTakeRateModel
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

// Take-rate list and save-take-rate requests, each run as a coroutine that posts its
// outcome to live data.
class LeadViewModel : BaseViewModel() {
    /**
     * List and save outcomes go to separate live data, so an observer of one never receives the
     * other's result.
     */
    private lateinit var editTakeRateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveEditTakeRateLiveData: MutableLiveData<Event<ResultState>>

    fun takeRateList(params: HashMap<String, Any?>) {
        launch {
            val result: Result<ServerResponse<EditTakeRateModel>?>? = apiGarageRepo?.takeRateList(params)?.tryCatching()
            // A null result, as when apiGarageRepo is null, posts nothing, so observers get no
            // event at all.
            if (result != null) {
                // postValue may be called from any thread, unlike setValue.
                editTakeRateLiveData.postValue(Event(
                    when(result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage,
                            result.code
                        )
                        is Result.Success -> ResultState.Success(result.body!!.data)
                    }
                ))
            }
        }
    }

    /**
     * A null editTakeRateModel is handed to saveTakeRate unchanged.
     */
    fun saveTakeRate(editTakeRateModel: EditTakeRateModel?) {
        launch {
            val saveTakeRate: Result<ServerResponse<EditTakeRateModel>?>? =  apiGarageRepo?.saveTakeRate(editTakeRateModel)?.tryCatching()
            if (saveTakeRate != null) {
                saveEditTakeRateLiveData.postValue(Event(when(saveTakeRate) {
                    is Result.Failure -> ResultState.Failure(saveTakeRate.errorMessage,
                        saveTakeRate.code
                    )
                    is Result.Success -> ResultState.Success(saveTakeRate.body!!.data)
                }))
            }
        }
    }

}
