/*
 * Loads the cluster CR list for a lead order type on behalf of a CommonFilterViewModel. It calls
 * the model's apiRepo and posts the outcome to the model's crListListAPItLiveData. The loader has
 * no coroutine scope of its own, so the caller decides where loadCrList runs. Non-2xx bodies are
 * tried against five error formats in a fixed order, and network exceptions map to fixed codes, as
 * in CarSpectViewModel.
 */
package cyvirel.executive.fragments.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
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

/**
 * Each instance fixes crType and leadOrderType for its requests and reports only to the model it
 * holds.
 */
internal class CommonFilterCrListLoader(
    private val crType: Int,
    private val model: CommonFilterViewModel,
    private val leadOrderType: String?
) {

    /**
     * Suspends on await, so it must be called from a coroutine; it returns nothing and reports
     * only by posting to the model.
     */
    suspend fun loadCrList() {

        val result = try {
            // the cr type string is computed but not sent with the request
            if (crType.toString().isNotEmpty()) {
                crType.toString()
            }
            // Only leadOrderType reaches the request, and a null value is passed through as it is.
            val response =model.apiRepo.getClusturCRList(leadOrderType).await()

            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    // A false status on a 2xx reply yields an empty message with the HTTP code.
                    if ((response.body() as ServerResponse<*>).status) {
                        Result.Success(response.body(), response.code())
                    } else {
                        Result.Failure("", response.code())
                    }
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                // This is null when the reply has no error body; every parse below then throws or
                // yields null, so the message falls back to the default.
                val error = response.errorBody()?.source()?.readUtf8()
                // the first error format that yields a message wins
                var errorMsg: String? = null
                val moshi: Moshi = Moshi.Builder().build()

                try {
                    // try to parse the response as DefaultErrorResponse
                    val adapter1: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = adapter1.fromJson(error)
                    errorMsg = defaultErrorResponse?.message
                } catch (ignored: Exception) {
                }

                try {
                    // try to parse the response as DynamicErrorResponse
                    val adapter5: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMessageResponse = adapter5.fromJson(error)
                    // Messages under every key are joined: lists ["x"] and ["y"] become "x, y".
                    errorMsg = errorMsg ?: errorMessageResponse?.errors?.values?.flatten()?.joinToString(", ")
                } catch (ignored: java.lang.Exception) {
                }

                try {
                    // try to parse the response as SingleErrorResponse
                    val adapter2: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = adapter2.fromJson(error)
                    errorMsg = errorMsg ?: singleErrorResponse?.errorMessage
                } catch (ignored: java.lang.Exception) {
                }
                try {
                    // try to parse the response as JsonApiErrorResponse
                    val adapter3: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = adapter3.fromJson(error)
                    // Only the first error's message is taken; an empty list throws inside the try
                    // and is ignored.
                    errorMsg = errorMsg ?: jsonApiErrorResponse?.errorList?.get(0)?.message
                } catch (ignored: java.lang.Exception) {
                }
                try {
                    // try to parse the response as ErrorMessageResponse
                    val adapter4: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = adapter4.fromJson(error)
                    // Last of the five formats; errorMsg is already set only if an earlier format
                    // produced a non-null message.
                    errorMsg = errorMsg ?: errorMessageResponse?.errorMessage
                } catch (ignored: java.lang.Exception) {
                }
                val adapter: JsonAdapter<ErrorMessageResponse> =
                    moshi.adapter(ErrorMessageResponse::class.java)
                // the HTTP status code is used when no error code can be parsed
                val errorCode = try {
                    // If errorCode is absent, the HTTP status code is used and the parsed
                    // message is kept.
                    adapter.fromJson(error)?.errorCode!!
                } catch (e: Exception) {
                    // Example: a 500 reply with no parsable errorCode reports 500, while a body
                    // with errorCode 7 reports 7 whatever the HTTP code.
                    response.code()
                }
                if (errorMsg == null) errorMsg = "Internal Server Error"
                // Message and code can come from different formats, for example a
                // DefaultErrorResponse message paired with the HTTP code.
                Result.Failure(errorMsg, errorCode)

            }
        }  catch (e: UnknownHostException) {
            // An unresolved host maps to code 101 with a fixed message.
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: Exception) {
            // Any other exception, such as one thrown by await, gives an empty message and code
            // 500.
            Result.Failure("", 500)
        }
        // posting response value to live data
        model.crListListAPItLiveData.postValue(Event(
            when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body?.data)
            }
        ))


    }



}
