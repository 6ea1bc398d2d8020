/*
 * Holds a LiveData of Event-wrapped ResultState that is created on first request, and reads the
 * insurance company list from the Room repository on each call. The LiveData and the list share no
 * state.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

class InsuranceCompanyListViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    private lateinit var insuranceCompanyListLiveData: MutableLiveData<Event<ResultState>>

    fun geInsuranceCompanyListLiveData(): LiveData<Event<ResultState>> {
        // The first call assigns the lateinit field; later calls return that same instance, so
        // earlier observers keep receiving updates.
        if (!::insuranceCompanyListLiveData.isInitialized) insuranceCompanyListLiveData = MutableLiveData()
        return insuranceCompanyListLiveData
    }

    /**
     * No copy is kept, so each call runs a fresh repository read.
     */
    fun geInsuranceCompanyList(): List<InsuranceCompany> {
        return roomRepository.getInsuranceCompanyList()
    }

}
