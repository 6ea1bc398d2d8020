/*
 * Fetches car data for a registration number through apiRepo in a coroutine and publishes the
 * outcome as a one-shot Event wrapping a ResultState on a lazily created LiveData. getCarData must
 * run before hitCarDataWithRegNo, because the posting step reads the lateinit field without
 * creating it.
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

class CreateOrderViewModel(
    app: Application, apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    private lateinit var carDataLiveDouble: MutableLiveData<Event<ResultState>>

    fun hitCarDataWithRegNo(
        regNo: String?
    ) {
        launch {
            val result = safeApiCall {
                apiRepo.hitCarDataWithRegNo(regNo)
            }
            // Failure becomes ResultState.Failure with its message and code, and Success carries
            // the body; postValue, unlike setValue, can be called off the main thread.
            carDataLiveDouble.postValue(
                Event(
                    when (result) {
                        is cyvirel.executive.network.Result.Failure -> ResultState.Failure(
                            result.errorMessage, result.code
                        )
                        is cyvirel.executive.network.Result.Success -> ResultState.Success(
                            result.body
                        )
                    }
                )
            )
        }
    }

    fun getCarData(): LiveData<Event<ResultState>> {
        // The holder is created only on the first call, so later callers get the same LiveData
        // along with any value already posted.
        if (!this::carDataLiveDouble.isInitialized) {
            carDataLiveDouble = MutableLiveData()
        }
        return carDataLiveDouble
    }
}
