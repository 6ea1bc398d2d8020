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
 * Holds two requests that share one response flow. Each posts its outcome, success or failure, to
 * its own LiveData.
 */
class LeadViewModel : BaseViewModel() {

    var subCategoryLiveData = MutableLiveData<Event<ResultState>>()
    var getMileCoupondataLiveData = MutableLiveData<Event<ResultState>>()


    fun getSubData(subStatusId: String) {
        launch {
            // Every path inside the try, and every caught exception, produces a Result. That way
            // the LiveData below always receives exactly one value per call.
            val result: Result = try {
                val response = apiRepo.getSubData(subStatusId).await()
                if (response.isSuccessful) {
                    when (val dataResponse = response.body()) {
                        is ServerResponse<*> -> {
                            // A 2xx reply can still report failure through status. It then fails
                            // with an empty message and the HTTP code.
                            if (dataResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body can only be read once, so it is read into a string here.
                    // Every adapter below parses that same string.
                    val errorJson: String? = response.errorBody()?.source()?.readUtf8()


                    // A new Moshi instance is built only when the server returns a non-2xx
                    // response.
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried in turn; a body that doesn't match yields null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgObj = try {
                        defaultAdapter.fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    //Another format of error response
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgObjDyn = try {
                        // Messages from every key are merged into one line. For example,
                        // {"a":["x","y"],"b":["z"]} gives "x, y, z".
                        dynamicAdapter.fromJson(errorJson)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val errorJson1 = try {
                        singleAdapter.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorJson1NewFormat = try {
                        // An empty errorList makes get(0) throw. The catch turns that into null,
                        // just like a body that does not match.
                        jsonApiAdapter.fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMsg = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorJson2 = try {
                        errorMsg.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode: Int = try {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    } catch (e: Exception) {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    }

                    // The first format that yields a message wins, so the order of this chain sets
                    // the priority. If no format matches, the generic text is used.
                    val errorMessageFinal = errorMsgObj
                        ?: errorMsgObjDyn
                        ?: errorJson1 ?: errorJson1NewFormat
                        ?: errorJson2
                        ?: "Internal Server Error"


                    Result.Failure(errorMessageFinal, errorCode)
                }
            } catch (e: UnknownHostException) {
                // These codes are set locally: 101 when the host cannot be resolved, and 500 for a
                // timeout or any other exception thrown above.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // postValue can be called from a background thread. The value is delivered to
            // observers later, on the main thread.
            subCategoryLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }

    }


    /*get mile service coupon*/
    fun getMilesCouponData() {
        launch {
            // Same flow as getSubData, but the outcome goes to getMileCoupondataLiveData.
            val result: Result = try {
                val response = apiRepo.getMilesCouponData().await()
                if (response.isSuccessful) {
                    when (val dataResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (dataResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // Read once into a string so that each adapter can parse the same text.
                    val errorJson: String? = response.errorBody()?.source()?.readUtf8()


                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried in turn; a body that doesn't match yields null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgObj = try {
                        defaultAdapter.fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    //Another format of error response
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgObjDyn = try {
                        dynamicAdapter.fromJson(errorJson)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val errorJson1 = try {
                        singleAdapter.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorJson1NewFormat = try {
                        jsonApiAdapter.fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMsg = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorJson2 = try {
                        errorMsg.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode: Int = try {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    } catch (e: Exception) {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    }

                    // The first non-null message wins, in the same priority order as in
                    // getSubData.
                    val errorMessageFinal = errorMsgObj
                        ?: errorMsgObjDyn
                        ?: errorJson1 ?: errorJson1NewFormat
                        ?: errorJson2
                        ?: "Internal Server Error"


                    Result.Failure(errorMessageFinal, errorCode)
                }
            } catch (e: UnknownHostException) {
                // Same local codes as in getSubData: 101 for an unknown host, and 500 for a
                // timeout or any other exception.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // postValue lets this run off the main thread.
            getMileCoupondataLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }

    }
}
