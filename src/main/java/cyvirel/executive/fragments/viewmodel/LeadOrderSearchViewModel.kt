/*
 * Runs lead-related API calls in coroutines and turns each HTTP response into a ResultState. Each
 * method awaits a deferred response from apiRepo. A 2xx body becomes Result.Success unless it is a
 * ServerResponse whose status is false. An error body becomes Result.Failure by trying several
 * error formats in a fixed order. Lookup and add-lead results are posted into their own lazily
 * created MutableLiveData, so the matching no-argument getter must run before the request method,
 * or the lateinit field is still unset when the post happens.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIPythonOldRepo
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
 * apiRepo and apiPhpRepo are passed through to BaseViewModel, and the apiRepo calls below come
 * from there.
 */
class LeadOrderSearchViewModel(
    app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp, private val apiPythonRepo: APIPythonOldRepo
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Holds lookup results; it exists only once getOrderLeadDetail() has run, and every later call
     * to that getter returns this same instance.
     */
    private lateinit var leadOrderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Holds add-lead results under the same lazy rule, created by addNewLead() with no arguments.
     */
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Looks up lead or order details for a mobile number; a null number is passed on to the
     * repository unchanged.
     */
    fun getOrderLeadDetail(mobile: String?) {
        launch {
            // Only the await below sits inside the try, so the mapping to Failure covers errors
            // that surface when awaiting.
            val leadData = apiRepo.getOrderLedDerail(mobile)
            val result = try {
                val response = leadData.await()
                // On HTTP 2xx a ServerResponse body decides by its status flag: status false with
                // code 200 gives Failure with an empty message and code 200. Any other body,
                // including a null one, counts as Success.
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Reads the whole error body as UTF-8; when there is no body, each parse below
                    // yields no message, either by returning null or by throwing into its catch.
                    val error = response.errorBody()?.source()?.readUtf8()
                    // A new Moshi instance with no added adapters is built for each failed
                    // response.
                    val moshi = Moshi.Builder().build()
                    // each known error body format is tried in turn; a failed parse counts as no message
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Joins every message from all map values in order, so values [x] and [y, z]
                    // give "x, y, z".
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        // Only the first listed error is used; an empty list throws at get(0) and
                        // lands in the catch as null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // One adapter serves both the message parse and the code parse, so the body is
                    // read twice as the same type.
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessage = try {
                        errorMessageAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode = try {
                        // If the error body has no readable errorCode, the HTTP status code of the
                        // response is used instead, and the parsed message is kept.
                        errorMessageAdapter.fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    // The first non-null message in this order wins. A body that only fills
                    // errorMessage yields that text with its errorCode, and if nothing parses the
                    // result is "Internal Server Error" with the HTTP status code.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: errorMessage
                        ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // A failed host lookup maps to the fixed code 101, timeouts to 500, and any other
                // exception to 500 with an empty message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // postValue may be called from any thread and delivers on the main thread, so the
            // coroutine's dispatcher does not matter here. This throws if getOrderLeadDetail() was
            // never called.
            leadOrderListLiveData.postValue(Event(when (result) {
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code)
                }
                is Result.Success -> {
                    // Success exposes only the data field of the ServerResponse, leaving out its
                    // status and the HTTP code.
                    ResultState.Success((result.body as ServerResponse<*>).data)
                }
            }))
        }
    }


    /**
     * Getter paired with the lookup request; it creates the LiveData on first use so observers can
     * attach before any result is posted.
     */
    fun getOrderLeadDetail(): LiveData<Event<ResultState>> {
        if (!::leadOrderListLiveData.isInitialized) leadOrderListLiveData = MutableLiveData()
        return leadOrderListLiveData
    }

    /**
     * Passes params to apiRepo.addNewLead and posts the mapped result to adNewLeadLiveData, using
     * the same parsing and fallback steps as the lookup.
     */
    fun addNewLead(params:HashMap<String,Any?>) {
        launch {
            val addNewData = apiRepo.addNewLead(params)
            val result = try {
                val response = addNewData.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            // Success keeps the whole body, and the data field is picked out only
                            // when the ResultState is built below.
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val error = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // each known error body format is tried in turn; a failed parse counts as no message
                    val defaultMessage = try {
                        // Tried first, so a body that fills both message and errorMessage reports
                        // message.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessage = try {
                        errorMessageAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing errorCode falls back to the HTTP status code of the response.
                    val errorCode = try {
                        // With a parseable errorCode the server's own code replaces the HTTP
                        // status, for example errorCode 7 on a 400 gives code 7.
                        errorMessageAdapter.fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: errorMessage
                        ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // Same fixed codes as the lookup: 101 for an unknown host, 500 for timeouts and
                // any other exception.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // addNewLead() with no arguments must have run first, or the lateinit field is unset
            // and this post throws.
            adNewLeadLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Lazily creates the add-lead LiveData and returns the same instance on each call.
     */
    fun addNewLead(): LiveData<Event<ResultState>> {
        if (!::adNewLeadLiveData.isInitialized) adNewLeadLiveData = MutableLiveData()
        return adNewLeadLiveData
    }

    /**
     * Sends params through apiRepo.postUserActivity with the same success and error mapping as the
     * other two requests.
     */
    fun postUserActivity(params:HashMap<String,Any?>) {
        launch {
            val addNewData = apiRepo.postUserActivity(params)
            val result = try {
                val response = addNewData.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A false status still yields Failure with an empty message and the
                            // HTTP code, the same as in the other requests.
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val error = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // each known error body format is tried in turn; a failed parse counts as no message
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessage = try {
                        errorMessageAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // As above, the HTTP status code stands in when the body has no readable
                    // errorCode, so a 422 with an unparseable body gives code 422.
                    val errorCode = try {
                        errorMessageAdapter.fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: errorMessage
                        ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // A failed host lookup again maps to 101, and timeouts and other exceptions map to
                // 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Converts the result to a ResultState with the same branches as the other requests,
            // reading data from the ServerResponse body on success.
            when (result) {
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code)
                }

                is Result.Success -> {
                    ResultState.Success((result.body as ServerResponse<*>).data)
                }
            }
        }
    }
}
