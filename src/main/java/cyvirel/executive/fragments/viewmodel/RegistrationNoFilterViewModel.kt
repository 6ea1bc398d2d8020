/*
 * Loads the retail car list for a registration-number filter and publishes the outcome as a
 * one-shot event. The no-argument getRegNoList creates and hands out the LiveData. The overload
 * with arguments fetches through apiRepo, turns the HTTP response, its error body or a thrown
 * network exception into a Result, then posts that as a ResultState on the same LiveData. The
 * overload posts into a lateinit field, so the getter must run before a load finishes. Error
 * bodies are tried against five error formats in a fixed priority order.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.models.orders.response.Car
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

import okhttp3.ResponseBody

class RegistrationNoFilterViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Shared by both getRegNoList overloads; it is assigned only in the no-argument getter.
     */
    private lateinit var regNoListLiveData: MutableLiveData<Event<ResultState>>
    fun getRegNoList(regNo : String?, withOrder : Long?) {
        launch {
            val response: Result<ServerResponse<List<Car>>?> = try {
                val networkCall = apiRepo.getRetailCar(regNo,withOrder).await()
                if (networkCall.isSuccessful) {
                    val body = networkCall.body()
                    // A ServerResponse whose status is false is reported as a failure with an
                    // empty message, even though the HTTP call itself succeeded.
                    if (body is ServerResponse<*>) {
                        if (!body.status) {
                            Result.Failure("", networkCall.code())
                        } else {
                            Result.Success(networkCall.body(), networkCall.code())
                        }
                    } else {
                        Result.Success(networkCall.body(), networkCall.code())
                    }
                } else {
                    val errorBody: ResponseBody? = networkCall.errorBody()
                    // The error body can only be read once, so every adapter parses the same text
                    val errorString: String? = errorBody?.source()?.readUtf8()
                    // A Moshi instance is built only when the response is unsuccessful, and all
                    // five adapters below come from it.
                    val jsonAdapter: Moshi =
                        Moshi.Builder().build()
                    val defaultErrorResponseAdapter: JsonAdapter<DefaultErrorResponse> =
                        jsonAdapter.adapter(
                            DefaultErrorResponse::class.java
                        )
                    // Each format is parsed in its own try block, so a body that does not match,
                    // or is not JSON at all, gives null for that format rather than failing the
                    // whole call.
                    val defaultMessage: String? = try {
                        defaultErrorResponseAdapter.fromJson(errorString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicErrorResponseAdapter: JsonAdapter<DynamicErrorResponse> =
                        jsonAdapter.adapter(
                            DynamicErrorResponse::class.java
                        )
                    val dynamicMessage: String? = try {
                        // Every error list in the map is merged into one string; for two keys
                        // holding [x, y] and [z], the message is "x, y, z".
                        dynamicErrorResponseAdapter.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleErrorResponseAdapter: JsonAdapter<SingleErrorResponse> =
                        jsonAdapter.adapter(
                            SingleErrorResponse::class.java
                        )
                    val singleErrorMessage: String? = try {
                        singleErrorResponseAdapter.fromJson(errorString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonErrorResponseAdapter: JsonAdapter<JsonApiErrorResponse> =
                        jsonAdapter.adapter(
                            JsonApiErrorResponse::class.java
                        )
                    val jsonErrorMessage: String? = try {
                        // An empty errorList makes get(0) throw, and the catch turns that into
                        // null.
                        jsonErrorResponseAdapter.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageResponseAdapter: JsonAdapter<ErrorMessageResponse> =
                        jsonAdapter.adapter(
                            ErrorMessageResponse::class.java
                        )
                    val genericErrorMessage: String? = try {
                        errorMessageResponseAdapter.fromJson(errorString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A body that is not an ErrorMessageResponse falls back to the HTTP status code.
                    val errorCode: Int = try {
                        errorMessageResponseAdapter.fromJson(errorString)?.errorCode ?: networkCall.code()
                    } catch (e: Exception) {
                        networkCall.code()
                    }
                    // Handle different error scenarios
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleErrorMessage
                    ?: jsonErrorMessage ?: genericErrorMessage

                    // The fallback text is used only when none of the five formats yields a
                    // message.
                    Result.Failure(errorMessage ?: "Internal Server Error", errorCode)

                }
            } catch (e: UnknownHostException) {
                // A host that cannot be resolved maps to code 101, which keeps it apart from the
                // 500 used for timeouts and other exceptions.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including one thrown while reading the error body, ends as
                // a failure with an empty message and code 500.
                Result.Failure("", 500)
            }

            // postValue is used because this runs inside a coroutine. Wrapping the state in Event
            // lets an observer handle each result once.
            regNoListLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> {
                            ResultState.Failure(response.errorMessage, response.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(response.body!!.data)
                        }
                    }
                )
            )
        }
    }
    /**
     * The LiveData is created lazily on the first call, and every later call returns that same
     * instance.
     */
    fun getRegNoList(): LiveData<Event<ResultState>> {
        if (!::regNoListLiveData.isInitialized) {
            regNoListLiveData = MutableLiveData()
        }
        return regNoListLiveData
    }
}
