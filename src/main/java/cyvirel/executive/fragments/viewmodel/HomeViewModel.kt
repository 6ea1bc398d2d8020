/*
 * Fetches order, user-list, city and escalation-status data through safeApiCall and publishes each
 * outcome on its own LiveData. Room serves as the store for orders and as a cache for cities and
 * statuses. Each fetch runs in a coroutine started by launch and posts either an Event-wrapped
 * ResultState or a plain list. The lateinit holders are assigned only inside their getters, so a
 * getter must be called before the matching fetch posts. City and status loads read Room first and
 * use the network only when the stored list is empty.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

import kotlinx.coroutines.launch

/**
 * The constructor parameters are not properties, so the apiRepo used inside the methods comes from
 * BaseViewModel.
 */
class HomeViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    // Live data holders are created lazily on first access through their getters
    private lateinit var orderDetailsLiveData: MutableLiveData<Event<ResultState>>
    fun getOrderDetailsLiveData(): LiveData<Event<ResultState>> {
        if (!::orderDetailsLiveData.isInitialized) {
            orderDetailsLiveData = MutableLiveData()
        }
        return orderDetailsLiveData
    }

    /**
     * A failure posts the error message and code and leaves Room untouched, while a success stores
     * the sorted list and also posts it.
     */
    fun getOrderDetails(statusType: Int) {
        launch {
            when (
                val response = safeApiCall { apiRepo.getOrderStatus(statusType) }
            ) {
                is Result.Failure -> {
                    orderDetailsLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                response.errorMessage,
                                response.code
                            )
                        )
                    )
                }

                is Result.Success -> {
                    // The safe cast yields null when data is not a List, and orEmpty turns that
                    // into an empty list, so a malformed body still ends as Success with no
                    // orders.
                    val orderDetailsList =
                        (response.body as ServerResponse<*>).data as? List<OrderDetails>

                    // Sorts ascending by id, so ids 7, 3, 5 become 3, 5, 7, and that order is both
                    // stored and posted.
                    val sortedOrderDetailsList = orderDetailsList.orEmpty().sortedBy { it.id }

                    // This insert runs before the post in the same coroutine.
                    roomRepository.insertOrderDetailsList(sortedOrderDetailsList)

                    orderDetailsLiveData.postValue(
                        Event(
                            ResultState.Success(
                                sortedOrderDetailsList
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Reads Room directly on the caller's thread, outside any coroutine, so it sees only rows that
     * getOrderDetails has already stored.
     */
    fun getOrderDetailsByStatusType(statusType: Int): List<OrderDetails> {
        return roomRepository.getOrderDetailsListByStatusType(statusType)
    }

    /** The users that getAllGroundInsurance fetched, for the user list picker. */
    val groundInsuranceLiveData = MutableLiveData<Event<ResultState>>()

    fun getAllGroundInsurance(userType: String) {
        launch {
            // The resulting state is published on groundInsuranceLiveData
            groundInsuranceLiveData.postValue(Event(when (
                val response =
                    safeApiCall { apiRepo.getClusturCRList(userType) }
            ) {
                is Result.Failure -> {
                    ResultState.Failure(
                        response.errorMessage,
                        response.code
                    )
                }

                is Result.Success -> {
                    // Unlike getOrderDetails, the data is neither cast nor sorted, and Success
                    // carries it untyped for observers to cast.
                    val responseData = (response.body as ServerResponse<*>)
                    var list = responseData.data
                    ResultState.Success(list)
                }
            }))
        }
    }

    /**
     * This is a Room-only read with no network fallback, and nothing in this class inserts car
     * types.
     */
    fun getCarTypeList(): List<CarTypeResponse> {
        return roomRepository.getCarTypeList()
    }

    private lateinit var cityListLiveData: MutableLiveData<List<CityDetails>>
    fun getCityList() {
        launch {
            // When the cached list is non-empty it is posted and the request is skipped, with Room
            // queried a second time for the posted value.
            if (roomRepository.getCityList().isNotEmpty()) {
                cityListLiveData.postValue(roomRepository.getCityList())
                return@launch
            }

            when (
                val response =
                    safeApiCall { apiRepo.getCityList() }
            ) {
                is Result.Failure -> {
                    // A failed request posts an empty list, which observers cannot tell apart from
                    // an empty server result.
                    cityListLiveData.postValue(
                        listOf()
                    )
                }

                is Result.Success -> {
                    val responseData = response.body
                    // The cities are cached before posting, so later calls take the Room branch
                    // above.
                    roomRepository.insertCityList(responseData.data)

                    cityListLiveData.postValue(
                        responseData.data
                    )
                }
            }
        }
    }

    fun getCityListLiveData(): LiveData<List<CityDetails>> {
        if (!::cityListLiveData.isInitialized) {
            cityListLiveData = MutableLiveData()
        }
        return cityListLiveData
    }

    private lateinit var fetchEscalationStatusLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Posts the statuses as an Event-wrapped ResultState and never caches them, whereas
     * getEscalationStatus calls the same endpoint but caches the result and posts a typed list.
     */
    fun fetchEscalationStatus() {
        launch {
            when (
                val response =
                    safeApiCall { apiRepo.fetchEscalationStatus() }
            ) {
                is Result.Failure -> fetchEscalationStatusLiveData.postValue(
                    Event(
                        ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                    )
                )

                is Result.Success -> {
                    val responseData = (response.body as ServerResponse<*>)

                    fetchEscalationStatusLiveData.postValue(
                        Event(
                            ResultState.Success(
                                responseData.data
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * This lazily creates the holder that fetchEscalationStatus posts to.
     */
    val fetchEscalationStatusListLiveData: LiveData<Event<ResultState>>
        get() {
            if (!::fetchEscalationStatusLiveData.isInitialized) {
                fetchEscalationStatusLiveData = MutableLiveData()
            }
            return fetchEscalationStatusLiveData
        }

    private lateinit var escalationStatusLiveData: MutableLiveData<List<StatusObj>>
    fun getEscalationStatus() {
        launch {
            // Follows the same cache-first pattern as getCityList, where stored statuses are used
            // and only an empty table triggers the request.
            if (roomRepository.getEscalationStatus().isNotEmpty()) {
                escalationStatusLiveData.postValue(
                    roomRepository.getEscalationStatus()
                )
                return@launch
            }

            when (
                val response =
                    safeApiCall { apiRepo.fetchEscalationStatus() }
            ) {
                is Result.Failure -> {
                    // As with cities, a failure is posted as an empty list.
                    escalationStatusLiveData.postValue(
                        listOf()
                    )
                }

                is Result.Success -> {
                    val responseData = response.body
                    // Caching here lets later getEscalationStatus calls be answered from Room.
                    roomRepository.insertEscalationStatusList(responseData.data)

                    escalationStatusLiveData.postValue(
                        responseData.data
                    )
                }
            }
        }
    }

    val escalationStatusListLiveData: LiveData<List<StatusObj>>
        get() {
            if (!::escalationStatusLiveData.isInitialized) {
                escalationStatusLiveData = MutableLiveData()
            }
            return escalationStatusLiveData
        }

    /**
     * Room is cleared first and the base class's clearData runs after it, in order within one
     * coroutine.
     */
    fun clearAllDB() {
        launch {
            roomRepository.clearData()
            clearData()
        }
    }

    /**
     * Clears only Room, unlike clearAllDB, which also calls the base class's clearData.
     */
    fun removeData() {
        launch {
            roomRepository.clearData()
        }
    }
}
