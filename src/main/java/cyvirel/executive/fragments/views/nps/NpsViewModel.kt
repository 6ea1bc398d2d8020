/*
 * Requests NPS data for a given type through the repository and publishes each outcome to
 * observers as an Event wrapping a ResultState. The observable LiveData is created lazily on first
 * read, and hitNpsApi relies on that having happened.
 */
package cyvirel.executive.fragments.views.nps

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

class NpsViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    private var mutableNpsDataLiveData: MutableLiveData<Event<ResultState>>? = null
    val npsDataLiveData: LiveData<Event<ResultState>>
        get() {
            if (mutableNpsDataLiveData == null)
                mutableNpsDataLiveData = MutableLiveData()
            return mutableNpsDataLiveData!!
        }

    fun hitNpsApi(type: String) {
        launch {
            val npsApiResult = safeApiCall {
                apiRepo.hitNpsApi(type)
            }

            // postValue allows delivery from a background coroutine, and the !! throws if
            // npsDataLiveData was never read, since only its getter creates the backing field.
            mutableNpsDataLiveData!!.postValue(Event(when (npsApiResult) {
                is Result.Success -> ResultState.Success(npsApiResult.body)
                is Result.Failure -> ResultState.Failure(npsApiResult.errorMessage, npsApiResult.code)
            }))
        }
    }
}
