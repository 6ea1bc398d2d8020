package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

class CommonFilterViewModel(private val roomRepository: RoomRepository) : BaseViewModel() {

    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>
    fun getGarageListListAPItLiveData(): LiveData<Event<ResultState>> {
        // Created on first call, so every later caller observes the same instance.
        if (!::garageListListAPItLiveData.isInitialized)
            garageListListAPItLiveData = MutableLiveData()
        return garageListListAPItLiveData
    }

    private lateinit var garageListLiveData: MutableLiveData<List<GarageDetails>>
    fun getGarageListLiveData(): LiveData<List<GarageDetails>> {
        if (!::garageListLiveData.isInitialized)
            garageListLiveData = MutableLiveData()
        return garageListLiveData
    }

    /* ----------------------- CR LIST ----------------- */

    fun checkCrListFromApiOrDb(leadOrderType: String, crType: Int) {
        // Only starts the fetch. Results arrive through the CR LiveData getters below.
        launch {
            getCrList(leadOrderType,crType)

        }
    }

    private lateinit var crListListAPItLiveData: MutableLiveData<Event<ResultState>>
    fun getCRListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::crListListAPItLiveData.isInitialized)
            crListListAPItLiveData = MutableLiveData()
        return crListListAPItLiveData
    }

    private lateinit var crListLiveData: MutableLiveData<List<UserDetail>>
    fun getCRListLiveData(): LiveData<List<UserDetail>> {
        if (!::crListLiveData.isInitialized)
            crListLiveData = MutableLiveData()
        return crListLiveData
    }

    private fun getCrList(leadOrderType: String, crType: Int) {
        launch {
            fetchCrList(crType,this@CommonFilterViewModel,leadOrderType)
        }
    }

    /* ----------------------- CAR VERIANT LIST ----------------- */

    fun insertCarVariantListInDb(carVariantList: ArrayList<CarVariant>) {
            // Called directly rather than inside launch, so it runs on the caller's thread.
            roomRepository.insertCarVariantList(carVariantList)
    }

    fun checkCarVariantListFromApiOrDb() {
        launch {
            val carVariantList = roomRepository.getCarVariantList()
            // An empty cache falls back to the network. That result goes to
            // carVariantListListAPItLiveData, not to carVariantListLiveData.
            if (carVariantList.isEmpty()) {
               getCarVariantList()
                return@launch
            }
            // postValue is valid from a background coroutine. The getter must have been called
            // first, or this lateinit access throws UninitializedPropertyAccessException.
            carVariantListLiveData.postValue(carVariantList)

        }
    }

    private fun getCarVariantList(){
        launch {

            val apiResult = safeApiCall { getApiRepo().getCarVariant().await() }

            // The body must be a ServerResponse, or the cast throws. As with the other lateinit
            // fields, the getter must run before this post.
            carVariantListListAPItLiveData.postValue(Event(when (apiResult) {
                is Result.Success -> ResultState.Success((apiResult.body as ServerResponse<*>).data)
                is Result.Failure -> ResultState.Failure(apiResult.errorMessage, apiResult.code)
            }))
        }
    }
    private lateinit var carVariantListListAPItLiveData: MutableLiveData<Event<ResultState>>

    fun getCarVariantListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::carVariantListListAPItLiveData.isInitialized)
            carVariantListListAPItLiveData = MutableLiveData()
        return carVariantListListAPItLiveData
    }

    private lateinit var carVariantListLiveData: MutableLiveData<List<CarVariant>>
    fun getCarVariantListLiveData(): LiveData<List<CarVariant>> {
        if (!::carVariantListLiveData.isInitialized)
            carVariantListLiveData = MutableLiveData()
        return carVariantListLiveData
    }

    /* ----------------------- END CAR VERIANT LIST ----------------- */


    /* ----------------------- Start Order Status Type List ----------------- */

    fun checkOrderStatusListFromApiOrDb() {
        launch {
            val orderStatusList = roomRepository.getOrderStatusList()
            // Same fallback as the car variants: an empty table triggers the network fetch, and
            // nothing is posted here.
            if (orderStatusList.isEmpty()) {
                getOrderStatusListList()
                return@launch
            }
            // Throws UninitializedPropertyAccessException unless orderStatusListLiveData was
            // assigned before this runs.
            orderStatusListLiveData.postValue(orderStatusList)

        }
    }
    private lateinit var orderStatusListLiveData: MutableLiveData<List<OrderStatusType>>
}
