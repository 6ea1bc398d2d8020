/*
 * Loads lookup data and exposes it through LiveData: fleets, cities, car types and variants,
 * insurance brokers, companies and addresses, garages, order statuses and order details, plus
 * single requests for coupons, reasons, driver assignment, lead CR lists and hitMobilEditApi.
 * Cached lists follow one path: a method reads Room in a coroutine and posts stored rows to one
 * LiveData; when Room returns an empty list it calls the API instead, and the Event-wrapped
 * ResultState goes to a second LiveData. Most API methods await a Retrofit response, treat a false
 * ServerResponse status as failure, decode error bodies against five formats and map network
 * exceptions to fixed codes. Every LiveData field is lateinit and is created only by its getter,
 * so a screen must obtain the observer before it starts the matching load. Fleets and car types
 * are written back to Room here, and several other lists have insert...InDb methods for callers to
 * store them.
 */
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
import cyvirel.executive.network.Result
import com.squareup.moshi.JsonAdapter
import java.util.ArrayList
import okio.BufferedSource

/**
 * Holds car and city filter data. Each observer is created on its first request, so every caller
 * shares one instance.
 */
// Fetches the fleet list and the city list from the API, maps the outcome
// to a result state and posts it to live data.
/**
 * Fetches the insurance broker list from the API, maps failures to result states, and lazily
 * creates the live data for insurance brokers, pending mobile orders and reason lists.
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

    /**
     * Rows read from Room for the fleet list. getFleetList posts here only when the table is
     * non-empty. An empty table sends the API outcome to fleetListApiLiveData instead, so a screen
     * observes both to cover either path.
     */
    private lateinit var fleetListDbLiveData: MutableLiveData<List<FleetDetails>>
    /**
     * Event-wrapped ResultState from getFleetListFromApi. Success carries the fleet data that was
     * also written to Room, and Failure carries a message and a code.
     */
    private lateinit var fleetListApiLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Room rows for cities, posted by checkCityListFromApiOrDb when the table already holds data.
     */
    private lateinit var cityListLiveData: MutableLiveData<List<CityDetails>>
    /**
     * API outcome for the city list from getCityList. Unlike fleets and car types, a successful
     * city fetch is not written to Room here; a caller stores it through insertCityListInDb.
     */
    private lateinit var cityListAPiLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Outcome of hitAssignedLeadCrsList, which is read through getAssignedLeadCrList.
     */
    private lateinit var assignedLeadCrList: MutableLiveData<Event<ResultState>>
    /**
     * API outcome for car types from getCarListFromApi, while carTypeLiveData holds the rows read
     * from Room.
     */
    private lateinit var carListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carTypeLiveData: MutableLiveData<List<CarTypeResponse>>
    /**
     * Outcome of getCarVariantData for one car type id. It is separate from the full variant list
     * held in the two fields that follow.
     */
    private lateinit var carVariantData: MutableLiveData<Event<ResultState>>
    /**
     * API outcome of getCarVariantList, used when Room has no variants; carVariantListLiveData
     * receives the stored rows instead.
     */
    private lateinit var carVariantListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var carVariantListLiveData: MutableLiveData<List<CarVariant>>
    /**
     * Outcome of the coupon request made by getCouponList(modelId, fuelId).
     */
    private lateinit var couponListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Declared internal rather than private, so code elsewhere in the same module can read or
     * assign it directly. Every other observer field here is private.
     */
    internal lateinit var crListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var crListLiveData: MutableLiveData<List<UserDetail>>
    /**
     * Outcome of getAssignDriver, read through getAssignerDriver.
     */
    private lateinit var garageDriverLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Shared by getGarageList and getBrandList. Both post their ResultState here, so one observer
     * receives the outcome of either request.
     */
    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var garageListLiveData: MutableLiveData<List<GarageDetails>>
    /**
     * Receives the outcome of hitMobilEditApi and is read through getPendingMobilOrderLiveData.
     */
    private lateinit var getPendingMobilOrder: MutableLiveData<Event<ResultState>>
    /**
     * Receives the outcome of hitReasonList and is read through hitReasonListLiveData.
     */
    private lateinit var getReasonListLiveData: MutableLiveData<Event<ResultState>>
    //region observable
    private lateinit var insuranceBrokerListAPItLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Room rows for insurance brokers, posted by checkInsuranceBrokerListFromApiOrDb when the
     * table is non-empty.
     */
    private lateinit var insuranceBrokerListLiveData: MutableLiveData<List<InsuranceBroker>>
    /**
     * API outcome of getInsuranceCompanyAddressList. Its Success carries the data field of the
     * ServerResponse.
     */
    private lateinit var insuranceCompanyAddressListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceCompanyAddressListLiveData: MutableLiveData<List<InsuranceCompanyAddress>>
    /**
     * API outcome of getInsuranceCompanyList, converted with getEventData before posting.
     */
    private lateinit var insuranceCompanyListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceCompanyListLiveData: MutableLiveData<List<InsuranceCompany>>
    /**
     * Orders read from Room by status type in getOrderDetailsList. No API request feeds this list.
     */
    private lateinit var orderDetailsListLiveData: MutableLiveData<List<OrderDetails>>
    /**
     * API outcome of getOrderStatusListList. Its Success carries the typed List<OrderStatusType>
     * data from the ServerResponse.
     */
    private lateinit var orderStatusListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var orderStatusListLiveData: MutableLiveData<List<OrderStatusType>>
    /**
     * Integer list read from Room by getCityListByLocationId(locationId) and exposed by the
     * overload of the same name that takes no parameters.
     */
    private lateinit var regionIdLiveData: MutableLiveData<List<Int>>


    /**
     * Cache-first load of fleets: reads Room inside a coroutine, then either posts the stored rows
     * or starts the API fetch. The caller must have called getFleetListLiveData beforehand,
     * because the lateinit field is created only there and posting to it before then throws
     * UninitializedPropertyAccessException.
     */
    fun getFleetList() {
        launch {
            val list = roomRepository.getFleetList()
            // An empty list is the only trigger for a network request. A non-empty table is posted
            // as it stands, whatever its age.
            if (list.isEmpty()) {
                getFleetListFromApi()
            } else {
                fleetListDbLiveData.postValue(list)
            }
        }
    }

    /**
     * Requests the assigned lead CR list through apiPhpRepo and posts the mapped ResultState to
     * assignedLeadCrList. getAssignedLeadCrList must have created that field first.
     */
    fun hitAssignedLeadCrsList() {
        launch {
            // The deferred request is obtained before the try, so only exceptions raised from
            // await() onward are mapped to Failure results below.
            val asyncResponse = apiPhpRepo.getAssignedLeadCrsList()
            val mResult = try {
                val response = asyncResponse.await()
                // isSuccessful covers HTTP 2xx. A 2xx body that is a ServerResponse still becomes
                // a Failure when its status flag is false; for example, HTTP 200 with status false
                // gives a Failure with an empty message and code 200.
                if (response.isSuccessful) {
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
                    // The error body is read once into a String, because an OkHttp response body
                    // can be consumed only once; every adapter below parses this same text. A
                    // missing error body leaves it null, and each parse then ends in null inside
                    // its try.
                    val errorResponseBody: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val errorMessage: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponseBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorMessage: String? = try {
                        // Flattens every field's message list into one string. For example, errors
                        // holding ["required"] and ["invalid", "too short"] become "required,
                        // invalid, too short", in the map's iteration order.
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
                        // get(0) throws on an empty errorList, and the catch turns that into null
                        // so the next format is tried.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponseBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageError: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // Read as an Int, falling back to the HTTP status code when the body has no
                    // error code.
                    val errorCode: Int = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponseBody)?.errorCode ?: response.code()
                    } catch (e: Exception) {
                        response.code()
                    }
                    // The first non-null message wins, in a fixed order: default, dynamic, single,
                    // JsonApiErrorResponse, then ErrorMessageResponse. Moshi's class adapters skip
                    // unknown JSON fields, so one body can match several formats, and this order
                    // decides which text is shown.
                    val errorMessageToShow = errorMessage
                            ?: dynamicErrorMessage ?: singleErrorMessage
                            ?: jsonApiErrorMessage ?: errorMessageError ?: "Internal Server Error"

                    Failure(errorMessageToShow, errorCode)
                }
            } catch (exception: UnknownHostException) {
                // Network exceptions map to fixed codes. An unresolvable host gives 101, a timeout
                // gives 500, and any other exception gives 500 with an empty message. The specific
                // catches must stay above the general one, which would otherwise catch them first.
                Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Failure("Timeout", 500)
            } catch (exception: Exception) {
                Failure("", 500)
            }
            // Failure keeps the message and the code. Success unwraps the data field of the
            // ServerResponse, so observers get the payload rather than the envelope.
            assignedLeadCrList.postValue(Event(when (mResult) {
                is Failure -> ResultState.Failure(mResult.errorMessage, mResult.code)
                is Success -> {
                    val response = mResult.body as ServerResponse<*>
                    ResultState.Success(response.data)
                }
            }))
        }
    }

    /**
     * The first call creates the LiveData and later calls return the same instance, so every
     * observer of this view model shares it. All the other getters below follow this pattern.
     */
    fun getFleetListLiveData(): LiveData<List<FleetDetails>> {
        if (!::fleetListDbLiveData.isInitialized) {
            fleetListDbLiveData = MutableLiveData()
        }
        return fleetListDbLiveData
    }

    /**
     * Observer for the fleet API outcome, which is posted only when getFleetList found Room empty.
     */
    fun getFleetListApiLiveData(): LiveData<Event<ResultState>> {
        if (!::fleetListApiLiveData.isInitialized) {
            fleetListApiLiveData = MutableLiveData()
        }
        return fleetListApiLiveData
    }


    /**
     * Observer for hitAssignedLeadCrsList. It must be obtained before that method runs, since the
     * posting code does not create the field.
     */
    fun getAssignedLeadCrList(): LiveData<Event<ResultState>> {
        if (!::assignedLeadCrList.isInitialized) {
            assignedLeadCrList = MutableLiveData()
        }
        return assignedLeadCrList
    }

    /**
     * Follows the same cache-first rule as fleets. Non-empty Room rows go to cityListLiveData; an
     * empty table triggers getCityList, whose outcome lands in cityListAPiLiveData.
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

    /**
     * Fetches variant data for one car type through getApiRepo(), handing a null carTypeId to the
     * repository unchanged. The outcome is posted to carVariantData.
     */
    fun getCarVariantData(carTypeId: String?) {
        launch {
            val result = try {
                val response = getApiRepo().getCarVariantData(carTypeId).await()
                if (response.isSuccessful) {
                    val serverResponse = response.body()
                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // String() is an empty string, so a false status flag yields a Failure
                            // without message text.
                            Result.Failure(String(), response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // These start as null and are filled only by parses that succeed. A format
                    // that fails or lacks its field leaves its slot null for the Elvis chain
                    // below.
                    var errorType1: String? = null
                    var errorType2: String? = null
                    var errorType3: String? = null
                    var errorType4: String? = null
                    // The whole ErrorMessageResponse is kept rather than just its message, so one
                    // parse supplies both the message fallback and the error code.
                    var errorType5: ErrorMessageResponse? = null

                    // Try each known error body format; the first message found is used.
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        val errorResponse = defaultAdapter.fromJson(errorBody)
                        errorType1 = errorResponse?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = dynamicAdapter.fromJson(errorBody)
                        errorType2 = errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = singleAdapter.fromJson(errorBody)
                        errorType3 = errorResponse?.errorMessage
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = jsonApiAdapter.fromJson(errorBody)
                        // getOrNull(0) returns null for an empty errorList instead of throwing.
                        errorType4 = errorResponse?.errorList?.getOrNull(0)?.message
                    } catch (e: Exception) {
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    try {
                        errorType5 = errorMessageAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                    }

                    // Message precedence is default, dynamic, single, JsonApiErrorResponse, then
                    // ErrorMessageResponse, and finally the fixed text.
                    val finalErrorMessage = errorType1 ?: errorType2 ?: errorType3 ?: errorType4 ?: errorType5?.errorMessage ?: "Internal Server Error"
                    // The body's errorCode overrides the HTTP status when the ErrorMessageResponse
                    // parse produced one; otherwise the HTTP status is used.
                    Result.Failure(finalErrorMessage, errorType5?.errorCode ?: response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Failure keeps the message and the code. Success reads data straight from the typed
            // body, and a null body gives Success with null data.
            when (result) {
                is Result.Failure -> {
                    carVariantData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }

                is Result.Success -> {
                    carVariantData.postValue(
                        Event(
                            ResultState.Success(
                                result.body?.data
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Takes the same request, error-decoding and mapping steps as getCarVariantData, but calls
     * getAssignDriver with the given id and posts to garageDriverLiveData.
     */
    fun getAssignDriver(carTypeId: String?) {
        launch {
            val result = try {
                val response = getApiRepo().getAssignDriver(carTypeId).await()
                if (response.isSuccessful) {
                    val serverResponse = response.body()
                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(String(), response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    var errorType1: String? = null
                    var errorType2: String? = null
                    var errorType3: String? = null
                    var errorType4: String? = null
                    var errorType5: ErrorMessageResponse? = null

                    // Try each known error body format; the first message found is used.
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        val errorResponse = defaultAdapter.fromJson(errorBody)
                        errorType1 = errorResponse?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = dynamicAdapter.fromJson(errorBody)
                        errorType2 = errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = singleAdapter.fromJson(errorBody)
                        errorType3 = errorResponse?.errorMessage
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = jsonApiAdapter.fromJson(errorBody)
                        errorType4 = errorResponse?.errorList?.getOrNull(0)?.message
                    } catch (e: Exception) {
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    try {
                        errorType5 = errorMessageAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                    }

                    val finalErrorMessage = errorType1 ?: errorType2 ?: errorType3 ?: errorType4 ?: errorType5?.errorMessage ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, errorType5?.errorCode ?: response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // garageDriverLiveData must already exist, created by getAssignerDriver, before this
            // post.
            when (result) {
                is Result.Failure -> {
                    garageDriverLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }

                is Result.Success -> {
                    garageDriverLiveData.postValue(
                        Event(
                            ResultState.Success(
                                result.body?.data
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * The repository call runs directly on the caller's thread, outside any coroutine. The city
     * API path does not store its result, so this is the way to cache a fetched city list.
     */
    fun insertCityListInDb(allCityListData: ArrayList<CityDetails>) {
        roomRepository.insertCityList(allCityListData)
    }

    /**
     * Observer for stored city rows. It needs to exist before checkCityListFromApiOrDb posts to
     * it.
     */
    fun getCityListObserver(): LiveData<List<CityDetails>> {
        if (!::cityListLiveData.isInitialized) {
            cityListLiveData = MutableLiveData()
        }
        return cityListLiveData
    }

    /**
     * Observer for getCarVariantData outcomes, created on first request.
     */
    fun getCarVariantDataObserver(): LiveData<Event<ResultState>> {
        if (!::carVariantData.isInitialized) {
            carVariantData = MutableLiveData()
        }
        return carVariantData
    }

    /**
     * Observer for getAssignDriver outcomes.
     */
    fun getAssignerDriver(): LiveData<Event<ResultState>> {
        if (!::garageDriverLiveData.isInitialized) {
            garageDriverLiveData = MutableLiveData()
        }
        return garageDriverLiveData
    }

    /**
     * Observer for car types fetched from the API by getCarListFromApi.
     */
    fun getCarListLiveData(): LiveData<Event<ResultState>> {
        if (!::carListLiveData.isInitialized) {
            carListLiveData = MutableLiveData()
        }
        return carListLiveData
    }

    /**
     * Observer for the city API outcome from getCityList.
     */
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
            if (carTypeList.isEmpty()) {
                getCarListFromApi()
            } else {
                // Stored rows go to carTypeLiveData, while the API path posts to carListLiveData,
                // so callers watch both.
                carTypeLiveData.postValue(carTypeList)
            }

        }
    }

    /**
     * Fetches all car types through safeApiCall and maps its Result to a ResultState for
     * carListLiveData.
     */
    private fun getCarListFromApi() {
        launch {
            val result = safeApiCall {
                getApiRepo().getAllCarType()
            }

            carListLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    // Writes the fetched types to Room before posting, so the next getCarTypeList
                    // call finds rows and skips the network.
                    roomRepository.insertCarTypeList(result.body.data)
                    ResultState.Success(result.body.data)
                }
            }))
        }
    }

    //----------------------get Fleet  Data from API-----------------------------------------

    private fun getFleetListFromApi() {
        launch {
            // The fleet request goes through the PHP repository, with the argument 0 passed as it
            // stands.
            val response = getApiPhpRepo().getFleetList(0)
            // The try expression yields a Result that is bound as resultObject and mapped to a
            // ResultState in the same when. That makes state the single value posted at the end.
            val state = when (val resultObject = try {
                val responseResult = response.await()

                if (responseResult.isSuccessful) {
                    if (responseResult.body() is ServerResponse<*>) {
                        if ((responseResult.body() as ServerResponse<*>).status) {

                            Result.Success(responseResult.body(), responseResult.code())

                        } else {
                            Result.Failure("", responseResult.code())
                        }
                    } else {
                        Result.Success(responseResult.body(), responseResult.code())
                    }
                } else {

                    val jsonObjError = responseResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(jsonObjError)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        dynamicErrorResponseAdapter.fromJson(jsonObjError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorResponseAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiErrorResponseAdapter.fromJson(jsonObjError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseAdapter =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode = try {
                        // The !! turns a null parse or a null errorCode into a
                        // NullPointerException, which the catch replaces with the HTTP status. For
                        // example, an empty or non-JSON body on HTTP 404 gives code 404.
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    } catch (e: Exception) {
                        responseResult.code()
                    }
                    val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: errorMessageResponse
                        ?: "Internal Server Error"

                    Result.Failure(errorMessage, errorCode)


                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure -> {
                    ResultState.Failure(resultObject.errorMessage, resultObject.code)
                }
                is Result.Success -> {
                    // Stores the fetched fleets in Room before posting, so later getFleetList
                    // calls are served from the database.
                    roomRepository.insertFleetList(resultObject.body!!.data)
                    ResultState.Success(resultObject.body.data)
                }
            }
            fleetListApiLiveData.postValue(Event(state))

        }
    }

    /**
     * Fetches the city list with the same decoding and exception mapping as getFleetListFromApi,
     * but goes through getApiRepo() and does not write the result to Room.
     */
    private fun getCityList() {
        launch {
            val response = getApiRepo().getCityList()
            val state = when (val resultObject = try {
                val responseResult = response.await()

                if (responseResult.isSuccessful) {
                    if (responseResult.body() is ServerResponse<*>) {
                        if ((responseResult.body() as ServerResponse<*>).status) {

                            Result.Success(responseResult.body(), responseResult.code())

                        } else {
                            Result.Failure("", responseResult.code())
                        }
                    } else {
                        Result.Success(responseResult.body(), responseResult.code())
                    }
                } else {

                    val jsonObjError = responseResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(jsonObjError)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        dynamicErrorResponseAdapter.fromJson(jsonObjError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorResponseAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiErrorResponseAdapter.fromJson(jsonObjError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseAdapter =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    } catch (e: Exception) {
                        responseResult.code()
                    }
                    val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: errorMessageResponse
                        ?: "Internal Server Error"

                    Result.Failure(errorMessage, errorCode)


                }
            } catch (e: UnknownHostException) {
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure(
                    "Timeout",
                    500
                )
            } catch (e: Exception) {
                Result.Failure(
                    "",
                    500
                )
            }) {
                is Result.Failure -> {
                    ResultState.Failure(resultObject.errorMessage, resultObject.code)
                }
                is Result.Success -> {
                    // Success posts the body's data. Storing it is left to callers through
                    // insertCityListInDb.
                    ResultState.Success(resultObject.body!!.data)
                }
            }
            // getCityListApiLiveData must have been called earlier so that this field exists.
            cityListAPiLiveData.postValue(Event(state))

        }
    }

    /**
     * Observer for car type rows read from Room.
     */
    fun getCarTypeListLiveData(): LiveData<List<CarTypeResponse>> {
        if (!::carTypeLiveData.isInitialized) {
            carTypeLiveData = MutableLiveData()
        }
        return carTypeLiveData
    }

    // get coupon list
    fun getCouponList(modelId:Int?, fuelId:Int?) {
        launch {

            // Model and fuel ids are forwarded unchanged, along with the fixed string "CRAPP".
            val result = safeApiCall { getApiRepo().getCouponList(modelId, fuelId, "CRAPP") }
            // getEventData converts the Result into the ResultState carried by the Event. The same
            // helper is used for insurance companies.
            couponListLiveData.postValue(Event(result.getEventData()))
        }
    }

    // get coupon list observer
    fun getCouponList(): LiveData<Event<ResultState>> {
        // This overload takes no parameters and returns the coupon observer; the two-argument
        // overload starts the request.
        if (!::couponListLiveData.isInitialized) {
            couponListLiveData = MutableLiveData()
        }
        return couponListLiveData
    }

    // get order details list for cancellation reason
    fun getOrderDetailsList(orderType: Int) {
        // Reads orders of one status type from Room and posts them even when the list is empty; no
        // network request is made.
        launch {
            orderDetailsListLiveData.postValue(roomRepository.getOrderDetailsListByStatusType(orderType))
        }
    }

    /**
     * Observer for getOrderDetailsList results.
     */
    fun getOrderDetailsListLiveData(): LiveData<List<OrderDetails>> {
        if (!::orderDetailsListLiveData.isInitialized) {
            orderDetailsListLiveData = MutableLiveData()
        }
        return orderDetailsListLiveData
    }

    // get city data from db
    fun getCityListByLocationId(locationId: Int) {
        launch {
            // Posts the integer list that Room returns for the given location id; an empty result
            // is posted as it stands.
            regionIdLiveData.postValue(roomRepository.getCityListByLocationId(locationId))
        }
    }

    /**
     * This parameterless overload returns the observer; the Int overload triggers the lookup.
     */
    fun getCityListByLocationId(): LiveData<List<Int>> {
        if (!::regionIdLiveData.isInitialized)
            regionIdLiveData = MutableLiveData()
        return regionIdLiveData
    }

    // insert insurance broker list into db
    fun insertInsuranceBrokerListInDb(insuranceBrokerList: ArrayList<InsuranceBroker>){
        // Runs on the caller's thread, outside a coroutine. getInsuranceBrokerList does not write
        // to Room itself, so this is the way to cache a fetched broker list.
        roomRepository.insertInsuranceBrokerList(insuranceBrokerList)
    }

    // load insurance broker list from db, or from api when db is empty
    fun checkInsuranceBrokerListFromApiOrDb() {
        launch {
            // Inside apply, this is the broker list read from Room, so isEmpty and postValue act
            // on it.
            roomRepository.getInsuranceBrokerList().apply {
                if (isEmpty()) {
                    getInsuranceBrokerList()
                } else {
                    insuranceBrokerListLiveData.postValue(this)
                }
            }
        }
    }

    /**
     * Public, so a caller can fetch brokers from the API directly and skip the Room check. Its
     * outcome goes to insuranceBrokerListAPItLiveData.
     */
    fun getInsuranceBrokerList(){
        launch {
            val request = getApiRepo().getAllInsuranceBroker()
            val result = try {
                val response = request.await()
                if (response.isSuccessful) {
                    // A when on the Boolean type check: true handles the ServerResponse envelope
                    // and its status flag, and else passes other body types through as Success.
                    when (response.body() is ServerResponse<*>) {
                        true -> {
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())

                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    val source = response.errorBody()?.source()
                    val jsonString = source?.readUtf8()

                    // One Moshi instance builds all five adapters for the single error string read
                    // above.
                    val moshi = Moshi.Builder().build()
                    // Try each known error body format in turn
                    val defaultAdapter =
                        moshi.adapter(cyvirel.executive.network.error.DefaultErrorResponse::class.java)
                    val message = try {
                        defaultAdapter.fromJson(jsonString)?.message

                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(cyvirel.executive.network.error.DynamicErrorResponse::class.java)
                    var dynmaicMsg = try {
                        dynamicAdapter.fromJson(jsonString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter =
                        moshi.adapter(cyvirel.executive.network.error.SingleErrorResponse::class.java)
                    var singleMsg = try {
                        singleAdapter.fromJson(jsonString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter =
                        moshi.adapter(cyvirel.executive.network.error.JsonApiErrorResponse::class.java)
                    var jsonResMsg = try {
                        jsonApiAdapter.fromJson(jsonString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }


                    val errorMessageAdapter =
                        moshi.adapter(cyvirel.executive.network.error.ErrorMessageResponse::class.java)
                    var singleErrorMsg = try {
                        errorMessageAdapter.fromJson(jsonString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    var code = try {
                        errorMessageAdapter.fromJson(jsonString)!!.errorCode

                    } catch (e: Exception) {
                        errorMessageAdapter.fromJson(jsonString)!!.errorCode

                    }

                    // The first non-null message wins, ending in the fixed fallback text.
                    val errorMsg = message ?: dynmaicMsg ?: singleMsg ?: jsonResMsg ?: singleErrorMsg ?: "Internal Server Error"


                    Result.Failure(errorMsg, code)
                }

            } catch (e: UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Success posts body?.data, so a null body gives Success with null data.
            insuranceBrokerListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is cyvirel.executive.network.Result.Success -> {
                            ResultState.Success(result.body?.data)
                        }
                        is cyvirel.executive.network.Result.Failure -> {
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        }
                    }
                )
            )
        }//launch
    }

    /**
     * Observer for broker results fetched from the API.
     */
    fun getInsuranceBrokerListApiLiveData(): LiveData<Event<ResultState>> {
        if (!::insuranceBrokerListAPItLiveData.isInitialized)
            insuranceBrokerListAPItLiveData = MutableLiveData()

        return insuranceBrokerListAPItLiveData
    }

    /**
     * Observer for broker rows read from Room.
     */
    fun getInsuranceBrokerListLiveData(): LiveData<List<InsuranceBroker>> {
        if (!::insuranceBrokerListLiveData.isInitialized)
            insuranceBrokerListLiveData = MutableLiveData()

        return insuranceBrokerListLiveData
    }

    /**
     * Observer that receives hitMobilEditApi outcomes.
     */
    fun getPendingMobilOrderLiveData(): LiveData<Event<ResultState>> {
        if (!::getPendingMobilOrder.isInitialized)
            getPendingMobilOrder = MutableLiveData()

        return getPendingMobilOrder
    }

    /**
     * Returns the reason-list observer without making a request; hitReasonList sends the request.
     */
    fun hitReasonListLiveData(): LiveData<Event<ResultState>> {
        if (!::getReasonListLiveData.isInitialized)
            getReasonListLiveData = MutableLiveData()

        return getReasonListLiveData
    }

    /**
     * Requests the reason list and posts the mapped ResultState to getReasonListLiveData, which
     * hitReasonListLiveData must have created.
     */
    fun hitReasonList() {
        launch {
            val result = try {
                val response = getApiRepo().hitReasonData().await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else
                    // Try each known error body format in turn; the first message found wins
                    with(response.errorBody()?.source()?.readUtf8()) {
                        // Within with, this is the error body text or null, so every
                        // fromJson(this) below parses the same string. The block's last
                        // expression, the Failure, becomes the value of the else branch.
                        val moshi = Moshi.Builder().build()
                        val s = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(this)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val s2 = try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(this)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val s3 = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val s4 = try {
                            // get(0) throws on an empty error list, and the catch makes it null.
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(this)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        val s5 = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }

                        // A missing or unreadable errorCode falls back to the HTTP status code.
                        val code = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        } catch (e: Exception) {
                            response.code()
                        }
                        // Message precedence runs from s to s5, then the fixed text.
                        Result.Failure(s ?: s2 ?: s3 ?: s4
                        ?: s5 ?: "Internal Server Error",
                            code
                        )
                    }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Success casts the body to ServerResponse to reach data, and the mapping is typed as
            // ResultState before posting.
            val mState: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            getReasonListLiveData.postValue(Event(mState))
        }
    }

    /**
     * Sends the params map unchanged to hitMobilEditApi, decodes errors the same way as
     * hitReasonList, and posts the outcome to getPendingMobilOrder.
     */
    fun hitMobilEditApi(params: HashMap<String, Any>) {
        launch {
            val result = try {
                val response = getApiRepo().hitMobilEditApi(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else
                    // Try each known error body format in turn; the first message found wins
                    with(response.errorBody()?.source()?.readUtf8()) {
                        val moshi = Moshi.Builder().build()
                        val s = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(this)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val s2 = try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(this)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val s3 = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val s4 = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(this)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        val s5 = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }

                        // A missing or unreadable errorCode falls back to the HTTP status code.
                        val code = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        } catch (e: Exception) {
                            response.code()
                        }
                        Result.Failure(s ?: s2 ?: s3 ?: s4
                        ?: s5 ?: "Internal Server Error",
                            code
                        )
                    }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val mState: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(
                    (result.body as ServerResponse<*>).data
                )
            }
            // getPendingMobilOrderLiveData must have run first so that this field exists.
            getPendingMobilOrder.postValue(Event(mState))
        }
    }

    /**
     * Stores insurance companies on the caller's thread. getInsuranceCompanyList does not insert
     * them.
     */
    fun insertInsuranceCompanyListInDb(insuranceBrokerList: ArrayList<InsuranceCompany>) {
        roomRepository.insertInsuranceCompanyList(insuranceBrokerList)
    }

    fun checkInsuranceCompanyListFromApiOrDb() {
        launch {
            // Use the list stored in the database; fetch it from the API when it is empty
            val insuranceBrokerList: List<InsuranceCompany> =
                roomRepository.getInsuranceCompanyList()
            // Non-empty Room rows go to insuranceCompanyListLiveData, and an empty table starts
            // getInsuranceCompanyList.
            if (insuranceBrokerList.isEmpty()) getInsuranceCompanyList() else insuranceCompanyListLiveData.postValue(insuranceBrokerList)
        }
    }

    fun getInsuranceCompanyList() {
        launch {
            // Uses the apiRepo property directly, where most other methods go through
            // getApiRepo().
            val insuranceCompanyList = apiRepo.getInsuranceCompanyList()
            val result = try {
                val response = insuranceCompanyList.await()

                if (response.isSuccessful) {
                    // Bodies wrapped in ServerResponse carry their own status flag
                    val isHelperV2Response = response.body() is ServerResponse<*>
                    
                    // A ServerResponse body carries a status flag to check; other body types pass
                    // through as Success.
                    if (isHelperV2Response) {
                        val isSuccess = (response.body() as ServerResponse<*>).status
                        if (isSuccess) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val jsonString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val jsonAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val customAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val apiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    // Any body that lacks an error code, or is not JSON, uses the HTTP status code.
                    val errorCode = try {
                        // The code is resolved before any message. A null parse or a null
                        // errorCode falls back to the HTTP status through the Elvis, and a parse
                        // failure falls back to it through the catch.
                        errorMessageAdapter.fromJson(jsonString)?.errorCode ?: response.code()
                    } catch (e: Exception) {
                        response.code()
                    }

                    val json = try {
                        jsonAdapter.fromJson(jsonString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val customError = try {
                        customAdapter.fromJson(jsonString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleError = try {
                        singleErrorAdapter.fromJson(jsonString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val apiError = try {
                        // An empty errorList throws from get(0), and the catch returns null.
                        apiErrorAdapter.fromJson(jsonString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessage = try {
                        errorMessageAdapter.fromJson(jsonString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // Precedence is default, dynamic, single, JsonApiErrorResponse,
                    // ErrorMessageResponse, then the fixed fallback text.
                    val message =
                        json ?: customError ?: singleError ?: apiError ?: errorMessage
                        ?: "Internal Server Error"
                    Result.Failure(message, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // getEventData maps the Result for posting, as in getCouponList.
            insuranceCompanyListAPItLiveData.postValue(Event(result.getEventData()))
        }
    }

    fun getInsuranceCompanyListApiLiveData(): LiveData<Event<ResultState>> {
        if (!::insuranceCompanyListAPItLiveData.isInitialized) insuranceCompanyListAPItLiveData =
            MutableLiveData()
        return insuranceCompanyListAPItLiveData
    }

    fun getInsuranceCompanyListLiveData(): LiveData<List<InsuranceCompany>> {
        if (!::insuranceCompanyListLiveData.isInitialized) insuranceCompanyListLiveData = MutableLiveData()
        return insuranceCompanyListLiveData
    }

    fun insertInsuranceCompanyAddressListInDb(insuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress>) {
        roomRepository.insertInsuranceCompanyAddressList(insuranceCompanyAddressList)
    }

    fun checkInsuranceCompanyAddressListFromApiOrDb() {
        launch {
            // Use the list stored in the database; fetch it from the API when it is empty
            val insuranceCompanyAddressList: List<InsuranceCompanyAddress> =
                roomRepository.getInsuranceCompanyAddressList()
            // Room rows for addresses are posted when present; otherwise
            // getInsuranceCompanyAddressList fetches them from the API.
            if (insuranceCompanyAddressList.isEmpty()) getInsuranceCompanyAddressList() else insuranceCompanyAddressListLiveData.postValue(
                insuranceCompanyAddressList
            )
        }
    }

    fun getInsuranceCompanyAddressList() {
        launch {
            val result = try {
                // getShopAddress receives the fixed string "SOBJ" unchanged.
                val apiResponse = getApiRepo().getShopAddress("SOBJ").await()
                if (apiResponse.isSuccessful) {
                    val response = apiResponse.body()
                    if (response is ServerResponse<*>) {
                        if (response.status) {
                            Result.Success(apiResponse.body(), apiResponse.code())
                        } else {
                            Result.Failure("", apiResponse.code())
                        }
                    } else {
                        Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    val jsonString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi = Moshi.Builder().build()
                    val adapter1: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // let runs only for a non-null body string, so a missing error body leaves
                    // every parsed object null and the message falls back to the fixed text.
                    val default = jsonString?.let {
                        try {
                            adapter1.fromJson(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val adapter2: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamic = jsonString?.let {
                        try {
                            adapter2.fromJson(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val adapter3: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val single = jsonString?.let {
                        try {
                            adapter3.fromJson(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val adapter4: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonapi = jsonString?.let {
                        try {
                            adapter4.fromJson(it)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val adapter5: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val genericError = jsonString?.let {
                        try {
                            adapter5.fromJson(it)
                        } catch (e: Exception) {
                            null
                        }
                    }

                    // Each format keeps its whole parsed object, and the messages are pulled out
                    // here in precedence order. getOrNull(0) avoids an exception on an empty error
                    // list.
                    val message = default?.message ?: dynamic?.errors?.values?.flatten()?.joinToString(", ") ?: single?.errorMessage
                    ?: jsonapi?.errorList?.getOrNull(0)?.message ?: (genericError?.errorMessage)
                    ?: "Internal Server Error"

                    // The failure code comes from the body's errorCode, or the HTTP status when
                    // the body has none.
                    Result.Failure(message, genericError?.errorCode ?: apiResponse.code())
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            }
            catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                Result.Failure("", 500)
            }

            insuranceCompanyAddressListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // Success casts the body to ServerResponse and posts its data field.
                            val response: ServerResponse<*> = result.body as ServerResponse<*>
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    fun getInsuranceCompanyAddressListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::insuranceCompanyAddressListAPItLiveData.isInitialized) {
            insuranceCompanyAddressListAPItLiveData = MutableLiveData()
        }
        return insuranceCompanyAddressListAPItLiveData
    }

    fun getInsuranceCompanyAddressListLiveData(): LiveData<List<InsuranceCompanyAddress>> {
        if (!::insuranceCompanyAddressListLiveData.isInitialized) {
            insuranceCompanyAddressListLiveData = MutableLiveData()
        }
        return insuranceCompanyAddressListLiveData
    }

    fun insertGarageListInDb(garageList: ArrayList<GarageDetails>) {
        // Unlike the other insert methods, this one runs the repository call inside a coroutine,
        // so it returns before the insert has necessarily happened.
        launch { roomRepository.insertGarageDetailsList(garageList) }
    }

    /**
     * Fetches the garage list and posts its ResultState to garageListListAPItLiveData. Room is not
     * read on this path.
     */
    fun getGarageList() {
        launch {
            val result = try {
                val response = getApiRepo().getGarageList().await()
                if (response.isSuccessful) {
                    // The when binds the body once, so the is check smart-casts it and status can
                    // be read without a cast.
                    when (val serverResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // 1. Read the error body as a raw string
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()

                    // 2. Build a Moshi instance to handle different JSON structures
                    val moshi = Moshi.Builder().build()

                    // 3. Try each Moshi adapter one by one
                    val errMsg1 = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBodyString)?.message
                    } catch (_: Exception) {
                        null
                    }

                    // Field errors are flattened into one comma-separated message
                    val errMsg2 = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg3 = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    // get(0) throws on an empty list, which the catch turns into null.
                    val errMsg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorList?.get(0)?.message
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg5 = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    // A missing or unreadable error code falls back to the HTTP status code
                    val errorCode = try {
                        // A missing errorCode uses the HTTP status, so any message parsed above
                        // is kept.
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode ?: response.code()
                    } catch (e: Exception) {
                        response.code()
                    }

                    // 4. Use the first message found, or a default fallback
                    val finalMessage =
                        errMsg1 ?: errMsg2 ?: errMsg3 ?: errMsg4 ?: errMsg5 ?: "Internal Server Error"

                    // Return the failure result
                    Result.Failure(finalMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val resultState =
                when (result) {
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code)
                    }

                    is Result.Success -> {
                        // Success treats the body as a ServerResponse and posts its data.
                        val serverResponse = result.body as ServerResponse<*>
                        ResultState.Success(serverResponse.data)
                    }
                }
            garageListListAPItLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Sends the params map to getBrandList with the same decoding as getGarageList and posts to
     * the same garageListListAPItLiveData. One observer therefore sees brand and garage outcomes
     * alike.
     */
    fun getBrandList(params: HashMap<String, String?>) {
        launch {
            val result = try {
                val response = getApiRepo().getBrandList(params).await()
                if (response.isSuccessful) {
                    when (val serverResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // 1. Read the error body as a raw string
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()

                    // 2. Build a Moshi instance to handle different JSON structures
                    val moshi = Moshi.Builder().build()

                    // 3. Try each Moshi adapter one by one
                    val errMsg1 = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBodyString)?.message
                    } catch (_: Exception) {
                        null
                    }

                    // Field errors are flattened into one comma-separated message
                    val errMsg2 = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg3 = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorList?.get(0)?.message
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg5 = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    // A missing or unreadable error code falls back to the HTTP status code
                    val errorCode = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode ?: response.code()
                    } catch (e: Exception) {
                        response.code()
                    }

                    // 4. Use the first message found, or a default fallback
                    val finalMessage =
                        errMsg1 ?: errMsg2 ?: errMsg3 ?: errMsg4 ?: errMsg5 ?: "Internal Server Error"

                    // Return the failure result
                    Result.Failure(finalMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val resultState =
                when (result) {
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code)
                    }

                    is Result.Success -> {
                        val serverResponse = result.body as ServerResponse<*>
                        ResultState.Success(serverResponse.data)
                    }
                }
            garageListListAPItLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Observer shared by getGarageList and getBrandList.
     */
    fun getGarageListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::garageListListAPItLiveData.isInitialized)
            garageListListAPItLiveData = MutableLiveData()
        return garageListListAPItLiveData
    }

    fun getGarageListLiveData(): LiveData<List<GarageDetails>> {
        if (!::garageListLiveData.isInitialized)
            garageListLiveData = MutableLiveData()
        return garageListLiveData
    }

    /* ----------------------- CR LIST ----------------- */

    fun checkCrListFromApiOrDb(leadOrderType: String?, crType: Int) {
        // Starts a coroutine that calls getCrList, which launches another. No Room read happens on
        // this path.
        launch {
            getCrList(leadOrderType,crType)

        }
    }

    fun getCRListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::crListListAPItLiveData.isInitialized)
            crListListAPItLiveData = MutableLiveData()
        return crListListAPItLiveData
    }

    fun getCRListLiveData(): LiveData<List<UserDetail>> {
        if (!::crListLiveData.isInitialized)
            crListLiveData = MutableLiveData()
        return crListLiveData
    }

    private fun getCrList(leadOrderType: String?, crType: Int) {
        launch {
            // Passes crType, this view model and leadOrderType to CommonFilterCrListLoader and
            // calls loadCrList from inside the coroutine.
            CommonFilterCrListLoader(crType,this@CommonFilterViewModel,leadOrderType).loadCrList()
        }
    }

    /* ----------------------- CAR VERIANT LIST ----------------- */

    fun insertCarVariantListInDb(carVariantList: ArrayList<CarVariant>) {
            // Stores variants on the caller's thread. getCarVariantList does not insert them
            // itself.
            roomRepository.insertCarVariantList(carVariantList)
    }

    fun checkCarVariantListFromApiOrDb() {
        launch {
            val carVariantList = roomRepository.getCarVariantList()
            if (carVariantList.isEmpty()) {
               getCarVariantList()
                // return@launch leaves only this coroutine, so stored rows are not posted once the
                // API fetch has been started.
                return@launch
            }
            // Reached only when Room returned at least one variant.
            carVariantListLiveData.postValue(carVariantList)

        }
    }

    private fun getCarVariantList(){
        launch {

            val apiResult = safeApiCall { getApiRepo().getCarVariant() }

            // Success casts the body to ServerResponse and posts its data, while Failure keeps the
            // message and the code.
            carVariantListListAPItLiveData.postValue(Event(when (apiResult) {
                is Result.Success -> ResultState.Success((apiResult.body as ServerResponse<*>).data)
                is Result.Failure -> ResultState.Failure(apiResult.errorMessage, apiResult.code)
            }))
        }
    }

    fun getCarVariantListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::carVariantListListAPItLiveData.isInitialized)
            carVariantListListAPItLiveData = MutableLiveData()
        return carVariantListListAPItLiveData
    }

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
            if (orderStatusList.isEmpty()) {
                getOrderStatusListList()
                // An empty table starts the API fetch and stops here, so an empty list is not
                // posted.
                return@launch
            }
            orderStatusListLiveData.postValue(orderStatusList)

        }
    }

    /**
     * Public API fetch for order status types, called with the fixed argument 103 as it stands.
     * The outcome goes to orderStatusListListAPItLiveData.
     */
    fun getOrderStatusListList() {
        launch {
            val result = getApiRepo().getOrderStatusList(103)
            // Typed as Result<ServerResponse<List<OrderStatusType>>?>, so Success carries a typed
            // body and res.body?.data needs no cast.
            val res: Result<ServerResponse<List<OrderStatusType>>?> = try {
                val response = result.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // body() is nullable, so status is compared with true; the is check above
                        // already excludes null.
                        if (response.body()?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // errorMessage is reassigned step by step. The Elvis skips each later try once
                    // a message is found, so later adapters are not even built.
                    var errorMessage: String?
                    val source: BufferedSource? = response.errorBody()?.source()
                    val error = source?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn; the first message found wins
                    errorMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }


                    errorMessage = errorMessage ?: try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(error)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }


                    errorMessage = errorMessage ?: try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }


                    // get(0) on an empty list throws, and the catch makes the result null.
                    errorMessage = errorMessage ?: try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    errorMessage = errorMessage ?: try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // A missing error code fails the whole parse and falls through to the generic failure
                    val errorCode: Int = try {
                        // With !!, a null parse or a null errorCode throws a NullPointerException,
                        // and the catch then uses the HTTP status.
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    Result.Failure(
                        errorMessage ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Success posts the typed data, or null when the body was null.
            orderStatusListListAPItLiveData.postValue(
                Event(
                    when (res) {
                        is Result.Success -> ResultState.Success(res.body?.data)
                        is Result.Failure -> ResultState.Failure(res.errorMessage, res.code)
                    }
                )
            )
        }

    }

    /**
     * Observer for the order status API outcome.
     */
    fun getOrderStatusListListAPItLiveData(): LiveData<Event<ResultState>> {
        if (!::orderStatusListListAPItLiveData.isInitialized) {
            orderStatusListListAPItLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderStatusListListAPItLiveData
    }

    /**
     * Observer for order status rows read from Room.
     */
    fun getOrderStatusListLiveData(): LiveData<List<OrderStatusType>> {
        if (!::orderStatusListLiveData.isInitialized) {
            orderStatusListLiveData = MutableLiveData<List<OrderStatusType>>()
        }
        return orderStatusListLiveData
    }

    /**
     * Stores order status types on the caller's thread. getOrderStatusListList does not insert
     * them.
     */
    fun insertOrderStatusListInDb(orderStatusList: ArrayList<OrderStatusType>) {
        roomRepository.insertOrderStatusList(orderStatusList)
    }

    /**
     * Constants readable without an instance. DRAWABLE_RIGHT and DEMO_FLEET share the value 2, so
     * comparisons should use the names rather than the number.
     */
    companion object {


        const val DRAWABLE_RIGHT = 2
        const val DEMO_FLEET = 2
        const val DEMO_FLEET_RETAIL = 11
    }
}
