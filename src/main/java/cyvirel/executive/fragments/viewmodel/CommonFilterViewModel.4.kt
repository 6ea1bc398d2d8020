package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.database.repository.RoomRepository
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

// Fetches the fleet list and the city list from the API, maps the outcome
// to a result state and posts it to live data.
class CommonFilterViewModel(private val roomRepository: RoomRepository) : BaseViewModel() {

    //----------------------get Fleet  Data from API-----------------------------------------

    private fun getFleetListFromApi() {
        launch {
            val response = getApiPhpRepo().getFleetList(0)
            // The try is used as an expression: every branch yields a Result, so network
            // exceptions become Failure values instead of escaping, and the when below turns each
            // Result into a ResultState.
            val state = when (val resultObject = try {
                val responseResult = response.await()

                if (responseResult.isSuccessful) {
                    // A 2xx response still counts as a failure when its body is a ServerResponse
                    // with status false; the message is then empty and the code is the HTTP code.
                    // Bodies of any other type are taken as success.
                    if (responseResult.body() is ServerResponse<*>) {
                        if ((responseResult.body() as ServerResponse<*>).status) {

                            Result.Success(responseResult.body(), responseResult.code())

                        } else {
                            Result.Failure("", responseResult.code())
                        }
                    } else {
                        Result.Success(responseResult.body(), responseResult.code())
                    }
                } else {

                    // The error body is read once into a string so that every adapter below parses
                    // the same text.
                    val jsonObjError = responseResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                    // Each error shape is tried independently. A parse exception becomes null, so
                    // the next shape still gets its turn.
                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(jsonObjError)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        // All message lists are merged into one line; for example, lists ["x",
                        // "y"] and ["z"] give "x, y, z".
                        dynamicErrorResponseAdapter.fromJson(jsonObjError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorResponseAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        // Only the first entry's message is used. An empty list makes get(0)
                        // throw, which is caught and gives null.
                        jsonApiErrorResponseAdapter.fromJson(jsonObjError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseAdapter =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    } catch (e: Exception) {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    }
                    // The first non-null message wins in this order. If no shape matched, the
                    // generic text is used.
                    val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: errorMessageResponse
                        ?: "Internal Server Error"

                    Result.Failure(errorMessage, errorCode)


                }
            } catch (e: UnknownHostException) {
                // UnknownHostException and SocketTimeoutException must be caught before Exception,
                // or the general handler would take them and their specific messages and codes
                // would be lost.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure -> {
                    ResultState.Failure(resultObject.errorMessage, resultObject.code)
                }
                is Result.Success -> {
                    // The list is stored through the repository before the success state is
                    // posted.
                    roomRepository.insertFleetList(resultObject.body!!.data)
                    ResultState.Success(resultObject.body.data)
                }
            }
            // postValue is used because this can run off the main thread. If several values are
            // posted before the main thread runs, only the last one is delivered.
            fleetListApiLiveData.postValue(Event(state))

        }
    }

    private fun getCityList() {
        launch {
            val response = getApiRepo().getCityList()
            val state = when (val resultObject = try {
                val responseResult = response.await()

                if (responseResult.isSuccessful) {
                    if (responseResult.body() is ServerResponse<*>) {
                        if ((responseResult.body() as ServerResponse<*>).status) {

                            Result.Success(responseResult.body(), responseResult.code())

                        } else {
                            Result.Failure("", responseResult.code())
                        }
                    } else {
                        Result.Success(responseResult.body(), responseResult.code())
                    }
                } else {

                    // As in the fleet request, the error text is read once and shared by every
                    // parser below.
                    val jsonObjError = responseResult.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(jsonObjError)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        dynamicErrorResponseAdapter.fromJson(jsonObjError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorResponseAdapter =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiErrorResponseAdapter.fromJson(jsonObjError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseAdapter =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode = try {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    } catch (e: Exception) {
                        errorMessageResponseAdapter.fromJson(jsonObjError)?.errorCode!!
                    }
                    // Message priority matches the fleet request, so both lists report the same
                    // error text for the same body.
                    val errorMessage = defaultErrorResponse
                        ?: dynamicErrorResponse
                        ?: singleErrorResponse
                        ?: jsonApiErrorResponse
                        ?: errorMessageResponse
                        ?: "Internal Server Error"

                    Result.Failure(errorMessage, errorCode)


                }
            } catch (e: UnknownHostException) {
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure(
                    "Timeout",
                    500
                )
            } catch (e: Exception) {
                Result.Failure(
                    "",
                    500
                )
            }) {
                is Result.Failure -> {
                    ResultState.Failure(resultObject.errorMessage, resultObject.code)
                }
                is Result.Success -> {
                    // Unlike the fleet list, the city list is not stored in the repository; it
                    // only reaches observers through live data.
                    ResultState.Success(resultObject.body!!.data)
                }
            }
            cityListAPiLiveData.postValue(Event(state))

        }
    }

    private lateinit var fleetListApiLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var cityListAPiLiveData: MutableLiveData<Event<ResultState>>
}
