package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.MutableLiveData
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
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Loads filter data from the API and posts each outcome as an Event-wrapped ResultState to the
 * matching LiveData.
 */
class CommonFilterViewModel() : BaseViewModel() {

    private lateinit var carVariantData: MutableLiveData<Event<ResultState>>
    private lateinit var garageDriverLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Fetches car variants for carTypeId and posts the result to carVariantData. Every path,
     * including thrown exceptions, ends in exactly one post.
     */
    fun getCarVariantData(carTypeId: String) {
        launch {
            val result = try {
                val response = getApiRepo().getCarVariantData(carTypeId).await()
                if (response.isSuccessful) {
                    val serverResponse = response.body()
                    // Bodies that are not ServerResponse count as success on the HTTP status
                    // alone. Only ServerResponse carries a status flag to check.
                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A 2xx reply with status false still fails, with an empty message and
                            // the HTTP code, for example 200.
                            Result.Failure(String(), response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once as UTF-8 so every adapter below parses the same
                    // text.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    var errorType1: String? = null
                    var errorType2: String? = null
                    var errorType3: String? = null
                    var errorType4: String? = null
                    var errorType5: ErrorMessageResponse? = null

                    // Try each known error body format; the first message found is used.
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Each format is parsed in its own try, so a mismatch only leaves that slot
                    // null and the later formats still run.
                    try {
                        val errorResponse = defaultAdapter.fromJson(errorBody)
                        errorType1 = errorResponse?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = dynamicAdapter.fromJson(errorBody)
                        // All messages from every field are joined, so
                        // {"errors":{"name":["x","y"]}} gives "x, y".
                        errorType2 = errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = singleAdapter.fromJson(errorBody)
                        errorType3 = errorResponse?.errorMessage
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = jsonApiAdapter.fromJson(errorBody)
                        // Only the first entry is used. An empty list gives null and falls through
                        // to the next format.
                        errorType4 = errorResponse?.errorList?.getOrNull(0)?.message
                    } catch (e: Exception) {
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    try {
                        errorType5 = errorMessageAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                    }

                    // The first non-null message wins in this fixed order. If a body has both
                    // message and errorMessage, message is used.
                    val finalErrorMessage = errorType1 ?: errorType2 ?: errorType3 ?: errorType4 ?: errorType5?.errorMessage ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, errorType5?.errorCode!!)
                }
            } catch (e: UnknownHostException) {
                // Code 101 marks an unreachable host. This lets observers tell it apart from a
                // timeout, which is given 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // This catch must stay last, because the two catches above handle subclasses of
                // Exception.
                Result.Failure("", 500)
            }

            // postValue rather than setValue, since this coroutine may not run on the main thread.
            when (result) {
                is Result.Failure -> {
                    carVariantData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }

                is Result.Success -> {
                    carVariantData.postValue(
                        Event(
                            ResultState.Success(
                                result.body.data
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Same flow and error fallbacks as getCarVariantData, but it calls getAssignDriver and posts
     * to garageDriverLiveData.
     */
    fun getAssignDriver(carTypeId: String) {
        launch {
            val result = try {
                val response = getApiRepo().getAssignDriver(carTypeId).await()
                if (response.isSuccessful) {
                    val serverResponse = response.body()
                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(String(), response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    var errorType1: String? = null
                    var errorType2: String? = null
                    var errorType3: String? = null
                    var errorType4: String? = null
                    var errorType5: ErrorMessageResponse? = null

                    // Try each known error body format; the first message found is used.
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // As above, each format gets its own try so one failed parse does not stop the
                    // others.
                    try {
                        val errorResponse = defaultAdapter.fromJson(errorBody)
                        errorType1 = errorResponse?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = dynamicAdapter.fromJson(errorBody)
                        errorType2 = errorResponse?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = singleAdapter.fromJson(errorBody)
                        errorType3 = errorResponse?.errorMessage
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = jsonApiAdapter.fromJson(errorBody)
                        errorType4 = errorResponse?.errorList?.getOrNull(0)?.message
                    } catch (e: Exception) {
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    try {
                        errorType5 = errorMessageAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                    }

                    // The message order matches getCarVariantData: message, then joined errors,
                    // errorMessage, the first list entry, and finally the last format.
                    val finalErrorMessage = errorType1 ?: errorType2 ?: errorType3 ?: errorType4 ?: errorType5?.errorMessage ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, errorType5?.errorCode!!)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            when (result) {
                is Result.Failure -> {
                    garageDriverLiveData.postValue(
                        Event(
                            ResultState.Failure(
                                result.errorMessage,
                                result.code
                            )
                        )
                    )
                }

                is Result.Success -> {
                    garageDriverLiveData.postValue(
                        Event(
                            ResultState.Success(
                                result.body.data
                            )
                        )
                    )
                }
            }
        }
    }

}
