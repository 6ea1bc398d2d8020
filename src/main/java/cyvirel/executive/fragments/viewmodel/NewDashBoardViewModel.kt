/*
 * Gives dashboard screens their data through four LiveData streams. Each fetch method starts a
 * coroutine, calls a repository method through safeApiCall, and posts either ResultState.Success
 * with the response body's data or ResultState.Failure with the error message and code, wrapped in
 * Event. Every stream is created lazily by its getter, so an observer must call the getter before
 * the matching fetch method posts into it. Cluster statistics go to orderListLiveData, the cluster
 * list to clusterListData, and lead search results to leadSearch. CR lists, CR lists for one
 * cluster and driver lists all share crListLiveData.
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

class NewDashBoardViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
    ,apiGarageRepo: ApiGarageRepo,
) : BaseViewModel(app, apiRepo,apiPhpRepo, apiGarageRepo) {

    /**
     * These lateinit streams are assigned only inside their getters, so a fetch that posts before
     * its getter has run throws UninitializedPropertyAccessException when it reads the field.
     */
    private lateinit var clusterListData: MutableLiveData<Event<ResultState>>;
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>;
    private lateinit var leadSearch: MutableLiveData<Event<ResultState>>;
    private lateinit var crListLiveData: MutableLiveData<Event<ResultState>>;

    companion object {
        const val LEAD = 0
        const val ORDER = 1
    }

    /**
     * Returns orderListLiveData, the stream that getClusterData fills, not clusterListData, which
     * has its own getter below.
     */
    fun getClusterDataLiveData(): LiveData<Event<ResultState>> {
        if (!::orderListLiveData.isInitialized) {
            orderListLiveData = MutableLiveData<Event<ResultState>>();
        }
        return orderListLiveData;
    }

    fun getleadSearch(): LiveData<Event<ResultState>> {
        if (!::leadSearch.isInitialized) {
            leadSearch = MutableLiveData<Event<ResultState>>();
        }
        return leadSearch;
    }

    /**
     * Writes into the caller's map in place and overwrites any earlier is_direct_order value:
     * checked = true sends 0 and checked = false sends 1.
     */
    fun getClusterData(params: HashMap<String, Any>,checked : Boolean) {
        // An unchecked filter requests direct orders
        params["is_direct_order"] = if(checked) 0 else 1
        launch {
            val result = safeApiCall { apiRepo.getClusturStatics(params)}
            when (result) {
                is Result.Failure -> {
                    orderListLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }
                is Result.Success -> {
                    orderListLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
            }
        }
    }

    /**
     * Observers of this stream get results from getCrList, getCrListWithSelectedCluster and
     * getDriverList alike, so the latest post wins whichever call made it.
     */
    fun getCrListLiveData(): LiveData<Event<ResultState>> {
        if (!::crListLiveData.isInitialized) {
            crListLiveData = MutableLiveData<Event<ResultState>>();
        }
        return crListLiveData;
    }
    fun getClusterListData(): LiveData<Event<ResultState>> {
        if (!::clusterListData.isInitialized) {
            clusterListData = MutableLiveData<Event<ResultState>>();
        }
        return clusterListData;
    }

    fun getCrList() {
        launch {
            // Passes an empty string as the argument, unlike getCrListWithSelectedCluster, which
            // sends a cluster id.
            val result = safeApiCall { apiRepo.getClusturCRList("") }
            when (result) {
                is Result.Failure -> {
                    crListLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }
                is Result.Success -> {
                    crListLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
            }
        }
    }

    /**
     * When apiGarageRepo is null, return@launch ends the coroutine before any post, so observers
     * keep whatever value the stream already held.
     */
    fun getDriverList(garageId: String?) {
        launch {
            // The repository call is made here, before safeApiCall runs, because it is passed as
            // an argument and not as a lambda like the other fetches.
            val result = safeApiCall(
                apiGarageRepo?.getDriverList(garageId)?: return@launch
            )
            when (result) {
                is Result.Failure -> {
                    crListLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }
                is Result.Success -> {
                    // postValue hands the value to the main thread, so if several posts happen
                    // before it runs, observers receive only the last one.
                    crListLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
            }
        }
    }

    fun getCrListWithSelectedCluster(clusterId: String) {
        launch {
            val result = safeApiCall { apiRepo.getCrListWithSelectedCluster(clusterId) }
            when (result) {
                is Result.Failure -> {
                    crListLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }
                is Result.Success -> {
                    crListLiveData.postValue(Event(ResultState.Success(result.body.data)))
                }
            }
        }
    }

    /**
     * Posts into clusterListData, which getClusterListData must have created first.
     */
    fun getClusterList() {
        launch {
            val result = safeApiCall { apiRepo.getClusturList() }
            when (result) {
                is Result.Failure ->
                    clusterListData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                is Result.Success -> {
                    clusterListData.postValue(Event(ResultState.Success(result.body.data)))
                }

            }
        }
    }

    /**
     * The search text goes to getSearchLeadWithId unchanged, and results land in leadSearch, so
     * getleadSearch must be called before this method.
     */
    fun getLeadSearchListApi(text: String) {
        launch {
            val result = safeApiCall{ apiRepo.getSearchLeadWithId(text) }
            when(result){
                is Result.Failure ->
                    leadSearch.postValue(Event(ResultState.Failure(result.errorMessage, result.code)))
                is Result.Success -> {
                    leadSearch.postValue(Event(ResultState.Success(result.body.data)))
                }
            }
        }
    }

}
