/*
 * Fetches payment data for an order and posts the outcome to the view model's payment live data,
 * wrapped in an Event. The awaited HTTP response is first reduced to a Result. A successful
 * response is also checked for a ServerResponse status flag. For an error body, several known
 * error formats are parsed with Moshi to extract a message and a code. Network exceptions map to
 * fixed messages and codes. The Result is then turned into a ResultState for observers.
 */
package cyvirel.executive.fragments.viewmodel

import com.squareup.moshi.Moshi

import cyvirel.executive.models.orders.response.PaymentDataModel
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
 * checkOtherCountry picks getIndiaPaymentData over getPaymentData, and orderID is passed through
 * unchanged, null included.
 */
internal suspend fun OrderViewModel.fetchPaymentData(checkOtherCountry: Boolean, orderID: String?) {
    val response = if (!checkOtherCountry)
        apiRepo.getPaymentData(orderID)
    else
        apiRepo.getIndiaPaymentData(orderID)

    val result: Result<Any?> = try {
        // Awaiting inside the try lets exceptions thrown while the call runs reach the catch
        // clauses at the bottom.
        val response1 = response.await()
        if (response1.isSuccessful) {
            if (response1.body() is ServerResponse<*>) {
                // A ServerResponse whose status is false becomes a failure with an empty message
                // even though the HTTP call succeeded, for example with code 200.
                if ((response1.body() as ServerResponse<*>).status) {
                    Result.Success(response1.body(), response1.code())
                } else {
                    Result.Failure("", response1.code())
                }
            } else {
                Result.Success(response1.body(), response1.code())
            }
        } else {
            val errorBody = response1.errorBody()
            // The error body is read once into text here, and each parse attempt below reuses that
            // text.
            val errorJson = errorBody?.source()?.readUtf8()
            val moshi = Moshi.Builder().build()

            val defErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
            val defPaytmErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
            val errorMsgAdapter = moshi.adapter(SingleErrorResponse::class.java)
            val jsonAPIErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
            val errorMsgAdapterGaming = moshi.adapter(ErrorMessageResponse::class.java)

            // Try each known error body format in turn; the first message found wins.
            var errorMessage: String? = try {
                // When errorJson is null, the !! throws and the catch yields null, so every
                // attempt fails and the default message is used.
                defErrorAdapter.fromJson(errorJson!!)?.message
            } catch (e: Exception) {
                null
            }
            if (errorMessage == null) {
                errorMessage = try {
                    // The lists in the errors map are flattened and joined, so lists [a] and [b]
                    // give "a, b".
                    defPaytmErrorAdapter.fromJson(errorJson!!)?.errors?.values?.flatten()
                        ?.joinToString(", ")
                } catch (e: Exception) {
                    null
                }
            }
            if (errorMessage == null) {
                errorMessage = try {
                    errorMsgAdapter.fromJson(errorJson!!)?.errorMessage
                } catch (e: Exception) {
                    null
                }
            }
            if (errorMessage == null) {
                errorMessage = try {
                    // Only the first entry of errorList supplies the message.
                    jsonAPIErrorAdapter.fromJson(errorJson!!)?.errorList?.get(0)?.message
                } catch (e: Exception) {
                    null
                }
            }
            if (errorMessage == null) {
                errorMessage = try {
                    errorMsgAdapterGaming.fromJson(errorJson!!)?.errorMessage
                } catch (e: Exception) {
                    null
                }
            }
            val errorCode: Int = try {
                // If this format yields no errorCode or fails to parse, the exception falls back
                // to the HTTP status code.
                errorMsgAdapterGaming.fromJson(errorJson!!)?.errorCode!!
            } catch (e: Exception) {
                response1.code()
            }
            Result.Failure(errorMessage ?: "Internal Server Error", errorCode)
        }
    } catch (e: UnknownHostException) {
        // An unknown host maps to code 101, while timeouts and any other exception use 500, the
        // latter with an empty message.
        Result.Failure("Failed to connect to server", 101)
    } catch (e: SocketTimeoutException) {
        Result.Failure("Timeout", 500)
    } catch (e: Exception) {
        Result.Failure("", 500)
    }
    paymentDataLiveData.postValue(
        Event(
            when (result) {
                is Result.Success -> {
                    // Only the data field of the body is forwarded to observers.
                    ResultState.Success((result.body as ServerResponse<PaymentDataModel>).data)
                }
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code)
                }
            }
        )
    )
}
