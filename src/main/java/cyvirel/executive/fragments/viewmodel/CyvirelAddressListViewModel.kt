/*
 * Holds a LiveData of Event-wrapped ResultState that is created on first request, and reads
 * insurance company addresses from the Room repository each time the list is accessed. The
 * LiveData and the list share no state.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

class CyvirelAddressListViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    private lateinit var cyvirelAddressListLiveData: MutableLiveData<Event<ResultState>>

    fun getCyvirelAddressListLiveData(): LiveData<Event<ResultState>> {
        // Creating the lateinit field here means every call returns the same instance, so
        // observers stay attached.
        if (!::cyvirelAddressListLiveData.isInitialized) cyvirelAddressListLiveData = MutableLiveData()
        return cyvirelAddressListLiveData
    }

    /**
     * Nothing is cached: each read queries the repository again and returns whatever Room holds
     * then.
     */
    val cyvirelAddressList: List<InsuranceCompanyAddress>
        get() = roomRepository.getInsuranceCompanyAddressList()

}
