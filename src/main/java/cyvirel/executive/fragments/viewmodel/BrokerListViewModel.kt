/*
 * Serves the insurance broker list stored in the local Room repository and keeps a LiveData for
 * broker list results that is created only when first needed. getBrokerList reads from
 * roomRepository on the calling thread. It returns a new mutable copy, so callers can add or
 * remove items without changing the list the repository gave back.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

class BrokerListViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    apiRegistrationRepo: ApiRegistrationRepo,
    apiGarageRepo: ApiGarageRepo,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo, apiRegistrationRepo) {

    private var _brokerListLiveData: MutableLiveData<Event<ResultState>>? = null

    /**
     * The first access creates the MutableLiveData, and later reads return the same instance, so
     * every observer shares it.
     */
    val brokerListLiveData: LiveData<Event<ResultState>>
        get() {
            if (_brokerListLiveData == null) {
                _brokerListLiveData = MutableLiveData()
            }
            return _brokerListLiveData!!
        }

    fun getBrokerList(): MutableList<InsuranceBroker>? {
        return roomRepository.getInsuranceBrokerList().toMutableList()
    }

}
