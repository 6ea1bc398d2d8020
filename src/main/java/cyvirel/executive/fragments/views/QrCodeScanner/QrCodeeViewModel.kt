/*
 * Sends three device-related requests through the API repository and reports each outcome to the
 * UI through its own LiveData. Each hit method launches a coroutine and awaits the HTTP response.
 * It turns the response into a Result: a success, a failure the server flags in a 2xx body, a
 * message parsed from the error body, or a network exception. That Result is wrapped as a
 * ResultState inside an Event and posted. The LiveData fields are created only by the three
 * getters, so the matching getter has to run before a request completes, because the posting step
 * reads the lateinit field directly.
 */
package cyvirel.executive.fragments.views.QrCodeScanner

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.QrCodeScanner.obdscan.LocoObdScan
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
 * The hit methods read apiRepo as a member inherited from BaseViewModel, since these constructor
 * parameters are not declared as properties and are not visible inside member functions.
 */
class QrCodeeViewModel (
        app : Application, apiRepo: APIRepository,apiPhpRepo: APIRepositoryPhp,) :
    BaseViewModel(app, apiRepo,apiPhpRepo) {

    /**
     * Receives results of hitRegisterDevice and is exposed by getRegisterDeviceToken; it stays
     * unassigned until that getter runs.
     */
    private lateinit var carDataLiveDouble: MutableLiveData<Event<ResultState>>
    /**
     * Receives results of hitLocoNovRegisterDevice; assigned on the first getLoconovRegisterDevice
     * call.
     */
    private lateinit var loconovRegisterDevice: MutableLiveData<Event<ResultState>>
    /**
     * Receives results of hitConnectAndSaveData; assigned on the first getConnectAndSaveData call.
     */
    private lateinit var connectAndSaveData: MutableLiveData<Event<ResultState>>
    /**
     * Sends the parameter map to the register-device endpoint and posts the outcome to
     * carDataLiveDouble, so getRegisterDeviceToken must have been called before the reply arrives.
     */
    fun hitRegisterDevice(params: HashMap<String, Any?>) {
        // The request and its classification run inside the coroutine, so the method returns at
        // once and the caller learns the outcome only through LiveData.
        launch {
            // result is the value of the try expression: every branch and every catch yields a
            // Result, so the when below always receives Success or Failure.
            val result =
                try {
                    // await suspends until the deferred call finishes; connection errors thrown
                    // here fall through to the catch clauses at the end.
                    val response = apiRepo.hitRegisterDevice(params).await()
                    // isSuccessful covers HTTP codes 200 to 299; any other code goes to the
                    // error-body parsing branch.
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        if (responseBody is ServerResponse<*>) {
                            // A 2xx reply can still report failure through its status flag; for
                            // example HTTP 200 with status false becomes Failure("", 200),
                            // carrying no message.
                            if (responseBody.status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        } else {
                            // Bodies of any other type, including a null body, count as success
                            // and are passed on unchanged.
                            Result.Success(response.body(), response.code())
                        }
                    } else {
                        // The error body is read as UTF-8 once and the same string is reused by
                        // every parse below; it is null when the response has no error body.
                        val jsonString = response.errorBody()?.source()?.readUtf8()
                        // A new Moshi instance is built for each failed request, with no custom
                        // adapters added.
                        val moshi = Moshi.Builder().build()
                        // Try each known error body format; the first message found wins
                        val defaultErrorcheck = moshi.adapter(DefaultErrorResponse::class.java).let {
                            try {
                                // Any parse exception, such as malformed JSON or a body in another
                                // shape, makes this check null instead of aborting the branch.
                                it.fromJson(jsonString)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val dynamicErrorcheck = moshi.adapter(DynamicErrorResponse::class.java).let {
                            try {
                                // Every field's error list is flattened in the map's iteration
                                // order and joined; for example
                                // {"email":["taken"],"phone":["bad"]} becomes "taken, bad".
                                it.fromJson(jsonString)?.errors?.values?.flatten()?.joinToString(", ")
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val singleErrorcheck = moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errorMessage
                            } catch (e: Exception) {
                                null
                            }
                        }

                        val jsonApiErrorcheck = moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                // Only the first entry's message is kept; an empty list makes
                                // get(0) throw, and the catch turns that into null.
                                it.fromJson(jsonString)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        // Reads errorMessage from the same model that supplies errorCode just
                        // below, so both can come from one body.
                        val errorMessageResponse =
                            moshi.adapter(ErrorMessageResponse::class.java).let {
                                try {
                                    it.fromJson(jsonString)?.errorMessage
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        // A body without errorCode falls back to the HTTP status code, so a
                        // message parsed above is still reported.
                        val errorCode: Int =
                            try {
                                // The body is parsed a second time here; the !! turns a missing or
                                // null errorCode into an exception, which the catch handles.
                                moshi.adapter(ErrorMessageResponse::class.java).fromJson(jsonString)?.errorCode!!
                            } catch (e: Exception) {
                                response.code()
                            }

                        // The last fallback is a non-null literal, so the !! on the next line
                        // cannot throw; for example a 503 reply with an empty or unparsable body
                        // yields Failure("Internal Server Error", 503).
                        val errorMessage: String? =
                            defaultErrorcheck ?: dynamicErrorcheck ?: singleErrorcheck ?: jsonApiErrorcheck
                            ?: errorMessageResponse ?: "Internal Server Error"
                        Result.Failure(errorMessage!!, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    // A failed host lookup reports the fixed code 101 with a readable message,
                    // while a timeout below reports 500.
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    // Every other failure ends here with an empty message and code 500.
                    Result.Failure("", 500)
                }
            // postValue can be called from any thread. If the field was never assigned, reading it
            // throws here, outside the try, so that exception is not turned into a Failure.
            when (result) {
                is Result.Failure -> carDataLiveDouble.postValue(
                    Event(
                        ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    )
                )
                is Result.Success -> carDataLiveDouble.postValue(
                    Event(
                        ResultState.Success(
                            result.body
                        )
                    )
                )
            }
        }
    }
    /**
     * Follows the same flow as hitRegisterDevice, but it sends a LocoObdScan model instead of a
     * parameter map and posts to loconovRegisterDevice, which getLoconovRegisterDevice must have
     * created first.
     */
    fun hitLocoNovRegisterDevice(locoObdModel: LocoObdScan) {
        launch {
            val result =
                try {
                    val response = apiRepo.hitLocoNovRegisterDevice(locoObdModel).await()
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        if (responseBody is ServerResponse<*>) {
                            // Here too, a 2xx reply whose status is false gives an empty message
                            // along with the HTTP code.
                            if (responseBody.status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        } else {
                            Result.Success(response.body(), response.code())
                        }
                    } else {
                        // readUtf8 consumes the error body's source, which is why every format
                        // below parses this one string instead of reading the body again.
                        val jsonString = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        // Try each known error body format; the first message found wins
                        val defaultErrorcheck = moshi.adapter(DefaultErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val dynamicErrorcheck = moshi.adapter(DynamicErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errors?.values?.flatten()?.joinToString(", ")
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val singleErrorcheck = moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errorMessage
                            } catch (e: Exception) {
                                null
                            }
                        }

                        // The checks keep the same order as in hitRegisterDevice:
                        // DefaultErrorResponse, DynamicErrorResponse, SingleErrorResponse, the
                        // first entry of JsonApiErrorResponse, then ErrorMessageResponse.
                        val jsonApiErrorcheck = moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val errorMessageResponse =
                            moshi.adapter(ErrorMessageResponse::class.java).let {
                                try {
                                    it.fromJson(jsonString)?.errorMessage
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        val errorCode: Int =
                            try {
                                // A code parsed from the body takes precedence over the HTTP
                                // status whenever the field is present.
                                moshi.adapter(ErrorMessageResponse::class.java).fromJson(jsonString)?.errorCode!!
                            } catch (e: Exception) {
                                response.code()
                            }

                        val errorMessage: String? =
                            defaultErrorcheck ?: dynamicErrorcheck ?: singleErrorcheck ?: jsonApiErrorcheck
                            ?: errorMessageResponse ?: "Internal Server Error"
                        // Because the code can come from the body, observers may receive a value
                        // that differs from response.code().
                        Result.Failure(errorMessage!!, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    // Any other exception, including one thrown by the repository call itself,
                    // ends as Failure with an empty message and code 500.
                    Result.Failure("", 500)
                }
            // Posting needs loconovRegisterDevice to be assigned already; otherwise the lateinit
            // read throws here.
            when (result) {
                is Result.Failure -> loconovRegisterDevice.postValue(
                    Event(
                        ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    )
                )
                is Result.Success -> loconovRegisterDevice.postValue(
                    Event(
                        ResultState.Success(
                            result.body
                        )
                    )
                )
            }
        }
    }
    /**
     * Sends the parameter map to the connect-and-save endpoint and posts the outcome to
     * connectAndSaveData, so getConnectAndSaveData must run before the reply arrives.
     */
    fun hitConnectAndSaveData(params: HashMap<String, Any?>) {
        launch {
            val result =
                try {
                    val response = apiRepo.hitConnectAndSaveData(params).await()
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        if (responseBody is ServerResponse<*>) {
                            // As in the other two methods, a false status in a 2xx body yields
                            // Failure with an empty message and the HTTP code.
                            if (responseBody.status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        } else {
                            Result.Success(response.body(), response.code())
                        }
                    } else {
                        val jsonString = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        // Try each known error body format; the first message found wins
                        val defaultErrorcheck = moshi.adapter(DefaultErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val dynamicErrorcheck = moshi.adapter(DynamicErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errors?.values?.flatten()?.joinToString(", ")
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val singleErrorcheck = moshi.adapter(SingleErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errorMessage
                            } catch (e: Exception) {
                                null
                            }
                        }

                        // A JsonApiErrorResponse body with an empty error list contributes
                        // nothing, because the get(0) failure is caught.
                        val jsonApiErrorcheck = moshi.adapter(JsonApiErrorResponse::class.java).let {
                            try {
                                it.fromJson(jsonString)?.errorList?.get(0)?.message
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val errorMessageResponse =
                            moshi.adapter(ErrorMessageResponse::class.java).let {
                                try {
                                    it.fromJson(jsonString)?.errorMessage
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        val errorCode: Int =
                            try {
                                // If the body has no errorCode, the failure keeps the HTTP status
                                // code, for example 404.
                                moshi.adapter(ErrorMessageResponse::class.java).fromJson(jsonString)?.errorCode!!
                            } catch (e: Exception) {
                                response.code()
                            }

                        val errorMessage: String? =
                            defaultErrorcheck ?: dynamicErrorcheck ?: singleErrorcheck ?: jsonApiErrorcheck
                            ?: errorMessageResponse ?: "Internal Server Error"
                        Result.Failure(errorMessage!!, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    // Unknown-host and timeout errors are caught above, so this clause only sees
                    // the remaining exception types.
                    Result.Failure("", 500)
                }
            // The outcome goes to connectAndSaveData, which must already be assigned by its
            // getter.
            when (result) {
                is Result.Failure -> connectAndSaveData.postValue(
                    Event(
                        ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    )
                )
                is Result.Success -> connectAndSaveData.postValue(
                    Event(
                        ResultState.Success(
                            result.body
                        )
                    )
                )
            }
        }
    }

    /**
     * Creates carDataLiveDouble on the first call and returns that same instance afterwards, so
     * all observers share one stream; it is the getter paired with hitRegisterDevice.
     */
    fun getRegisterDeviceToken(): LiveData<Event<ResultState>> {
        // The property-reference isInitialized check stops a later call from replacing the
        // instance and cutting off observers that are already attached.
        if (!::carDataLiveDouble.isInitialized) {
            carDataLiveDouble = MutableLiveData()
        }
        return carDataLiveDouble
    }

    /**
     * Creates loconovRegisterDevice once and returns it on every call; it has to be called before
     * hitLocoNovRegisterDevice posts a result.
     */
    fun getLoconovRegisterDevice(): LiveData<Event<ResultState>> {
        if (!::loconovRegisterDevice.isInitialized) {
            loconovRegisterDevice= MutableLiveData()
        }
        return loconovRegisterDevice
    }
    /**
     * Creates connectAndSaveData once and returns it on every call; it has to be called before
     * hitConnectAndSaveData posts a result.
     */
    fun getConnectAndSaveData(): LiveData<Event<ResultState>> {
        if (!::connectAndSaveData.isInitialized) {
            connectAndSaveData= MutableLiveData()
        }
        return connectAndSaveData
    }
}
