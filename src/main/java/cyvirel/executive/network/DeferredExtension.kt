/*
 * Awaits a deferred Retrofit call and turns its response, or any exception thrown while waiting or
 * parsing, into a Result that holds either the body with its HTTP code or a message with a numeric
 * code. A successful body that is a ServerResponse is also checked for its status flag. An error
 * body is read once as text, then parsed with Moshi against several error formats in a fixed
 * order, and the first non-null message wins. Network exceptions map to fixed messages and codes.
 */
package cyvirel.executive.network

import com.squareup.moshi.Moshi
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Deferred
import retrofit2.Response

/**
 * The casts of the body to T cannot be checked at runtime because T is erased, so the warning is
 * suppressed here.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> Deferred<Response<T>>.awaitAndGet(): Result<T> {
    try {
        val response = await()
        if (response.isSuccessful) {
            return when (response.body()) {
                is ServerResponse<*> -> {
                    // A 2xx response whose ServerResponse status is false still becomes a Failure,
                    // with an empty message and the HTTP code, for example 200.
                    if ((response.body() as ServerResponse<*>).status)
                        Result.Success(response.body() as T, response.code())
                    else
                        Result.Failure("", response.code())
                }
                else -> {
                    Result.Success(response.body() as T, response.code())
                }
            }
        } else {
            // The error body is read once into a string, so each adapter below parses the same
            // text.
            val errMsgStr = response.errorBody()?.source()?.readUtf8()
            val moshi = Moshi.Builder().build()
            val errMsg: String? = try {
                moshi.adapter(DefaultErrorResponse::class.java).fromJson(errMsgStr)?.message
            } catch (e: Exception) {
                null
            }
            // Try each known error body format in turn
            val errRes = errMsg ?: (try {
                val reasons =
                    moshi.adapter(DynamicErrorResponse::class.java).fromJson(errMsgStr)?.errors
                // The lists in the errors map are flattened and joined with ", ", so two messages
                // in separate fields become one line.
                reasons?.values?.flatten()?.joinToString(", ")
            } catch (e: Exception) {
                null
            }) ?: (try {
                val reasons = moshi.adapter(SingleErrorResponse::class.java)
                    .fromJson(errMsgStr)?.errorMessage
                reasons
            } catch (e: Exception) {
                null
            }) ?: (try {
                val reasons = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errMsgStr)
                // Only the first error's message is used. An empty list throws inside this try,
                // and the next format is tried instead.
                reasons?.errorList?.get(0)?.message
            } catch (e: Exception) {
                null
            }) ?: (try {
                val reasons = moshi.adapter(ErrorMessageResponse::class.java)
                    .fromJson(errMsgStr)?.errorMessage
                reasons
            } catch (e: Exception) {
                null
            }) ?: try {
                "Internal Server Error"
            } catch (e: SocketTimeoutException) {
                null
            }
            // A missing or unreadable errorCode falls back to the HTTP status code.
            val intErrorCode = try {
                 moshi.adapter(ErrorMessageResponse::class.java)
                    .fromJson(errMsgStr)?.errorCode!!
            } catch (e: Exception) {
                response.code()
            }

            return Result.Failure(errRes ?: "", intErrorCode)
        }
    }
        catch (e: Exception) {
            // Any exception not matched here, including one thrown by the parsing above, ends as
            // an empty message with code 500.
            when (e) {
                is UnknownHostException -> {
                    return Result.Failure("Failed to connect to server", 101)
                }
                is SocketTimeoutException -> {
                    return Result.Failure("Timeout", 500)
                }
                else -> {
                    return Result.Failure("", 500)
                }
            }
        }
}
