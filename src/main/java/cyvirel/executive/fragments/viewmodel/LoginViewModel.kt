/*
 * Runs the login screen's network sign-in calls and watches two realtime-database nodes for a
 * user, publishing every outcome through LiveData wrapped in Event. getLoginToken(params),
 * getSignInUser(params) and getMalaysiaSignIn(params) each await a repository call inside a
 * coroutine, reduce the HTTP response to a Result, then map that to ResultState and post it.
 * listenSelfie and listenEstPopup attach Firebase listeners under a per-user node and post to the
 * selfie and estimate LiveData. Each LiveData field is created lazily by its no-argument getter,
 * so that getter has to run before the matching request or listener posts, otherwise the lateinit
 * access throws.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.Event
import cyvirel.executiveutils.AppStorePreferences

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

/**
 * The repositories go to BaseViewModel; the methods below reach apiRepo directly and apiIndiaRepo
 * and apiMalaysiaRepo through safe calls.
 */
class LoginViewModel(
        val sharePref: AppStorePreferences,
        val app: Application,
        apiRepo: APIRepository,
        apiGarageRepo: ApiGarageRepo,
        apiPhpRepo: APIRepositoryPhp,
        apiMalaysiaRepo: ApiMalaysiaRepo,
        apiIndiaRepo: ApiIndiaRepo
) : BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo, null, apiMalaysiaRepo, apiIndiaRepo) {

    private lateinit var isSelfieShowLiveData: MutableLiveData<Event<Boolean>>
    private lateinit var isEstPopupLiveData: MutableLiveData<Event<ArrayList<String>>>
    /**
     * Written by both getSignInUser(params) and getMalaysiaSignIn(params), so an observer receives
     * the results of both regions on this one stream and cannot tell them apart by source.
     */
    private lateinit var signInliveData: MutableLiveData<Event<ResultState>>
    /**
     * Written only by getLoginToken(params); created by getLoginToken().
     */
    private lateinit var loginLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Holds the continuous selfie listener returned by addValueEventListener; the one-shot
     * listener added next to it is not stored. Each listenSelfie call overwrites this reference.
     */
    var listener: ValueEventListener? = null
    /**
     * Holds the continuous listener on the order_id child set by listenEstPopup; each call
     * overwrites it.
     */
    var updateETDListener: ValueEventListener? = null

    /**
     * Awaits the login request in a coroutine and posts exactly one Success or Failure to
     * loginLiveData, whatever happens inside the try.
     */
    fun getLoginToken( params: HashMap<String, String>?) {
        launch {
            var result: Result<*>
            // Only await() sits inside the try, so the exceptions caught below are the ones raised
            // while waiting for the response.
            val request = apiRepo.getLoginToken(params)
            try {
                var response = request.await()
                if (response.isSuccessful) {

                    // A 2xx status alone is not success when the body is a ServerResponse: its
                    // status flag decides, so a 200 with status false becomes Failure("", 200).
                    if(response.body() is ServerResponse<*>){
                        val serverResponse = (response.body() as ServerResponse<*>)
                        result = if (serverResponse.status) {
                            Result.Success(response.body(), response.code())
                        }else{
                            Result.Failure("",  response.code())
                        }
                    }else{
                        result = Result.Success(response.body(), response.code())
                    }

                } else {
                    // Try every known error body format and use the first message found
                    val errorData = response.errorBody()?.source()?.readUtf8()
                    // Each adapter below parses the same error text on its own; a parse error or a
                    // missing field only makes that one candidate null rather than ending the
                    // chain.
                    val moshi = Moshi.Builder().build()
                    val jsonAdapter: JsonAdapter<DefaultErrorResponse> = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorDescriptionResponse: String? = try {
                        jsonAdapter.fromJson(errorData)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val jsonAdapter2: JsonAdapter<DynamicErrorResponse> = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorMetaResponse: String? = try {
                        // All lists in the errors map are merged in map order and joined with ",
                        // ", so values [a] and [b, c] give "a, b, c".
                        jsonAdapter2.fromJson(errorData)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonAdapter3: JsonAdapter<SingleErrorResponse> = moshi.adapter(SingleErrorResponse::class.java)
                    val error: String? = try {
                        jsonAdapter3.fromJson(errorData)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val jsonAdapter4: JsonAdapter<JsonApiErrorResponse> = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResponse: String? = try {
                        // An empty error list makes get(0) throw, which is caught and leaves this
                        // candidate null.
                        jsonAdapter4.fromJson(errorData)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val jsonAdapter5: JsonAdapter<ErrorMessageResponse> = moshi.adapter(ErrorMessageResponse::class.java)
                    val errorMessage: String? = try {
                        jsonAdapter5.fromJson(errorData)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // The code comes only from the ErrorMessageResponse shape. A body with no
                    // readable errorCode uses the HTTP status code instead.
                    val errorCode: Int = try {
                        jsonAdapter5.fromJson(errorData)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }

                    // The first non-null candidate wins in this fixed order, so a body carrying
                    // both message and errorMessage reports message; a body none of the shapes can
                    // read gives "Internal Server Error" with the HTTP status code.
                    var errorFinal: String =
                        errorDescriptionResponse ?: (errorMetaResponse ?: (error ?: (errorResponse ?: (errorMessage
                            ?: "Internal Server Error"))))

                    result = Result.Failure(errorFinal, errorCode)
                }
            } catch (e: UnknownHostException) {
                // 101 is used for an unresolvable host, separating "no connection" from server
                // errors in the posted code.
                result = Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception yields an empty message with code 500.
                result = Result.Failure("", 500)
            }
            // postValue may be called from the coroutine's thread; if several posts arrive before
            // the main thread handles them, only the last is delivered. loginLiveData must already
            // exist through getLoginToken().
            loginLiveData.postValue(Event(
                    when (result) {
                        is Result.Success -> {
                            // Only the data field of the ServerResponse body is handed on; the
                            // status flag was already used above.
                            val data = (result.body as ServerResponse<*>)
                            ResultState.Success(data.data)

                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
            ))
        }
    }

    /**
     * Returns the same instance on every call, creating it only the first time; observers and the
     * posting request therefore share one object.
     */
    fun getLoginToken(): LiveData<Event<ResultState>> {
        if (!this::loginLiveData.isInitialized) {
            loginLiveData = MutableLiveData<Event<ResultState>>()
        }
        return loginLiveData
    }

    /**
     * Lazily created like the others; listenSelfie posts only true values to it.
     */
    fun getSelfiePopupShow(): LiveData<Event<Boolean>> {
        if (!this::isSelfieShowLiveData.isInitialized) {
            isSelfieShowLiveData = MutableLiveData<Event<Boolean>>()
        }
        return isSelfieShowLiveData
    }

    /**
     * Filled by listenEstPopup with the order_id list, or with an empty list when there is nothing
     * to show.
     */
    fun getEstPopup(): LiveData<Event<ArrayList<String>>> {
        if (!this::isEstPopupLiveData.isInitialized) {
            isEstPopupLiveData = MutableLiveData<Event<ArrayList<String>>>()
        }
        return isEstPopupLiveData
    }

    /**
     * Watches the selfiePopup flag for the user under the mal_production root when
     * checkOtherCountry is true, otherwise under production, and posts Event(true) whenever the
     * flag reads true.
     */
    fun listenSelfie(userID: Long, checkOtherCountry: Boolean) {
        // Toasts from both listeners use the application context.
        val context = getApplication<Application>().applicationContext
        val firebaseDatabase = FirebaseDatabase.getInstance("https://realtime-db.example")
        val reference = if (checkOtherCountry) {
            firebaseDatabase.getReference("mal_production").child("selfiePopup").child(userID.toString())
        } else {
            firebaseDatabase.getReference("production").child("selfiePopup").child(userID.toString())
        }
        // Read the current flag once, then keep listening for changes
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    val result = dataSnapshot.value
                    // Only a Boolean true posts; false, null, numbers or strings post nothing, so
                    // the LiveData keeps its previous event.
                    if (result is Boolean && result) {
                        isSelfieShowLiveData.postValue(Event(true))
                    }
                } catch (e: Exception) {
                    // Only exceptions that carry a message produce a toast; others pass silently.
                    e.message?.let{
                        CommonUtils.showToast(context, it)
                    }
                }

            }

            // Database cancellations, such as a denied read, are shown as a toast and nothing is
            // posted.
            override fun onCancelled(databaseError: DatabaseError) {
                val errorMessage = databaseError.message
                CommonUtils.showToast(context, errorMessage)
            }
        })
        // This listener runs onDataChange once with the current value when attached and again
        // after every change, until it is removed.
        listener = reference.addValueEventListener(
                object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        val errorMessage = databaseError.message
                        CommonUtils.showToast(context, errorMessage)
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        try {
                            val result = dataSnapshot.value
                            if (result is Boolean && result) {
                                isSelfieShowLiveData.postValue(Event(true))
                            }
                        } catch (e: Exception) {
                            e.message?.let{
                                CommonUtils.showToast(context, it)
                            }
                        }
                    }

                }
        )
    }


    /**
     * Watches only the order_id child of the user's etdPopup node, under mal_production or
     * production as chosen by checkOtherCountry, and posts the list it holds.
     */
    fun listenEstPopup(userID: Long, checkOtherCountry: Boolean) {
        val context = getApplication<Application>().applicationContext
        val firebaseDatabase = FirebaseDatabase.getInstance("https://realtime-db.example")
        val reference = if (checkOtherCountry) {
            firebaseDatabase.getReference("mal_production").child("etdPopup").child(userID.toString())
        } else {
            firebaseDatabase.getReference("production").child("etdPopup").child(userID.toString())
        }
            updateETDListener = reference.child("order_id").addValueEventListener(
                object : ValueEventListener {
                    // Cancellations are ignored here, unlike in listenSelfie: no toast and no
                    // post.
                    override fun onCancelled(databaseError: DatabaseError) {
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing or deleted order_id node posts an empty list, so observers can
                        // clear what they show.
                        if (dataSnapshot.value != null) {
                            try {
                                val result = dataSnapshot.value
                                val list = ArrayList<String>()
                                // Children keyed 0, 1, 2 arrive from Firebase as a List and are
                                // copied; children keyed by names arrive as a Map, the cast
                                // throws, and the catch below handles it. The cast checks only the
                                // outer type, not that each element is a String.
                                list.addAll(result as ArrayList<String>)
                                isEstPopupLiveData.postValue(Event(list))
                            } catch (e: Exception) {
                                // An exception with a message shows a toast and posts nothing; one
                                // without a message posts an empty list instead.
                                e.message?.let{
                                    CommonUtils.showToast(context, it)
                                } ?: isEstPopupLiveData.postValue(Event(arrayListOf()))
                            }
                        } else {
                            isEstPopupLiveData.postValue(Event(arrayListOf()))
                        }

                    }

                }
            )

    }


    /**
     * Same request, error-parsing and posting flow as getLoginToken(params), but through
     * apiIndiaRepo and into signInliveData.
     */
    fun getSignInUser(  params: HashMap<String, String>){
        launch {
            var result: Result<*>? = null
            // When the repository is null, no request is made, result stays null and nothing is
            // posted.
            val request = apiIndiaRepo?.getSignInUser(params)
            if (request != null) {
                try {
                    var response = request.await()
                    if (response.isSuccessful) {
                        if(response.body() is ServerResponse<*>){
                            val serverResponse = (response.body() as ServerResponse<*>)
                            result = if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            }else{
                                Result.Failure("",  response.code())
                            }
                        }else{
                            result = Result.Success(response.body(), response.code())
                        }
                    } else {
                        // Try every known error body format and use the first message found
                        val errorData = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<DefaultErrorResponse> = moshi.adapter(DefaultErrorResponse::class.java)
                        val errorDescriptionResponse: String? = try {
                            jsonAdapter.fromJson(errorData)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter2: JsonAdapter<DynamicErrorResponse> = moshi.adapter(DynamicErrorResponse::class.java)
                        val errorMetaResponse: String? = try {
                            jsonAdapter2.fromJson(errorData)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter3: JsonAdapter<SingleErrorResponse> = moshi.adapter(SingleErrorResponse::class.java)
                        val error: String? = try {
                            jsonAdapter3.fromJson(errorData)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter4: JsonAdapter<JsonApiErrorResponse> = moshi.adapter(JsonApiErrorResponse::class.java)
                        val errorResponse: String? = try {
                            jsonAdapter4.fromJson(errorData)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter5: JsonAdapter<ErrorMessageResponse> = moshi.adapter(ErrorMessageResponse::class.java)
                        val errorMessage: String? = try {
                            jsonAdapter5.fromJson(errorData)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        // errorCode is read only from the ErrorMessageResponse shape; the !! turns
                        // a missing code into an exception, so the HTTP status is used instead.
                        val errorCode: Int = try {
                            jsonAdapter5.fromJson(errorData)?.errorCode!!
                        } catch (e: Exception) {
                            response.code()
                        }

                        var errorFinal: String =
                            errorDescriptionResponse ?: (errorMetaResponse ?: (error ?: (errorResponse ?: (errorMessage
                                ?: "Internal Server Error"))))

                        result = Result.Failure(errorFinal, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    result = Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    result = Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    result = Result.Failure("", 500)
                }
            }
            // result can only still be null here when no request was made.
            if (result != null) {
                // signInliveData must already exist through getSignInUser(); this stream is shared
                // with getMalaysiaSignIn(params).
                signInliveData.postValue(Event(
                    when (result) {
                        is Result.Success -> {
                            val data = (result.body as ServerResponse<*>)
                            ResultState.Success(data.data)

                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                ))
            }

        }
    }

    /**
     * Same flow as getSignInUser(params) but through apiMalaysiaRepo; its result is posted to the
     * same signInliveData.
     */
    fun getMalaysiaSignIn(  params: HashMap<String, String>){
        launch {
            var result: Result<*>? = null
            val request = apiMalaysiaRepo?.getSignInUser(params)
            if (request != null) {
                try {
                    var response = request.await()
                    if (response.isSuccessful) {
                        if(response.body() is ServerResponse<*>){
                            val serverResponse = (response.body() as ServerResponse<*>)
                            result = if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            }else{
                                Result.Failure("",  response.code())
                            }
                        }else{
                            result = Result.Success(response.body(), response.code())
                        }
                    } else {
                        // Try every known error body format and use the first message found
                        val errorData = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter: JsonAdapter<DefaultErrorResponse> = moshi.adapter(DefaultErrorResponse::class.java)
                        val errorDescriptionResponse: String? = try {
                            jsonAdapter.fromJson(errorData)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter2: JsonAdapter<DynamicErrorResponse> = moshi.adapter(DynamicErrorResponse::class.java)
                        val errorMetaResponse: String? = try {
                            jsonAdapter2.fromJson(errorData)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter3: JsonAdapter<SingleErrorResponse> = moshi.adapter(SingleErrorResponse::class.java)
                        val error: String? = try {
                            jsonAdapter3.fromJson(errorData)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter4: JsonAdapter<JsonApiErrorResponse> = moshi.adapter(JsonApiErrorResponse::class.java)
                        val errorResponse: String? = try {
                            jsonAdapter4.fromJson(errorData)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val jsonAdapter5: JsonAdapter<ErrorMessageResponse> = moshi.adapter(ErrorMessageResponse::class.java)
                        val errorMessage: String? = try {
                            jsonAdapter5.fromJson(errorData)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val errorCode: Int = try {
                            jsonAdapter5.fromJson(errorData)?.errorCode!!
                        } catch (e: Exception) {
                            response.code()
                        }

                        var errorFinal: String =
                            errorDescriptionResponse ?: (errorMetaResponse ?: (error ?: (errorResponse ?: (errorMessage
                                ?: "Internal Server Error"))))

                        result = Result.Failure(errorFinal, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    result = Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    result = Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    result = Result.Failure("", 500)
                }
            }
            if (result != null) {
                signInliveData.postValue(Event(
                    when (result) {
                        is Result.Success -> {
                            val data = (result.body as ServerResponse<*>)
                            ResultState.Success(data.data)

                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                ))
            }

        }
    }

    /**
     * Returns the LiveData shared by both sign-in requests, creating it on first call; call this
     * before either request posts.
     */
    fun getSignInUser(): LiveData<Event<ResultState>> {

        if (!this::signInliveData.isInitialized) {
            signInliveData = MutableLiveData<Event<ResultState>>()

        }
        return signInliveData
    }
}
