package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result.Failure
import cyvirel.executive.network.Result.Success
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * Backing LiveData fields are created lazily by their getters, so a screen must call the matching
 * getter before starting a load that posts to it.
 */
class CommonFilterViewModel(
        app: Application,
        apiRepo: APIRepository,
        apiPhpRepo: APIRepositoryPhp,
        apiRegistrationRepo: ApiRegistrationRepo,
        garageRepo: ApiGarageRepo,
        private val roomRepository: RoomRepository
) : BaseViewModel(
        app,
        apiRepo, apiPhpRepo, garageRepo, apiRegistrationRepo
) {

    private lateinit var fleetListDbLiveData: MutableLiveData<List<FleetDetails>>
    private lateinit var fleetListApiLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var cityListLiveData: MutableLiveData<List<CityDetails>>
    private lateinit var cityListAPiLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var assignedLeadCrList: MutableLiveData<Event<ResultState>>
    private lateinit var carListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carTypeLiveData: MutableLiveData<List<CarTypeResponse>>
    private lateinit var carVariantData: MutableLiveData<Event<ResultState>>
    private lateinit var carVariantListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carVariantListLiveData: MutableLiveData<List<CarVariant>>
    private lateinit var couponListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var crListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var crListLiveData: MutableLiveData<List<UserDetail>>
    private lateinit var garageDriverLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var garageListLiveData: MutableLiveData<List<GarageDetails>>
    private lateinit var getPendingMobilOrder: MutableLiveData<Event<ResultState>>
    private lateinit var getReasonListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceBrokerListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceBrokerListLiveData: MutableLiveData<List<InsuranceBroker>>
    private lateinit var insuranceCompanyAddressListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceCompanyAddressListLiveData: MutableLiveData<List<InsuranceCompanyAddress>>
    private lateinit var insuranceCompanyListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceCompanyListLiveData: MutableLiveData<List<InsuranceCompany>>
    private lateinit var orderDetailsListLiveData: MutableLiveData<List<OrderDetails>>
    private lateinit var orderStatusListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderStatusListLiveData: MutableLiveData<List<OrderStatusType>>
    private lateinit var regionIdLiveData: MutableLiveData<List<Int>>


    /**
     * The Room cache is checked first. The network is used only when the cache is empty, and
     * non-empty cached rows are posted as they are. getFleetListLiveData must have been called
     * before this runs.
     */
    fun getFleetList() {
        launch {
            val list = roomRepository.getFleetList()
            if (list.isEmpty()) {
                getFleetListFromApi()
            } else {
                fleetListDbLiveData.postValue(list)
            }
        }
    }

    fun hitAssignedLeadCrsList() {
        launch {
            val asyncResponse = apiPhpRepo.getAssignedLeadCrsList()
            val mResult = try {
                val response = asyncResponse.await()
                if (response.isSuccessful) {
                    // A body that is a ServerResponse can still report failure through its status
                    // flag. That case becomes a Failure with an empty message and the HTTP code of
                    // the response.
                    if (response.body() is ServerResponse<*>) {
                        val serverResponse = response.body() as ServerResponse<*>
                        if (serverResponse.status) {
                            Success(response.body(), response.code())
                        } else {
                            Failure("", response.code())
                        }
                    } else
                        Success(response.body(), response.code())

                } else {
                    // The error body is read once into a string, because reading the source
                    // consumes it. Each adapter below parses the same text.
                    val errorResponseBody: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Each format is tried on its own. A parse exception becomes null so that the
                    // next format still gets a chance.
                    val errorMessage: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponseBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorMessage: String? = try {
                        // Messages from every field are merged into one line. For example,
                        // {"a":["x"],"b":["y","z"]} gives "x, y, z".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponseBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorMessage: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorResponseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorMessage: String? = try {
                        // Only the first entry of the error list is used.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponseBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageError: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // Read as an Int with a non-null assertion, so a body without an error code
                    // makes this step throw.
                    val errorCode: Int = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponseBody)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponseBody)?.errorCode!!
                    }
                    // The first message that parsed wins, in the order default, dynamic, single,
                    // JSON:API, then error-message. If every parse yields null, "Internal Server
                    // Error" is shown.
                    val errorMessageToShow = errorMessage
                            ?: dynamicErrorMessage ?: singleErrorMessage
                            ?: jsonApiErrorMessage ?: errorMessageError ?: "Internal Server Error"

                    Failure(errorMessageToShow, errorCode)
                }
            } catch (exception: UnknownHostException) {
                Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (exception: Exception) {
                Failure("", 500)
            }
            // postValue is used so the result can be delivered from whatever thread this coroutine
            // runs on. It posts to assignedLeadCrList, so getAssignedLeadCrList must have been
            // called before this runs.
            assignedLeadCrList.postValue(Event(when (mResult) {
                is Failure -> ResultState.Failure(mResult.errorMessage, mResult.code)
                is Success -> {
                    // On success the observer receives only the data field of the ServerResponse,
                    // not the whole body.
                    val response = mResult.body as ServerResponse<*>
                    ResultState.Success(response.data)
                }
            }))
        }
    }

    fun getFleetListLiveData(): LiveData<List<FleetDetails>> {
        // The field is created on first call only, so later calls return the same instance and
        // existing observers keep receiving updates.
        if (!::fleetListDbLiveData.isInitialized) {
            fleetListDbLiveData = MutableLiveData()
        }
        return fleetListDbLiveData
    }

    fun getFleetListApiLiveData(): LiveData<Event<ResultState>> {
        if (!::fleetListApiLiveData.isInitialized) {
            fleetListApiLiveData = MutableLiveData()
        }
        return fleetListApiLiveData
    }


    fun getAssignedLeadCrList(): LiveData<Event<ResultState>> {
        if (!::assignedLeadCrList.isInitialized) {
            assignedLeadCrList = MutableLiveData()
        }
        return assignedLeadCrList
    }

    /**
     * Same cache-first rule as the fleet list. An empty city table falls back to getCityList, and
     * cityListLiveData must already be initialised when rows exist.
     */
    fun checkCityListFromApiOrDb() {
        launch {
            val list = roomRepository.getCityList()
            if (list.isEmpty()) {
                getCityList()
            } else {
                cityListLiveData.postValue(list)
            }
        }
    }

    companion object {


        const val DRAWABLE_RIGHT = 2
        const val DEMO_FLEET = 2
        const val DEMO_FLEET_RETAIL = 11
    }
}
