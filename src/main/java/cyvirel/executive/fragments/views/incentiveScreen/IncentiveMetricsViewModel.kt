/*
 * Sends four kinds of requests through apiRepo and reports each outcome to the screen through its
 * own LiveData. The requests are the incentive metrics for an id, month and year, a pending order
 * query, an accept or reject call, and an order update. Each request method launches a coroutine
 * and awaits the call. It turns the HTTP response or thrown exception into a Result, maps that to
 * a ResultState.Success or ResultState.Failure wrapped in an Event, and posts it. The four
 * MutableLiveData holders are created lazily by their getter methods, so a getter has to run
 * before the matching request method posts, or the lateinit access throws
 * UninitializedPropertyAccessException.
 */
package cyvirel.executive.fragments.views.incentiveScreen

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilOrderModelUpdate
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
 * Passes the application and both repositories straight on to BaseViewModel; the request methods
 * below reach the server through apiRepo.
 */
class IncentiveMetricsViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,

    ) :
    BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Receives the outcome of getIncentiveMetricsData; it stays uninitialized until getMetricsData
     * is first called.
     */
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the outcome of getMobilePendingOrder; it is created by
     * getPendingMobilOrderLiveData.
     */
    private lateinit var getPendingMobilOrder: MutableLiveData<Event<ResultState>>
    /**
     * Receives the outcome of hitAcceptRejectOrder; it is created by acceptRejectOrderLiveData.
     */
    private lateinit var acceptRejectOrder: MutableLiveData<Event<ResultState>>
    /**
     * Receives the outcome of hitUpdateMobilOrder; it is created by hitMobilEditLiveData.
     */
    private lateinit var hitMobilEdit: MutableLiveData<Event<ResultState>>

    /**
     * Creates the holder on the first call and returns that same instance on later calls, so every
     * observer watches one stream; the read-only LiveData type keeps callers from posting into it.
     */
    fun getMetricsData(): LiveData<Event<ResultState>> {
        if (!::orderListLiveData.isInitialized) {
            orderListLiveData = MutableLiveData()
        }
        return orderListLiveData
    }
    /**
     * Same lazy create-then-return pattern as getMetricsData, for the pending order results.
     */
    fun getPendingMobilOrderLiveData(): LiveData<Event<ResultState>> {
        if (!::getPendingMobilOrder.isInitialized) {
            getPendingMobilOrder = MutableLiveData()
        }
        return getPendingMobilOrder
    }
     /**
      * Same lazy pattern, for the order update results posted by hitUpdateMobilOrder.
      */
     fun hitMobilEditLiveData(): LiveData<Event<ResultState>> {
        if (!::hitMobilEdit.isInitialized){
            hitMobilEdit = MutableLiveData()
        }
        return hitMobilEdit
    }

     /**
      * Same lazy pattern, for the accept or reject results posted by hitAcceptRejectOrder.
      */
     fun acceptRejectOrderLiveData(): LiveData<Event<ResultState>> {
        if (!::acceptRejectOrder.isInitialized) {
            acceptRejectOrder = MutableLiveData()
        }
        return acceptRejectOrder
    }

     /**
      * Requests incentive metrics for the given id, month and year and posts exactly one Event to
      * orderListLiveData per call, whether the request succeeds, is rejected by the server or
      * throws.
      */
     fun getIncentiveMetricsData(id: Long,month: Int,year:Int) {
        launch {
            // The call object is only built here; no network result is read until await below,
            // which is also where connection and timeout exceptions surface.
            val call = apiRepo.getIncentiveScreenData(id,month, year)

            val result = try {
                val response = call.await()
                // isSuccessful covers HTTP codes 200 to 299; anything else goes to the error body
                // parsing branch.
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>){
                        // A 2xx reply can still report failure through its status flag, so the
                        // body's own flag decides success for ServerResponse bodies.
                        if ((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(), response.code())
                        }else{
                            // A false status gives a failure with an empty message and the HTTP
                            // code, for example 200, since no error text is read from a successful
                            // body.
                            Result.Failure("", response.code())
                        }
                    }else{
                        // A body of any other type is accepted as a success unchanged.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once into a string because reading consumes its
                    // source; every adapter below parses this same text, and it is null when there
                    // is no error body.
                    var resError = response.errorBody()?.source()?.readUtf8()
                    // A plain Moshi instance with no extra adapters is built for each failed
                    // response.
                    val moshi = Moshi.Builder().build()

                    val adapterDefaultError: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                    // Each candidate shape is parsed inside its own try, so a body that does not
                    // fit one shape, or text that is not JSON, yields null for that shape instead
                    // of ending the whole chain.
                    val defaultError = try {
                        adapterDefaultError.fromJson(resError)?.message
                    } catch (e: Exception) {
                        null
                    }


                    val adapterDynamicError: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // All message lists in the errors map are merged into one line; a map
                        // holding ["x"] under one key and ["y", "z"] under another gives "x, y,
                        // z".
                        adapterDynamicError.fromJson(resError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError1: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                    val error1 = try {
                        adapterError1.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError2: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                    val error2 = try {
                        // Only the first entry's message is used; an empty list makes get(0)
                        // throw, which the catch turns into null.
                        adapterError2.fromJson(resError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapterDefault: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)

                    // The ErrorMessageResponse adapter is used twice, once here for the text and
                    // once below for the code.
                    val error = try {
                        adapterDefault.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // When errorCode is absent, the body is not this shape, or there is no body,
                    // the HTTP status code is used instead, keeping any text found above.
                    val errorCode = try {
                        adapterDefault.fromJson(resError)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // The first non-null candidate wins, in this fixed order; an empty string is
                    // still non-null and stops the chain, and only when all five are null does the
                    // generic text apply.
                    val text =
                        defaultError ?: dynamicErrorMessage ?: error1 ?: error2 ?: error
                        ?: "Internal Server Error"
                    Result.Failure(
                        text,
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // Code 101 is set here for an unresolvable host, not taken from any HTTP reply, so
                // observers can tell it apart from server codes.
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                // A timeout is reported with code 500, the same code the generic catch below uses.
                Result.Failure(
                    "Timeout",
                    500
                )
            } catch (e: Exception) {

                // Any other failure ends here with an empty message.
                Result.Failure("", 500)
            }

            // postValue is used because this runs inside a coroutine; if several values are posted
            // before the main thread handles them, observers receive only the last.
            orderListLiveData.postValue(
                Event (
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // On success only the data field of the ServerResponse reaches the
                            // observer; the HTTP code kept in the Result is dropped here.
                            ResultState.Success(data = (result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )


        }

    }

      /**
       * Sends the params map to getMobilPendingOrder and reports to the getPendingMobilOrder
       * holder, following the same response, error and exception handling as
       * getIncentiveMetricsData.
       */
      fun getMobilePendingOrder(params: HashMap<String, Any>) {
        launch {
            val call = apiRepo.getMobilPendingOrder(params)

            val result = try {
                val response = call.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>){
                        if ((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(), response.code())
                        }else{
                            Result.Failure("", response.code())
                        }
                    }else{
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // As in the metrics request, the error text is read once and shared by all
                    // five parsing attempts.
                    var resError = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val adapterDefaultError: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                    val defaultError = try {
                        adapterDefaultError.fromJson(resError)?.message
                    } catch (e: Exception) {
                        null
                    }


                    val adapterDynamicError: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        adapterDynamicError.fromJson(resError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError1: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                    val error1 = try {
                        adapterError1.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError2: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                    val error2 = try {
                        adapterError2.fromJson(resError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapterDefault: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)

                    val error = try {
                        adapterDefault.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode = try {
                        // The `!!` turns a missing errorCode into an exception, so the HTTP code
                        // is used in its place.
                        adapterDefault.fromJson(resError)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // The message precedence matches the metrics request, so a given error body
                    // yields the same text from any of these requests.
                    val text =
                        defaultError ?: dynamicErrorMessage ?: error1 ?: error2 ?: error
                        ?: "Internal Server Error"
                    Result.Failure(
                        text,
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // An unknown host is again reported with the fixed code 101 and a connection
                // message.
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

                // Any other exception, such as a failure while building the request, gives an
                // empty message with code 500.
                Result.Failure("", 500)
            }

            // Posts to the holder created by getPendingMobilOrderLiveData, which must already
            // exist when this runs.
            getPendingMobilOrder.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(data = (result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )


        }

    }

    /**
     * Sends the params map to hitAcceptRejectOrder and reports to acceptRejectOrder; whether the
     * order is accepted or rejected is decided by the map's contents, not by this method.
     */
    fun hitAcceptRejectOrder(params: HashMap<String, Any>) {
        launch {
            val call = apiRepo.hitAcceptRejectOrder(params)

            val result = try {
                val response = call.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>){
                        // A 2xx reply whose status flag is false becomes a failure with an empty
                        // message and the HTTP code.
                        if ((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(), response.code())
                        }else{
                            Result.Failure("", response.code())
                        }
                    }else{
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // A missing error body leaves resError null; every parse then fails or returns
                    // null, so the text falls back to the generic message and the code to the HTTP
                    // code.
                    var resError = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val adapterDefaultError: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                    val defaultError = try {
                        adapterDefaultError.fromJson(resError)?.message
                    } catch (e: Exception) {
                        null
                    }


                    val adapterDynamicError: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        adapterDynamicError.fromJson(resError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError1: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                    val error1 = try {
                        adapterError1.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError2: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                    val error2 = try {
                        // If the error list is present but empty, the index fails and this
                        // candidate becomes null rather than failing the request.
                        adapterError2.fromJson(resError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapterDefault: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)

                    val error = try {
                        adapterDefault.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode = try {
                        adapterDefault.fromJson(resError)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // Only one message is kept even if several shapes parse; later candidates are
                    // ignored once one is found.
                    val text =
                        defaultError ?: dynamicErrorMessage ?: error1 ?: error2 ?: error
                        ?: "Internal Server Error"
                    Result.Failure(
                        text,
                        errorCode
                    )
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

                Result.Failure("", 500)
            }

            // Posts to the holder created by acceptRejectOrderLiveData; that getter has to run
            // first.
            acceptRejectOrder.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(data = (result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )


        }

    }

    /**
     * Sends a MobilOrderModelUpdate object to hitUpdateMobilOrder and posts the outcome to
     * hitMobilEdit, with the same success rules, error parsing and exception codes as the other
     * three requests.
     */
    fun hitUpdateMobilOrder(params: MobilOrderModelUpdate) {
        launch {
            val call = apiRepo.hitUpdateMobilOrder(params)

            val result = try {
                val response = call.await()
                // The check order is the same as before: HTTP success first, then the body type,
                // then the status flag inside the body.
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>){
                        if ((response.body() as ServerResponse<*>).status){
                            Result.Success(response.body(), response.code())
                        }else{
                            Result.Failure("", response.code())
                        }
                    }else{
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // This error text feeds the five parsing attempts below, so it must not be
                    // read again from the error body.
                    var resError = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val adapterDefaultError: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter<DefaultErrorResponse>(DefaultErrorResponse::class.java)
                    val defaultError = try {
                        adapterDefaultError.fromJson(resError)?.message
                    } catch (e: Exception) {
                        null
                    }


                    val adapterDynamicError: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter<DynamicErrorResponse>(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        adapterDynamicError.fromJson(resError)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError1: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter<SingleErrorResponse>(SingleErrorResponse::class.java)
                    val error1 = try {
                        adapterError1.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val adapterError2: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter<JsonApiErrorResponse>(JsonApiErrorResponse::class.java)
                    val error2 = try {
                        adapterError2.fromJson(resError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val adapterDefault: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter<ErrorMessageResponse>(ErrorMessageResponse::class.java)

                    val error = try {
                        adapterDefault.fromJson(resError)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode = try {
                        // The server's own errorCode replaces the HTTP status when the body
                        // carries one; otherwise the HTTP code is kept.
                        adapterDefault.fromJson(resError)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    val text =
                        defaultError ?: dynamicErrorMessage ?: error1 ?: error2 ?: error
                        ?: "Internal Server Error"
                    Result.Failure(
                        text,
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // 101 marks a host that could not be resolved before any reply arrived.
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

                // Exceptions not matched above end here with an empty message and code 500.
                Result.Failure("", 500)
            }

            // Posts to the holder created by hitMobilEditLiveData, which must be called before
            // this request.
            hitMobilEdit.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // On success the data field of the ServerResponse is passed on, as in
                            // the other three requests.
                            ResultState.Success(data = (result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )


        }

    }

}
