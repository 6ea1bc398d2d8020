/*
 * Runs three warranty API calls and publishes each outcome to its own LiveData stream for the UI.
 * Each request method launches a coroutine, awaits the repository call, turns the HTTP response or
 * a thrown exception into a Result, then maps that Result to a ResultState wrapped in an Event and
 * posts it. For failed HTTP responses, the error body is parsed against five error shapes to pick
 * a message and a code. The three streams are created lazily by their accessors and written only
 * by the matching request method, so an accessor must run before its request finishes.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.warranty.model.WarrantyModelRoot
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
import retrofit2.http.QueryMap
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * The three request methods call apiRepo and launch, which come from BaseViewModel. Apart from
 * that, the only state is the three lazily created streams.
 */
class WarrantyViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) :
    BaseViewModel(app, apiRepo,apiPhpRepo){
    /**
     * Created only by getWarrantyDescriptionLiveData. getWarrantyDescription posts to it without
     * checking, so if that accessor has not run, reading this lateinit throws
     * UninitializedPropertyAccessException inside the coroutine.
     */
    private lateinit var  warrantyDescriptionLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Returns at once without a result; the outcome arrives later on the stream from
     * getWarrantyDescriptionLiveData. params go to the repository unchanged.
     */
    fun getWarrantyDescription(@QueryMap params: HashMap<String, Any>) {
        launch {
            val result = try {
                // await suspends the coroutine until the deferred call completes. An exception it
                // rethrows, such as a DNS or timeout failure, goes to the catch clauses below, not
                // to the isSuccessful branch.
                val response = apiRepo.getWarrantyDescription(params).await()
                if (response.isSuccessful) {
                    val responseCall = response.body()
                    // A 2xx reply is not enough on its own. When the body is a ServerResponse, its
                    // status flag decides, and false becomes a Failure with an empty message and
                    // the HTTP code, for example 200.
                    if (responseCall is ServerResponse<*>) {
                        if (responseCall.status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Reads the raw error body once as a UTF-8 string, so each adapter below can
                    // parse the same text on its own. The value is null when the response has no
                    // error body.
                    val error = response.errorBody()?.source()?.readUtf8()
                    // A fresh Moshi instance and five adapters are built on every failed call.
                    // Each adapter describes one JSON error shape the server may send.
                    val moshi: Moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val jsonAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java) // JSON adapter
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val jsonApi = moshi.adapter(JsonApiErrorResponse::class.java)
                    val preferredAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    // Each parse sits in its own try. A body that does not fit this shape, or
                    // cannot be parsed at all, gives null for this shape instead of aborting the
                    // chain.
                    val defaultMessage = try {
                        adapter.fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Joins every message from every field of the errors map, in the map's
                    // iteration order. For example, two fields holding lists [a, b] and [c] give
                    // "a, b, c".
                    val multiFieldMessage = try {
                        jsonAdapter.fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        singleAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // Takes only the first entry of errorList. An empty list makes get(0) throw,
                    // and the catch turns that into null, so the chain moves on.
                    val jsonApiMessage = try {
                        jsonApi.fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val preferredMessage = try {
                        preferredAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A malformed body or a missing errorCode falls back to the HTTP status code.
                    val errorCode = try { preferredAdapter.fromJson(error)?.errorCode } catch (e: Exception) { null } ?: response.code()
                    // Final message (in order of priority)
                    val finalMessage = defaultMessage
                        ?: multiFieldMessage
                        ?: singleMessage
                        ?: jsonApiMessage
                        ?: preferredMessage
                        ?: "Internal Server Error"

                    // The message is picked by the priority chain above, while the code comes
                    // from ErrorMessageResponse, or from the HTTP status when that has none.
                    Result.Failure(finalMessage, errorCode)
                }
            }
            catch (e: UnknownHostException) {
                // Handle no internet or DNS resolution failure
                Result.Failure("Failed to connect to server", 101)
            }
                catch (e: SocketTimeoutException) {
            // Handle socket timeout
            Result.Failure("Timeout", 500)
            }
                 catch (e: Exception) {
            // Handle other exceptions
            Result.Failure("", 500)
            }
            // postValue is used because this may run off the main thread. If several posts arrive
            // before the main thread dispatches, LiveData delivers only the latest one. On
            // success, only the data field of the ServerResponse reaches observers.
            warrantyDescriptionLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )

                        is Result.Success -> ResultState.Success(
                            (result.body as ServerResponse<*>).data
                        )
                    }
                )
            )
        }

    }
    /**
     * Creates the stream on the first call and returns that same instance afterwards, so observers
     * and getWarrantyDescription share one object. Call it before starting the request.
     */
    fun getWarrantyDescriptionLiveData(): LiveData<Event<ResultState>> {
        if (!::warrantyDescriptionLiveData.isInitialized) warrantyDescriptionLiveData = MutableLiveData()
        return warrantyDescriptionLiveData
    }
    /**
     * Backs the warrantyApi property and is written only by hitWarrantyData.
     */
    private lateinit var chatEscLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Returned by saveAndSubmitWarrantyData and written only by saveWarrantyData. Like the other
     * streams, it exists only after its accessor has been called.
     */
    private lateinit var saveSubmitWarranty: MutableLiveData<Event<ResultState>>
    /**
     * Every read runs this getter. The first read creates chatEscLiveData, and each later read
     * returns that same instance.
     */
    val warrantyApi: LiveData<Event<ResultState>>
        get() {
            if (!::chatEscLiveData.isInitialized) chatEscLiveData = MutableLiveData()
            return chatEscLiveData
        }
    /**
     * Sends nothing. It creates the save stream on the first call and returns it; the save itself
     * is started by saveWarrantyData.
     */
    fun saveAndSubmitWarrantyData(): LiveData<Event<ResultState>> {
        if (!::saveSubmitWarranty.isInitialized) saveSubmitWarranty = MutableLiveData()
        return saveSubmitWarranty
    }
    /**
     * Follows the same flow as getWarrantyDescription but calls hitWarrantyData. The map may hold
     * null values, which are passed to the repository as given, and the result reaches observers
     * of warrantyApi.
     */
    fun hitWarrantyData(serviceId: HashMap<String, Any?>) {
        launch {
            // UnknownHostException and SocketTimeoutException are listed before the general
            // Exception clause because catch clauses are tried in order. Any other failure thrown
            // inside this try becomes code 500 with an empty message.
            val result = try {
                val response = apiRepo.hitWarrantyData(serviceId).await()
                if (response.isSuccessful) {
                    val responseCall = response.body()
                    if (responseCall is ServerResponse<*>) {
                        if (responseCall.status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // If none of the five shapes below yields a message, the text falls back to
                    // "Internal Server Error". The code is still taken from ErrorMessageResponse
                    // or the HTTP status.
                    val error = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val jsonAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java) // JSON adapter
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val jsonApi = moshi.adapter(JsonApiErrorResponse::class.java)
                    val preferredAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val defaultMessage = try {
                        adapter.fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val multiFieldMessage = try {
                        jsonAdapter.fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        singleAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        jsonApi.fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val preferredMessage = try {
                        preferredAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try { preferredAdapter.fromJson(error)?.errorCode } catch (e: Exception) { null } ?: response.code()
                    // Final message (in order of priority)
                    val finalMessage = defaultMessage
                        ?: multiFieldMessage
                        ?: singleMessage
                        ?: jsonApiMessage
                        ?: preferredMessage
                        ?: "Internal Server Error"

                    Result.Failure(finalMessage, errorCode)
                }
            }
            catch (e: UnknownHostException) {
                // Handle no internet or DNS resolution failure
                Result.Failure("Failed to connect to server", 101)
            }
            catch (e: SocketTimeoutException) {
                // Handle socket timeout
                Result.Failure("Timeout", 500)
            }
            catch (e: Exception) {
                // Handle other exceptions
                Result.Failure("", 500)
            }
            // Posted on every completion of hitWarrantyData. A Failure passes errorMessage and
            // code through unchanged; for example, a DNS failure arrives as ("Failed to connect to
            // server", 101).
            chatEscLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )

                        is Result.Success -> ResultState.Success(
                            (result.body as ServerResponse<*> ).data
                        )
                    }
                )
            )
        }
    }
    /**
     * Sends the whole WarrantyModelRoot to the repository and reports to the stream from
     * saveAndSubmitWarrantyData. Success and error handling match the two request methods above.
     */
    fun saveWarrantyData(warrantyData : WarrantyModelRoot) {
        launch {
            val result = try {
                val response = apiRepo.saveWarrantyData(warrantyData).await()
                if (response.isSuccessful) {
                    val responseCall = response.body()
                    if (responseCall is ServerResponse<*>) {
                        if (responseCall.status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The string is read once, and each adapter below parses it again from the
                    // start. ErrorMessageResponse is parsed twice: once for the message and once
                    // for the code.
                    val error = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi = Moshi.Builder().build()
                    val adapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val jsonAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java) // JSON adapter
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val jsonApi = moshi.adapter(JsonApiErrorResponse::class.java)
                    val preferredAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val defaultMessage = try {
                        adapter.fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val multiFieldMessage = try {
                        jsonAdapter.fromJson(error)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        singleAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        jsonApi.fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val preferredMessage = try {
                        preferredAdapter.fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try { preferredAdapter.fromJson(error)?.errorCode } catch (e: Exception) { null } ?: response.code()
                    // Final message (in order of priority)
                    val finalMessage = defaultMessage
                        ?: multiFieldMessage
                        ?: singleMessage
                        ?: jsonApiMessage
                        ?: preferredMessage
                        ?: "Internal Server Error"

                    Result.Failure(finalMessage, errorCode)
                }
            }
            catch (e: UnknownHostException) {
                // Handle no internet or DNS resolution failure
                Result.Failure("Failed to connect to server", 101)
            }
            catch (e: SocketTimeoutException) {
                // Handle socket timeout
                Result.Failure("Timeout", 500)
            }
            catch (e: Exception) {
                // Handle other exceptions
                Result.Failure("", 500)
            }
            // saveAndSubmitWarrantyData must have been called before this point, or reading the
            // lateinit throws. Each completed save reports here, including network failures mapped
            // by the catch clauses.
            saveSubmitWarranty.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )

                        is Result.Success -> ResultState.Success(
                            (result.body as ServerResponse<*> ).data
                        )
                    }
                )
            )
        }
    }
}
