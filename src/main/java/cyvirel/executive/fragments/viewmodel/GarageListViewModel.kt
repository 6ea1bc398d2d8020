/*
 * Keeps an observable garage list, served from the local Room store when it has matches for the
 * name pattern and otherwise fetched from the API and stored. getGarageListLiveData must run
 * before any load, because the load posts to the lateinit LiveData without creating it.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.awaitAndGet
import kotlinx.coroutines.launch

class GarageListViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp, private val roomRepository: RoomRepository
):BaseViewModel(app,apiRepo,apiPhpRepo) {

    private lateinit var garageListLiveData: MutableLiveData<List<GarageDetails>>

    fun getGarageListLiveData(): LiveData<List<GarageDetails>>  {
        if (!::garageListLiveData.isInitialized) garageListLiveData = MutableLiveData()
        return garageListLiveData
    }

    /**
     * A null name falls back to the same "%" pattern.
     */
    fun getGarageList(garageName : String? = "%") {
        launch {
            getGarageListSuspend(garageName)
        }
    }

    suspend fun getGarageListSuspend(garageName: String? = "%") {
        // Serve cached garages when any match; otherwise fetch from the server and cache the result
        val found =  roomRepository.getGarageDetailsList(garageName ?: "%")
        val response = if(found.isNotEmpty()){
            garageListLiveData.postValue(roomRepository.getGarageDetailsList(garageName ?: "%"))
            // Leaving the function here means response only ever holds the API call.
            return@getGarageListSuspend
        }else apiRepo.getGarageList()
        when (val result = response.awaitAndGet()){
            is Result.Success -> {
                val getResponse = result.body
                val list = getResponse.data
                roomRepository.insertGarageDetailsList(list)
                // Re-querying with the same pattern posts only the matching rows, not the whole
                // server list.
                garageListLiveData.postValue(roomRepository.getGarageDetailsList(garageName ?: "%"))
            }
            is Result.Failure ->garageListLiveData.postValue(listOf())
        }
    }

}
