/*
 * Runs three health-card server calls (card detail, bill download, card update) and publishes each
 * outcome as an Event-wrapped ResultState on its own LiveData. Each call method launches a
 * coroutine, awaits the repository call, and maps the reply to Result.Success or Result.Failure. A
 * 2xx reply still fails when its ServerResponse status is false. A non-2xx error body is tried
 * against five error formats in turn, and network exceptions become fixed failures. Each LiveData
 * is a lateinit field that only its getter creates, so the getter must run before the matching
 * call posts its result.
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

/**
 * Each call goes through the apiRepo held by BaseViewModel, and this class never uses apiPhpRepo
 * directly.
 */
class HealthCardViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) :
    BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Receives only the data field of a successful detail fetch. Only getHealthCardLiveData
     * creates it.
     */
    private lateinit var healthCardLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives updateHealthCard results. Only updateHealthCardLiveData creates it.
     */
    private lateinit var healthCardUpdateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives downloadBill results. Only downloadBillStatus creates it.
     */
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Passes orderId on unchanged, null included. Outcomes, failures among them, are posted to
     * healthCardLiveData rather than thrown to the caller.
     */
    fun getHealthCardDetail(orderId: String?) {
        launch {

            val result = try {

                val call = apiRepo.getHealthCardDetail(orderId)
                // await suspends this coroutine until the reply arrives. A request failure
                // surfaces as an exception and is caught by the outer catches.
                val response = call.await()


                //Response 200 in case of status False.
                if (response.isSuccessful) {

                    // For a ServerResponse envelope, status true gives Success and status false
                    // gives a Failure with an empty message and the HTTP code, for example 200.
                    // Any other body type, null included, counts as Success.
                    val state = if (response.body() is ServerResponse<*>) {

                        if ((response.body() as ServerResponse<*>).status) Result.Success(
                            response.body(),
                            response.code()
                        )
                        else Result.Failure("", response.code())
                    } else Result.Success(response.body(), response.code())

                    state
                } else {
                    val parseJson = Moshi.Builder().build()
                    // The error body is read once so that all six parses can reuse the string.
                    // With no error body, errRes is null, every parse throws, and the result is
                    // the fallback text with the HTTP code.
                    val errRes = response.errorBody()?.source()?.readUtf8()

                    // errorCode's 0 never survives: the code block below either parses a code or
                    // falls back to the HTTP status.
                    var errorMsg: String? = null
                    var errorCode = 0

                    // The first error format that yields a message wins.
                    try {
                        // Each format has its own try, so a body that fails to fit or has a null
                        // message field just moves on to the next format.
                        errorMsg =
                            parseJson.adapter(DefaultErrorResponse::class.java).fromJson(errRes)!!
                                .message
                    } catch (e: Exception) {
                    }

                    try {
                        // The elvis skips this parse once a message exists. All the lists are
                        // flattened in map order, so errors {email:[taken], name:[short, blank]}
                        // gives "taken, short, blank".
                        errorMsg = errorMsg ?: parseJson.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errRes)!!.errors!!.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(SingleErrorResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    try {
                        // Only the first entry's message is used. An empty or missing errorList
                        // throws and falls through to the next format.
                        errorMsg = errorMsg ?: parseJson.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errRes)!!.errorList!![0].message
                    } catch (e: Exception) {
                    }

                    try {
                        // This is the last message format. The same type is parsed again below,
                        // this time for its code.
                        errorMsg = errorMsg ?: parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    // A missing or unreadable errorCode falls back to the HTTP status code, and any
                    // parsed message is kept.
                    try {
                        // For example, a 422 reply whose body has errorCode 4001 yields code 4001,
                        // and one without it yields 422.
                        errorCode = parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorCode!!
                    } catch (e: Exception) {
                        errorCode = response.code()
                    }

                    // The fallback text applies only when no format gave a message.
                    Result.Failure(errorMsg ?: "Internal Server Error", errorCode)

                }

            } catch (e: UnknownHostException) {
                // This fixed code marks an unresolvable host and is not an HTTP status.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // Both specific catches must stay ahead of the general Exception catch, which
                // would otherwise take them.
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including one thrown while reading the error body, becomes
                // an empty message with code 500.
                Result.Failure("", 500)
            }



            // A Success here posts only the envelope's data field, so observers get the card data
            // rather than the whole ServerResponse. postValue accepts calls from any thread.
            healthCardLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Repeat calls return the same instance. It must be obtained before downloadBill posts.
     */
    fun downloadBillStatus(): LiveData<Event<ResultState>> {
        if (!::downloadBillLiveData.isInitialized) {
            downloadBillLiveData = MutableLiveData()
        }
        return downloadBillLiveData
    }

    /**
     * Sends params as given. The handling matches getHealthCardDetail except for what is posted on
     * success.
     */
    fun downloadBill(params: HashMap<String, Any>) {
        launch {
            val result = try {

                val call = apiRepo.downloadBill(params)
                val response = call.await()


                //Response 200 in case of status False.
                if (response.isSuccessful) {

                    val state = if (response.body() is ServerResponse<*>) {

                        // A status-false reply reaches observers as a Failure with an empty
                        // message but the real HTTP code, which tells it apart from the 500 used
                        // for unknown exceptions.
                        if ((response.body() as ServerResponse<*>).status) Result.Success(
                            response.body(),
                            response.code()
                        )
                        else Result.Failure("", response.code())
                    } else Result.Success(response.body(), response.code())

                    state
                } else {
                    val parseJson = Moshi.Builder().build()
                    val errRes = response.errorBody()?.source()?.readUtf8()

                    var errorMsg: String? = null
                    var errorCode = 0

                    // The first error format that yields a message wins.
                    try {
                        errorMsg =
                            parseJson.adapter(DefaultErrorResponse::class.java).fromJson(errRes)!!
                                .message
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errRes)!!.errors!!.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(SingleErrorResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errRes)!!.errorList!![0].message
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    try {
                        // Here too a code parsed from the body overrides the HTTP status, for
                        // example 4001 over 400.
                        errorCode = parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorCode!!
                    } catch (e: Exception) {
                        errorCode = response.code()
                    }

                    Result.Failure(errorMsg ?: "Internal Server Error", errorCode)

                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }



            // On success the whole response body, envelope included, is posted.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body )
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * It alone creates healthCardLiveData, so call it before getHealthCardDetail.
     */
    fun getHealthCardLiveData(): LiveData<Event<ResultState>> {
        if (!::healthCardLiveData.isInitialized) {
            healthCardLiveData = MutableLiveData()
        }
        return healthCardLiveData
    }

    /**
     * Sends the update params as given. Error mapping follows the same order of formats as the
     * other two calls.
     */
    fun updateHealthCard(params: HashMap<String, Any>) {
        launch {

            val result = try {

                val call = apiRepo.updateHealthCard(params)
                val response = call.await()


                //Response 200 in case of status False.
                if (response.isSuccessful) {

                    // A status false reply here still reports the HTTP code, so a rejected update
                    // often arrives as code 200 with an empty message.
                    val state = if (response.body() is ServerResponse<*>) {

                        if ((response.body() as ServerResponse<*>).status) Result.Success(
                            response.body(),
                            response.code()
                        )
                        else Result.Failure("", response.code())
                    } else Result.Success(response.body(), response.code())

                    state
                } else {
                    val parseJson = Moshi.Builder().build()
                    val errRes = response.errorBody()?.source()?.readUtf8()

                    var errorMsg: String? = null
                    var errorCode = 0

                    // The first error format that yields a message wins.
                    try {
                        errorMsg =
                            parseJson.adapter(DefaultErrorResponse::class.java).fromJson(errRes)!!
                                .message
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errRes)!!.errors!!.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(SingleErrorResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errRes)!!.errorList!![0].message
                    } catch (e: Exception) {
                    }

                    try {
                        errorMsg = errorMsg ?: parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorMessage
                    } catch (e: Exception) {
                    }

                    try {
                        errorCode = parseJson.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errRes)!!.errorCode!!
                    } catch (e: Exception) {
                        errorCode = response.code()
                    }

                    Result.Failure(errorMsg ?: "Internal Server Error", errorCode)

                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // As in downloadBill, success posts the whole body rather than its data field.
            healthCardUpdateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body )
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * It is the only place healthCardUpdateLiveData is created, so call it before
     * updateHealthCard.
     */
    fun updateHealthCardLiveData(): LiveData<Event<ResultState>> {
        if (!::healthCardUpdateLiveData.isInitialized) {
            healthCardUpdateLiveData = MutableLiveData()
        }
        return healthCardUpdateLiveData
    }
}
