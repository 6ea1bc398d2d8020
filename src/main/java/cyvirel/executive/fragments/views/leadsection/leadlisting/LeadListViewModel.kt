/*
 * Runs the lead screen's server calls (lead listing, lead slots, search, status, sharing detail
 * and bill download) and hands each outcome to the screen as an Event-wrapped ResultState on its
 * own LiveData. Each fetch method launches a coroutine, awaits one APIRepository call, turns the
 * HTTP response or thrown exception into a Result, then maps that Result onto its LiveData with
 * postValue. Four LiveData fields are created lazily by their getters, so the matching getter has
 * to run before its fetch method posts. The sharing-detail path also builds an HTML summary of the
 * lead and keeps it in shared state, which it then posts as the success value.
 */
package cyvirel.executive.fragments.views.leadsection.leadlisting

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.models.lead.LeadMessageModel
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
import okhttp3.ResponseBody

/**
 * The ViewModel takes both repositories and passes them to BaseViewModel. Only apiRepo is called
 * here, and launch is resolved through the base class.
 */
class LeadListViewModel(app: Application,
                        apiRepo: APIRepository,
                        apiPhpRepo: APIRepositoryPhp):
    BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Created on first call to getLeadListLiveData. getLeadListing posts here, so that getter must
     * already have run by the time the request finishes.
     */
    private lateinit var orderListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by the zero-argument getLeadSlotData and posted to by the overload that takes a map,
     * so the getter has to be called first.
     */
    private lateinit var leadSlotData: MutableLiveData<Event<ResultState>>
    /**
     * Posted to by getLeadSearchListApi and created only in getleadSearch.
     */
    private lateinit var leadSearch: MutableLiveData<Event<ResultState>>
    /**
     * Created in downloadBillStatus and posted to by downloadBill.
     */
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Unlike the four fields above, this one and the next are created eagerly, so their fetch
     * methods can post before any getter is called.
     */
    private var leadStatusLiveData=MutableLiveData<Event<ResultState>>()
    private var leadSharingLiveData=MutableLiveData<Event<ResultState>>()
    /**
     * Holds the HTML text last built by copyAndShareLeadDetail. getLeadSharingDetail posts this
     * field rather than a local value, so it carries over from one sharing request to the next.
     */
    private var  showLeadDetails=""
    /**
     * Returns the same instance on every call, so observers added earlier keep getting later
     * results.
     */
    fun getLeadListLiveData(): LiveData<Event<ResultState>>{
        if(!::orderListLiveData.isInitialized){
            orderListLiveData= MutableLiveData()
        }
        return orderListLiveData
    }
    /**
     * The zero-argument overload returns the observable. The overload below that takes a map
     * starts the request.
     */
    fun getLeadSlotData(): LiveData<Event<ResultState>>{
        if(!::leadSlotData.isInitialized){
            leadSlotData= MutableLiveData()
        }
        return leadSlotData
    }
    /**
     * The map is sent as request parameters. A Success posts the whole response body, not its data
     * field, so observers receive the ServerResponse wrapper itself.
     */
    fun getLeadListing(hashMap: HashMap<String, Any?>) {
        launch {
            // The try is an expression: every branch, including the catches, ends in a Result that
            // becomes v.
            val v : Result<*> = try {
                val result = apiRepo.getLeadListing(hashMap).await()
                // isSuccessful covers HTTP 2xx. Anything else goes to the error-body parsing
                // below.
                if (result.isSuccessful) {
                    // A 2xx reply can still carry a false status flag. That case is turned into a
                    // Failure with an empty message and the HTTP code, for example 200.
                    if(result.body() is ServerResponse<*>){
                        val responsebody=result.body() as ServerResponse<*>
                        if(responsebody.status){
                            Result.Success(result.body(), result.code())
                        }else{
                            Result.Failure("",result.code())
                        }
                    }else{
                        // A body that is not a ServerResponse, null included, counts as success
                        // without any status check.
                        Result.Success(result.body(), result.code())
                    }
                }
                else{

                        // The error body is read once into a string, and every adapter below
                        // parses that same string.
                        val errorBody = result.errorBody()
                        val responseBodyString = errorBody?.source()?.readUtf8()

                        // A plain Moshi instance is built on each error. The five error shapes are
                        // tried one after another against the same text.
                        val moshi = Moshi.Builder().build()

                        // Try parsing into each class
                        val defaultError = try {
                            // Each candidate is wrapped in its own try so that a body which fails
                            // to parse as one shape leaves only that candidate null and the next
                            // shape is still tried.
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                        } catch (e: Exception) { null }

                        // Collects every message list in the errors map into one string. For
                        // example, errors a: [x, y] and b: [z] give "x, y, z".
                        val dynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) { null }

                        val singleError = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }

                        // Only the first entry of errorList is used. An empty list throws on
                        // get(0) and is caught, so this candidate becomes null.
                        val jsonApiError = try {
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                        } catch (e: Exception) { null }
                        val MessageError = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }
                        val errorStatus = try {
                            // A missing or unreadable errorCode falls back to the HTTP status code.
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                        } catch (e: Exception) {
                            result.code()
                        }

                    // The first non-null candidate wins in this fixed order. If the body is, for
                    // instance, only a JSON:API error, the earlier shapes yield null and its first
                    // message is shown. If every shape gives null, the fixed text is used.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                        // The message comes from the body, but the code may come from the body's
                        // errorCode rather than HTTP. So a 422 response whose body carries its own
                        // errorCode reports that errorCode.
                        Result.Failure(
                            errorMessage,
                            errorStatus
                        )

                }
            } catch (e: UnknownHostException) {
                // A host lookup failure is reported with code 101 rather than an HTTP code, so
                // observers can tell it apart from server replies.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                // A timeout is reported as 500 with its own message. Any other exception falls to
                // the generic branch with an empty message, so catch order matters: the specific
                // types must stay above Exception.
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // postValue can be called from any thread. The value reaches observers later on the
            // main thread, and if several posts arrive before that, only the last is delivered.
            orderListLiveData.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            val response = v.body as ServerResponse<*>
                            // The whole body is passed on, so the ServerResponse cast above does
                            // not shape what observers get.
                            ResultState.Success(
                                v.body
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }
    }

    /**
     * Same flow as getLeadListing against the slot endpoint, with the full response body posted to
     * leadSlotData on success.
     */
    fun getLeadSlotData(hashMap: HashMap<String, Any?>) {
        launch {
            val v : Result<*> = try {
                val result = apiRepo.getLeadSlotData(hashMap).await()
                if (result.isSuccessful) {
                    if(result.body()is ServerResponse<*>){
                        val responsebody=result.body() as ServerResponse<*>
                        if(responsebody.status){
                            Result.Success(result.body(), result.code())
                        }else{
                            // A false status yields an empty message here too, so observers see an
                            // empty errorMessage for server-side rejections that arrive with HTTP
                            // 2xx.
                            Result.Failure("",result.code())
                        }
                    }else{
                        Result.Success(result.body(), result.code())
                    }
                }
                else{

                        val errorBody = result.errorBody()
                        // readUtf8 drains the error body's source, so it can only be read this one
                        // time per response.
                        val responseBodyString = errorBody?.source()?.readUtf8()

                        val moshi = Moshi.Builder().build()

                        // Try parsing into each class
                        val defaultError = try {
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                        } catch (e: Exception) { null }

                        val dynamicError = try {
                            // If errors is present but empty, flatten gives an empty list and
                            // joinToString gives an empty string. That string is not null, so it
                            // wins over the later candidates.
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) { null }

                        val singleError = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }

                        val jsonApiError = try {
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                        } catch (e: Exception) { null }
                        val MessageError = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }
                        val errorStatus = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                        } catch (e: Exception) {
                            result.code()
                        }

                    // Same precedence as in the other methods. Changing the order here alone would
                    // make this endpoint report errors differently from its siblings.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                        Result.Failure(
                            errorMessage,
                            errorStatus
                        )

                }
            } catch (e: UnknownHostException) {
                // Network exceptions thrown by await land here, outside the response branches, and
                // never reach the HTTP error parsing.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Posted to leadSlotData, which only exists once the zero-argument getLeadSlotData has
            // been called.
            leadSlotData.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            val response = v.body as ServerResponse<*>
                            ResultState.Success(
                                v.body
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }
    }

    /**
     * Returns the eagerly created field, so no creation step is needed before getLeadStatus.
     */
    fun getLeadStatusLiveData():LiveData<Event<ResultState>>{
        return leadStatusLiveData
    }
    /**
     * Lazily creates the download LiveData, in the same pattern as the other lazy getters.
     */
    fun downloadBillStatus():LiveData<Event<ResultState>>{
        if(!::downloadBillLiveData.isInitialized){
            downloadBillLiveData= MutableLiveData()
        }
        return downloadBillLiveData
    }


    /**
     * Unlike the other fetch methods, the success branch below expects the body to be a raw
     * ResponseBody, which is posted unchanged.
     */
    fun downloadBill(params:HashMap<String,Any>){
        launch {

            val v: Result<*> = try {
                // The same success rules apply. If the body turns out to be a ServerResponse, its
                // status flag still decides between success and failure.
                val result = apiRepo.downloadBill(params).await()
                if (result.isSuccessful) {
                    if (result.body() is ServerResponse<*>) {
                        val responsebody = result.body() as ServerResponse<*>
                        if (responsebody.status) {
                            Result.Success(result.body(), result.code())
                        } else {
                            // A false status in a wrapped reply becomes a Failure carrying only
                            // the HTTP code.
                            Result.Failure("", result.code())
                        }
                    } else {
                        Result.Success(result.body(), result.code())
                    }
                } else {

                    val errorBody = result.errorBody()
                    // When errorBody is null, the safe calls leave the string null and each parse
                    // below ends in null or in its catch.
                    val responseBodyString = errorBody?.source()?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    // Try parsing into each class
                    val defaultError = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                    } catch (e: Exception) { null }

                    val dynamicError = try {
                        // The map values are lists of messages, and flatten joins them in the
                        // map's iteration order.
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                            ?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) { null }

                    val singleError = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }

                    val jsonApiError = try {
                        // The leading entry's message stands for the whole error list.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                    } catch (e: Exception) { null }
                    val MessageError = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }
                    val errorStatus = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                    } catch (e: Exception) {
                        result.code()
                    }

                    // The literal fallback is used only when no shape produces a message.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                    Result.Failure(
                        errorMessage,
                        errorStatus
                    )

                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Observers of downloadBillStatus receive the raw body in ResultState.Success and must
            // read its bytes themselves.
            downloadBillLiveData.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            // The cast expects the repository to return a ResponseBody for this
                            // call. The value posted is v.body itself.
                            val response = v.body as ResponseBody
                            ResultState.Success(
                                v.body
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }


    }
    /**
     * leadId is nullable and passed on unchanged. On success only the data field of the
     * ServerResponse is posted, not the wrapper.
     */
    fun getLeadStatus(leadId:String?){
        launch {
            val v : Result<*> = try {
                // The status request for one lead follows the same success, error and exception
                // rules as the list calls.
                val result = apiRepo.getLeadStatus(leadId).await()
                if (result.isSuccessful) {
                    if(result.body() is ServerResponse<*>){
                        val responsebody=result.body() as ServerResponse<*>
                        if(responsebody.status){
                            Result.Success(result.body(), result.code())
                        }else{
                            // A reply with a false status is reported with an empty message and
                            // the 2xx code.
                            Result.Failure("",result.code())
                        }
                    }else{
                        Result.Success(result.body(), result.code())
                    }
                }
                else{

                        val errorBody = result.errorBody()
                        val responseBodyString = errorBody?.source()?.readUtf8()

                        val moshi = Moshi.Builder().build()

                        // Try parsing into each class
                        val defaultError = try {
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                        } catch (e: Exception) { null }

                        val dynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                                ?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) { null }

                        val singleError = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }

                        val jsonApiError = try {
                            // As in the other methods, an empty errorList is caught and this
                            // candidate becomes null.
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                        } catch (e: Exception) { null }
                        val MessageError = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                        } catch (e: Exception) { null }
                        val errorStatus = try {
                            // The errorCode is forced with !!, so a body without it throws here
                            // and the catch below supplies the HTTP status instead.
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                        } catch (e: Exception) {
                            result.code()
                        }


                    // Error text is chosen in the same order as in the other fetch methods.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                        Result.Failure(
                            errorMessage,
                            errorStatus
                        )

                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Goes to the eagerly created leadStatusLiveData, so no prior getter call is required.
            leadStatusLiveData.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            val response = v.body as ServerResponse<*>
                            // Unwraps the payload: observers receive response.data, which may be
                            // null if the server sent none.
                            ResultState.Success(
                                response.data
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }
    }
    /**
     * Fetches one lead's details, formats them into HTML through copyAndShareLeadDetail, and posts
     * that text instead of the model.
     */
    fun getLeadSharingDetail(leadId:String?){
        launch {
            val v : Result<*> = try {
                // Uses the same success and error classification as every other call here.
                val result = apiRepo.getLeadSharingDetail(leadId).await()
                if (result.isSuccessful) {
                    if(result.body() is ServerResponse<*>){
                        val responsebody=result.body() as ServerResponse<*>
                        if(responsebody.status){
                            Result.Success(result.body(), result.code())
                        }else{
                            Result.Failure("",result.code())
                        }
                    }else{
                        Result.Success(result.body(), result.code())
                    }
                }
                else{
                    // The error body is read as text before any shape is tried.
                    val errorBody = result.errorBody()
                    val responseBodyString = errorBody?.source()?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    // Try parsing into each class
                    val defaultError = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                    } catch (e: Exception) { null }

                    val dynamicError = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                            ?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) { null }

                    val singleError = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }

                    val jsonApiError = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                    } catch (e: Exception) { null }
                    val MessageError = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }
                    val errorStatus = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                    } catch (e: Exception) {
                        result.code()
                    }


                    // If no shape yields a message, the literal fallback is used.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                    Result.Failure(
                        errorMessage,
                        errorStatus
                    )

                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // On success the posted value is the shared showLeadDetails field, which
            // copyAndShareLeadDetail must update first. This is why the call comes before
            // ResultState.Success is built.
            leadSharingLiveData.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            val response = v.body as ServerResponse<*>
                            // The safe cast gives null when data is not a LeadMessageModel. In
                            // that case nothing is rebuilt and the text from an earlier call, if
                            // any, is posted.
                            copyAndShareLeadDetail(response.data as? LeadMessageModel)
                            // The value is read from the field after the rebuild, not returned by
                            // the helper.
                            ResultState.Success(
                                showLeadDetails
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }
    }
    /**
     * Builds the share text as HTML: line breaks with br tags, some values in bold, and the user
     * location as a link. It mutates the model's arrivalModeText and writes the result to
     * showLeadDetails, returning nothing.
     */
    private fun copyAndShareLeadDetail(result: LeadMessageModel?) {
        // A null model leaves showLeadDetails unchanged.
        if (result != null) {
            result.let {
                // Only an arrivalMode of 1 gives PickUp. Null, 0, 2 or any other value gives
                // Walkin.
                if (it.arrivalMode != null && it.arrivalMode == 1) {
                    it.arrivalModeText = "PickUp"
                } else {
                    it.arrivalModeText = "Walkin"
                }
                // Plain string concatenation, so a null field shows up as the text null. Field
                // values are inserted without escaping, so any markup inside them stays part of
                // the HTML.
                showLeadDetails =
                    "Name : " + it.name + "<br />\n" +
                            "Mobile : " + it.mobile + "<br />\n" +
                            "Location : " + it.location + "<br />\n" +
                            "Car Name : " + it.carName + "<br />\n" +
                            "Arrival Mode : <b>" + it.arrivalModeText + "</b> <br />\n" +
                            "Garage : <b>" + it.garage + "</b><br />\n" +
                            "Assign CR : <b>" + it.assignCr + "</b><br />\n" +
                            "Lead Status : " + it.leadStatus + "<br />\n" +
                            " <br />\n" +
                            "Estimate Remarks : " + it.estimateRemarks + "<br />\n" +
                            " <br />\n" +
                            " Cr Remarks : " + it.crRemarks + "<br />\n" +
                            " <br />\n" +
                            "Lead Estimate : " +
                            "<br />\nAmount Before Discount : <b>" + it.amountBeforeDiscount + "</b>" +
                            "<br />\nAmount After Discount : <b>" + it.amountAfterDiscount + "</b>" +
                            "<br />\n " +
                            "<br />\nOrder ID : " + it.orderId +
                            " <br />\nRegistration No. : " + it.regNo +
                            " <br />\nAlternate Mobile : " + it.alternateMobile +
                            " <br />\nAddress : <b>" + it.address +
                            " </b><br />\nMap Location : <b>" + it.mapLocation + "</b> " +
                            "<br />\nCar Variant : " + it.carName +
                            " <br />\nCoupon Code : " + it.couponCode +
                            " <br />\nDate of visit : " + it.dateOfVisit +
                            " <br />\nPreferred Time :  " + it.preferredTime +
                            " <br />\nReference id : " + it.referenceId +
                            " <br />\nAssign CE : " + it.assignCe +
                            " <br />\nAssign GI : " + it.assignGi +
                            " <br />\nSource : " + it.source +
                            " <br />\nInsurance Company : " + it.insuranceCompany +
                            " <br />\n" +
                            " <br />\n Click to open order : <b>" + it.clickToOpenOrder + "</b>\n" +
                            " <br />\n User Location : \n" +
                            " <br />\nUser Location :"+"<a href="+ "\"" + it.userLocation+"\">"+it.userLocation+"</a>"
            }
        }
    }
    /**
     * Exposes the eagerly created sharing LiveData, whose success value is the HTML string.
     */
    fun getLeadSharingDetailLiveData():LiveData<Event<ResultState>>{
        return leadSharingLiveData
    }
    /**
     * Searches leads by the given text. On success it posts the unwrapped data, to leadSearch,
     * which getleadSearch must have created.
     */
    fun getLeadSearchListApi(searchText:String) {
        launch {
            val v : Result<*> = try {
              // The search text is passed straight to the repository call.
              val result = apiRepo.getSearchLeadWithId(searchText).await()
                if (result.isSuccessful) {
                    if(result.body() is ServerResponse<*>){
                        val responsebody=result.body() as ServerResponse<*>
                        if(responsebody.status){
                            Result.Success(result.body(), result.code())
                        }else{
                            // A 2xx reply with a false status becomes a Failure with an empty
                            // message.
                            Result.Failure("",result.code())
                        }
                    }else{
                        Result.Success(result.body(), result.code())
                    }
                }
                else{
                    val errorBody = result.errorBody()
                    val responseBodyString = errorBody?.source()?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    // Try parsing into each class
                    val defaultError = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(responseBodyString)?.message
                    } catch (e: Exception) { null }

                    val dynamicError = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(responseBodyString)
                            ?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) { null }

                    val singleError = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }

                    val jsonApiError = try {
                        // Reads only the first JSON:API error's message.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(responseBodyString)?.errorList?.get(0)?.message
                    } catch (e: Exception) { null }
                    val MessageError = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorMessage
                    } catch (e: Exception) { null }
                    val errorStatus = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(responseBodyString)?.errorCode!!
                    } catch (e: Exception) {
                        result.code()
                    }


                    // The first non-null parsed message is used, in the same order as the other
                    // methods.
                    val errorMessage=defaultError ?: dynamicError ?: singleError ?: jsonApiError ?: MessageError ?: "Internal Server Error"

                    Result.Failure(
                        errorMessage,
                        errorStatus
                    )

                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // postValue here needs getleadSearch to have been called, since that is the only place
            // leadSearch is assigned.
            leadSearch.postValue(
                Event(
                    when (v) {
                        is Result.Success -> {
                            // Only the data payload is passed to observers, as in getLeadStatus.
                            val response = v.body as ServerResponse<*>
                            ResultState.Success(
                                response.data
                            )
                        }
                        is Result.Failure -> ResultState.Failure(v.errorMessage, v.code)
                    }
                )
            )
        }
    }

    /**
     * Creates leadSearch on first use and returns the same instance afterwards.
     */
    fun getleadSearch(): LiveData<Event<ResultState>> {
        if(!::leadSearch.isInitialized){
            leadSearch= MutableLiveData()
        }
        return leadSearch
    }


}
