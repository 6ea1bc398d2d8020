package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayList

class CommonFilterViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created lazily by its getter, and getInsuranceCompanyAddressList posts to it, so the getter
     * has to run before a fetch completes.
     */
    private lateinit var insuranceCompanyAddressListAPItLiveData: MutableLiveData<Event<ResultState>>
    private val roomRepository = RoomRepository(application)
    private lateinit var insuranceCompanyAddressListLiveData: MutableLiveData<List<InsuranceCompanyAddress>>

    fun getInsuranceCompanyAddressList() {
        launch {
            val result = try {
                val apiResponse = getApiRepo().getShopAddress("SOBJ").await()
                if (apiResponse.isSuccessful) {
                    val response = apiResponse.body()
                    // A body that is not a ServerResponse counts as success. A ServerResponse
                    // counts only when its status flag is true; otherwise it fails with an empty
                    // message and the HTTP code.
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
                    // The error body is read once into a string so that each error shape below can
                    // be tried against the same text.
                    val jsonString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi = Moshi.Builder().build()
                    val adapter1: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // Each shape is parsed on its own, and a parse error gives null so a later
                    // shape can still supply the message.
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
                    val genericError = jsonString?.let { adapter5.fromJson(it) }

                    // The first non-null message wins, in this order: default message, all dynamic
                    // errors joined (for {"a":["x"],"b":["y"]} this gives "x, y"), single
                    // errorMessage, first JSON:API error, generic errorMessage, then fixed text.
                    val message = default?.message ?: dynamic?.errors?.values?.flatten()?.joinToString(", ") ?: single?.errorMessage
                    ?: jsonapi?.errorList?.getOrNull(0)?.message ?: (genericError?.errorMessage)
                    ?: "Internal Server Error"

                    // The failure code comes from the body's errorCode, not from the HTTP status.
                    Result.Failure(message, genericError?.errorCode!!)
                }
            } catch (exception: UnknownHostException) {
                // Network exceptions map to fixed codes: 101 for an unknown host, and 500 for a
                // timeout or any other exception.
                Result.Failure("Failed to connect to server", 101)
            }
            catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                Result.Failure("", 500)
            }

            // postValue can be called from any thread, so the coroutine's dispatcher does not
            // matter here.
            insuranceCompanyAddressListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            val response: ServerResponse<*> = result.body as ServerResponse<*>
                            // Observers receive only the data field of the ServerResponse.
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    fun getInsuranceCompanyAddressListAPItLiveData(): LiveData<Event<ResultState>> {
        // The first call creates it, and later calls return the same instance.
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
        roomRepository.insertGarageDetailsList(garageList)
    }
}
