/*
 * Fetches the brand list through the API repository inside a coroutine and posts the result to
 * LiveData, wrapped in Event. On success it posts ResultState.Success with the response data. On
 * failure it posts ResultState.Failure with the error message and code. getBrandListData writes
 * straight to the backing field, so brandSelectViewModelLivedata must be read first.
 */
package cyvirel.executive.fragments.viewmodel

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

class BrandSelectViewModel(val app: Application,  apiRepo: APIRepository, apiGarage: ApiGarageRepo, apiPhpRepo: APIRepositoryPhp) :
    BaseViewModel(app, apiRepo,apiPhpRepo,apiGarage){

    private lateinit var brandLiveData: MutableLiveData<Event<ResultState>>
    /**
     * The first read creates the backing MutableLiveData, and later reads return that same
     * instance.
     */
    val brandSelectViewModelLivedata:LiveData<Event<ResultState>>
        get() {
            if (!::brandLiveData.isInitialized)
                brandLiveData = MutableLiveData()
            return brandLiveData
        }

    fun getBrandListData(loginParams: HashMap<String, String?>) {

                launch {
        // safeApiCall gives back a Result, and the when below maps both of its branches.
        val res = safeApiCall {apiRepo.getBrandListData(loginParams)}

                    // postValue can be called from a background thread; LiveData hands the value
                    // to observers on the main thread.
                    brandLiveData.postValue(
                        Event(
                            when (res) {
                                is Result.Success -> {
                                    ResultState.Success(res.body.data)
                                }
                                is Result.Failure -> {
                                    ResultState.Failure(res.errorMessage, res.code)
                                }
                            }
                        )
                    )

                }

    }
}
