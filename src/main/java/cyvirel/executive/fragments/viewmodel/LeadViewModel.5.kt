package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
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
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

class LeadViewModel: BaseViewModel() {
    private lateinit var crListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var editTakeRateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveEditTakeRateLiveData: MutableLiveData<Event<ResultState>>

    fun getCrListLiveData(): LiveData<Event<ResultState>> {
        // The instance is created once and reused, so every caller observes the same LiveData.
        crListLiveData = if (::crListLiveData.isInitialized)
            crListLiveData else MutableLiveData()
        return crListLiveData
    }

    fun getGarageListListAPItLiveData(): LiveData<Event<ResultState>> {
        garageListListAPItLiveData = if (::garageListListAPItLiveData.isInitialized)
            garageListListAPItLiveData else MutableLiveData()
        return garageListListAPItLiveData
    }

    fun getEditTakeRateLiveData(): LiveData<Event<ResultState>> {
        editTakeRateLiveData = if (::editTakeRateLiveData.isInitialized)
            editTakeRateLiveData else MutableLiveData()
        return editTakeRateLiveData
    }

    fun saveEditTakeRate(): LiveData<Event<ResultState>> {
        saveEditTakeRateLiveData = if (::saveEditTakeRateLiveData.isInitialized)
            saveEditTakeRateLiveData else MutableLiveData()
        return saveEditTakeRateLiveData
    }

    fun getCrList(params: HashMap<String, Any>) {
        launch {
            val result = try {
                val response = apiRepo.getCrListAccordingToFilter(params).await()
                if (response.isSuccessful) {
                    if(response.body() is ServerResponse<*>) {
                        val apiResponse = response.body() as ServerResponse<*>
                        // A status of false counts as a failure even though HTTP succeeded, so the
                        // code passed on is the success code, e.g. 200, with an empty message.
                        if(apiResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else Result.Success(response.body(), response.code())
                } else {
                    // The error body is tried against each known error format in turn
                    val errorResponseString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        defaultAdapter.fromJson(errorResponseString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        // All field error lists are merged into one string, e.g.
                        // {"a":["x"],"b":["y","z"]} gives "x, y, z".
                        dynamicAdapter.fromJson(errorResponseString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleAdapter.fromJson(errorResponseString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        // An empty errorList makes get(0) throw, which is caught and gives null.
                        jsonApiAdapter.fromJson(errorResponseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageAdapter: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageAdapter.fromJson(errorResponseString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // errorCode is required. If it is absent, !! throws, the catch repeats the
                    // same parse and throws again, and the outer catch turns this into Failure("",
                    // 500).
                    val errorCodeResponse = try {
                        errorMessageAdapter.fromJson(errorResponseString)?.errorCode!!
                    } catch (e: Exception) {
                        errorMessageAdapter.fromJson(errorResponseString)?.errorCode!!
                    }
                    // The first non-null message wins, in this order, so a body matching several
                    // formats takes the earliest one. If none match, the fixed "Internal Server
                    // Error" text is used.
                    val errorMessage = defaultErrorResponse ?:
                    dynamicErrorResponse ?:
                    singleErrorResponse ?:
                    jsonApiErrorResponse ?:
                    errorMessageResponse ?:
                    "Internal Server Error"

                    Result.Failure(errorMessage, errorCodeResponse)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch(e: Exception){
                Result.Failure("", 500)
            }

            // crListLiveData is lateinit, so getCrListLiveData() must run before this point;
            // otherwise posting throws and the result is lost.
            crListLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

}
