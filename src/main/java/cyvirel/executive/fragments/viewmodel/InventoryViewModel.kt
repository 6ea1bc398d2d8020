/*
 * Runs the network requests behind the inventory screens in coroutines started with launch, and
 * publishes each outcome on a LiveData that the UI observes. The requests are an image delete, a
 * parked-area lookup, an inventory save and update, a detail fetch and a drop OTP check. Five of
 * them repeat one inline pipeline: await the deferred HTTP response, treat a 2xx whose
 * ServerResponse status is not true as a failure, and build a message and code from a non-2xx
 * error body by trying several error formats. The same pipeline maps network exceptions to fixed
 * codes. The result is wrapped in an Event holding a ResultState or ResultPositionState and posted
 * with postValue. Each LiveData is a lateinit field created by its getter, so the getter must run
 * before the matching request posts its result.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultPositionState
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * apiRepo and apiPhpRepo are handed to BaseViewModel, and the methods below read them from there;
 * apiGarage is held here and is used only by hitCarParkedAreaApi.
 */
class InventoryViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp,
                         val apiGarage: ApiGarageRepo) : BaseViewModel(app, apiRepo, apiPhpRepo)  {
    /**
     * Receives the parked-area result. It is created by getCarParkedArea, which must run before
     * hitCarParkedAreaApi posts, or the lateinit access throws inside the coroutine.
     */
    private lateinit var getCarParkedAreaLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives getInventoryDetail results and is created by getInventoryLiveData.
     */
    private lateinit var inventoryLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives deleteImage results together with the list position, and is created by
     * getDeleteStatus.
     */
    private lateinit var statusLiveData: MutableLiveData<Event<ResultPositionState>>
    /**
     * Shared by postInventory and updateInventory, so an observer of getInventorySave sees both
     * outcomes on one stream with nothing to mark which call produced a value.
     */
    private lateinit var inventorySave: MutableLiveData<Event<ResultState>>

    /**
     * Deletes the image with the given id and hands back the same position, so the caller can tell
     * which list item the result belongs to; the position is attached only on success.
     */
    fun deleteImage(id: String,position:Int) {
        launch {

            // The request is built outside the try, so only awaiting it and reading the response
            // are covered by the handlers below.
            val deferredCall = apiRepo.deleteImages(id)
            val result = try {
                val response = deferredCall.await()

                // isSuccessful covers 2xx codes, but a 2xx can still fail when the body's status
                // is not true; for example, a 200 with status false becomes Failure with an empty
                // message and code 200.
                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status == true)
                            Result.Success(response.body(), response.code())
                        else Result.Failure("", response.code())
                    } else {
                        // A body that is not a ServerResponse passes as a success without any
                        // status check.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read as UTF-8 text once and reused by every parse below;
                    // it stays null when there is no error body.
                    val errBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried on its own; a format that fails to parse yields null
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // Joins every message from every field of the errors map, in the map's
                        // iteration order; for example,
                        // {"email":["taken"],"name":["required","short"]} gives "taken, required,
                        // short".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        // Only the first entry of the error list is used; an empty list throws on
                        // get(0), and the catch turns that into null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The error code is parsed a second time if the first attempt fails
                    val code = try {
                        // Unlike the messages, the code has no fallback value. If the body cannot
                        // be parsed into an ErrorMessageResponse, the retry throws too, the
                        // exception reaches the outer catch, and the result becomes an empty
                        // message with code 500.
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    }
                    // The first non-null message wins in this order, so a body that yields a
                    // DefaultErrorResponse message hides every other format; the literal text is
                    // used only when all five are null.
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: errorMessage ?: "Internal Server Error"

                    Result.Failure(message, code)
                }
            } catch (e: UnknownHostException) {
                // 101 is a fixed code chosen here for an unreachable host and is not a status
                // returned by the server.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // Timeouts share code 500 with the generic case below and differ from it only by
                // their message.
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception ends here with an empty message, including one raised by the
                // error-code parse above.
                Result.Failure("", 500)
            }


            // postValue hands the value over to the main thread, so it can be called from this
            // coroutine whatever thread it runs on. On success the body is cast to ServerResponse,
            // and only its data plus position is posted.
            statusLiveData.postValue(
                Event(when (result) {
                    is Result.Failure -> ResultPositionState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultPositionState.Success((result.body as ServerResponse<*>).data, position)
                })
            )
        }
    }

    /**
     * Fetches the car-parked-area data through the same pipeline as deleteImage and posts the
     * result to the LiveData returned by getCarParkedArea.
     */
    fun hitCarParkedAreaApi() {
        launch {

            // This is the only request in the class that goes through apiGarage instead of the
            // repositories held by BaseViewModel.
            val deferredCall = apiGarage.hitcarparkedarea()
            val result = try {
                val response = deferredCall.await()

                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status == true)
                            Result.Success(response.body(), response.code())
                        else Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried on its own; a format that fails to parse yields null
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The error code is parsed a second time if the first attempt fails
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    }
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: errorMessage ?: "Internal Server Error"

                    Result.Failure(message, code)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }


            // Only the data field of the ServerResponse body reaches observers, so they never see
            // its status flag.
            getCarParkedAreaLiveData.postValue(
                Event(when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                })
            )
        }
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards, so all
     * observers share one stream; the read-only return type keeps callers from posting to it.
     */
    fun getDeleteStatus(): LiveData<Event<ResultPositionState>> {
        if (!::statusLiveData.isInitialized) {
            statusLiveData = MutableLiveData<Event<ResultPositionState>>()
        }
        return statusLiveData
    }

    /**
     * Unlike the other getters, this returns the MutableLiveData itself, so callers can also set
     * values on it.
     */
    fun getCarParkedArea(): MutableLiveData<Event<ResultState>> {
        if (!::getCarParkedAreaLiveData.isInitialized) {
            getCarParkedAreaLiveData = MutableLiveData<Event<ResultState>>()
        }
        return getCarParkedAreaLiveData
    }

    /**
     * The same instance carries the results of both postInventory and updateInventory.
     */
    fun getInventorySave(): LiveData<Event<ResultState>> {
        if (!::inventorySave.isInitialized) {
            inventorySave = MutableLiveData<Event<ResultState>>()
        }
        return inventorySave
    }

    /**
     * Sends a new inventory as a map of RequestBody parts plus two plain strings, and posts the
     * outcome to inventorySave.
     */
    fun postInventory(params: HashMap<String, RequestBody>,initialProblem:String,other:String) {
        launch {

            val deferredCall = apiRepo.postInventory(params,initialProblem,other)
            val result = try {
                val response = deferredCall.await()

                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status == true)
                            Result.Success(response.body(), response.code())
                        else Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried on its own; a format that fails to parse yields null
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The error code is parsed a second time if the first attempt fails
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    }
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: errorMessage ?: "Internal Server Error"

                    Result.Failure(message, code)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }


            // Unlike the calls that return data, this posts the whole response body rather than
            // just its data field.
            inventorySave.postValue(
                Event(when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success(result.body)
                })
            )
        }
    }

    /**
     * Uses the same pipeline as postInventory but targets an existing record; id may be null and
     * is passed on unchanged, and the result goes to the same inventorySave LiveData.
     */
    fun updateInventory(params: HashMap<String, RequestBody>,id:String?,initialProblem:String,other:String) {
        launch {

            val deferredCall = apiRepo.updateInventory(params,id,initialProblem,other)
            val result = try {
                val response = deferredCall.await()

                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status == true)
                            Result.Success(response.body(), response.code())
                        else Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried on its own; a format that fails to parse yields null
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The error code is parsed a second time if the first attempt fails
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    }
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: errorMessage ?: "Internal Server Error"

                    Result.Failure(message, code)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }


            inventorySave.postValue(
                Event(when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success(result.body)
                })
            )
        }
    }

    /**
     * Loads one order's inventory by orderId and posts only the body's data field to
     * inventoryLiveData, so getInventoryLiveData must have been called first.
     */
    fun getInventoryDetail(orderId: String) {
        launch {

            val deferredCall = apiRepo.getInventoryDetail(orderId)
            val result = try {
                val response = deferredCall.await()

                if (response.isSuccessful) {

                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status == true)
                            Result.Success(response.body(), response.code())
                        else Result.Failure("", response.code())
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried on its own; a format that fails to parse yields null
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The error code is parsed a second time if the first attempt fails
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)!!.errorCode
                    }
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: errorMessage ?: "Internal Server Error"

                    Result.Failure(message, code)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }


            inventoryLiveData.postValue(
                Event(when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                })
            )
        }
    }

    /**
     * Creates inventoryLiveData lazily; later calls return the same instance, so observers added
     * before and after a request share one stream.
     */
    fun getInventoryLiveData(): LiveData<Event<ResultState>> {
        if (!::inventoryLiveData.isInitialized) {
            inventoryLiveData = MutableLiveData<Event<ResultState>>()
        }
        return inventoryLiveData
    }

    /**
     * Holds the OTP verification results; it is declared apart from the other fields but follows
     * the same lazy pattern through getDropOtpLiveData.
     */
    private lateinit var dropOtpLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Checks the drop OTP the customer gives at delivery; a match returns that order's inventory.
     * getDropOtpLiveData must be called first.
     */
    fun verifyDropOtp(otp: String) {
        launch {
            // Here the response handling is left to safeApiCall and getEventData from
            // BaseViewModel instead of the inline pipeline the other methods use, and the request
            // goes through apiPhpRepo rather than apiRepo.
            dropOtpLiveData.postValue(Event(safeApiCall(apiPhpRepo.otpVerify(otp)).getEventData()))
        }
    }

    /**
     * Creates dropOtpLiveData on first use; it must run before verifyDropOtp posts, or the
     * lateinit access throws inside the coroutine.
     */
    fun getDropOtpLiveData(): LiveData<Event<ResultState>> {
        if (!::dropOtpLiveData.isInitialized) {
            dropOtpLiveData = MutableLiveData<Event<ResultState>>()
        }
        return dropOtpLiveData
    }
}
