/*
 * Connects the order-saving screens to a remote API and the local Room database, exposing each
 * outcome as LiveData. Each operation comes as a pair of same-named methods: a no-argument getter
 * that creates and returns a holder, and a method with arguments that launches a coroutine, runs
 * the request and posts the outcome into that holder. Remote calls go through safeApiCall, and
 * their Result becomes a ResultState wrapped in Event, while Room lookups post their rows
 * directly. The holders are the only state shared between the two halves, so a getter has to run
 * before its action method, or the lateinit read inside the coroutine throws.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

import kotlinx.coroutines.launch

class SaveOrderViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) :
    BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * These stay unassigned until their getter runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var carSpecsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderStatusLiveData: MutableLiveData<List<OrderDetails>>
    /**
     * Holds a single GarageDetails, the value the Room lookup by id returns.
     */
    private lateinit var garageListLiveData: MutableLiveData<GarageDetails>
    private lateinit var insuranceCompanyAddressLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var addressList: MutableLiveData<List<InsuranceCompanyAddress>>
    private lateinit var saveOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var newCarSavedLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var addFleetCarLiveData: MutableLiveData<Event<ResultState>>


    fun getCarSpecs(carTypeId: String?, flag: Int?) {
        launch {
            val result = safeApiCall(apiRepo.getCarSpecs(carTypeId, flag))
            // postValue can be called from any thread; if several results arrive before the main
            // thread delivers them, observers see only the last one.
            carSpecsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // The response's data is passed through as is, so observers must know
                            // which type each endpoint returns.
                            ResultState.Success(result.body.data)
                        }
                        is Result.Failure -> {
                            // The error message and code are kept unchanged, so observers can
                            // branch on the code.
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    // The live data holders are created lazily on first observation.
    fun getCarSpecs(): LiveData<Event<ResultState>> {
        // Because of this check, later calls return the same instance, so observers registered
        // earlier keep receiving results.
        if (!::carSpecsLiveData.isInitialized) {
            carSpecsLiveData = MutableLiveData()
        }
        return carSpecsLiveData
    }


    fun getOrderStatus(statusType: Int, statusName: String) {
        launch {
            // This list is not wrapped in Event, so a newly attached observer receives the last
            // list again.
            orderStatusLiveData.postValue(
                roomRepository.getOrderDetailsListByStatusTypeAndName(
                    statusType,
                    statusName
                )
            )
        }
    }

    fun getOrderStatusLiveData(): LiveData<List<OrderDetails>> {
        if (!::orderStatusLiveData.isInitialized) {
            orderStatusLiveData = MutableLiveData()
        }
        return orderStatusLiveData
    }


    /**
     * Posts into the holder created by the no-argument getGarageById.
     */
    fun getGarageById(garageId: String) {
        launch {
            garageListLiveData.postValue(
                roomRepository.getGarageDetailsById(garageId)
            )
        }
    }

    fun getGarageById(): LiveData<GarageDetails> {
        if (!::garageListLiveData.isInitialized) {
            garageListLiveData = MutableLiveData()
        }
        return garageListLiveData
    }

    /**
     * Uses the same success and failure mapping as getCarSpecs, delivered through its own holder.
     */
    fun getInsuranceCompanyAddress(companyId: Long?, objectType: String) {
        launch {
            val result = safeApiCall(apiRepo.getInsuranceCompanyAddress(companyId, objectType))
            insuranceCompanyAddressLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success(result.body.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    fun getInsuranceCompanyAddress(): LiveData<Event<ResultState>> {
        if (!::insuranceCompanyAddressLiveData.isInitialized) {
            insuranceCompanyAddressLiveData = MutableLiveData()
        }
        return insuranceCompanyAddressLiveData
    }

    /**
     * Reads addresses from Room only; nothing here calls the API, so the list depends on whatever
     * is already stored locally.
     */
    fun getAddressByLocationId(locationId: Int) {
        launch {
            addressList.postValue(
                roomRepository.getInsuranceCompanyAddressByLocation(locationId)
            )
        }
    }

    fun getAddressByLocationId(): LiveData<List<InsuranceCompanyAddress>> {
        if (!::addressList.isInitialized) {
            addressList = MutableLiveData()
        }
        return addressList
    }

    /**
     * The caller's map is changed in place: an existing value under this key is overwritten, and
     * the change is still visible after the call returns.
     */
    fun saveOrder(params: HashMap<String, Any?>) {
        // The app version is sent along with every saved order.
        params["wf_app_version_id"] = "1.26.1"
        // The key is added before launch, so it is already in the map when the request is built.
        launch {
            val result = safeApiCall(apiRepo.saveOrder(params))
            saveOrderLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success(result.body.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    fun saveOrder(): LiveData<Event<ResultState>> {
        if (!::saveOrderLiveData.isInitialized) {
            saveOrderLiveData = MutableLiveData()
        }
        return saveOrderLiveData
    }

    /**
     * Unlike saveOrder and addFleetCar, this map does not allow null values, and no version key is
     * added here.
     */
    fun saveNewCar(params: HashMap<String, Any>) {
        launch {
            val result = safeApiCall(apiRepo.saveNewCar(params))
            newCarSavedLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success(result.body.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    fun saveNewCar(): LiveData<Event<ResultState>> {
        if (!::newCarSavedLiveData.isInitialized) {
            newCarSavedLiveData = MutableLiveData()
        }
        return newCarSavedLiveData
    }

    /**
     * The params go to the API unchanged; no version key is added, unlike saveOrder.
     */
    fun addFleetCar(params: HashMap<String, Any?>) {
        launch {
            val result = safeApiCall(apiRepo.addFleetCar(params))
            addFleetCarLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success(result.body.data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
    }

    /**
     * The getter creates the holder only once and returns that same instance on later calls, so
     * several observers share the results that addFleetCar posts.
     */
    fun addFleetCar(): LiveData<Event<ResultState>> {
        if (!::addFleetCarLiveData.isInitialized) {
            addFleetCarLiveData = MutableLiveData()
        }
        return addFleetCarLiveData
    }

}
