/*
 * Fetches the lead sources for a channel and submits new leads through the API repository, with
 * each request started in a coroutine via launch. Each request posts a one-shot Event wrapping a
 * ResultState to its own LiveData. That LiveData is a lateinit field created by its getter, so
 * callers must call getLeadSourceLveData or the no-argument addNewLead before the matching request
 * finishes. Both requests map responses the same way: a successful HTTP reply with a false status
 * becomes a failure with an empty message, and an HTTP error body is tried against several error
 * formats to pick a message and a code.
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

class SourceSelectViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Assigned only inside getLeadSourceLveData; if getLeadSourceList posts before that getter has
     * run, reading this lateinit field throws UninitializedPropertyAccessException.
     */
    private lateinit var leadSourceLveData: MutableLiveData<Event<ResultState>>
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Awaits the repository call for the given channel, turns the outcome into a Result, then
     * posts it as a ResultState wrapped in an Event to leadSourceLveData.
     */
    fun getLeadSourceList(channel:String) {
        launch {
            val result = try {
                val response = apiRepo.getLeadSourceList(channel).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A body with status false counts as a failure even though HTTP succeeded;
                        // for example a 200 reply with status false gives Failure with an empty
                        // message and code 200.
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure(
                                "",
                                response.code()
                            )
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // The error body is read once into a string so that every adapter below can
                    // parse the same text.
                    val errorBody = response.errorBody()?.source()?.readUtf8()

                    // Try each known error body format and use the first message found
                    val moshi = Moshi.Builder().build()
                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    // Each format is parsed in its own try, so a body that doesn't fit one shape
                    // yields null for that shape instead of ending the whole decoding.
                    val defaultError = try {
                        defaultErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicError = try {
                        // All field error lists are merged into one line; for example errors
                        // {"name":["required"],"phone":["invalid"]} become "required, invalid".
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleError = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val complexError = try {
                        // Only the first entry's message is used; an empty list makes get(0)
                        // throw, which is caught and gives null.
                        jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val simpleError = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // The !! throws when errorCode is absent, so the HTTP status is used instead;
                    // for example a 422 reply without errorCode keeps code 422.
                    val code = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    // Messages are chosen in a fixed priority order, first non-null wins, and
                    // "Internal Server Error" is used only when no format produced a message.
                    Result.Failure(
                        defaultError
                            ?: (
                                    dynamicError
                                        ?: (
                                                singleError ?: (complexError
                                                    ?: (simpleError ?: "Internal Server Error"))
                                                )
                                        )
                        , code
                    )
                }
            } catch (e: UnknownHostException) {
                // An unresolvable host is reported with its own message and code 101 rather than
                // the 500 used by the other exceptions.
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                // A timeout and any other exception both use code 500, differing only in message;
                // the general catch leaves the message empty.
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // postValue is used because this coroutine may not be on the main thread; a success
            // forwards only the data field of the ServerResponse body, so a success body is
            // expected to be a ServerResponse here.
            leadSourceLveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    /**
     * The first call creates the LiveData and later calls return the same instance, so observers
     * registered at different times share one stream.
     */
    fun getLeadSourceLveData(): LiveData<Event<ResultState>> {
        if (!::leadSourceLveData.isInitialized)
            leadSourceLveData = MutableLiveData()
        return leadSourceLveData
    }

    /**
     * Sends the given parameter map to the repository and posts the mapped outcome to
     * adNewLeadLiveData, using the same success and error rules as getLeadSourceList.
     */
    fun addNewLead(params: HashMap<String, Any?>) {
        launch {
            val result = try {
                val response = apiRepo.addNewLead(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // As in getLeadSourceList, a false status turns an HTTP success into a
                        // failure with an empty message.
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure(
                                "",
                                response.code()
                            )
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // The error decoding from here down matches getLeadSourceList step for step,
                    // so any change to the format order or fallback code has to be made in both
                    // methods to keep their results consistent.
                    val errorBody = response.errorBody()?.source()?.readUtf8()

                    // Try each known error body format and use the first message found
                    val moshi = Moshi.Builder().build()
                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val defaultError = try {
                        defaultErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicError = try {
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleError = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val complexError = try {
                        jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val simpleError = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // Falls back to the HTTP status whenever the body has no errorCode or can't be
                    // parsed.
                    val code = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    Result.Failure(
                        defaultError
                            ?: (
                                    dynamicError
                                        ?: (
                                                singleError ?: (complexError
                                                    ?: (simpleError ?: "Internal Server Error"))
                                                )
                                        )
                        , code
                    )
                }
            } catch (e: UnknownHostException) {
                // Network errors are mapped the same way as in getLeadSourceList: unknown host
                // gives code 101, a timeout or any other exception gives 500.
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // adNewLeadLiveData must already exist through the no-argument addNewLead, or this
            // access throws UninitializedPropertyAccessException inside the coroutine.
            adNewLeadLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    /**
     * This no-argument overload only creates or returns the LiveData for lead submission; the
     * overload taking a map is the one that sends the request.
     */
    fun addNewLead(): LiveData<Event<ResultState>> {
        if (!::adNewLeadLiveData.isInitialized)
            adNewLeadLiveData = MutableLiveData()
        return adNewLeadLiveData
    }
}
