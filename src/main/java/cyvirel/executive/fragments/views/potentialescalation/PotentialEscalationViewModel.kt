/*
 * Loads potential escalations for a date range, marks an escalation resolved and fetches one
 * order's escalation status, each through the API repository, and publishes each outcome to the
 * screen as LiveData. Each of the three hit methods launches a coroutine, awaits its request,
 * turns the response into a Result, and posts it to its own LiveData as a ResultState wrapped in
 * an Event. The matching getter must be called before its hit method posts, because only the
 * getter creates the lateinit LiveData. Failed HTTP responses go through the same chain of error
 * body parsers in all three methods, and errorCodeOf supplies their code.
 */
package cyvirel.executive.fragments.views.potentialescalation

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.potentialescalationdetail.PotentialEscStatusModel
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

import okhttp3.ResponseBody

class PotentialEscalationViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) :
BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * These are the backing stores for the three getters. Each is assigned only inside its getter
     * and only once, so every observer sees every later post on the same instance.
     */
    private lateinit var npsDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var markResolvedEscalation: MutableLiveData<Event<ResultState>>
    private lateinit var potentialStatus: MutableLiveData<Event<ResultState>>

    fun getPotentialDataLiveData(): LiveData<Event<ResultState>> {
        // The isInitialized check makes repeated calls return the same instance, so a second
        // observer attaches to the existing stream rather than a fresh, empty one.
        if (!::npsDataLiveData.isInitialized) {
            npsDataLiveData = MutableLiveData()
        }
        return npsDataLiveData
    }

    /**
     * This feeds the results of hitPotentialStatusApi and creates its LiveData lazily, like the
     * getter above.
     */
    fun getPotentialEscDetail(): LiveData<Event<ResultState>> {
        if (!::potentialStatus.isInitialized) {
            potentialStatus = MutableLiveData()
        }
        return potentialStatus
    }

    /**
     * This feeds the results of hitMarkResolvedEscalation and creates its LiveData lazily in the
     * same way.
     */
    fun getMarkResolvedEscalation(): LiveData<Event<ResultState>> {
        if (!::markResolvedEscalation.isInitialized) {
            markResolvedEscalation = MutableLiveData()
        }
        return markResolvedEscalation
    }

    /**
     * Requests escalations between startDate and endDate, passed unchanged as strings, and posts
     * the outcome to npsDataLiveData. getPotentialDataLiveData must have run before the coroutine
     * reaches the post, or the lateinit access throws.
     */
    fun hitPotentialApi(startDate: String, endDate: String) {
        launch {
            val result: Result<ServerResponse<ArrayList<PotentialEscModel>>?> = try {
                val response = apiRepo.hitPotentialScreen(startDate, endDate).await()
                // A 2xx response counts as a success only when its body is not a ServerResponse or
                // its status flag is true. A 200 with status false becomes a Failure with an empty
                // message and code 200.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        // A body that is not a ServerResponse passes as Success without further
                        // checks. This includes a null body, such as an empty 204 reply.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    //error case
                    val message: String?

                    val responseBody = response.errorBody()?.source()?.readUtf8()
                    // The error body is read once into a string above, because an OkHttp body can
                    // be consumed only once. That string is then tried against five error shapes
                    // in turn. Each parse sits in its own try, so a shape mismatch yields null
                    // instead of ending the chain.
                    val moshi = Moshi.Builder().build()

                    val errorMsg1 = try {
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                            .fromJson(responseBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg2 = try {
                        // Joins every message of every field in map order. For example, {email:
                        // [taken], name: [required, too short]} gives "taken, required, too
                        // short".
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                            .fromJson(responseBody)?.errors?.let { errors ->
                                errors.values.flatten().joinToString(", ")
                            }
                    } catch (e: Exception) {
                        null
                    }

                    // This runs before the JsonApi and ErrorMessageResponse shapes, so for a body
                    // matching several shapes the earlier field wins.
                    val errorMsg3 = try {
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) { null }

                    val errorMsg4 = try {
                        // An empty errorList makes get(0) throw, and the catch turns that into
                        // null so the chain moves on.
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                            .fromJson(responseBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg5 = try {
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // The first non-null message wins, in the order the parsers ran. When every
                    // parse returns null or throws, the generic text is used.
                    message =
                        errorMsg1 ?: errorMsg2 ?: errorMsg3 ?: errorMsg4 ?: errorMsg5 ?: "Internal Server Error"

                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    Result.Failure(
                        message,
                        errorCodeOf(moshi, responseBody) ?: response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // The specific catches come before the generic one so that unresolved hosts and
                // timeouts keep their own messages. An unresolved host reports the fixed code 101.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException){
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including one thrown while making or awaiting the request,
                // becomes an empty message with code 500.
                Result.Failure("", 500)
            }

            // postValue is used because it may be called off the main thread. Failure and Success
            // map one to one onto ResultState, carrying the message and code or the body.
            npsDataLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body)
            }))
        }
    }

    /**
     * Sends orderId and statusId to mark an escalation resolved, then posts the outcome to
     * markResolvedEscalation, which getMarkResolvedEscalation must create first. The success body
     * is kept as a raw ResponseBody, so the status check below applies only if that body is also a
     * ServerResponse.
     */
    fun hitMarkResolvedEscalation(orderId: String, statusId: Long) {
        launch {
            val result: Result<ResponseBody?> = try {
                val response = apiRepo.hitMarkResolvedEscalation(orderId, statusId).await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    //error case
                    val message: String?

                    val responseBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val errorMsg1 = try {
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                            .fromJson(responseBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg2 = try {
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                            .fromJson(responseBody)?.errors?.let { errors ->
                                errors.values.flatten().joinToString(", ")
                            }
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg3 = try {
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) { null }

                    val errorMsg4 = try {
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                            .fromJson(responseBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg5 = try {
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    message =
                        errorMsg1 ?: errorMsg2 ?: errorMsg3 ?: errorMsg4 ?: errorMsg5 ?: "Internal Server Error"

                    // As in hitPotentialApi, a body without a readable errorCode yields the HTTP
                    // code, for example 404.
                    Result.Failure(
                        message,
                        errorCodeOf(moshi, responseBody) ?: response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException){
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            markResolvedEscalation.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body)
            }))
        }
    }

    /**
     * Fetches the escalation status list for one order and posts it to potentialStatus, which
     * getPotentialEscDetail must create first. The response and error handling match
     * hitPotentialApi step for step.
     */
    fun hitPotentialStatusApi(orderId: String) {
        launch {
            val result: Result<ServerResponse<ArrayList<PotentialEscStatusModel>>?> = try {
                val response = apiRepo.hitPotentialStatusApi(orderId).await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        if (body.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    //error case
                    val message: String?

                    val responseBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val errorMsg1 = try {
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                            .fromJson(responseBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg2 = try {
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                            .fromJson(responseBody)?.errors?.let { errors ->
                                errors.values.flatten().joinToString(", ")
                            }
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg3 = try {
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) { null }

                    val errorMsg4 = try {
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                            .fromJson(responseBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMsg5 = try {
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)
                            .fromJson(responseBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    message =
                        errorMsg1 ?: errorMsg2 ?: errorMsg3 ?: errorMsg4 ?: errorMsg5 ?: "Internal Server Error"

                    Result.Failure(
                        message,
                        errorCodeOf(moshi, responseBody) ?: response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException){
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Observers obtained through getPotentialEscDetail receive this result.
            potentialStatus.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body)
            }))
        }
    }

    /** The errorCode of an ErrorMessageResponse body, or null when the body has none. */
    private fun errorCodeOf(moshi: Moshi, responseBody: String?): Int? = try {
        // This parses the error body once more, apart from the message chain, so the code comes
        // from ErrorMessageResponse even when an earlier shape supplied the message. Any parse
        // error returns null, and the caller then falls back to the HTTP status, for example 422.
        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBody)?.errorCode
    } catch (e: Exception) {
        null
    }
}
