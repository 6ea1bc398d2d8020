/*
 * Fetches car specs for a car type id and flag through the repository on a coroutine, turns the
 * HTTP reply into a Result, and posts it once as an Event that wraps a ResultState. A reply
 * succeeds only if it is 2xx and, when the body is a ServerResponse, its status is true. Error
 * bodies are tried against five error formats for a message, and separately against
 * ErrorMessageResponse for a code. The LiveData is created lazily by the no-argument getCarSpecs,
 * so that getter must run before a load posts, because the loading overload writes to the same
 * lateinit field.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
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

/**
 * The constructor parameters are not properties, so the apiRepo and launch used below come from
 * BaseViewModel, which also supplies the coroutine scope.
 */
class CarSpectViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {


    /**
     * Shared by both getCarSpecs overloads; it has no initializer, so it exists only after the
     * no-argument getter has run.
     */
    private lateinit var carSpecsLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Both arguments go to the repository unchanged, nulls included; the outcome is delivered only
     * through the LiveData, never returned.
     */
    fun getCarSpecs(carTypeId: String?, flag : Int?) {
        launch {
            // Every branch below yields a Result.Success or Result.Failure, so the when that maps
            // the result needs no else.
            val result = try {
                val response =
                    apiRepo.getCarSpecs(carTypeId,flag).await()
                if (response.isSuccessful) {
                    // Bodies typed as ServerResponse carry their own status flag; any other body
                    // counts as a success on the HTTP code alone.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A 2xx reply whose status is false becomes a Failure with an empty
                            // message and the HTTP code, for example 200.
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The body is read as text once and reused by every parse below; it is null
                    // when the reply has no error body.
                    val error = response.errorBody()?.source()?.readUtf8()
                    // the first error format that yields a message wins
                    var errorMsg: String? = null
                    val moshi: Moshi = Moshi.Builder().build()
                    try {
                        // try to parse the response as DefaultErrorResponse
                        val adapter1: JsonAdapter<DefaultErrorResponse> =
                            moshi.adapter(DefaultErrorResponse::class.java)
                        val defaultErrorResponse: DefaultErrorResponse? = adapter1.fromJson(error)
                        errorMsg = defaultErrorResponse?.message
                    } catch (ignored: Exception) {
                    }
                    try {
                        // try to parse the response as DynamicErrorResponse
                        val adapter5: JsonAdapter<DynamicErrorResponse> =
                            moshi.adapter(DynamicErrorResponse::class.java)
                        val errorMessageResponse: DynamicErrorResponse? = adapter5.fromJson(error)
                        // Messages from all keys are merged: lists ["a"] and ["b","c"] give "a, b,
                        // c", following the map's iteration order.
                        errorMsg = errorMsg ?: errorMessageResponse?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        // try to parse the response as SingleErrorResponse
                        val adapter2: JsonAdapter<SingleErrorResponse> =
                            moshi.adapter(SingleErrorResponse::class.java)
                        val singleErrorResponse: SingleErrorResponse? = adapter2.fromJson(error)
                        errorMsg = errorMsg ?: singleErrorResponse?.errorMessage
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        // try to parse the response as JsonApiErrorResponse
                        val adapter3: JsonAdapter<JsonApiErrorResponse> =
                            moshi.adapter(JsonApiErrorResponse::class.java)
                        val jsonApiErrorResponse: JsonApiErrorResponse? = adapter3.fromJson(error)
                        // Only the first listed error is used; an empty list makes get(0) throw,
                        // the catch swallows it, and errorMsg stays as it was.
                        errorMsg = errorMsg ?: jsonApiErrorResponse?.errorList?.get(0)?.message
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        // try to parse the response as ErrorMessageResponse
                        val adapter4: JsonAdapter<ErrorMessageResponse> =
                            moshi.adapter(ErrorMessageResponse::class.java)
                        val errorMessageResponse: ErrorMessageResponse? = adapter4.fromJson(error)
                        errorMsg = errorMsg ?: errorMessageResponse?.errorMessage
                    } catch (ignored: java.lang.Exception) {
                    }
                    // The body is parsed again on its own because the code and the message have
                    // independent fallbacks and may come from different formats.
                    val adapter: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    // the HTTP status code is used when the error code cannot be parsed
                    val errorCode: Int = try {
                        // A missing errorCode throws here and falls back to the HTTP status code,
                        // keeping errorMsg.
                        adapter.fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        // Example: a 422 reply whose body has a message but no errorCode ends as
                        // Failure(message, 422).
                        response.code()
                    }
                    // Reached when all five parses throw or give a null message.
                    if (errorMsg == null) errorMsg = "Internal Server Error"
                    Result.Failure(errorMsg, errorCode)
                }
            } catch (e: UnknownHostException) {
                // A failed host lookup gets the fixed code 101 and a fixed message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception from the call or await gives an empty message and 500.
                Result.Failure("", 500)
            }

            // posting response value to live data
            carSpecsLiveData.postValue(Event(
                when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success(result.body?.data)
                }
            ))
        }
    }

    /*****
     * to observe the value for retrieved car specs
     */
    fun getCarSpecs(): LiveData<Event<ResultState>> {
        // The stream is created on the first call; later calls return the same instance, so every
        // observer sees the same posts.
        if (!::carSpecsLiveData.isInitialized) {
            carSpecsLiveData = MutableLiveData()
        }
        return carSpecsLiveData
    }


}
