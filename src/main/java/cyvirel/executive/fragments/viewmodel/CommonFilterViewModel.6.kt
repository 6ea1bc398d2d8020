package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

/**
 * Fetches the insurance broker list from the API, maps failures to result states, and lazily
 * creates the live data for insurance brokers, pending mobile orders and reason lists.
 */
class CommonFilterViewModel: BaseViewModel() {

    //region observable
    private lateinit var insuranceBrokerListAPItLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var insuranceBrokerListLiveData: MutableLiveData<List<InsuranceBroker>>
    private lateinit var getReasonListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getPendingMobilOrder: MutableLiveData<Event<ResultState>>

    fun getInsuranceBrokerList(){
        launch {
            val request = getApiRepo().getAllInsuranceBroker()
            val result = try {
                val response = request.await()
                if (response.isSuccessful) {
                    // A body that is not a ServerResponse, including a null body, counts as
                    // success with no status check.
                    when (response.body() is ServerResponse<*>) {
                        true -> {
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())

                            } else {
                                // A false status becomes a failure with an empty message but keeps
                                // the HTTP code.
                                Result.Failure("", response.code())
                            }
                        }
                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    val source = response.errorBody()?.source()
                    // A missing error body leaves jsonString null, so every format below falls
                    // back to null.
                    val jsonString = source?.readUtf8()

                    val moshi = Moshi.Builder().build()
                    // Try each known error body format in turn
                    val defaultAdapter =
                        moshi.adapter(cyvirel.executive.network.error.DefaultErrorResponse::class.java)
                    // A body that does not match this format becomes null instead of throwing, so
                    // the next format is still tried.
                    val message = try {
                        defaultAdapter.fromJson(jsonString)?.message

                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter =
                        moshi.adapter(cyvirel.executive.network.error.DynamicErrorResponse::class.java)
                    var dynmaicMsg = try {
                        // Every message under every key is flattened into one string, e.g.
                        // {"a":["x"],"b":["y"]} gives "x, y".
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
                        // Only the first entry of the error list is reported.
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

                    // The first format that yields a non-null message wins, in the order the
                    // adapters are tried above. If none matches, the generic text is used.
                    val errorMsg = message ?: dynmaicMsg ?: singleMsg ?: jsonResMsg ?: singleErrorMsg ?: "Internal Server Error"


                    Result.Failure(errorMsg, code)
                }

            } catch (e: UnknownHostException) {
                //no internet
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception gives an empty message with code 500.
                Result.Failure("", 500)
            }

            // getInsuranceBrokerListApiLiveData must be called before this request finishes,
            // because that getter is the only place this lateinit property is assigned. postValue
            // is used because, unlike setValue, it may be called off the main thread.
            insuranceBrokerListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is cyvirel.executive.network.Result.Success -> {
                            ResultState.Success(result.body.data)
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

    fun getInsuranceBrokerListApiLiveData(): LiveData<Event<ResultState>> {
        // The instance is created once, so every caller observes the same LiveData.
        if (!::insuranceBrokerListAPItLiveData.isInitialized)
            insuranceBrokerListAPItLiveData = MutableLiveData()

        return insuranceBrokerListAPItLiveData
    }

    fun getInsuranceBrokerListLiveData(): LiveData<List<InsuranceBroker>> {
        if (!::insuranceBrokerListLiveData.isInitialized)
            insuranceBrokerListLiveData = MutableLiveData()

        return insuranceBrokerListLiveData
    }

    fun getPendingMobilOrderLiveData(): LiveData<Event<ResultState>> {
        if (!::getPendingMobilOrder.isInitialized)
            getPendingMobilOrder = MutableLiveData()

        return getPendingMobilOrder
    }




    fun hitReasonListLiveData(): LiveData<Event<ResultState>> {
        if (!::getReasonListLiveData.isInitialized)
            getReasonListLiveData = MutableLiveData()

        return getReasonListLiveData
    }
}
