package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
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
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch

// Lead calls of the view model: the dead-lead list and the lead update.
// Each call runs on a coroutine, parses the server reply and posts the outcome to its live data.
class LeadViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first read of deadDataLiveData. hitDeadData posts to this field directly, so read
     * deadDataLiveData before calling it, or the lateinit post throws.
     */
    private lateinit var unAnsweredLiveData: MutableLiveData<Event<ResultState>>
    val deadDataLiveData: LiveData<Event<ResultState>>
        get() {
            if (!(::unAnsweredLiveData.isInitialized))
                unAnsweredLiveData = MutableLiveData()
            return unAnsweredLiveData
        }

    /**
     * Created on first read of updateDataLiveData. hitUpdateLeadApi posts to this field directly,
     * so read updateDataLiveData before calling it.
     */
    private lateinit var updateLeadLiveData: MutableLiveData<Event<ResultState>>
    val updateDataLiveData: LiveData<Event<ResultState>>
        get() {
            if (!(::updateLeadLiveData.isInitialized))
                updateLeadLiveData = MutableLiveData()
            return updateLeadLiveData
        }

    fun hitUpdateLeadApi(params: HashMap<String, Any?>) {
        launch {
            // Every path below ends in a Result, which is then mapped to a ResultState and posted
            // once.
            when (val result = try {
                val response = apiRepo.hitUpdateLead(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        with(response.body() as ServerResponse<*>) {
                            // An HTTP success whose envelope has status false still counts as a
                            // failure, with an empty message and the HTTP code.
                            if (status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()
                    // The error body is read once into a string, so every adapter below can parse
                    // the same text.
                    val response = errorBody?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error shape is tried on its own. A parse that throws or lacks the
                    // field gives null, so the next shape still gets a chance.
                    val errorMap: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(response)?.message
                    } catch (exception: Exception) {
                        null
                    }
                    // All field messages are flattened in map order. For example
                    // {"a":["x","y"],"b":["z"]} gives "x, y, z".
                    val error2: String? =
                        try {
                            (moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(response)?.errors)?.values?.flatten()
                                ?.joinToString(", ")
                        } catch (exception: Exception) {
                            null
                        }
                    val error: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (exception: Exception) {
                        null
                    }
                    val error3: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(response)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The catch repeats the same parse, so a reply without errorCode throws again.
                    // The outer catch then turns it into Failure("", 500), and the messages above
                    // are dropped.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    }
                    // The first non-null message wins, in this order: message, flattened errors,
                    // single errorMessage, first JSON:API error, then
                    // ErrorMessageResponse.errorMessage.
                    Result.Failure(
                        errorMap ?: error2 ?: error ?: error3 ?: error4
                        ?: "Internal Server Error", code
                    )
                }
            } catch (exception: UnknownHostException) {
                // 101 marks an unreachable host. Timeouts and any other exception both report 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    (result.body as ServerResponse<*>).data
                        .let { ResultState.Success(it) }
                }
            }.let {
                // postValue can be called from any thread, so this works whichever dispatcher
                // launch runs on.
                updateLeadLiveData.postValue(Event(it))
            }
        }
    }

    fun hitDeadData(params: HashMap<String, Any?>) {
        launch {
            when (val result = try {
                val response = apiRepo.hitDeadData(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        with(response.body() as ServerResponse<*>) {
                            if (status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()
                    // Read once into a string so each adapter below parses the same text.
                    val response = errorBody?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The same error-shape fallbacks as the update call. The first non-null
                    // message wins, in the order used at the Failure below.
                    val errorMap: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(response)?.message
                    } catch (exception: Exception) {
                        null
                    }
                    val error2: String? =
                        try {
                            (moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(response)?.errors)?.values?.flatten()
                                ?.joinToString(", ")
                        } catch (exception: Exception) {
                            null
                        }
                    val error: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (exception: Exception) {
                        null
                    }
                    val error3: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(response)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // Without errorCode the retry throws too, so the result becomes Failure("",
                    // 500) from the outer catch.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    }
                    Result.Failure(
                        errorMap ?: error2 ?: error ?: error3 ?: error4
                        ?: "Internal Server Error", code
                    )
                }
            } catch (exception: UnknownHostException) {
                // 101 marks an unreachable host. Timeouts and other exceptions report 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    (result.body as ServerResponse<*>).data
                        .let { ResultState.Success(it) }
                }
            }.let {
                // Posted with postValue, so this works off the main thread.
                unAnsweredLiveData.postValue(Event(it))
            }
        }
    }
}
