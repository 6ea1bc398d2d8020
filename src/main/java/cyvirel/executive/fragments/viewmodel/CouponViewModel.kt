/*
 * Fetches a coupon list or one promo code's details through the API repository inside coroutines,
 * and publishes each outcome as an Event wrapping a ResultState on a LiveData. Both fetch methods
 * follow one pipeline: await the HTTP response, turn it into a Result (Success, or Failure with a
 * message and code), then map that to ResultState and post it. Error bodies are parsed against
 * several Moshi error shapes, and the first non-null message wins. Each no-argument getter creates
 * its lateinit LiveData, so it must be called before the matching fetch posts into that field.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.orders.response.PromoCouponCodeModel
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

/**
 * The unqualified launch calls rely on the coroutine scope inherited from BaseViewModel, and
 * apiRepo is the repository handed to that base class.
 */
class CouponViewModel(app: Application, apiRepo: APIRepository,
                      apiPhpRepo : APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo){

    /**
     * This field stays uninitialized until getCouponList() runs, and the fetch overload writes
     * into it without checking.
     */
    private lateinit var couponListLiveData : MutableLiveData<Event<ResultState>>

    /**
     * Passes modelId and fuelId unchanged, plus the fixed third argument "CRAPP", and returns at
     * once; the result arrives later on the LiveData.
     */
    fun getCouponList(modelId : String, fuelId : String) {
        launch {
            val result = try {
                // await suspends until the call completes; a network exception thrown here skips
                // the status handling and lands in the catch blocks below.
                val response = apiRepo.getCouponList(modelId, fuelId, "CRAPP").await()
                if (response.isSuccessful) {
                    val outputResponse = response.body()
                    if (outputResponse is ServerResponse<*>) {
                        // A 2xx reply whose ServerResponse has status false still counts as a
                        // failure, with an empty message and the HTTP code, such as 200.
                        if (outputResponse.status) {
                            Result.Success(
                                outputResponse,
                                code = response.code()
                            )
                        } else {
                            Result.Failure(
                                "",
                                code = response.code()
                            )
                        }
                    } else {
                        Result.Success(outputResponse,
                            code = response.code()
                        )
                    }
                } else {

                    // The error body is read once into a string, or is null when there is none,
                    // and every adapter below parses that same string independently.
                    val errorJson = response.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder()
                        .build()

                    val defaultErrorMessageAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Each parse sits in its own try, so a body that does not fit one shape gives
                    // null for that shape only, and the next shape is still tried.
                    val defaultErrorMessage: String? =
                        try { defaultErrorMessageAdapter.fromJson(errorJson)?.message } catch (e: Exception) { null }
                    
                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicError: String? = 
                        try { dynamicErrorAdapter.fromJson(errorJson)?.errors?.values?.flatten()?.joinToString(", ") } catch (e: Exception) { null }
                        
                    val singleErrorMessageAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage: String? =
                        try { singleErrorMessageAdapter.fromJson(errorJson)?.errorMessage } catch (e: Exception) { null }

                    val apiErrorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val message2: String? =
                        try { apiErrorResponseAdapter.fromJson(errorJson)?.errorList?.get(0)?.message } catch (e: Exception) { null }
                        
                    val msgAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val message4: String? =
                        try {msgAdapter.fromJson(errorJson)?.errorMessage } catch (e: Exception) { null }

                    // errorCode is parsed like the messages above. A parse failure or a null code
                    // falls back to the HTTP status of the response.
                    val code = try { msgAdapter.fromJson(errorJson)?.errorCode } catch (e: Exception) { null }

                    // Return the first non-null message
                    val errorMessage =
                        defaultErrorMessage ?: dynamicError ?: singleErrorMessage ?: message2 ?: message4 ?: "Internal Server Error"

                    // For example, a 422 reply with a message but no errorCode yields
                    // Failure(message, 422).
                    Result.Failure(errorMessage, code ?: response.code())
                }
            } catch (e: UnknownHostException) {
                // Specific exceptions must come before the general Exception catch, otherwise they
                // would never be reached; a host lookup failure maps to code 101 and a timeout
                // maps to 500.
                Result.Failure("Failed to connect to server",101)
            } catch (e: SocketTimeoutException){
                Result.Failure("Timeout",500)
            } catch (e: Exception){
                // Any other exception gives an empty message with code 500.
                Result.Failure("",
                    code = 500)
            }

            // postValue hands the value to the main thread, so it works from any coroutine thread;
            // if several posts arrive before that thread runs, observers see only the last one.
            couponListLiveData.postValue(
                Event(
                    when(result){
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> {
                            // The generic type is erased, so at runtime this cast checks only that
                            // the body is a ServerResponse, and data is passed on without being
                            // checked.
                            val response = result.body as ServerResponse<List<DiscountCouponObj>>
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Overloads the fetch by taking no arguments; it creates the LiveData on the first call and
     * afterwards returns that same instance, so every observer shares it.
     */
    fun getCouponList() : LiveData<Event<ResultState>>{
        if(!::couponListLiveData.isInitialized){
            couponListLiveData = MutableLiveData()
        }
        return couponListLiveData
    }

    /**
     * Like the coupon list field, this is created only by getPromoCodeDetail() and is written by
     * the fetch overload.
     */
    private lateinit var promoCodeLiveData : MutableLiveData<Event<ResultState>>

    /**
     * Runs the same pipeline as the coupon list fetch, but for a single couponId, and posts to
     * promoCodeLiveData.
     */
    fun getPromoCodeDetail(couponId : Int) {
        launch {
            val result = try {
                // Only couponId is sent here; unlike the list call, there is no extra fixed
                // argument.
                val response = apiRepo.getPromoCodeDetail(couponId).await()
                if (response.isSuccessful) {
                    val outputResponse = response.body()
                    if (outputResponse is ServerResponse<*>) {
                        if (outputResponse.status) {
                            Result.Success(
                                outputResponse,
                                code = response.code()
                            )
                        } else {
                            Result.Failure(
                                "",
                                code = response.code()
                            )
                        }
                    } else {
                        Result.Success(outputResponse,
                            code = response.code()
                        )
                    }
                } else {

                    // The error body is handled exactly as in getCouponList, field by field, so
                    // any change to one parsing chain should be made in both places.
                    val errorJson = response.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder()
                        .build()

                    val defaultErrorMessageAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage: String? =
                        try { defaultErrorMessageAdapter.fromJson(errorJson)?.message } catch (e: Exception) { null }
                    
                    val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicError: String? = 
                        try { dynamicErrorAdapter.fromJson(errorJson)?.errors?.values?.flatten()?.joinToString(", ") } catch (e: Exception) { null }
                        
                    val singleErrorMessageAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage: String? =
                        try { singleErrorMessageAdapter.fromJson(errorJson)?.errorMessage } catch (e: Exception) { null }

                    val apiErrorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val message2: String? =
                        try { apiErrorResponseAdapter.fromJson(errorJson)?.errorList?.get(0)?.message } catch (e: Exception) { null }
                        
                    val msgAdapter = moshi.adapter(ErrorMessageResponse::class.java)
                    val message4: String? =
                        try {msgAdapter.fromJson(errorJson)?.errorMessage } catch (e: Exception) { null }

                    // As above, a failed or null errorCode here falls back to the HTTP status.
                    val code = try { msgAdapter.fromJson(errorJson)?.errorCode } catch (e: Exception) { null }

                    // Return the first non-null message
                    val errorMessage =
                        defaultErrorMessage ?: dynamicError ?: singleErrorMessage ?: message2 ?: message4 ?: "Internal Server Error"

                    // A non-null errorCode from the body overrides the HTTP status; otherwise the
                    // status, for example 404, becomes the failure code.
                    Result.Failure(errorMessage, code ?: response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server",101)
            } catch (e: SocketTimeoutException){
                Result.Failure("Timeout",500)
            } catch (e: Exception){
                Result.Failure("",
                    code = 500)
            }

            // Failure keeps the message and code unchanged, while Success exposes only the data of
            // the ServerResponse.
            promoCodeLiveData.postValue(
                Event(
                    when(result){
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                        is Result.Success -> {
                            // A successful body is treated as a ServerResponse holding a single
                            // PromoCouponCodeModel rather than a list.
                            val response = result.body as ServerResponse<PromoCouponCodeModel>
                            ResultState.Success(response.data)
                        }
                    }
                )
            )
        }
    }

    /**
     * Observers should obtain this before calling getPromoCodeDetail(couponId), so the field
     * exists when the result is posted.
     */
    fun getPromoCodeDetail() : LiveData<Event<ResultState>> {
        if(!::promoCodeLiveData.isInitialized){
            promoCodeLiveData = MutableLiveData()
        }
        return promoCodeLiveData
    }


}
