package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.InsuranceCompany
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

class CommonFilterViewModel(application: Application) : BaseViewModel(application) {
    private val roomRepository = RoomRepository(application = application)
    private lateinit var insuranceCompanyListLiveData: MutableLiveData<List<InsuranceCompany?>?>
    private lateinit var insuranceCompanyListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceCompanyAddressListLiveData: MutableLiveData<List<InsuranceCompanyAddress?>?>
    fun insertInsuranceCompanyListInDb(insuranceBrokerList: ArrayList<InsuranceCompany?>) {
        roomRepository.insertInsuranceCompanyList(insuranceBrokerList)
    }

    fun checkInsuranceCompanyListFromApiOrDb() {
        launch {
            // Use the list stored in the database; fetch it from the API when it is empty
            val insuranceBrokerList: List<InsuranceCompany?> =
                roomRepository.getInsuranceCompanyList()
            // An empty table triggers the API call, whose outcome is posted to the API LiveData,
            // not to this one. The list LiveData must already exist through its getter before this
            // posts.
            if (insuranceBrokerList.isEmpty()) getInsuranceCompanyList() else insuranceCompanyListLiveData.postValue(insuranceBrokerList)
        }
    }

    fun getInsuranceCompanyList() {
        launch {
            val insuranceCompanyList = apiRepo.getInsuranceCompanyList()
            val result = try {
                // Awaiting inside the try lets connection and timeout errors map to the failures
                // below.
                val response = insuranceCompanyList.await()

                if (response.isSuccessful) {
                    // Bodies wrapped in ServerResponse carry their own status flag
                    val isHelperV2Response = response.body() is ServerResponse<*>
                    
                    // A ServerResponse whose status is false becomes a failure with an empty
                    // message, even though the HTTP call itself succeeded.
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
                    // Any body that lacks an error code, or is not JSON, throws here and ends in
                    // the generic catch below, code 500, empty message.
                    val errorCode = errorMessageAdapter.fromJson(jsonString)!!.errorCode

                    // Each error shape is tried on its own, so a failed parse only drops that
                    // candidate.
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
                        // An empty error list throws on get(0) and falls through to null like any
                        // parse failure.
                        apiErrorAdapter.fromJson(jsonString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessage = try {
                        errorMessageAdapter.fromJson(jsonString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // The first parser that yields a message wins, in this order. For example, a
                    // body with both "message" and "errors" reports only "message".
                    val message =
                        json ?: customError ?: singleError ?: apiError ?: errorMessage
                        ?: "Internal Server Error"
                    Result.Failure(message, errorCode)
                }
            } catch (e: UnknownHostException) {
                // Code 101 marks an unreachable host, as opposed to the 500 used for timeouts and
                // other errors.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // postValue is used because this runs inside a coroutine rather than on the main
            // thread.
            insuranceCompanyListAPItLiveData.postValue(Event(result.getResult()))
        }
    }

    fun getInsuranceCompanyListApiLiveData(): LiveData<Event<ResultState>> {
        // Created on first request, so posting before any observer asks for it has no LiveData to
        // post to.
        if (!::insuranceCompanyListAPItLiveData.isInitialized) insuranceCompanyListAPItLiveData =
            MutableLiveData()
        return insuranceCompanyListAPItLiveData
    }

    fun getInsuranceCompanyListLiveData(): LiveData<List<InsuranceCompany?>?> {
        if (!::insuranceCompanyListLiveData.isInitialized) insuranceCompanyListLiveData = MutableLiveData()
        return insuranceCompanyListLiveData
    }

    fun insertInsuranceCompanyAddressListInDb(insuranceCompanyAddressList: ArrayList<InsuranceCompanyAddress?>) {
        roomRepository.insertInsuranceCompanyAddressList(insuranceCompanyAddressList)
    }

    fun checkInsuranceCompanyAddressListFromApiOrDb() {
        launch {
            // Use the list stored in the database; fetch it from the API when it is empty
            val insuranceCompanyAddressList: List<InsuranceCompanyAddress?> =
                roomRepository.getInsuranceCompanyAddressList()
            if (insuranceCompanyAddressList.isEmpty()) getInsuranceCompanyAddressList() else insuranceCompanyAddressListLiveData.postValue(
                insuranceCompanyAddressList
            )
        }
    }

}
