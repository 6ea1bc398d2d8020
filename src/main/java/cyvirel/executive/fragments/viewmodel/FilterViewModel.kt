package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result

import kotlinx.coroutines.launch

class FilterViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    private lateinit var clusterCRListLiveData: MutableLiveData<List<ClusterCR>>

    val clusterCrLiveData: LiveData<List<ClusterCR>>
        get() {
            // Created on first read; later reads return this same instance, so observers attached
            // earlier keep receiving posts.
            if (!::clusterCRListLiveData.isInitialized) clusterCRListLiveData = MutableLiveData()
            return clusterCRListLiveData
        }

    fun getClusterCr() {
        launch {
            // Read clusterCrLiveData first, since the lateinit field is only assigned there.
            // postValue lets the list arrive from a non-main thread. The cluster's CRs are fetched
            // and stored first, so the list read back from Room is current.
            val result = safeApiCall(apiRepo.getClusterCR())
            if (result is Result.Success) result.body.data?.let { roomRepository.insertClusterCrList(it) }
            (clusterCrLiveData as MutableLiveData<List<ClusterCR>>).postValue(roomRepository.getClusterCrList())
        }
    }

}
