/*
 * Fetches package-deal and car-detail data through the API repository on a coroutine and publishes
 * each outcome as an Event-wrapped ResultState on its own LiveData. Both fetch methods take the
 * same path: await the response, turn a successful body into Result.Success or Result.Failure by
 * its status flag, parse an error body against several error formats, map network exceptions to
 * fixed codes, then convert the Result to a ResultState and post it. The two LiveData fields are
 * created only by their getter methods. A screen must therefore call the getter before the
 * matching fetch, because posting to an uninitialized lateinit field throws.
 */
package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.App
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
 * The constructor parameters are not properties, so apiRepo inside the methods is BaseViewModel's
 * member. The unqualified launch calls run in the coroutine scope that BaseViewModel provides.
 */
class EstimateCalculatorViewModel(app: App, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) :
    BaseViewModel(
        app,
        apiRepo,
        apiPhpRepo
    ) {
    /**
     * Both fields stay uninitialized until their getter runs, and after that each holds a single
     * instance for the ViewModel's lifetime.
     */
    private lateinit var carDetailLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var packageDetailLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Passes the car id and the optional retail deal id straight to the repository. It returns
     * nothing; the outcome arrives later on packageDetailLiveData.
     */
    fun getPackageDeal(carId: Long,retaildealid:String?) {
        launch {
            val result = try {
                // await suspends until the call completes, and a network exception thrown here is
                // handled by the catch clauses at the end of the try.
                val response = apiRepo.getPackageDeal(carId,retaildealid).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A successful HTTP response whose body reports status false still becomes
                        // a failure, with an empty message and the HTTP code, for example 200.
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // Try each known error body format in turn
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    // The error body was read into one string just above, so every adapter below
                    // parses that same text.
                    val moshi = Moshi.Builder().build()
                    val messageErrorAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMessage = try {
                        messageErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicErrorAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicError = try {
                        // The map's list values are merged into one line, so values ["a"] and
                        // ["b", "c"] give "a, b, c".
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleError = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorsAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiError = try {
                        // An empty error list makes get(0) throw, which the catch turns into null
                        // so the chain falls through to the next format.
                        jsonApiErrorsAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val message = try {
                        adapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // If the body has no errorCode, the HTTP status code is used instead, so any
                    // message parsed above is kept.
                    val errorCode = try {
                        adapter.fromJson(errorBody)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // The first non-null message wins in this order, so a DefaultErrorResponse
                    // message beats all the others. If no format yields a message, the failure
                    // carries "Internal Server Error" with the derived error code.
                    Result.Failure(errorMessage ?: dynamicError ?: singleError ?: jsonApiError
                    ?: message ?: "Internal Server Error",
                        errorCode)
                }
            } catch (e: UnknownHostException) {
                // Host lookup failures get the fixed code 101. The specific catches must come
                // before the final Exception clause, which would otherwise absorb them.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including one thrown while building the result above,
                // yields an empty message with code 500.
                Result.Failure("", 500)
            }
            // postValue hands the value to the main thread, so it can be called from the
            // coroutine. It requires that getPackageDeal() has already initialized the field.
            packageDetailLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }

    /**
     * The no-argument overload is the observer side of getPackageDeal. It creates the LiveData on
     * first call and returns the same instance afterwards, so every observer sees every posted
     * event.
     */
    fun getPackageDeal() : LiveData<Event<ResultState>> {
        if (!::packageDetailLiveData.isInitialized)
            packageDetailLiveData = MutableLiveData()

        return packageDetailLiveData
    }
    /**
     * Follows the same path as getPackageDeal but takes no parameters and reports on
     * carDetailLiveData.
     */
    fun getCarDetail() {
        launch {
            val result = try {
                val response = apiRepo.getCarDetail().await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // Try each known error body format in turn
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val messageErrorAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMessage = try {
                        messageErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicErrorAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicError = try {
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleError = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorsAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiError = try {
                        jsonApiErrorsAdapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val message = try {
                        adapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try {
                        adapter.fromJson(errorBody)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // Uses the same message precedence as the package request, ending in "Internal
                    // Server Error" when nothing parses.
                    Result.Failure(errorMessage ?: dynamicError ?: singleError ?: jsonApiError
                    ?: message ?: "Internal Server Error",
                        errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Requires that getCarDetailState() ran first, because carDetailLiveData is only
            // created there.
            carDetailLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }
    /**
     * Lazily creates carDetailLiveData on first call and then returns that same instance, which
     * getCarDetail posts to.
     */
    fun getCarDetailState() : LiveData<Event<ResultState>> {
        if (!::carDetailLiveData.isInitialized)
            carDetailLiveData = MutableLiveData()

        return carDetailLiveData
    }
}
