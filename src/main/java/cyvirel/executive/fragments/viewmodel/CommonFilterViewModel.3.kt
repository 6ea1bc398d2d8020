package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

/**
 * Holds car and city filter data. Each observer is created on its first request, so every caller
 * shares one instance.
 */
class CommonFilterViewModel(private val roomRepository: RoomRepository) : BaseViewModel() {
    private lateinit var carTypeLiveData: MutableLiveData<List<CarTypeResponse>>
    private lateinit var cityListAPiLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var cityListLiveData: MutableLiveData<List<CityDetails>>
    private lateinit var carVariantData: MutableLiveData<Event<ResultState>>
    private lateinit var garageDriverLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carListLiveData: MutableLiveData<Event<ResultState>>


    fun insertCityListInDb(allCityListData: ArrayList<CityDetails>) {
        roomRepository.insertCityList(allCityListData)
    }

    fun getCityListObserver(): LiveData<List<CityDetails>> {
        // Posting to a lateinit field before its getter has run throws
        // UninitializedPropertyAccessException.
        if (!::cityListLiveData.isInitialized) {
            cityListLiveData = MutableLiveData()
        }
        return cityListLiveData
    }

    fun getCarVariantDataObserver(): LiveData<Event<ResultState>> {
        if (!::carVariantData.isInitialized) {
            carVariantData = MutableLiveData()
        }
        return carVariantData
    }

    fun getAssignerDriver(): LiveData<Event<ResultState>> {
        if (!::garageDriverLiveData.isInitialized) {
            garageDriverLiveData = MutableLiveData()
        }
        return garageDriverLiveData
    }

    fun getCarListLiveData(): LiveData<Event<ResultState>> {
        if (!::carListLiveData.isInitialized) {
            carListLiveData = MutableLiveData()
        }
        return carListLiveData
    }

    fun getCityListApiLiveData(): LiveData<Event<ResultState>> {
        if (!::cityListAPiLiveData.isInitialized) {
            cityListAPiLiveData = MutableLiveData()
        }
        return cityListAPiLiveData
    }

    // Uses the cached car types, fetching them from the API when the cache is empty
    fun getCarTypeList() {
        launch {
            val carTypeList = roomRepository.getCarTypeList()
            // An empty cache sends the result through carListLiveData as an Event, while a filled
            // cache posts the bare list to carTypeLiveData, so callers must observe both.
            if (carTypeList.isEmpty()) {
                getCarListFromApi()
            } else {
                // postValue can be called from any thread, unlike setValue.
                carTypeLiveData.postValue(carTypeList)
            }

        }
    }

    private fun getCarListFromApi() {
        launch {
            val result = safeCall {
                getApiRepo().getAllCarType()
            }

            // Requires getCarListLiveData() to have run first, because this field is only assigned
            // there.
            carListLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    // Cached before Success is posted, so a later getCarTypeList() reads from Room
                    // instead of the API.
                    roomRepository.insertCarTypeList(result.body.data as List<CarTypeResponse>)
                    ResultState.Success(result.body.data)
                }
            }))
        }
    }
}
