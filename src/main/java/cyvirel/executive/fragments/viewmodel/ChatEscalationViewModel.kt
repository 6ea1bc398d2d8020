/*
 * Runs three order-related network requests in coroutines and turns each reply into an Event
 * holding a ResultState, which observers read through LiveData. Each request method awaits the
 * deferred call from apiRepo and sorts the response into a Result: server-reported success,
 * server-reported failure, HTTP error or thrown exception. It then posts the mapped state once at
 * the end. HTTP error bodies are read once into a string and tried against five error shapes in a
 * fixed priority order, with a generic message as the fallback. chatEscData and estimateUpdate
 * both post to the same LiveData, while updateOrderGSTAndIGSTPayment posts to its own, and a
 * getter must run before its matching request finishes.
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
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Passes the application and both repositories to BaseViewModel; only apiRepo is used by the
 * requests here. The unqualified launch calls run on this view model as the coroutine scope it
 * inherits.
 */
class ChatEscalationViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) : BaseViewModel(app, apiRepo,apiPhpRepo) {

    // Created on first access through the matching getter
    private lateinit var chatEscLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives only the outcome of updateOrderGSTAndIGSTPayment; like chatEscLiveData it stays
     * uninitialized until its getter runs.
     */
    private lateinit var updateOrderGSTAndIGSTPaymentLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Repeated calls return the same instance. Observers must call this before chatEscData or
     * estimateUpdate posts. Otherwise postValue reads an uninitialized lateinit property and
     * throws inside the coroutine, outside the try that guards the request.
     */
    fun getChatEscLiveData(): LiveData<Event<ResultState>> {
        if (!::chatEscLiveData.isInitialized) {
            chatEscLiveData = MutableLiveData()
        }
        return chatEscLiveData
    }
    /**
     * Only returns the LiveData for updateOrderGSTAndIGSTPayment, creating it on the first call;
     * it starts no request itself.
     */
    fun updateOrderGSTAndIGSTPaymentStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderGSTAndIGSTPaymentLiveData.isInitialized) {
            updateOrderGSTAndIGSTPaymentLiveData = MutableLiveData()
        }
        return updateOrderGSTAndIGSTPaymentLiveData
    }
    /**
     * Fetches data for orderId and posts exactly one Event to chatEscLiveData. That Event is
     * either a Success carrying the data field of the ServerResponse or a Failure with a message
     * and code.
     */
    fun chatEscData(orderId: String) {
        launch {
            // The call is created before the try, so an exception thrown while building it is not
            // turned into a Failure.
            val call = apiRepo.chatEscalData(orderId)
            val result = try {
                // Connection problems thrown while awaiting are caught by the catch blocks at the
                // end. A reply with a non-2xx status is handled by the isSuccessful check instead.
                val response = call.await()
                when(response.isSuccessful) {
                    // A 2xx reply is further split on the body's own status flag. For example,
                    // HTTP 200 with status false becomes Failure with an empty message and code
                    // 200. A body that is not a ServerResponse is treated as success.
                    true -> if (response.body() is ServerResponse<*>) when ((response.body() as ServerResponse<*>).status) {
                        true -> {
                            Result.Success(response.body(), response.code())
                        }
                        false -> Result.Failure("", response.code())
                    } else Result.Success(response.body(),response.code())
                    false -> {
                        // The error body is read into a string once and that string is reused by
                        // every parser below, since reading consumes the body's stream.
                        // errorString can be null, and every parse is wrapped in a try so that any
                        // failure only yields null for that candidate.
                        val errorString = response.errorBody()?.source()?.readUtf8()

                        // First we parse for single error string ex: {"message": "Unauthorized user"}
                        val defaultErrorResponseAdapter = Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                        // Each candidate is parsed independently. Any exception, including the !!
                        // on a null parse result, turns it into null so the later shapes are still
                        // tried.
                        val defaultErrorMessage = try {
                            defaultErrorResponseAdapter.fromJson(errorString)!!.message
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for multiple error string ex:
                        /*              {
                                            "errors": {
                                                "mobile" : ["error message 1"],
                                                "active": ["error message 2"],
                                                "role": ["error message 3"]
                                             }
                                         }
                       This method can be used in most cases cause we don't know the keys of the errors JSON object from certain API response.
                       */
                        val dynamicErrorResponse =
                            Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                        val multipleErrorMessage = try {
                            // Joins every message of every field into one string in the map's
                            // iteration order. For example, {"mobile":["a"],"role":["b","c"]}
                            // gives "a, b, c". A missing errors object throws at the !! and yields
                            // null, while an empty one yields an empty string.
                            dynamicErrorResponse.fromJson(errorString)!!.errors!!.values.flatten().joinToString(", ")
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for a single error string
                        val singleErrorResponse = Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                        val singleErrorMessage = try {
                            // A parse that succeeds but lacks the field gives null here without
                            // throwing, since there is no !! on the field.
                            singleErrorResponse.fromJson(errorString)!!.errorMessage
                        } catch(e: Exception) {
                            null
                        }

                        // Next we take the message of the first entry of an error list
                        val jsonApiErrorResponse = Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                        val jsonApiErrorMessage = try {
                            // An empty errorList makes get(0) throw, which the catch turns into
                            // null; a missing list gives null through the safe call.
                            jsonApiErrorResponse.fromJson(errorString)!!.errorList?.get(0)?.message
                        } catch(e: Exception) {
                            null
                        }

                        // Last we parse for an error message together with an error code
                        val singleErrorMessageResponse = Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                        val singleErrorMessageMessage = try {
                            // The !! makes a missing errorMessage throw, so this candidate becomes
                            // null instead of carrying an empty result.
                            singleErrorMessageResponse.fromJson(errorString)!!.errorMessage!!
                        } catch(e: Exception) {
                            null
                        }
                        // The body is parsed a second time just for the code. When errorCode is
                        // absent or the body does not parse, the HTTP status is used; for example,
                        // a 422 reply without errorCode gives 422.
                        var errorCode = try {
                            singleErrorMessageResponse.fromJson(errorString)!!.errorCode!!
                        } catch(e: Exception) {
                            response.code()
                        }

                        // The first non-null candidate wins, so a body matching several shapes
                        // reports the earliest one. An empty string still counts as non-null and
                        // hides every later candidate. A body matching none of the shapes reports
                        // "Internal Server Error" with the code chosen above.
                        Result.Failure(defaultErrorMessage ?: multipleErrorMessage ?: singleErrorMessage ?: jsonApiErrorMessage
                        ?: singleErrorMessageMessage?:
                        "Internal Server Error", errorCode!!)
                    }
                }
            } catch(e: UnknownHostException) {
                // The first matching catch wins, so these specific exceptions must stay ahead of
                // the general Exception. An unresolved host maps to code 101 and a timeout to 500.
                Result.Failure("Failed to connect to server", 101)
            } catch(e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch(e: Exception) {
                // Any other exception thrown inside the try, including a CancellationException
                // from await, posts an empty message with code 500.
                Result.Failure("", 500)
            }
            // postValue allows posting from whatever thread the coroutine resumes on. The Success
            // branch reads data from the body cast to ServerResponse.
            chatEscLiveData.postValue(Event(when(result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }
    /**
     * Same flow as chatEscData for the estimate endpoint. It posts to the same chatEscLiveData, so
     * an observer of getChatEscLiveData cannot tell from the event which of the two requests
     * produced it.
     */
    fun estimateUpdate(orderId: String) {
        launch {
            val call = apiRepo.estimateUpdate(orderId)
            val result = try {
                val response = call.await()
                when(response.isSuccessful) {
                    true -> if (response.body() is ServerResponse<*>) when ((response.body() as ServerResponse<*>).status) {
                        true -> {
                            Result.Success(response.body(), response.code())
                        }
                        false -> Result.Failure("", response.code())
                    } else Result.Success(response.body(),response.code())
                    false -> {
                        // Error decoding follows the same five-shape cascade, priority and
                        // fallback code as in chatEscData.
                        val errorString = response.errorBody()?.source()?.readUtf8()

                        // First we parse for single error string ex: {"message": "Unauthorized user"}
                        val defaultErrorResponseAdapter = Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                        val defaultErrorMessage = try {
                            defaultErrorResponseAdapter.fromJson(errorString)!!.message
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for multiple error string ex:
                        /*              {
                                            "errors": {
                                                "mobile" : ["error message 1"],
                                                "active": ["error message 2"],
                                                "role": ["error message 3"]
                                             }
                                         }
                       This method can be used in most cases cause we don't know the keys of the errors JSON object from certain API response.
                       */
                        val dynamicErrorResponse =
                            Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                        val multipleErrorMessage = try {
                            dynamicErrorResponse.fromJson(errorString)!!.errors!!.values.flatten().joinToString(", ")
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for a single error string
                        val singleErrorResponse = Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                        val singleErrorMessage = try {
                            singleErrorResponse.fromJson(errorString)!!.errorMessage
                        } catch(e: Exception) {
                            null
                        }

                        // Next we take the message of the first entry of an error list
                        val jsonApiErrorResponse = Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                        val jsonApiErrorMessage = try {
                            jsonApiErrorResponse.fromJson(errorString)!!.errorList?.get(0)?.message
                        } catch(e: Exception) {
                            null
                        }

                        // Last we parse for an error message together with an error code
                        val singleErrorMessageResponse = Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                        val singleErrorMessageMessage = try {
                            singleErrorMessageResponse.fromJson(errorString)!!.errorMessage!!
                        } catch(e: Exception) {
                            null
                        }
                        var errorCode = try {
                            singleErrorMessageResponse.fromJson(errorString)!!.errorCode!!
                        } catch(e: Exception) {
                            response.code()
                        }

                        Result.Failure(defaultErrorMessage ?: multipleErrorMessage ?: singleErrorMessage ?: jsonApiErrorMessage
                        ?: singleErrorMessageMessage?:
                        "Internal Server Error", errorCode!!)
                    }
                }
            } catch(e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch(e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch(e: Exception) {
                Result.Failure("", 500)
            }
            // If this request and chatEscData both post before the main thread dispatches,
            // LiveData delivers only the later value to observers.
            chatEscLiveData.postValue(Event(when(result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }))
        }
    }
    /**
     * Sends the params map to the estimate update endpoint and posts the outcome to
     * updateOrderGSTAndIGSTPaymentLiveData. Keys and values are passed on as given, with no checks
     * here.
     */
    fun updateOrderGSTAndIGSTPayment(params: HashMap<String, Any>){
        launch {
            val call = apiRepo.updateEstimateUpdate(params)
            val result = try {
                val response = call.await()
                when(response.isSuccessful) {

                    // Same status-flag split as the other requests: an HTTP success with status
                    // false becomes Failure("", code).
                    true -> if (response.body() is ServerResponse<*>) when ((response.body() as ServerResponse<*>).status) {

                        true -> {

                            Result.Success(response.body() , response.code())

                        }

                        false -> Result.Failure("", response.code())

                    } else Result.Success(response.body(),response.code())

                    false -> {
                        // The error body is again read once and run through the same five-shape
                        // cascade, so a change to the error format must be made in all three
                        // request methods.
                        val errorString = response.errorBody()?.source()?.readUtf8()

                        // First we parse for single error string ex: {"message": "Unauthorized user"}
                        val defaultErrorResponseAdapter = Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                        val defaultErrorMessage = try {
                            defaultErrorResponseAdapter.fromJson(errorString)!!.message
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for multiple error string ex:
                        /*              {
                                            "errors": {
                                                "mobile" : ["error message 1"],
                                                "active": ["error message 2"],
                                                "role": ["error message 3"]
                                             }
                                         }
                       This method can be used in most cases cause we don't know the keys of the errors JSON object from certain API response.
                       */
                        val dynamicErrorResponse =
                            Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                        val multipleErrorMessage = try {
                            dynamicErrorResponse.fromJson(errorString)!!.errors!!.values.flatten().joinToString(", ")
                        } catch(e: Exception) {
                            null
                        }

                        // Next we parse for a single error string
                        val singleErrorResponse = Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                        val singleErrorMessage = try {
                            singleErrorResponse.fromJson(errorString)!!.errorMessage
                        } catch(e: Exception) {
                            null
                        }

                        // Next we take the message of the first entry of an error list
                        val jsonApiErrorResponse = Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                        val jsonApiErrorMessage = try {
                            jsonApiErrorResponse.fromJson(errorString)!!.errorList?.get(0)?.message
                        } catch(e: Exception) {
                            null
                        }

                        // Last we parse for an error message together with an error code
                        val singleErrorMessageResponse = Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                        val singleErrorMessageMessage = try {
                            singleErrorMessageResponse.fromJson(errorString)!!.errorMessage!!
                        } catch(e: Exception) {
                            null
                        }
                        var errorCode = try {
                            singleErrorMessageResponse.fromJson(errorString)!!.errorCode!!
                        } catch(e: Exception) {
                            response.code()
                        }

                        Result.Failure(defaultErrorMessage ?: multipleErrorMessage ?: singleErrorMessage ?: jsonApiErrorMessage
                        ?: singleErrorMessageMessage?:
                        "Internal Server Error", errorCode!!)
                    }
                }
            } catch(e: UnknownHostException) {
                // Network failures map to the same fixed messages and codes as the other requests:
                // 101 for an unknown host, and 500 for a timeout or any other exception.
                Result.Failure("Failed to connect to server", 101)
            } catch(e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch(e: Exception) {
                Result.Failure("", 500)
            }
            updateOrderGSTAndIGSTPaymentLiveData.postValue(Event(when(result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> {
                    // Unlike the other two requests, Success carries the whole response body
                    // rather than its data field. Observers of this LiveData therefore receive the
                    // body object itself.
                    ResultState.Success(result.body)
                }
            }))
        }
    }

}
