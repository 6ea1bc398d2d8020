package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch

/**
 * Each LiveData is created by its getter on first call and reused afterwards, so every observer of
 * one getter shares a single instance.
 */
class CommonFilterViewModel constructor(private val roomRepository: RoomRepository) : BaseViewModel() {

    private lateinit var insuranceBrokerListLiveData: MutableLiveData<List<InsuranceBroker>>
    private lateinit var orderDetailsListLiveData: MutableLiveData<List<OrderDetails>>
    private lateinit var couponListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carTypeLiveData: MutableLiveData<List<CarTypeResponse>>
    private lateinit var regionIdLiveData: MutableLiveData<List<Int>>

    fun getCarTypeListLiveData(): LiveData<List<CarTypeResponse>> {
        if (!::carTypeLiveData.isInitialized) {
            carTypeLiveData = MutableLiveData()
        }
        return carTypeLiveData
    }

    // get coupon list
    fun getCouponList(modelId:Int?, fuelId:Int?) {
        // getCouponList() must have run first, because the result is posted into a lateinit field
        // that only that getter assigns.
        launch {

            val result = safeApiCall { getApiRepo().getCouponList(modelId, fuelId, "CRAPP") }
            // postValue accepts the result from whatever thread the coroutine ends on; a newer
            // post made before delivery replaces the older one.
            couponListLiveData.postValue(Event(result.getEventData()))
        }
    }

    // get coupon list observer
    fun getCouponList(): LiveData<Event<ResultState>> {
        if (!::couponListLiveData.isInitialized) {
            couponListLiveData = MutableLiveData()
        }
        return couponListLiveData
    }

    // get order details list for cancellation reason
    fun getOrderDetailsList(orderType: Int) {
        // getOrderDetailsListLiveData() must have been called first, for the same reason.
        launch {
            orderDetailsListLiveData.postValue(roomRepository.getOrderDetailsListByStatusType(orderType))
        }
    }

    fun getOrderDetailsListLiveData(): LiveData<List<OrderDetails>> {
        if (!::orderDetailsListLiveData.isInitialized) {
            orderDetailsListLiveData = MutableLiveData()
        }
        return orderDetailsListLiveData
    }

    // get city data from db
    fun getCityListByLocationId(locationId: Int) {
        // getCityListByLocationId() must have been called first.
        launch {
            regionIdLiveData.postValue(roomRepository.getCityListByLocationId(locationId))
        }
    }

    fun getCityListByLocationId(): LiveData<List<Int>> {
        if (!::regionIdLiveData.isInitialized)
            regionIdLiveData = MutableLiveData()
        return regionIdLiveData
    }

    // insert insurance broker list into db
    fun insertInsuranceBrokerListInDb(insuranceBrokerList: ArrayList<InsuranceBroker>){
        roomRepository.insertInsuranceBrokerList(insuranceBrokerList)
    }

    // load insurance broker list from db, or from api when db is empty
    fun checkInsuranceBrokerListFromApiOrDb() {
        launch {
            roomRepository.getInsuranceBrokerList().apply {
                // An empty db list is never posted; only a non-empty one reaches observers from
                // here.
                if (isEmpty()) {
                    getInsuranceBrokerList()
                } else {
                    insuranceBrokerListLiveData.postValue(this)
                }
            }
        }
    }
}
