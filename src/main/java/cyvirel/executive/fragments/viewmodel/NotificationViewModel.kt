/*
 * Fetches order notifications for an optional category through the API repository and publishes
 * the outcome as a ResultState wrapped in Event. A caller first gets the LiveData from the
 * no-argument accessor, which creates it, and then starts the fetch. The coroutine awaits the HTTP
 * response, turns it into a Result success or failure, maps that to ResultState and posts it to
 * that same LiveData. Error bodies are parsed against several known formats to find a readable
 * message.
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

class NotificationViewModel(app: Application, apiRepo : APIRepository, apiPhpRepo : APIRepositoryPhp) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Only the no-argument accessor creates this, and the fetch posts into it, so the accessor
     * must be called at least once before the fetch.
     */
    private lateinit var notificationLiveData: MutableLiveData<Event<ResultState>>


    fun getOrderNotification(category: Int?) {
        launch {
            // The request is started here but awaited inside the try below, so exceptions thrown
            // by await are caught and turned into failures.
            val orderNotifications = apiRepo.getOrderNotifications(category)
            val response : Result<*> = try {
                val apiResponse = orderNotifications.await()
                if (apiResponse.isSuccessful) {
                    if (apiResponse.body() is ServerResponse<*>) {
                        // Even on HTTP success, a ServerResponse body with status false becomes a
                        // failure with an empty message. Bodies of any other type pass through as
                        // success.
                        if ((apiResponse.body() as ServerResponse<*>).status) {
                            Result.Success(apiResponse.body(), apiResponse.code())
                        } else {
                            Result.Failure("", apiResponse.code())
                        }
                    } else {
                        Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    // The whole error body is read as UTF-8. It is null when the response has no
                    // error body.
                    val errorBody = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Each format is parsed on its own, and any exception yields null, so one
                    // format failing never stops the next one from being tried.
                    val defaultMessage = try {
                        defaultAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicMessage = try {
                        // This joins every message from every error list. For example, lists [a]
                        // and [b, c] become "a, b, c".
                        dynamicAdapter.fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleMessage = try {
                        singleAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiMessage = try {
                        // Only the first entry is used. An empty list throws in get(0), and that
                        // is caught as null.
                        jsonApiAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessage = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // An unreadable body or a missing errorCode falls back to the HTTP status
                    // code.
                    val errorCode = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorCode!!
                    } catch (e: Exception) {
                        apiResponse.code()
                    }

                    // The first non-null message wins, in the order the formats were tried. If
                    // none parse, the fixed fallback text is used.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: errorMessage
                        ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e : UnknownHostException) {
                // These specific exceptions are caught before the general Exception so they keep
                // their own messages and codes. Code 101 marks an unreachable host.
                Result.Failure("Failed to connect to server", 101)
            } catch (e : SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e : Exception) {
                Result.Failure("", 500)
            }
            // A success unwraps the data field of the ServerResponse body. A failure carries its
            // message and code unchanged.
            val state = when(response){
                is Result.Success -> ResultState.Success((response.body as ServerResponse<*>).data)
                is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
            }


            // postValue hands the state to the main thread, so this works whichever dispatcher the
            // coroutine runs on.
            notificationLiveData.postValue(Event(state))
        }

    }

    /**
     * The LiveData is created on the first call, and the same instance is returned afterward, so
     * observers and the fetch share it.
     */
    fun getOrderNotification() : LiveData<Event<ResultState>> {
        if (!::notificationLiveData.isInitialized) {
            notificationLiveData = MutableLiveData()
        }
        return notificationLiveData
    }
}
