/*
 * Fetches payment data for an order and posts the outcome to `paymentDataLiveDataOrderSummery` as
 * a `ResultState` wrapped in `Event`. A network `Result` is built first from the awaited response.
 * Then it is mapped to a UI-facing state. Error bodies are read once and parsed against several
 * error formats to pick a message and code. Network exceptions become failures with fixed messages
 * and codes.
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

import kotlinx.coroutines.Deferred

import retrofit2.Response

internal suspend fun OrderViewModel.fetchPaymentDataFromOrderSummery(checkOtherCountry: Boolean, orderID: String?) {
    // When `checkOtherCountry` is false, `getPaymentData` is called; when true,
    // `getIndiaPaymentData` is called. Both return a `Deferred` that is awaited inside the try
    // block below.
    val deferred: Deferred<Response<*>> = if (!checkOtherCountry) {
        apiRepo.getPaymentData(orderID)
    } else {
        apiRepo.getIndiaPaymentData(orderID)
    }

    val result = try {
        // `await` can throw network exceptions; they are caught by the outer catch clauses rather
        // than the inner parsing ones.
        val response = deferred.await()
        if (response.isSuccessful) {
            val body = response.body()
            if (body is ServerResponse<*>) {
                // A successful HTTP response whose `ServerResponse.status` is false still becomes
                // a `Failure`, with an empty message and the HTTP code, such as 200.
                if (body.status) {
                    Result.Success(body, response.code())
                } else {
                    Result.Failure("", response.code())
                }
            } else {
                Result.Success(body, response.code())
            }
        } else {
            // The error body is read into one string so every adapter below parses the same text;
            // an Okio source can only be consumed once.
            val errorBodyString = response.errorBody()?.source()?.readUtf8()
            val moshi = Moshi.Builder().build()

            // Each known error format is tried; the first message found wins.
            val defaultMsg = try {
                val errorResponse =
                    moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBodyString)
                errorResponse?.message
            } catch (e: Exception) {
                null
            }

            val dynamicErrorAdapter =
                moshi.adapter(DynamicErrorResponse::class.java)
            val dynamicMsg = try {
                val dynamicErrorResponse = dynamicErrorAdapter.fromJson(errorBodyString)
                // The error lists are flattened and joined in map order, so lists `["required"]`
                // and `["invalid", "missing"]` give "required, invalid, missing".
                dynamicErrorResponse?.errors?.values?.flatten()?.joinToString(", ")
            } catch (e: Exception) {
                null
            }

            val singleMsg = try {
                val singleErrorResponse = moshi.adapter(SingleErrorResponse::class.java)
                    .fromJson(errorBodyString)
                singleErrorResponse?.errorMessage
            } catch (e: Exception) {
                null
            }

            val jsonApiMsg = try {
                val jsonApiErrorResponse = moshi.adapter(JsonApiErrorResponse::class.java)
                    .fromJson(errorBodyString)
                // An empty `errorList` makes `get(0)` throw; the catch turns that into null.
                jsonApiErrorResponse?.errorList?.get(0)?.message
            } catch (e: Exception) {
                null
            }
            val errorMessageMsg = try {
                val jsonApiErrorResponse =
                    moshi.adapter(ErrorMessageResponse::class.java)
                        .fromJson(errorBodyString)
                jsonApiErrorResponse?.errorMessage
            } catch (e: Exception) {
                null
            }
            val errorMsg = defaultMsg ?: dynamicMsg ?: singleMsg ?: jsonApiMsg ?: errorMessageMsg
                ?: "Internal Server Error"
            // The error code comes from ErrorMessageResponse.errorCode. If it is absent, the
            // HTTP status code of the response is used instead, so errorMsg is kept.
            var code = try {
                val jsonApiErrorResponse =
                    moshi.adapter(ErrorMessageResponse::class.java)
                        .fromJson(errorBodyString)
                // A missing `errorCode` makes `!!` throw; that, or unparsable JSON, falls back to
                // the HTTP status. For example, a 422 response without `errorCode` gives code 422.
                jsonApiErrorResponse?.errorCode!!
            } catch (e: Exception) {
                response.code()
            }
            Result.Failure(errorMsg, code)
        }
    } catch (unknownHostException: UnknownHostException) {
        // An unknown host gives code 101, a timeout gives 500, and any other exception gives 500
        // with an empty message.
        Result.Failure("Failed to connect to server", 101)
    } catch (socketTimeoutException: SocketTimeoutException) {
        Result.Failure("Timeout", 500)
    } catch (e: Exception) {
        Result.Failure("", 500)
    }

    val resultState = when (result) {
        is Result.Failure -> {
            ResultState.Failure(result.errorMessage, result.code)
        }

        is Result.Success<*> -> {
            // On success, only the `data` field of the `ServerResponse` body is passed on to the
            // UI state.
            ResultState.Success((result.body as ServerResponse<PaymentDataModel?>).data)
        }
    }
    // `postValue` is used because LiveData accepts it from any thread.
    paymentDataLiveDataOrderSummery.postValue(Event(resultState))
}
