/*
 * Runs five API calls (car users by mobile number, lead sources by channel, previous cars by
 * mobile, user creation and lead creation) in coroutines and publishes each outcome as an
 * Event<ResultState> on its own LiveData. Each fetch method awaits the repository request and
 * turns the response into a Result. It then maps that Result to ResultState.Success carrying the
 * ServerResponse data, or to ResultState.Failure carrying a message and a code. Non-2xx bodies are
 * tried against five error formats in a fixed order, and errorCodeOf supplies an optional code
 * that replaces the HTTP status. The LiveData fields are created only by their getter methods, so
 * a caller must call the matching getter before the fetch posts its result.
 */
package cyvirel.executive.fragments.views.createlead.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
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
 * The methods call launch without a receiver, which needs the inherited BaseViewModel to be a
 * CoroutineScope. The apiRepo used in the methods is the property held by the base class, because
 * the constructor parameter is only passed on and not stored here.
 */
class CreateLeadViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository,
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Receives the addLead outcome. Like the other four LiveData fields it is lateinit and is
     * assigned only in its getter, here addLeadObserver, so posting before that getter has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var newLeadLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the getCarUserList(mobileNumber) outcome and is created by the no-argument
     * getCarUserList overload.
     */
    private lateinit var userDetailsByCarIdLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the getLeadSourceList outcome and is created by getLeadSourceLveData.
     */
    private lateinit var leadSourceLveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the getPreviousCars outcome and is created by getPreviousCarLiveData.
     */
    private lateinit var previousCarLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Receives the createUser outcome and is created by createUserObserver.
     */
    private lateinit var newUser: MutableLiveData<Event<ResultState>>


    /**
     * Fetches the users tied to a mobile number and posts the outcome to
     * userDetailsByCarIdLiveData. The number is passed on as given, null included, and the
     * no-argument overload must already have run so the field exists.
     */
    fun getCarUserList(mobileNumber: String?) {
        launch {
            // The request is obtained outside the try, so only exceptions raised while awaiting or
            // reading the response are mapped to Result.Failure below.
            val req = apiRepo.getCarUserByMobileNumber(mobileNumber)
            val call = try {
                // A 2xx response can still fail. If the body is a ServerResponse whose status is
                // false, the result is Result.Failure with an empty message and the HTTP code. A
                // body of any other type is passed through as Success.
                if (req.await().isSuccessful) {
                    val response = req.await().body()
                    if (response is ServerResponse<*>) {
                        if (response.status) {
                            Result.Success(req.await().body(), req.await().code())
                        } else {
                            Result.Failure("", req.await().code())
                        }
                    } else {
                        Result.Success(req.await().body(), req.await().code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errBody = req.await().errorBody()?.source()?.readUtf8()
                    // A new Moshi instance is built for each failed call and is also passed to
                    // errorCodeOf, so the code lookup parses with the same instance.
                    val moshi = Moshi.Builder().build()

                    // Each format has its own try, so a body that does not fit one format yields
                    // null for it and the chain goes on to the next format.
                    val error1: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error2: String? = try {
                        // All message lists in the errors map are merged. Example: values
                        // ["required"] and ["too short"] become "required, too short".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val error3: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        // Only the first entry's message is used. An empty list makes get(0)
                        // throw, and the catch turns that into null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error5: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // Example: an HTTP 422 whose body parses as ErrorMessageResponse with
                    // errorCode 4001 gives code 4001. Without that field the 422 is used.
                    val errorCode: Int? = errorCodeOf(moshi, errBody)
                    // The first non-null message wins, in the order error1 to error5. When none
                    // matches, the fixed text is used, so the message is never null and the let
                    // below always produces a Failure.
                    val errorMessage = error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error"
                    errorMessage?.let { Result.Failure(it, errorCode ?: req.await().code()) }!!
                }
            } catch (unknownHostException: UnknownHostException) {
                // This mapping and the timeout one must stay ahead of the generic Exception catch,
                // which would otherwise take both. A host lookup failure is reported with code
                // 101.
                Result.Failure("Failed to connect to server", 101)
            } catch (timeOutException: SocketTimeoutException) {
                // A socket timeout is reported as code 500 with the text "Timeout", so by code
                // alone it cannot be told apart from the generic case.
                Result.Failure("Timeout", 500)
            } catch (serverException: Exception) {
                // Any other exception thrown while awaiting or reading the response becomes an
                // empty message with code 500.
                Result.Failure("", 500)
            }
            // postValue may be called from a background coroutine. LiveData delivers the value on
            // the main thread, and if several posts arrive before then, only the latest one is
            // delivered.
            userDetailsByCarIdLiveData.postValue(
                Event(
                    when (call) {
                        is Result.Failure -> {
                            // The message and code pass through unchanged, for example ("Timeout",
                            // 500) or ("", 200) when status is false.
                            ResultState.Failure(call.errorMessage, call.code)
                        }

                        is Result.Success -> {
                            // The cast smart-casts call.body so the next line can read data. Only
                            // data reaches the UI: the status and the HTTP code of a success are
                            // dropped.
                            call.body as ServerResponse<*>
                            ResultState.Success(call.body.data)
                        }
                    },
                ),
            )
        }
    }

    /**
     * Creates the LiveData on the first call and returns the same instance on every later call.
     * Observers should call it before getCarUserList(mobileNumber) posts to the field.
     */
    fun getCarUserList(): LiveData<Event<ResultState>> {
        if (!::userDetailsByCarIdLiveData.isInitialized) {
            userDetailsByCarIdLiveData = MutableLiveData()
        }
        return userDetailsByCarIdLiveData
    }

    /**
     * Uses the same response-to-ResultState steps as getCarUserList, here for the lead sources of
     * the given channel, and posts the result to leadSourceLveData.
     */
    fun getLeadSourceList(channel: String) {
        launch {
            val req = apiRepo.getLeadSourceList(channel)
            val call = try {
                if (req.await().isSuccessful) {
                    val response = req.await().body()
                    if (response is ServerResponse<*>) {
                        // Example: a 200 response whose ServerResponse has status false is
                        // published as ResultState.Failure("", 200).
                        if (response.status) {
                            Result.Success(req.await().body(), req.await().code())
                        } else {
                            Result.Failure("", req.await().code())
                        }
                    } else {
                        Result.Success(req.await().body(), req.await().code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errBody = req.await().errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val error1: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error2: String? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val error3: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val error4: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error5: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode: Int? = errorCodeOf(moshi, errBody)
                    // Example: a 500 response whose body fits no format gives Failure("Internal
                    // Server Error", 500), because errorCodeOf also returns null.
                    val errorMessage = error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error"
                    errorMessage?.let { Result.Failure(it, errorCode ?: req.await().code()) }!!
                }
            } catch (unknownHostException: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (timeOutException: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (serverException: Exception) {
                Result.Failure("", 500)
            }

            // getLeadSourceLveData must have created this field before the coroutine reaches this
            // post.
            leadSourceLveData.postValue(
                Event(
                    when (call) {
                        is Result.Failure -> {
                            ResultState.Failure(call.errorMessage, call.code)
                        }

                        is Result.Success -> {
                            call.body as ServerResponse<*>
                            ResultState.Success(call.body.data)
                        }
                    },
                ),
            )
        }
    }

    /**
     * Fetches the previous cars for a mobile number with the same steps and posts the result to
     * previousCarLiveData.
     */
    fun getPreviousCars(mobile: String) {
        launch {
            val req = apiRepo.getPreviousCars(mobile)

            val call = try {
                if (req.await().isSuccessful) {
                    val response = req.await().body()
                    if (response is ServerResponse<*>) {
                        if (response.status) {
                            Result.Success(req.await().body(), req.await().code())
                        } else {
                            Result.Failure("", req.await().code())
                        }
                    } else {
                        Result.Success(req.await().body(), req.await().code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errBody = req.await().errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val error1: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error2: String? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val error3: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val error4: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error5: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode: Int? = errorCodeOf(moshi, errBody)
                    // The order matters when a body fits more than one format. For example, a body
                    // read by both DefaultErrorResponse and ErrorMessageResponse reports the
                    // DefaultErrorResponse message.
                    val errorMessage = error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error"
                    errorMessage?.let { Result.Failure(it, errorCode ?: req.await().code()) }!!
                }
            } catch (unknownHostException: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (timeOutException: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (serverException: Exception) {
                Result.Failure("", 500)
            }

            // getPreviousCarLiveData must have been called first, or this assignment target is
            // still uninitialized.
            previousCarLiveData.postValue(
                Event(
                    when (call) {
                        is Result.Failure -> {
                            ResultState.Failure(call.errorMessage, call.code)
                        }

                        is Result.Success -> {
                            call.body as ServerResponse<*>
                            ResultState.Success(call.body.data)
                        }
                    },
                ),
            )
        }
    }

    /**
     * Creates leadSourceLveData lazily on the first call and returns the same instance after that.
     */
    fun getLeadSourceLveData(): LiveData<Event<ResultState>> {
        if (!::leadSourceLveData.isInitialized) {
            leadSourceLveData = MutableLiveData()
        }
        return leadSourceLveData
    }

    /**
     * Creates previousCarLiveData lazily on the first call and returns the same instance after
     * that.
     */
    fun getPreviousCarLiveData(): LiveData<Event<ResultState>> {
        if (!::previousCarLiveData.isInitialized) {
            previousCarLiveData = MutableLiveData()
        }
        return previousCarLiveData
    }

    /**
     * Sends the given parameter map to the repository as is, with no checks here, and posts the
     * outcome to newUser.
     */
    fun createUser(params: HashMap<String, Any>) {
        launch {
            val req = apiRepo.createUser(params)
            val call = try {
                if (req.await().isSuccessful) {
                    val response = req.await().body()
                    if (response is ServerResponse<*>) {
                        if (response.status) {
                            // On success the whole body is kept so that the mapping below can take
                            // its data field.
                            Result.Success(req.await().body(), req.await().code())
                        } else {
                            Result.Failure("", req.await().code())
                        }
                    } else {
                        Result.Success(req.await().body(), req.await().code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errBody = req.await().errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val error1: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error2: String? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val error3: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val error4: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error5: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode: Int? = errorCodeOf(moshi, errBody)
                    val errorMessage = error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error"
                    // Code precedence is the same as in the other calls: an errorCode from the
                    // body replaces the HTTP status, and the status is used otherwise.
                    errorMessage?.let { Result.Failure(it, errorCode ?: req.await().code()) }!!
                }
            } catch (unknownHostException: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (timeOutException: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (serverException: Exception) {
                Result.Failure("", 500)
            }

            // createUserObserver must have run before this post.
            newUser.postValue(
                Event(
                    when (call) {
                        is Result.Failure -> {
                            ResultState.Failure(call.errorMessage, call.code)
                        }

                        is Result.Success -> {
                            call.body as ServerResponse<*>
                            ResultState.Success(call.body.data)
                        }
                    },
                ),
            )
        }
    }

    /**
     * Creates newUser lazily on the first call and returns the same instance after that, so every
     * observer shares one stream.
     */
    fun createUserObserver(): LiveData<Event<ResultState>> {
        if (!::newUser.isInitialized) {
            newUser = MutableLiveData()
        }
        return newUser
    }

    /**
     * Sends the lead fields as a parameter map and posts the outcome to newLeadLiveData, which
     * addLeadObserver must already have created.
     */
    fun addLead(params: HashMap<String, Any>) {
        launch {
            val req = apiRepo.addLead(params)
            val call = try {
                if (req.await().isSuccessful) {
                    val response = req.await().body()
                    if (response is ServerResponse<*>) {
                        if (response.status) {
                            Result.Success(req.await().body(), req.await().code())
                        } else {
                            Result.Failure("", req.await().code())
                        }
                    } else {
                        Result.Success(req.await().body(), req.await().code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errBody = req.await().errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    val error1: String? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errBody)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error2: String? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val error3: String? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val error4: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val error5: String? = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorCode: Int? = errorCodeOf(moshi, errBody)
                    val errorMessage = error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error"
                    // Example: a 400 response with an empty errors list in a JsonApiErrorResponse
                    // skips error4. The message then comes from error5 if present, or else from
                    // the fixed text.
                    errorMessage?.let { Result.Failure(it, errorCode ?: req.await().code()) }!!
                }
            } catch (unknownHostException: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (timeOutException: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (serverException: Exception) {
                Result.Failure("", 500)
            }

            // The posted Event holds either the ServerResponse data or the failure message and
            // code from the mapping above.
            newLeadLiveData.postValue(
                Event(
                    when (call) {
                        is Result.Failure -> {
                            ResultState.Failure(call.errorMessage, call.code)
                        }

                        is Result.Success -> {
                            call.body as ServerResponse<*>
                            ResultState.Success(call.body.data)
                        }
                    },
                ),
            )
        }
    }

    /**
     * Creates newLeadLiveData lazily on the first call and returns the same instance after that.
     */
    fun addLeadObserver(): LiveData<Event<ResultState>> {
        if (!::newLeadLiveData.isInitialized) {
            newLeadLiveData = MutableLiveData()
        }
        return newLeadLiveData
    }

    /** The errorCode of an ErrorMessageResponse body, or null when the body has none. */
    private fun errorCodeOf(moshi: Moshi, errBody: String?): Int? = try {
        // Parses the body a second time with the same adapter type used for error5, so only that
        // format can supply a code. A missing field, a non-matching body or a parse exception
        // gives null, and the caller then uses the HTTP status.
        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errBody)?.errorCode
    } catch (e: Exception) {
        null
    }
}
