/*
 * Fetches car details for a registration number on a coroutine and posts the outcome, wrapped in
 * an Event, to a LiveData that observers read through getCarInfo. getCarInfo must be called before
 * getCarInfoApi, because only getCarInfo creates the lateinit field, and posting to it before then
 * throws. The HTTP outcome is first reduced to a Result, with error bodies tried against several
 * error shapes, and that Result is then mapped to a ResultState.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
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

class MoreCarInfoViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Created only in getCarInfo; the fetch coroutine posts to it and observers read it through
     * the same instance.
     */
    private lateinit var getCarInfoLiveData : MutableLiveData<Event<ResultState>>

    fun getCarInfoApi(registerationNo: String) {
        launch {
            val carinfo = apiRepo.getCarinfo(registerationNo)

            val result:Result<Any?> = try {
                // await suspends until the call completes; exceptions thrown here are handled by
                // the catch blocks at the end of the try.
                val response = carinfo.await()
                if (response.isSuccessful) {
                    if(response.body() is ServerResponse<*>) {
                        // A successful HTTP reply whose ServerResponse has status false still
                        // becomes a failure, with an empty message and the HTTP code, for example
                        // 200.
                        if((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        }
                        else
                            Result.Failure("", response.code())
                    }
                    else
                        Result.Success(response.body(), response.code())

                } else {
                    /*Failure*/
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    // The same error body is parsed with each adapter in turn, and each parse has
                    // its own try, so a shape that does not match gives null instead of ending the
                    // whole chain.
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorData = try {
                        defaultErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val arrayCaseErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val arrayCaseErrorData = try {
                        // Flattens the message lists under every key into one string, so
                        // {"errors":{"a":["x"],"b":["y"]}} gives "x, y".
                        arrayCaseErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleArrayCaseErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleArrayCaseErrorData = try {
                        singleArrayCaseErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorData = try {
                        // Only the message of the first entry in the error list is used.
                        jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageData = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // Parsed again in its own try. A missing errorCode or unparsable body falls
                    // back to the HTTP status code.
                    val errorMessageCodeData = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorCode
                    } catch (e: Exception) {
                        null
                    } ?: response.code()

                    // The first non-null message wins, in the order the adapters were tried; if
                    // none parsed, "Internal Server Error" is sent with the parsed or HTTP code.
                    Result.Failure(defaultErrorData?:
                    arrayCaseErrorData?: singleArrayCaseErrorData?:jsonApiErrorData?:
                    errorMessageData?: "Internal Server Error", errorMessageCodeData)
                }
            } catch (e: UnknownHostException) {
                // An unknown host maps to code 101; timeouts and any other exception map to 500,
                // the latter with an empty message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // postValue lets the value be set from any thread, and a success passes on only the
            // data field of the ServerResponse.
            getCarInfoLiveData.postValue( Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }

    fun getCarInfo(): LiveData<Event<ResultState>> {
        // Checking the lateinit field means repeated calls return the same instance, so existing
        // observers stay attached.
        if (!this::getCarInfoLiveData.isInitialized) {
            getCarInfoLiveData = MutableLiveData()
        }
        return getCarInfoLiveData
    }

}
