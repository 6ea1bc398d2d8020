package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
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

class LeadViewModel : BaseViewModel() {

    private val leadSharingLiveData = MutableLiveData<Event<ResultState>>()
    private val completedFilterListenerLiveData = MutableLiveData<Event<ResultState>>()
    private val subCategoryLiveData = MutableLiveData<Event<ResultState>>()
    private val getMileCoupondataLiveData = MutableLiveData<Event<ResultState>>()


    fun getLeadSharingDetail(leadId: String) {
        // postValue below is used because it may be called from any thread.
        launch {
            // The whole request is one expression, so every path, including thrown errors, ends in
            // exactly one Result for the when below.
            when (val result = try {
                val resultResponse = apiRepo.getLeadSharingDetail(leadId).await()
                if (resultResponse.isSuccessful) {
                    if (resultResponse.body() is ServerResponse<*>) {
                        // A 2xx reply whose status flag is false still counts as a failure, with
                        // an empty message and the HTTP code.
                        if ((resultResponse.body() as ServerResponse<*>).status)
                            Result.Success(
                                body = resultResponse.body(),
                                code = resultResponse.code()
                            )
                        else Result.Failure(
                            "",
                            code = resultResponse.code()
                        )
                    } else Result.Success(body = resultResponse.body(), code = resultResponse.code())
                } else {
                    val source = resultResponse.errorBody()?.source()
                    // The body is read once into a string, so each adapter below can parse the
                    // same text.
                    val errorBody = source?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // Each format is tried on its own and any parse error becomes null, so one
                    // mismatched shape never hides a match in a later one.
                    val defaultErrorMessage: String? = try {
                        defaultErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // All message lists across every key are joined into one string, e.g.
                        // {"a":["x"],"b":["y","z"]} gives "x, y, z".
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMsg = try {
                        jsonApiErrorAdapter.fromJson(
                            errorBody
                        )?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)

                    val errorMessage: String? = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // This parse sits outside any inner try. A body that isn't an
                    // ErrorMessageResponse, or one that parses to null, throws here and reaches
                    // the outer catch, which yields an empty message with code 500.
                    val errorCode = errorMessageAdapter.fromJson(errorBody)!!.errorCode



                    Result.Failure(
                        defaultErrorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMsg ?: errorMessage ?: "Internal Server Error", errorCode
                    )

                }
            } catch (e: UnknownHostException) {
                // Lookup failure gets code 101, so observers can tell it apart from the 500 used
                // for timeouts and other errors.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception gives an empty message with code 500.
                Result.Failure("", 500)
            }) {
                is Result.Failure -> leadSharingLiveData.postValue(
                    Event(
                        ResultState.Failure(
                            error = result.errorMessage,
                            code = result.code
                        )
                    )
                )
                is Result.Success -> leadSharingLiveData.postValue(Event(ResultState.Success(result.body.data)))
            }
        }
    }

    /**
     * This runs the same request, status check and error parsing as getLeadSharingDetail, but
     * posts to completedFilterListenerLiveData.
     */
    fun hitGetCompleteFilter() {
        launch {
            when (val result = try {
                val resultResponse = apiRepo.hitGetCompleteFilter().await()
                if (resultResponse.isSuccessful) {
                    if (resultResponse.body() is ServerResponse<*>) {
                        if ((resultResponse.body() as ServerResponse<*>).status)
                            Result.Success(
                                body = resultResponse.body(),
                                code = resultResponse.code()
                            )
                        else Result.Failure(
                            "",
                            code = resultResponse.code()
                        )
                    } else Result.Success(body = resultResponse.body(), code = resultResponse.code())
                } else {
                    val source = resultResponse.errorBody()?.source()
                    val errorBody = source?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    val defaultErrorAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage: String? = try {
                        defaultErrorAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        dynamicErrorAdapter.fromJson(errorBody)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try {
                        singleErrorAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMsg = try {
                        jsonApiErrorAdapter.fromJson(
                            errorBody
                        )?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageAdapter = moshi.adapter(ErrorMessageResponse::class.java)

                    val errorMessage: String? = try {
                        errorMessageAdapter.fromJson(errorBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode = errorMessageAdapter.fromJson(errorBody)!!.errorCode



                    Result.Failure(
                        defaultErrorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMsg ?: errorMessage ?: "Internal Server Error", errorCode
                    )

                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure -> completedFilterListenerLiveData.postValue(
                    Event(
                        ResultState.Failure(
                            error = result.errorMessage,
                            code = result.code
                        )
                    )
                )
                is Result.Success -> completedFilterListenerLiveData.postValue(Event(ResultState.Success(result.body.data)))
            }
        }
    }

    /**
     * Observers get read-only LiveData. Only this class posts to the mutable backing fields.
     */
    val leadSharingDetailLiveData: LiveData<Event<ResultState>>
        get() = leadSharingLiveData

    val completedFilterListener: LiveData<Event<ResultState>>
        get() = completedFilterListenerLiveData

    val subCategory: LiveData<Event<ResultState>>
        get() = subCategoryLiveData

    val mileCoupondata: LiveData<Event<ResultState>>
        get() = getMileCoupondataLiveData


}
