/*
 * Runs a screen's payment, bill, estimate, order lookup, job card and delay reason requests
 * through the repository inherited from BaseViewModel, and publishes each outcome on its own
 * LiveData. Each of the ten trigger methods launches a coroutine, awaits one repository request,
 * turns the HTTP response into a Result and posts it as an Event wrapping a ResultState. A 2xx
 * response is checked for a ServerResponse status flag. Any other code has its error body tried
 * against five error shapes to find a message and a code. Each LiveData field is lateinit and
 * created only by its matching getter, so that getter must be called before its trigger, or the
 * post at the end of the coroutine throws on the unset field. Two endpoints are shared: both
 * estimate senders call the same one, and so do getJobCardStatus and getPaidUnPaid(orderId), with
 * each pair posting to different streams.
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

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch


/**
 * Passes its three constructor arguments straight to BaseViewModel. The methods below reach the
 * API through the apiRepo that BaseViewModel exposes. They start work with launch, which needs
 * BaseViewModel to act as a CoroutineScope. In this class apiPhpRepo is only forwarded and is
 * never called.
 */
class DelayReasonViewModel(
    app: Application,
    apiRepo: APIRepository,apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app,apiRepo,apiPhpRepo) {
    /**
     * Created only by getJobCardUpdate and filled by getJobCardStatus, which posts the data field
     * of the response rather than the whole body.
     */
    private lateinit var jobCardUpdate: MutableLiveData<Event<ResultState>>
    /**
     * Created by downloadEstimateStatus. getBillPdf posts the bill endpoint's result here, so
     * observers of this stream get bill responses.
     */
    private lateinit var downloadEstimateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by getSaveDelayReason and posted to by saveDelayReasonData with the whole response
     * body on success.
     */
    private lateinit var saveDelayReason: MutableLiveData<Event<ResultState>>
    /**
     * Created by getOrderList and posted to by hitCustomerDataLiveData with the search result for
     * one order id.
     */
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by sendBillToCustomerStatus and posted to by sendBillToCustomer.
     */
    private lateinit var sendBillToCustomerLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by the no-argument getPaidUnPaid and posted to by getPaidUnPaid(orderId) with the
     * data field of the job card status response.
     */
    private lateinit var paidUnPaid: MutableLiveData<Event<ResultState>>
    /**
     * Created by sendEstimateLiveData and posted to by sendEstimateToCustomer.
     */
    private lateinit var sendEstimate: MutableLiveData<Event<ResultState>>
    /**
     * Created by sendEstimateLiveDataAfterSave and posted to by sendEstimateToCustomerAfterSave.
     * It carries results of the same endpoint as sendEstimate but is a separate object, so an
     * observer of one never receives the other's result.
     */
    private lateinit var sendEstimateAfterSave: MutableLiveData<Event<ResultState>>
    /**
     * Created by updateOrderPaymentStatus and posted to by completeOrderPayment.
     */
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by updatePaymentLiveData and posted to by updatePaymentData.
     */
    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Returns the order search stream and creates it on the first call. Every later call returns
     * the same instance, so an observer attached here sees what hitCustomerDataLiveData posts. The
     * return type is read-only LiveData, so only this class can post to it.
     */
    fun getOrderList(): LiveData<Event<ResultState>> {
        // The isInitialized check on the property reference reads a lateinit field without
        // throwing. Reading orderListLiveData directly while unset would throw.
        if (::orderListLiveData.isInitialized.not()) {
            orderListLiveData = MutableLiveData()
        }
        return orderListLiveData
    }

    /**
     * Same lazy creation for the send-bill stream. Call it before sendBillToCustomer so that the
     * field exists when the result is posted.
     */
    fun sendBillToCustomerStatus(): LiveData<Event<ResultState>> {
        if (::sendBillToCustomerLiveData.isInitialized.not()) {
            sendBillToCustomerLiveData = MutableLiveData()
        }
        return sendBillToCustomerLiveData
    }

    /**
     * Lazily creates the stream for sendEstimateToCustomer. Calling it again never replaces an
     * existing instance, so observers already attached keep receiving results.
     */
    fun sendEstimateLiveData(): LiveData<Event<ResultState>> {
        if (::sendEstimate.isInitialized.not()) {
            sendEstimate = MutableLiveData()
        }
        return sendEstimate
    }

    /**
     * Lazily creates the stream for sendEstimateToCustomerAfterSave. It is independent of
     * sendEstimateLiveData, even though both streams receive results from one endpoint.
     */
    fun sendEstimateLiveDataAfterSave(): LiveData<Event<ResultState>> {
        if (::sendEstimateAfterSave.isInitialized.not()) {
            sendEstimateAfterSave = MutableLiveData()
        }
        return sendEstimateAfterSave
    }
    /**
     * Lazily creates the stream that completeOrderPayment posts to. It must run before
     * completeOrderPayment.
     */
    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> {
        if (::updateOrderPaymentLiveData.isInitialized.not()) {
            updateOrderPaymentLiveData = MutableLiveData()
        }
        return updateOrderPaymentLiveData
    }
    /**
     * Must run before updatePaymentData, because that method writes paymentLiveData without
     * creating it.
     */
    fun updatePaymentLiveData(): LiveData<Event<ResultState>> {
        if (::paymentLiveData.isInitialized.not()) {
            paymentLiveData = MutableLiveData()
        }
        return paymentLiveData
    }
    /**
     * Lazily creates the job card stream. Unlike most streams here, it receives
     * ServerResponse.data and not the full body.
     */
    fun getJobCardUpdate(): LiveData<Event<ResultState>> {
        if (::jobCardUpdate.isInitialized.not()) {
            jobCardUpdate = MutableLiveData()
        }
        return jobCardUpdate
    }
    /**
     * Sends the payment fields to apiRepo.updatePaymentData and posts the outcome to
     * paymentLiveData. This is the only trigger whose map holds String values instead of Any. It
     * returns as soon as the coroutine is launched, and the result reaches callers only through
     * the LiveData from updatePaymentLiveData.
     */
    fun updatePaymentData(params: HashMap<String,String>) {
        // launch runs in the CoroutineScope that BaseViewModel provides, so this work follows that
        // scope's lifetime and not the caller's.
        launch {
            // The request is built before the try. An exception thrown while building it is not
            // turned into a Failure by the catches below; only await and the response handling are
            // covered.
            val request = apiRepo.updatePaymentData(params)
            // result is whichever Result the branch or catch that completes produces. Every path
            // ends in a Result expression, so result is always set when the post runs.
            val result = try {
                // await suspends until the call completes. Connection problems surface here as
                // exceptions and go to the catches at the end.
                val response = request.await();
                // isSuccessful is true for HTTP 2xx only. For example, 201 takes this branch,
                // while 400, 404 or 500 go to the error-body parsing below.
                if (response.isSuccessful) { val payload = response.body()

                    // A ServerResponse body carries its own status flag, so even a 200 can become
                    // a Failure. Any other body type, and a null body, pass through as Success
                    // without inspection.
                    if (payload is ServerResponse<*>) {
                        // The when is an exhaustive expression over a non-null Boolean status. A
                        // false status gives a Failure that keeps the HTTP code (for example 200)
                        // and carries no text from the payload.
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                payload,
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(payload, response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // A new Moshi instance is built on each error response and serves only the
                    // five adapter lookups below. All five parses read the same errorString,
                    // because the error body stream is read once above.
                    val moshi = Moshi.Builder().build()

                    // First shape tried: DefaultErrorResponse, from which only message is taken.
                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // Each parse runs in its own try, so malformed JSON, a body of a different
                    // shape or a missing body gives null for that shape instead of skipping the
                    // shapes after it.
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        // null here means this shape gave no message, and the elvis chain below
                        // moves on to the next candidate.
                        null
                    }


                    // Second shape: DynamicErrorResponse, whose errors values are lists of
                    // messages.
                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        // flatten joins the lists from every key, in the map's iteration order,
                        // into one comma-separated text. For example, errors {a: [x, y], b: [z]}
                        // becomes "x, y, z". If errors is absent, the safe calls give null.
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    // Third shape: SingleErrorResponse, read through its errorMessage field.
                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // Fourth shape: JsonApiErrorResponse, of which only the first entry of
                    // errorList is read.
                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        // get(0) on an empty list throws IndexOutOfBoundsException, which the
                        // catch turns into null, so an empty list counts as no message. Entries
                        // after the first are ignored.
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    // Fifth shape: ErrorMessageResponse. It is parsed twice, once here for the
                    // message and again below for the code.
                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // The code does not depend on which message wins. A body whose text comes from
                    // DefaultErrorResponse can still take its code from ErrorMessageResponse's
                    // errorCode.
                    val code = try {
                        // When the error body has no errorCode, or no body came back, the !!
                        // throws and the HTTP status of the response is used as the code instead.
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        // Fallback example: a 503 whose body has no errorCode gives code 503.
                        response.code()
                    }

                    // The first non-null candidate wins, in the fixed order DefaultErrorResponse,
                    // DynamicErrorResponse, SingleErrorResponse, JsonApiErrorResponse,
                    // ErrorMessageResponse. Reordering this chain changes the message shown for
                    // bodies that match several shapes. When none parse, for example a 502 with an
                    // HTML body, the message is "Internal Server Error" and the code is 502.
                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    // The message comes from the body, and the code comes from errorCode in the
                    // body when present, else from the HTTP status of the response.
                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // This general catch must stay after the two specific ones. Kotlin uses the first
                // catch that matches, and both UnknownHostException and SocketTimeoutException are
                // Exceptions, so moving this catch up would turn them into this generic code 500
                // Failure.
                Result.Failure("", 500)
            }
            // postValue hands the value to the main thread, so it can be called from whatever
            // thread the coroutine runs on. If two results are posted before the main thread takes
            // the first, observers see only the last one. This access sits outside the try, so
            // paymentLiveData must already have been created by updatePaymentLiveData.
            paymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // Success forwards the whole parsed body, ServerResponse or not and
                            // possibly null, to observers. Failure forwards the message and code
                            // unchanged.
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }
    /**
     * Same flow as updatePaymentData against apiRepo.sendBillToCustomer, with values of any type,
     * posting to sendBillToCustomerLiveData. sendBillToCustomerStatus must have created that field
     * first.
     */
    fun sendBillToCustomer(params: HashMap<String,Any>) {
        launch {
            // params is passed on as is; this class neither reads nor checks its keys.
            val request = apiRepo.sendBillToCustomer(params)
            val result = try {
                val response = request.await();
                // payload is used only for the type and status checks; the Success below reads
                // response.body() again for its value.
                if (response.isSuccessful) { val payload = response.body()

                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // This error path matches updatePaymentData step for step, so any change to
                    // the message or code rules must be made in every trigger to keep their
                    // failures consistent.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        // Example of the join: errors {email: ["taken"]} gives "taken". With
                        // several keys, the messages of all keys appear in one text.
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        // Only the message of the first JSON:API-style entry reaches the user
                        // here, even when the server returns several.
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // A non-null errorCode in the body replaces the HTTP status. A 400 carrying
                    // errorCode 1002 is therefore reported as code 1002, not 400.
                    val code = try {
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    // When a body matches two shapes, for example both a message and an
                    // errorMessage field, the earlier shape in this chain decides the text.
                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception ends here with code 500, including an IOException thrown
                // while reading the error body above.
                Result.Failure("", 500)
            }
            // Observers of sendBillToCustomerStatus receive this Event. The field is read outside
            // the try, so it must exist before the coroutine reaches this line.
            sendBillToCustomerLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // On success, observers receive result.body, the whole response, not
                            // ServerResponse.data.
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }
    /**
     * Calls apiRepo.sendEstimateToCustomerAsync and posts to sendEstimate.
     * sendEstimateToCustomerAfterSave makes the identical call but posts to sendEstimateAfterSave,
     * so the trigger chosen decides which observer is notified.
     */
    fun sendEstimateToCustomer(params: HashMap<String,Any>) {
        launch {
            // The request is created immediately, but it is only awaited inside the try below.
            val request = apiRepo.sendEstimateToCustomerAsync(params)
            val result = try {
                val response = request.await();
                if (response.isSuccessful) { val payload = response.body()

                    // A status of false on a 2xx still posts a Failure to sendEstimate, with the
                    // HTTP code as its code.
                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // From here on the rules are the same as in updatePaymentData; only the stream
                    // posted to at the end differs.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    // If errorList is absent, the safe call gives null before get(0) runs, so no
                    // exception is needed for that case.
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // The second parse of the same string is needed because the message parse
                    // above kept only errorMessage and dropped errorCode.
                    val code = try {
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Unknown host and timeout have their own catches above; every other failure
                // shares this one.
                Result.Failure("", 500)
            }
            // Requires sendEstimateLiveData to have run first, since it is the only method that
            // creates sendEstimate.
            sendEstimate.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // Observers of sendEstimateLiveData receive the full body on success.
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }
    /**
     * Identical request to sendEstimateToCustomer, with the same params and endpoint. Its result
     * goes only to sendEstimateAfterSave, which sendEstimateLiveDataAfterSave must have created.
     */
    fun sendEstimateToCustomerAfterSave(params: HashMap<String,Any>) {
        launch {
            // Two quick calls to the two estimate senders issue two separate network requests;
            // nothing here coalesces them.
            val request = apiRepo.sendEstimateToCustomerAsync(params)
            val result = try {
                val response = request.await();
                if (response.isSuccessful) { val payload = response.body()

                    // The body check is the same as in sendEstimateToCustomer, so both senders
                    // classify a response the same way.
                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // The error parsing matches sendEstimateToCustomer exactly; only the posting
                    // target differs.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // If the body has no errorCode, the !! throws inside this try and the HTTP
                    // status is used instead.
                    val code = try {
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Code 500 here does not mean the server answered 500; it is set for any exception
                // not caught above.
                Result.Failure("", 500)
            }
            // Only observers of sendEstimateLiveDataAfterSave see this result; observers of
            // sendEstimateLiveData do not.
            sendEstimateAfterSave.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }

    /**
     * No-argument overload that only returns the stream, creating it on first use.
     * getPaidUnPaid(orderId) starts the request, and this overload must be called before it.
     */
    fun getPaidUnPaid(): LiveData<Event<ResultState>> {
        if (::paidUnPaid.isInitialized.not()) {
            paidUnPaid = MutableLiveData()
        }
        return paidUnPaid
    }

    /**
     * Sends params to apiRepo.completePayment and posts the outcome to updateOrderPaymentLiveData,
     * which updateOrderPaymentStatus creates.
     */
    fun completeOrderPayment(params: HashMap<String, Any>) {
        launch {
            // The map is passed to the repository unchanged.
            val request = apiRepo.completePayment(params)
            val result = try {
                val response = request.await();
                // Only a 2xx reaches the body check. Everything else becomes a Failure built from
                // the error body.
                if (response.isSuccessful) {
                    val payload = response.body()

                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData, using the same five shapes in the
                    // same order.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        // The safe-call chain stops at the first null, so a body without errors
                        // gives null rather than an exception.
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    // The Failure posted on this path has a message that is never null, because
                    // the elvis chain ends in a literal.
                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Same generic fallback as the other triggers: code 500 for any exception the
                // earlier catches do not match.
                Result.Failure("", 500)
            }
            // The post needs updateOrderPaymentStatus to have run first, or the unset lateinit
            // throws here outside the try.
            updateOrderPaymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // Observers of updateOrderPaymentStatus receive the whole body on
                            // success.
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }


    /**
     * Lazily creates the stream that getBillPdf posts to, and always returns the same instance
     * afterwards.
     */
    fun downloadEstimateStatus(): LiveData<Event<ResultState>> {
        if (::downloadEstimateLiveData.isInitialized.not()) {
            downloadEstimateLiveData = MutableLiveData()
        }
        return downloadEstimateLiveData

    }

    /**
     * Lazily creates the stream that saveDelayReasonData posts to.
     */
    fun getSaveDelayReason(): LiveData<Event<ResultState>> {
        if (::saveDelayReason.isInitialized.not()) {
            saveDelayReason = MutableLiveData()
        }
        return saveDelayReason
    }

    /**
     * Sends orderId to apiRepo.getSearchOrders and posts the result to orderListLiveData.
     * getOrderList must have created that field before this method is called.
     */
    fun hitCustomerDataLiveData(orderId: String) {
        launch {
            // orderId is passed as given; an empty or unknown id is left to the server to answer.
            val request = apiRepo.getSearchOrders(orderId)
            val result = try {
                val response = request.await();
                if (response.isSuccessful) {
                    val payload = response.body()

                    // Success or Failure is decided from the ServerResponse status when the body
                    // is of that type; other bodies count as Success.
                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData; a non-2xx search response is reported
                    // with the best message found.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        // An empty errorList makes get(0) throw, and this catch yields null so the
                        // next shape is tried.
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    // Code and message come from the same body but may come from different shapes.
                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception is reported with code 500 on the order stream.
                Result.Failure("", 500)
            }
            // Observers of getOrderList receive this result.
            orderListLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // On success, the whole body is posted, not ServerResponse.data.
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }

    /**
     * Sends orderId to apiRepo.getJobCardStatus and posts only the data field of the response to
     * jobCardUpdate. getPaidUnPaid(orderId) calls the same endpoint but posts to paidUnPaid.
     */
    fun getJobCardStatus(orderId: String) {
        launch {
            // Building the request is outside the try, as in every trigger here.
            val request = apiRepo.getJobCardStatus(orderId)
            val result = try {
                val response = request.await();
                if (response.isSuccessful) {
                    val payload = response.body()

                    // A status of false becomes a Failure, so the data-extracting branch below
                    // runs only for Success results.
                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        // Same errorCode fallback rule as in the other triggers.
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // The generic catch is the last resort for this trigger as well.
                Result.Failure("", 500)
            }
            // jobCardUpdate must already exist, which getJobCardUpdate ensures.
            jobCardUpdate.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // This branch requires a non-null ServerResponse body, because the
                            // non-null cast throws for anything else. It runs outside the try, so
                            // no Failure would be posted in that case.
                            val responseBody = result.body as ServerResponse<*>
                            // Observers receive ServerResponse.data, not the wrapper, which
                            // differs from the other triggers apart from getPaidUnPaid(orderId).
                            ResultState.Success(responseBody.data)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }

    /**
     * Overload that starts the request. It calls apiRepo.getJobCardStatus, the same endpoint as
     * getJobCardStatus, and posts the data field to paidUnPaid. The no-argument getPaidUnPaid must
     * have created paidUnPaid first.
     */
    fun getPaidUnPaid(orderId: String) {
        launch {
            // Calling getJobCardStatus and this method for one order id sends two identical
            // requests, and each result goes only to its own stream.
            val request = apiRepo.getJobCardStatus(orderId)
            val result = try {
                val response = request.await();
                if (response.isSuccessful) {
                    val payload = response.body()

                    // The status check is the same as in getJobCardStatus, so both streams agree
                    // on which responses succeed.
                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        // Same errorCode rule: a non-null errorCode in the body, else the HTTP
                        // status.
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Generic fallback for this trigger.
                Result.Failure("", 500)
            }
            // Observers of the no-argument getPaidUnPaid receive this Event.
            paidUnPaid.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // Same non-null cast as in getJobCardStatus, with the same requirement
                            // on the body.
                            val responseBody = result.body as ServerResponse<*>
                            // Only the data field is posted, matching what jobCardUpdate receives
                            // for the same endpoint.
                            ResultState.Success(responseBody.data)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }


    /**
     * Requests apiRepo.getBillPDFJSON for orderId and posts the result to
     * downloadEstimateLiveData. downloadEstimateStatus must have been called first.
     */
    fun getBillPdf(orderId: String) {
        launch {
            // The repository call is made once per invocation; this class does not cache results.
            val request = apiRepo.getBillPDFJSON(orderId)
            val result = try {
                val response = request.await();
                // Only a 2xx response continues to the ServerResponse status check.
                if (response.isSuccessful) {
                    val payload = response.body()

                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        // The errorCode from the body takes priority over the HTTP status here as
                        // well.
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Code 500 for any exception not matched by the catches above.
                Result.Failure("", 500)
            }
            // Posts to the stream returned by downloadEstimateStatus, not to a separate bill
            // stream.
            downloadEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // The whole body is posted on success.
                            val responseBody = result.body as ServerResponse<*>?
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }

    /**
     * Sends the delay reason params to apiRepo.saveDelayReasonData and posts the result to
     * saveDelayReason. getSaveDelayReason must run first, since it creates that field.
     */
    fun saveDelayReasonData(params: HashMap<String, Any>) {
        launch {
            // params goes to the repository unchanged.
            val request = apiRepo.saveDelayReasonData(params)
            val result = try {
                val response = request.await();
                // A 2xx response can still yield a Failure if its ServerResponse status is false.
                if (response.isSuccessful) {
                    val payload = response.body()

                    if (payload is ServerResponse<*>) {
                        when (payload.status) {
                            // SERVER RESPONSE SUCCESS BLOCK : STATUS = TRUE

                            true -> Result.Success(
                                response.body(),
                                response.code()
                            )

                            // SERVER RESPONSE FAILURE BLOCK: STATUS = FALSE
                            false -> Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else Result.Success(response.body(), response.code())

                } else {
                    // SERVER OR TRANSPORT FAILURE BLOCK: NON - 2XX HTTP CODES for example 404 etc.
                    val errorString =
                        response.errorBody()?.source()?.readUtf8()

                    // Error parsing as in updatePaymentData.
                    val moshi = Moshi.Builder().build()

                    val adapter1 =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgFromResponseBody = try {
                        adapter1.fromJson(errorString)?.message
                    } catch (ex: Exception) {
                        null
                    }


                    val adapter1c =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorList = try {
                        adapter1c.fromJson(errorString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter2 =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgFromErrorBlock2 = try {
                        adapter2.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter3 =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgFromErrorBlock3 = try {
                        adapter3.fromJson(errorString)?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val adapter4 =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsgFromErrorBlock4 = try {
                        adapter4.fromJson(errorString)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val code = try {
                        // If errorCode is missing, the HTTP status is used.
                        adapter4.fromJson(errorString)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val effectiveMsg =
                        errorMsgFromResponseBody ?: errorList
                        ?: errorMsgFromErrorBlock2
                        ?: errorMsgFromErrorBlock3
                        ?: errorMsgFromErrorBlock4
                        ?: "Internal Server Error"

                    Result.Failure(effectiveMsg, code)

                }
            } catch (e: UnknownHostException) {
                // NETWORK FAILURE BLOCK : PLEASE CHECK YOUR INTERNET CONNECTION
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // TIMEOUT FAILURE BLOCK : REQUEST TIMED OUT
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Generic fallback with code 500.
                Result.Failure("", 500)
            }
            // Observers of getSaveDelayReason receive this Event.
            saveDelayReason.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            // Success forwards the whole body, including a null or
                            // non-ServerResponse body, as in updatePaymentData.
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    })
            )
        }
    }



}
