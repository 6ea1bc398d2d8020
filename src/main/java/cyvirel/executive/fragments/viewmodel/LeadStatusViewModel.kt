/*
 * Sends a new lead to the API and reports the outcome through one LiveData stream of single-use
 * Event wrappers. addNewLead(params) runs in a coroutine and turns the HTTP response or a thrown
 * network error into a Result. It then maps that Result to a ResultState and posts it on the
 * shared adNewLeadLiveData. The parameterless addNewLead() creates that LiveData lazily, and it
 * must have run before the coroutine reaches the post, because that step reads the lateinit field
 * unconditionally.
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

class LeadStatusViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Only the parameterless addNewLead() creates this, and both overloads use the same instance.
     */
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>

    /**
     * params are handed to the repository unchanged; the outcome arrives later on the LiveData
     * returned by addNewLead(), not as a return value.
     */
    fun addNewLead(params: HashMap<String, Any?>) {
        launch {
            val response = try {
                val response = apiRepo.addNewLead(params).await()

                if (response.isSuccessful) {

                    val data = response.body()
                    // A 2xx body that is a ServerResponse still counts as a failure when its
                    // status flag is false, giving an empty message and the HTTP code.
                    if (data is ServerResponse<*>)
                        if (data.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    else
                        Result.Success(response.body(), response.code())

                } else {
                    val errorBody = response.errorBody()
                    // The error body is read once into a string, so every error format below is
                    // parsed from the same text.
                    val errorMessage = errorBody?.source()?.readUtf8()
                    val moshi: Moshi = Moshi.Builder().build()

                    // Each known error shape is tried on its own; a parse exception or a missing
                    // field yields null for that shape only, and the others are still tried.
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorMessage)?.message
                    } catch (e: java.lang.Exception) {
                        null
                    }

                    val erorrMessage = try {
                        // The message lists of all fields are flattened into one comma-separated
                        // string, e.g. lists ["a","b"] and ["c"] become "a, b, c".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorMessage)?.errors
                            ?.flatMap { it.value }?.joinToString(", ")
                    } catch (e: java.lang.Exception) {
                        null
                    }

                    val singleError = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorMessage)
                            ?.errorMessage
                    } catch (e: java.lang.Exception) {
                        null
                    }

                    val jsonErrorMessage = try {
                        // Only the first entry of the error list supplies a message.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorMessage)?.errorList
                            ?.get(0)?.message
                    } catch (e: java.lang.Exception) {
                        null
                    }

                    val errorMessageMessage =
                        try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorMessage)
                                ?.errorMessage
                        } catch (e: java.lang.Exception) {
                            null
                        }

                    // A missing error code falls back to the HTTP code
                    val errorCode = try {
                        // The same body is parsed a second time, here for its code field.
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorMessage)?.errorCode
                    } catch (e: java.lang.Exception) {
                        null
                    } ?: response.code()

                    // First error format that yields a message wins
                    val message =
                        defaultMessage ?: erorrMessage ?: singleError
                        ?: jsonErrorMessage ?: errorMessageMessage ?: "Internal Server Error"
                    Result.Failure(message, errorCode)
                }

            } catch (ex: UnknownHostException) {
                // 101 and 500 are fixed codes, not HTTP status codes, that observers receive for
                // connection and timeout failures.
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: Exception) {
                // Any other exception ends here with an empty message.
                Result.Failure("", 500)
            }


            // Reading this lateinit field throws if addNewLead() has not been called yet.
            val value = adNewLeadLiveData

            when (response) {
                is Result.Failure -> {
                    value.postValue(Event(ResultState.Failure(response.errorMessage, response.code)))
                }
                is Result.Success -> {
                    // Observers receive only the data field of the ServerResponse, not the whole
                    // body.
                    value.postValue(Event(ResultState.Success((response.body as ServerResponse<*>).data)))
                }
            }
        }
    }
    fun addNewLead(): LiveData<Event<ResultState>> {
        // Later calls return the same instance, so every observer shares one stream.
        if (!::adNewLeadLiveData.isInitialized) {
            adNewLeadLiveData = MutableLiveData()
        }
        return adNewLeadLiveData
    }
}
