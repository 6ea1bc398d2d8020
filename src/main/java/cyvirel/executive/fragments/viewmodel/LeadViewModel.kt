/*
 * Runs lead, garage, take-rate, sub-status and coupon requests and hands each outcome to observers
 * as an Event holding a ResultState. Every request method starts a coroutine with launch, awaits a
 * call on apiRepo or apiGarageRepo, turns the reply into a Result.Success or Result.Failure, maps
 * that to ResultState.Success or ResultState.Failure, and calls postValue on its own
 * MutableLiveData. In the methods that parse inline, a failed HTTP reply is read once as text and
 * tried against five error formats to find a message. The code comes from ErrorMessageResponse, or
 * else from the HTTP status, and connection errors become fixed failures. Several live data fields
 * are lateinit and are only created by their accessor, so that accessor must run before the
 * matching request posts a result.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.awaitAndGet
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
import com.squareup.moshi.JsonAdapter
import cyvirel.executive.api.APIRepository as ApiRepo
import cyvirel.executive.fragments.escalationinvoice.EditTakeRateModel

/**
 * Sends lead updates and lead status requests through apiRepo and posts each outcome to LiveData
 * as an Event wrapping a ResultState.
 */
// Lead calls of the view model: the dead-lead list and the lead update.
// Each call runs on a coroutine, parses the server reply and posts the outcome to its live data.
// Take-rate list and save-take-rate requests, each run as a coroutine that posts its
// outcome to live data.
class LeadViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp, apiGarageRepo: ApiGarageRepo) :
    BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo) {

    /**
     * Created on the first call of getCrListLiveData and written only by getCrList. If getCrList
     * finishes before that accessor has run, reading this uninitialized lateinit field throws
     * inside the coroutine.
     */
    private lateinit var crListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by getEditTakeRateLiveData and written by takeRateList with the take-rate list
     * outcome.
     */
    private lateinit var editTakeRateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Built at construction, so getMilesCouponData can post at any time; observers reach it
     * through mileCoupondata.
     */
    private var getMileCoupondataLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    /**
     * Created by saveEditTakeRate() and written by saveTakeRate, so that accessor must run before
     * the save reply arrives.
     */
    private lateinit var saveEditTakeRateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Target of hitUpdateLeadApi. Both updateLead() and the updateDataLiveData getter create it on
     * demand and return this same instance.
     */
    private lateinit var updateLeadLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Both getGarageList and getGarageFilterList post here, so an observer sees both lists on one
     * stream and cannot tell which request produced a given value.
     */
    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created by addNewLead(); its only writer is updateLead(params).
     */
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Exposed as deadDataLiveData and written by hitDeadData.
     */
    private lateinit var unAnsweredLiveData: MutableLiveData<Event<ResultState>>


    /**
     * Built at construction; getLeadStatus writes it and getLeadStatusLiveData exposes it.
     */
    private var leadStatusLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    /**
     * Built at construction; getLeadSharingDetail writes it and leadSharingDetailLiveData exposes
     * it as read-only LiveData.
     */
    private var leadSharingLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    /**
     * Read-only view of completedFilterListenerLiveData, which is declared further down. Property
     * initializers all run during construction, so that field is set by the time any outside
     * caller reads this getter.
     */
    val completedFilterListener: LiveData<Event<ResultState>>
        get() = completedFilterListenerLiveData
    /**
     * Built at construction; getSubData writes it and subCategory exposes it.
     */
    private var subCategoryLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()




    /**
     * Created by getLeadDetailTimeLineStates and written by getLeadDetailTimeLine.
     */
    private lateinit var leadTimeLineLiveData: MutableLiveData<Event<ResultState>>

    /*get lead detail time line*/
    fun getLeadDetailTimeLine(leadId: String, limit: Int, offset: Int) {
        // launch is called on the view model itself as a CoroutineScope. leadId, limit and offset
        // go to the repository unchanged.
        launch {
            val result = try {
                // await suspends until the call completes. A network exception thrown here skips
                // the rest of the try and lands in the catch clauses below.
                val response = apiRepo.getLeadDetailTimeLine(leadId, limit, offset).await()
                if (response.isSuccessful) {
                    // A 2xx reply can still report failure. A ServerResponse whose status is false
                    // becomes a Failure, while a body of any other type, including null, counts as
                    // success.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // The server's own failure text is not read here, so observers get an
                            // empty message together with the HTTP code, for example 200.
                            val msg = ""
                            val code = response.code()
                            Result.Failure(msg, code)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read into one string first because the stream can only be
                    // consumed once, and all five parse attempts below need the same text.
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder()
                        .build()
                    // Each format is parsed inside its own try, so a body that does not fit one
                    // shape yields null for that shape instead of aborting the failure branch.
                    val default =
                        try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
                    // Joins every message of every entry in the errors map. For example, entries
                    // holding [a] and [b, c] give "a, b, c".
                    val flattened =
                        try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
                    val singleError =
                        try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
                    // Only the element at index 0 of errorList is read. Any exception from that
                    // lookup or from parsing is caught and yields null.
                    val jsonApiErrorResponse =
                        try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
                    val errorMessageResponse =
                        try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
                    // The first non-null message in this order wins, so a body that fits
                    // DefaultErrorResponse hides all the others. When none of the formats gives a
                    // message, the fixed text "Internal Server Error" is used.
                    val msg = default?.message
                        ?: flattened?.errors?.values?.flatten()?.joinToString(", ")
                        ?: singleError?.errorMessage
                        ?: jsonApiErrorResponse?.errorList?.get(0)?.message
                        ?: errorMessageResponse?.errorMessage
                        ?: "Internal Server Error"
                    // Prefers errorCode from an ErrorMessageResponse body. If parsing fails or the
                    // value is null, the HTTP status is used instead; for example, a 404 reply
                    // without errorCode gives 404.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorBodyString)?.errorCode
                    } catch (e: Exception) {
                        null
                    } ?: response.code()

                    Result.Failure(msg, code)
                }
            } catch (t: UnknownHostException) {
                // The catch order matters. UnknownHostException and SocketTimeoutException are
                // both Exceptions, and Kotlin takes the first matching catch, so a generic catch
                // placed first would turn them into code 500. An unresolvable host gets the fixed
                // code 101.
                Result.Failure("Failed to connect to server", 101)
            } catch (t: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (t: Exception) {
                // Any other exception from the request or the parsing ends as an empty message
                // with code 500.
                Result.Failure("", 500)
            }
            // postValue may be called from any thread, and LiveData delivers the value on the main
            // thread. If several posts land before delivery, observers see only the last one.
            leadTimeLineLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            // A Failure keeps its message and code. On Success only the data field
                            // of the body reaches observers, and a null body gives Success(null).
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(result.body?.data)
                        }
                    }
                )
            )
        }

    }

    /* get lead detail time line states */
    fun getLeadDetailTimeLineStates(): LiveData<Event<ResultState>> {
        // Creates the live data on the first call only, so every later call returns the same
        // instance that getLeadDetailTimeLine posts to.
        if (!::leadTimeLineLiveData.isInitialized) {
            leadTimeLineLiveData = MutableLiveData()
        }
        return leadTimeLineLiveData
    }


    /* live data for add new lead results, created on first access */
    fun addNewLead(): LiveData<Event<ResultState>> {
        // Lazily created target for updateLead(params); call this before updateLead so that the
        // post has a field to write.
        if (!::adNewLeadLiveData.isInitialized) {
            adNewLeadLiveData = MutableLiveData()
        }
        return adNewLeadLiveData
    }

    /**
     * Sends the lead fields in params through hitUpdateLead and posts the outcome to the live data
     * returned by addNewLead(). hitUpdateLeadApi sends the same request but posts to
     * updateLeadLiveData instead.
     */
    fun updateLead(params: HashMap<String, Any?>){

        launch {
            val result: Result<*> = try {
                val response = apiRepo.hitUpdateLead(params).await()
                if (response.isSuccessful) {
                    // Only a ServerResponse whose status is false fails. Any other 2xx body,
                    // including null, is treated as success.
                    if (response.body() is ServerResponse<*> && !((response.body() as ServerResponse<*>).status)
                    ) {
                        Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // Read once into a string, because the error stream can only be consumed once
                    // and each adapter below reparses the same text.
                    val error = response.errorBody()?.source()?.readUtf8()

                    // Each known error body format is tried in turn for the message
                    val moshi = Moshi.Builder().build().run {
                        // run makes the Moshi instance the receiver, so the bare adapter calls
                        // resolve against it. The whole block evaluates to this Result.Failure,
                        // which is what the local named moshi ends up holding.
                        Result.Failure(
                            (try {  adapter(DefaultErrorResponse::class.java).fromJson(error)?.message }catch (e : java.lang.Exception){null}
                                    ?: try { adapter(DynamicErrorResponse::class.java).fromJson(error)?.let { it.errors?.values?.flatten()?.joinToString(", ") } }catch (e :java.lang.Exception){null}
                                    ?: try { adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage }catch (e :java.lang.Exception){null}
                                    ?: try { adapter(JsonApiErrorResponse::class.java).fromJson(error)?.errorList?.get(0)?.message }catch (e :java.lang.Exception){null}
                                    ?:  try {
                                        this.adapter(ErrorMessageResponse::class.java)
                                            .fromJson(error)?.errorMessage
                                    }catch (e : java.lang.Exception){null}
                                    ?: "Internal Server Error"),
                            try {
                                // The code comes from ErrorMessageResponse. If it is absent, the
                                // HTTP status code is used and the parsed message is kept.
                                this.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                            } catch (e : java.lang.Exception) {
                                response.code()
                            }

                        )
                    }
                    // This holds the Result.Failure built above, not a Moshi instance, and becomes
                    // the value of the whole else branch.
                    moshi
                }
            } catch (e: UnknownHostException) {
                // Network failures map to fixed results: a host that cannot be resolved gives code
                // 101, and a timeout gives "Timeout" with 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // The Success branch casts body to ServerResponse to read data. The value is posted to
            // adNewLeadLiveData, so addNewLead() must have run first or the lateinit access
            // throws.
            adNewLeadLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)

            }))
        }

    }

    /**
     * Requests the status of one lead, passing leadId to the repository as it is, even when null.
     * The outcome goes to leadStatusLiveData, which exists from construction, so no accessor has
     * to run first.
     */
    fun getLeadStatus(leadId: String?){

        launch {
            val result: Result<*> = try {
                val response = apiRepo.getLeadStatus(leadId).await()
                if (response.isSuccessful) {
                    // Same rule as in updateLead: a false status in a ServerResponse turns a 2xx
                    // reply into a Failure with an empty message.
                    if (response.body() is ServerResponse<*> && !((response.body() as ServerResponse<*>).status)
                    ) {
                        Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val error = response.errorBody()?.source()?.readUtf8()

                    // Each known error body format is tried in turn for the message
                    val moshi = Moshi.Builder().build().run {
                        // The message comes from the same five-format order as in updateLead and
                        // ends in "Internal Server Error" when none of the formats matches.
                        Result.Failure(
                            (try {  adapter(DefaultErrorResponse::class.java).fromJson(error)?.message }catch (e : java.lang.Exception){null}
                                    ?: try { adapter(DynamicErrorResponse::class.java).fromJson(error)?.let { it.errors?.values?.flatten()?.joinToString(", ") } }catch (e :java.lang.Exception){null}
                                    ?: try { adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage }catch (e :java.lang.Exception){null}
                                    ?: try { adapter(JsonApiErrorResponse::class.java).fromJson(error)?.errorList?.get(0)?.message }catch (e :java.lang.Exception){null}
                                    ?:  try {
                                this.adapter(ErrorMessageResponse::class.java)
                                    .fromJson(error)?.errorMessage
                            }catch (e : java.lang.Exception){null}
                                    ?: "Internal Server Error"),
                            try {
                                this.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                            } catch (e : java.lang.Exception) {
                                this.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                            }

                        )
                    }
                    moshi
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Posts the mapped state. On success only the data field of the ServerResponse body is
            // forwarded.
            leadStatusLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)

            }))
        }

    }

    /**
     * Exposes the field built at construction as read-only LiveData.
     */
    fun getLeadStatusLiveData(): LiveData<Event<ResultState>> {
        return leadStatusLiveData
    }

    /**
     * This zero-argument overload, unlike updateLead(params), returns the target of
     * hitUpdateLeadApi and creates it on the first call.
     */
    fun updateLead(): LiveData<Event<ResultState>> {
        if (!::updateLeadLiveData.isInitialized){
            updateLeadLiveData = MutableLiveData()
        }
        return updateLeadLiveData
    }

    /**
     * The getter also initializes the field, so reading deadDataLiveData once is what allows
     * hitDeadData to post.
     */
    val deadDataLiveData: LiveData<Event<ResultState>>
        get() {
            if (!(::unAnsweredLiveData.isInitialized))
                unAnsweredLiveData = MutableLiveData()
            return unAnsweredLiveData
        }

    /**
     * Second accessor for the same field as updateLead(). Whichever runs first creates it, and
     * both then return the one shared instance.
     */
    val updateDataLiveData: LiveData<Event<ResultState>>
        get() {
            if (!(::updateLeadLiveData.isInitialized))
                updateLeadLiveData = MutableLiveData()
            return updateLeadLiveData
        }

    /**
     * Sends the same hitUpdateLead request as updateLead(params) but posts to updateLeadLiveData,
     * so updateLead() or updateDataLiveData must be read beforehand.
     */
    fun hitUpdateLeadApi(params: HashMap<String, Any?>) {
        launch {
            // The try expression yields a Result, the when maps it to a ResultState, and the
            // trailing let posts that state; all three stages form one expression.
            when (val result = try {
                val response = apiRepo.hitUpdateLead(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // with makes the ServerResponse the receiver, so status refers to its
                        // field. A false status gives a Failure with an empty message and the HTTP
                        // code.
                        with(response.body() as ServerResponse<*>) {
                            if (status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()
                    // The status code is saved here because the next line shadows response with
                    // the error text, after which the HTTP response can no longer be reached by
                    // that name.
                    val httpCode = response.code()
                    val response = errorBody?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Each of the five parses runs on the same text and is independent. A failure
                    // in one leaves only its own variable null.
                    val errorMap: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(response)?.message
                    } catch (exception: Exception) {
                        null
                    }
                    val error2: String? =
                        try {
                            (moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(response)?.errors)?.values?.flatten()
                                ?.joinToString(", ")
                        } catch (exception: Exception) {
                            null
                        }
                    val error: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (exception: Exception) {
                        null
                    }
                    val error3: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(response)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    } catch (e: Exception) {
                        httpCode
                    }
                    // Picks a message in a fixed order: DefaultErrorResponse,
                    // DynamicErrorResponse, SingleErrorResponse, JsonApiErrorResponse, then
                    // ErrorMessageResponse. If only the last one gives a message, that message is
                    // sent together with its errorCode.
                    Result.Failure(
                        errorMap ?: error2 ?: error ?: error3 ?: error4
                        ?: "Internal Server Error", code
                    )
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                // Catches everything not matched above and leaves an empty message with code 500.
                Result.Failure("", 500)
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    (result.body as ServerResponse<*>).data
                        .let { ResultState.Success(it) }
                }
            }.let {
                // updateLeadLiveData is lateinit, so this post throws unless updateLead() or
                // updateDataLiveData was read before the reply arrived.
                updateLeadLiveData.postValue(Event(it))
            }
        }
    }

    /**
     * Sends params through hitDeadData and posts to unAnsweredLiveData, the field behind
     * deadDataLiveData. The reply is parsed the same way as in hitUpdateLeadApi.
     */
    fun hitDeadData(params: HashMap<String, Any?>) {
        launch {
            when (val result = try {
                val response = apiRepo.hitDeadData(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        with(response.body() as ServerResponse<*>) {
                            if (status)
                                Result.Success(response.body(), response.code())
                            else
                                Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()
                    // Captured before the next line shadows response with the error text.
                    val httpCode = response.code()
                    val response = errorBody?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorMap: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(response)?.message
                    } catch (exception: Exception) {
                        null
                    }
                    val error2: String? =
                        try {
                            (moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(response)?.errors)?.values?.flatten()
                                ?.joinToString(", ")
                        } catch (exception: Exception) {
                            null
                        }
                    val error: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (exception: Exception) {
                        null
                    }
                    val error3: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(response)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(response)?.errorCode!!
                    } catch (e: Exception) {
                        httpCode
                    }
                    // For example, a 400 reply whose body parses only as SingleErrorResponse gets
                    // that errorMessage. Because ErrorMessageResponse yields no code, the code
                    // stays 400.
                    Result.Failure(
                        errorMap ?: error2 ?: error ?: error3 ?: error4
                        ?: "Internal Server Error", code
                    )
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (exception: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: Exception) {
                Result.Failure("", 500)
            }) {
                is Result.Failure ->
                    ResultState.Failure(result.errorMessage,result.code)
                is Result.Success -> {
                    (result.body as ServerResponse<*>).data
                        .let { ResultState.Success(it) }
                }
            }.let {
                // Reading deadDataLiveData is what creates this field, so that getter must be used
                // before the reply arrives.
                unAnsweredLiveData.postValue(Event(it))
            }
        }
    }

    /**
     * Although declared here, this is initialized during construction like the other initialized
     * fields. completedFilterListener exposes it and hitGetCompleteFilter writes it.
     */
    private val completedFilterListenerLiveData = MutableLiveData<Event<ResultState>>()

    /**
     * Fetches the sharing details of one lead. Unlike most methods here, each when branch posts
     * directly instead of first building a state.
     */
    fun getLeadSharingDetail(leadId: String?) {
        launch {
            when (val result = try {
                val resultResponse = apiRepo.getLeadSharingDetail(leadId).await()
                if (resultResponse.isSuccessful) {
                    if (resultResponse.body() is ServerResponse<*>) {
                        // A false status still becomes a Failure with an empty message; the named
                        // arguments only label the body and code.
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
                    // errorBody may be absent, which leaves the text null.
                    val source = resultResponse.errorBody()?.source()
                    val errorBody = source?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    // The adapters are kept in locals, and errorMessageAdapter below is reused for
                    // both the message and the code.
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

                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try { errorMessageAdapter.fromJson(errorBody)!!.errorCode } catch (e: Exception) { resultResponse.code() }



                    // Same priority as elsewhere: DefaultErrorResponse comes first and the fixed
                    // text comes last.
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
                is Result.Failure -> leadSharingLiveData.postValue(
                    Event(
                        ResultState.Failure(
                            errorMessage = result.errorMessage,
                            errorCode = result.code
                        )
                    )
                )
                is Result.Success -> leadSharingLiveData.postValue(Event(ResultState.Success(result.body?.data)))
            }
        }
    }

    /**
     * Calls hitGetCompleteFilter with no arguments and posts to completedFilterListenerLiveData,
     * which exists from construction.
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

                    // The !! applies to the parsed object, so a body that fails to parse, or
                    // parses to null, gives the HTTP status code instead.
                    val errorCode = try { errorMessageAdapter.fromJson(errorBody)!!.errorCode } catch (e: Exception) { resultResponse.code() }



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
                            errorMessage = result.errorMessage,
                            errorCode = result.code
                        )
                    )
                )
                is Result.Success -> completedFilterListenerLiveData.postValue(Event(ResultState.Success(result.body?.data)))
            }
        }
    }

    /**
     * Read-only view of leadSharingLiveData for observers.
     */
    val leadSharingDetailLiveData: LiveData<Event<ResultState>>
        get() = leadSharingLiveData

    /**
     * Read-only view of subCategoryLiveData, which getSubData writes.
     */
    val subCategory: LiveData<Event<ResultState>>
        get() = subCategoryLiveData

    /**
     * Read-only view of the coupon live data, which getMilesCouponData writes.
     */
    val mileCoupondata: LiveData<Event<ResultState>>
        get() = getMileCoupondataLiveData

    /**
     * When the field is already initialized it is assigned to itself, so only the first call
     * allocates, and observers and getCrList share one instance.
     */
    fun getCrListLiveData(): LiveData<Event<ResultState>> {
        crListLiveData = if (::crListLiveData.isInitialized)
            crListLiveData else MutableLiveData()
        return crListLiveData
    }

    /**
     * Creates the shared target of getGarageList and getGarageFilterList; call it before either
     * request completes.
     */
    fun getGarageListListAPItLiveData(): LiveData<Event<ResultState>> {
        garageListListAPItLiveData = if (::garageListListAPItLiveData.isInitialized)
            garageListListAPItLiveData else MutableLiveData()
        return garageListListAPItLiveData
    }

    /**
     * Must be called before takeRateList posts, because that method writes this lateinit field
     * directly.
     */
    fun getEditTakeRateLiveData(): LiveData<Event<ResultState>> {
        editTakeRateLiveData = if (::editTakeRateLiveData.isInitialized)
            editTakeRateLiveData else MutableLiveData()
        return editTakeRateLiveData
    }

    /**
     * Returns the live data that saveTakeRate writes, creating it on the first call; this accessor
     * sends nothing.
     */
    fun saveEditTakeRate(): LiveData<Event<ResultState>> {
        saveEditTakeRateLiveData = if (::saveEditTakeRateLiveData.isInitialized)
            saveEditTakeRateLiveData else MutableLiveData()
        return saveEditTakeRateLiveData
    }

    /**
     * Requests the CR list filtered by params and posts to crListLiveData, so getCrListLiveData
     * must have been called first.
     */
    fun getCrList(params: HashMap<String, Any?>) {
        launch {
            val result = try {
                val response = apiRepo.getCrListAccordingToFilter(params).await()
                if (response.isSuccessful) {
                    if(response.body() is ServerResponse<*>) {
                        // The body is cast once into apiResponse so that status can be read. A
                        // false status yields a Failure with an empty message.
                        val apiResponse = response.body() as ServerResponse<*>
                        if(apiResponse.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else Result.Success(response.body(), response.code())
                } else {
                    // The error body is tried against each known error format in turn
                    val errorResponseString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The explicit JsonAdapter types do not change the parsing; each adapter reads
                    // the same errorResponseString.
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        defaultAdapter.fromJson(errorResponseString)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorResponse = try {
                        dynamicAdapter.fromJson(errorResponseString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleAdapter.fromJson(errorResponseString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorResponse = try {
                        jsonApiAdapter.fromJson(errorResponseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageAdapter: JsonAdapter<ErrorMessageResponse> =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessageResponse = try {
                        errorMessageAdapter.fromJson(errorResponseString)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCodeResponse = try {
                        errorMessageAdapter.fromJson(errorResponseString)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    // For example, a body that matches only JsonApiErrorResponse and holds two
                    // errors yields just the message of the first one.
                    val errorMessage = defaultErrorResponse ?:
                    dynamicErrorResponse ?:
                    singleErrorResponse ?:
                    jsonApiErrorResponse ?:
                    errorMessageResponse ?:
                    "Internal Server Error"

                    Result.Failure(errorMessage, errorCodeResponse)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch(e: Exception){
                Result.Failure("", 500)
            }

            // On Success, body is cast to ServerResponse so that its data field can be forwarded.
            crListLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    /**
     * Loads the garage list and posts to garageListListAPItLiveData, so
     * getGarageListListAPItLiveData must run first.
     */
    fun getGarageList() {

        launch {

            // Declared without a value. Every path through the try and the three catches assigns
            // it before the post below reads it.
            var result: Result<*>

            try {
                val response = apiRepo.getGarageList().await()
                result = if (response.isSuccessful) {
                    // In case of success, if the response contains a "success" value, let's read it.
                    val responseBody = response.body()


                    if (responseBody is ServerResponse<*>) {
                        // If success is true, let's return the whole response.
                        // If success is false, let's return an empty string and the status code.
                        if (responseBody.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        // In case there is no success field in the response, just return the whole response
                        Result.Success(response.body(), response.code())
                    }

                } else {
                    // If there are errors, we parse the error body in each known format
                    // and return the first error message found.
                    val errorResponse = response.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    val errorContentAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgDefault = try {
                        val errorContentDefault = errorContentAdapter.fromJson(errorResponse)
                        errorContentDefault?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterDynamic =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgDynamic = try {
                        val errorContentDynamic =
                            errorContentAdapterDynamic.fromJson(errorResponse)
                        // flatMap over the map's entries collects each entry's value list, the
                        // same as values.flatten() elsewhere. For example, entries [p] and [q]
                        // give "p, q".
                        errorContentDynamic?.errors?.flatMap { it.value }
                            ?.joinToString(separator = ", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterSingle =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgSingle = try {
                        val errorContentSingle = errorContentAdapterSingle.fromJson(errorResponse)
                        errorContentSingle?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterJsonApi =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgJsonApi = try {
                        val errorContentJsonApi =
                            errorContentAdapterJsonApi.fromJson(errorResponse)
                        errorContentJsonApi?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterErrorResponse =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsg = try {
                        val errorContentErrorResponse =
                            errorContentAdapterErrorResponse.fromJson(errorResponse)
                        errorContentErrorResponse?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }
                    val errorCode = try {
                        // If the body has no errorCode, the HTTP status code is used instead.
                        errorContentAdapterErrorResponse.fromJson(errorResponse)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    Result.Failure(
                        errorMsgDefault ?: errorMsgDynamic ?: errorMsgSingle ?: errorMsgJsonApi
                        ?: errorMsg ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (ex: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (ex: Exception) {
                result = Result.Failure("", 500)
            }
            // This is the same live data that getGarageFilterList writes. Because postValue is
            // used, two replies arriving close together may reach observers as only the later one.
            garageListListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage, result.code
                        )
                    }
                )
            )

        }
    }

    /**
     * Follows the same flow as getGarageList but passes params to getGarageFilterList. Its outcome
     * lands on the same shared live data as the unfiltered list.
     */
    fun getGarageFilterList(params: HashMap<String, Any?>) {
        launch {

            var result: Result<*>

            try {
                val response = apiRepo.getGarageFilterList(params).await()
                result = if (response.isSuccessful) {
                    // In case of success, if the response contains a "success" value, let's read it.
                    val responseBody = response.body()


                    if (responseBody is ServerResponse<*>) {
                        // If success is true, let's return the whole response.
                        // If success is false, let's return an empty string and the status code.
                        if (responseBody.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        // In case there is no success field in the response, just return the whole response
                        Result.Success(response.body(), response.code())
                    }

                } else {
                    // If there are errors, we parse the error body in each known format
                    // and return the first error message found.
                    val errorResponse = response.errorBody()?.source()?.readUtf8()

                    val moshi = Moshi.Builder().build()

                    val errorContentAdapter =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgDefault = try {
                        val errorContentDefault = errorContentAdapter.fromJson(errorResponse)
                        errorContentDefault?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterDynamic =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgDynamic = try {
                        val errorContentDynamic =
                            errorContentAdapterDynamic.fromJson(errorResponse)
                        errorContentDynamic?.errors?.flatMap { it.value }
                            ?.joinToString(separator = ", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterSingle =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val errorMsgSingle = try {
                        val errorContentSingle = errorContentAdapterSingle.fromJson(errorResponse)
                        errorContentSingle?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterJsonApi =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorMsgJsonApi = try {
                        val errorContentJsonApi =
                            errorContentAdapterJsonApi.fromJson(errorResponse)
                        errorContentJsonApi?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorContentAdapterErrorResponse =
                        moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMsg = try {
                        val errorContentErrorResponse =
                            errorContentAdapterErrorResponse.fromJson(errorResponse)
                        errorContentErrorResponse?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }
                    val errorCode = try {
                        errorContentAdapterErrorResponse.fromJson(errorResponse)?.errorCode!!
                    } catch (ex: Exception) {
                        // If the body has no errorCode, the HTTP status code is used instead.
                        response.code()
                    }

                    Result.Failure(
                        errorMsgDefault ?: errorMsgDynamic ?: errorMsgSingle ?: errorMsgJsonApi
                        ?: errorMsg ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (ex: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (ex: Exception) {
                result = Result.Failure("", 500)
            }

            garageListListAPItLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage, result.code
                        )
                    }
                )
            )

        }
    }

    /**
     * Uses apiGarageRepo and awaitAndGet instead of inline parsing. The safe calls make result
     * null when apiGarageRepo is null, and in that case nothing is posted.
     */
    fun takeRateList(params: HashMap<String, Any?>) {
        launch {
            val result: Result<ServerResponse<EditTakeRateModel>?>? = apiGarageRepo?.takeRateList(params)?.awaitAndGet()
            if (result != null) {
                // Writes the lateinit editTakeRateLiveData, so getEditTakeRateLiveData must have
                // been called first. On success the data of the ServerResponse body is forwarded.
                editTakeRateLiveData.postValue(Event(
                    when(result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage,
                            result.code
                        )
                        is Result.Success -> ResultState.Success(result.body!!.data)
                    }
                ))
            }
        }
    }

    /**
     * Sends the edited take rate, which may be null, through apiGarageRepo and posts the mapped
     * outcome to the live data created by saveEditTakeRate().
     */
    fun saveTakeRate(editTakeRateModel: EditTakeRateModel?) {
        launch {
            val saveTakeRate: Result<ServerResponse<EditTakeRateModel>?>? =  apiGarageRepo?.saveTakeRate(editTakeRateModel)?.awaitAndGet()
            // A null result leaves observers without any event.
            if (saveTakeRate != null) {
                saveEditTakeRateLiveData.postValue(Event(when(saveTakeRate) {
                    is Result.Failure -> ResultState.Failure(saveTakeRate.errorMessage,
                        saveTakeRate.code
                    )
                    is Result.Success -> ResultState.Success(saveTakeRate.body!!.data)
                }))
            }
        }
    }

    /**
     * Requests data for one sub status id and posts to subCategoryLiveData, which exists from
     * construction.
     */
    fun getSubData(subStatusId: String) {
        launch {
            val result: Result<*> = try {
                val response = apiRepo.getSubData(subStatusId).await()
                if (response.isSuccessful) {
                    // when binds the body once so that the ServerResponse branch can read status
                    // through a smart cast. Any other body, including null, counts as success.
                    when (val dataResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (dataResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJson: String? = response.errorBody()?.source()?.readUtf8()


                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried in turn; a body that doesn't match yields null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgObj = try {
                        defaultAdapter.fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    //Another format of error response
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgObjDyn = try {
                        dynamicAdapter.fromJson(errorJson)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val errorJson1 = try {
                        singleAdapter.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorJson1NewFormat = try {
                        jsonApiAdapter.fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMsg = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorJson2 = try {
                        errorMsg.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // errorCode!! throws when the code is missing, which sends control to the
                    // catch and the HTTP status.
                    val errorCode: Int = try {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // For example, a 500 reply with an unparsable body leaves every variable above
                    // null, so the result is "Internal Server Error" with code 500.
                    val errorMessageFinal = errorMsgObj
                        ?: errorMsgObjDyn
                        ?: errorJson1 ?: errorJson1NewFormat
                        ?: errorJson2
                        ?: "Internal Server Error"


                    Result.Failure(errorMessageFinal, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // On Success only the data field of the ServerResponse body is forwarded.
            subCategoryLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }

    }

    /*get mile service coupon*/
    fun getMilesCouponData() {
        // Mirrors getSubData without arguments: it calls getMilesCouponData and posts to the live
        // data built at construction.
        launch {
            val result: Result<*> = try {
                val response = apiRepo.getMilesCouponData().await()
                if (response.isSuccessful) {
                    when (val dataResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (dataResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJson: String? = response.errorBody()?.source()?.readUtf8()


                    // A new local Moshi instance is built for each failed reply.
                    val moshi = Moshi.Builder().build()
                    // Each known error format is tried in turn; a body that doesn't match yields null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorMsgObj = try {
                        defaultAdapter.fromJson(errorJson)?.message
                    } catch (e: Exception) {
                        null
                    }
                    //Another format of error response
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMsgObjDyn = try {
                        dynamicAdapter.fromJson(errorJson)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val errorJson1 = try {
                        singleAdapter.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorJson1NewFormat = try {
                        jsonApiAdapter.fromJson(errorJson)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMsg = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorJson2 = try {
                        errorMsg.fromJson(errorJson)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorCode: Int = try {
                        errorMsg.fromJson(errorJson)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // For example, when the body parses as DefaultErrorResponse with a message,
                    // that message is used even if other formats also match.
                    val errorMessageFinal = errorMsgObj
                        ?: errorMsgObjDyn
                        ?: errorJson1 ?: errorJson1NewFormat
                        ?: errorJson2
                        ?: "Internal Server Error"


                    Result.Failure(errorMessageFinal, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Observers read this value through mileCoupondata.
            getMileCoupondataLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }

    }


}
