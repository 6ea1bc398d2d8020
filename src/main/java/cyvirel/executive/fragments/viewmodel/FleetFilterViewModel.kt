/*
 * Loads the FleetDetails list for a filter screen, reading the local Room store first and calling
 * the PHP API only when that read returns an empty list. A list found locally is posted to
 * fleetListLiveData. The network path reduces every outcome, including HTTP errors and connection
 * exceptions, to a ResultState, wraps it in an Event and posts it to fleetListApiLiveData; a
 * successful list is also written back through roomRepository.insertFleetList. All work runs in
 * coroutines from launch and is published with postValue, so observers receive values on the main
 * thread after the coroutine step finishes.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.home.response.FleetDetails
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
 * Only roomRepository is kept here; apiRepo and apiPhpRepo go to BaseViewModel, which also
 * supplies the coroutine scope that launch runs in.
 */
class FleetFilterViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    private val roomRepository: RoomRepository
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Holds lists read from Room; although lateinit, it is assigned in init, so it is already set
     * before any caller can reach the getters.
     */
    private lateinit var _fleetListDbLiveData: MutableLiveData<List<FleetDetails>>
    /**
     * Holds API outcomes, each wrapped in a new Event per post.
     */
    private lateinit var _fleetListApiLiveData: MutableLiveData<Event<ResultState>>

    init {
        _fleetListDbLiveData = MutableLiveData()
        _fleetListApiLiveData = MutableLiveData()
    }

    /**
     * On the network branch only fleetListApiLiveData receives a value, so a screen must observe
     * both holders to see a result either way.
     */
    fun getFleetList() {
        launch {
            val temp = roomRepository.getFleetList()
            if (temp.isEmpty())
                getFleetListFromApi()
            else
                _fleetListDbLiveData.postValue(temp)
        }
    }

    val fleetListLiveData: LiveData<List<FleetDetails>>
        get() {
            // Creating the holder here keeps the getter from throwing
            // UninitializedPropertyAccessException if it is read before init has run.
            if (!this::_fleetListDbLiveData.isInitialized)
                _fleetListDbLiveData = MutableLiveData()
            return _fleetListDbLiveData
        }

    val fleetListApiLiveData: LiveData<Event<ResultState>>
        get() {
            if (!this::_fleetListApiLiveData.isInitialized)
                _fleetListApiLiveData = MutableLiveData()
            return _fleetListApiLiveData
        }

    /**
     * Always requests with argument 0 and posts exactly one ResultState per call, whatever
     * happens.
     */
    private fun getFleetListFromApi() {
        launch {
            val result: Result<ServerResponse<List<FleetDetails>>?> = try {
                val response = apiPhpRepo.getFleetList(0).await()
                if (response.isSuccessful) {
                    // The check is false for a null body, so a 2xx with no body takes the else
                    // branch as Success(null), which later becomes Failure("", 500).
                    if (response.body() is ServerResponse<*>) {
                        // A status of false or null gives a Failure with an empty message and the
                        // HTTP code, for example ("", 200).
                        if (response.body()?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once into a string that every parser below reuses; it
                    // is null when there is no error body, and the parsers then fail or yield
                    // null.
                    val json = response.errorBody()?.source()?.readUtf8()
                    // Try each known error body format in turn until one yields a message
                    val message = try {
                        Moshi.Builder().build()
                            .adapter(DefaultErrorResponse::class.java)
                            .fromJson(json)?.message
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(DynamicErrorResponse::class.java)
                            .fromJson(json)?.errors?.values?.flatMap { it }?.joinToString(", ")
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(SingleErrorResponse::class.java)
                            .fromJson(json)?.errorMessage
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(JsonApiErrorResponse::class.java)
                            .fromJson(json)?.errorList?.get(0)?.message
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(ErrorMessageResponse::class.java)
                            .fromJson(json)?.errorMessage
                    } catch (ignore: Exception) {
                        null
                    }

                    // The code is taken from ErrorMessageResponse when present, else the HTTP code,
                    // whichever format supplied the message. The message defaults to "Internal Server Error" only
                    // when all five formats give nothing.
                    Result.Failure(
                        message ?: "Internal Server Error",
                        errorCodeOf(json) ?: response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // A failed host lookup gets code 101, unlike timeouts and all other exceptions,
                // which get 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // This catch also covers failures inside await before any response exists, so the
                // message is left empty.
                Result.Failure("", 500)
            }

            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> {
                    val response = result.body
                    // A non-null list, even an empty one, is stored before being posted as
                    // Success; a null body or null data becomes Failure("", 500).
                    response?.data?.let { roomRepository.insertFleetList(it); ResultState.Success(it) }
                        ?: ResultState.Failure("", 500)
                }
            }
            // A new Event wrapper is posted on every call, even when the state equals the previous
            // one.
            _fleetListApiLiveData.postValue(Event(state))
        }
    }

    /**
     * Sends the same request and does the same error decoding as getFleetListFromApi, posts to the
     * same fleetListApiLiveData, and differs only in how a Success is turned into state.
     */
    private fun getOBDFAQ() {
        launch {
            val result: Result<ServerResponse<List<FleetDetails>>?> = try {
                val response = apiPhpRepo.getFleetList(0).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if (response.body()?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure(
                                "",
                                response.code()
                            )
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val json = response.errorBody()?.source()?.readUtf8()
                    // Try each known error body format in turn until one yields a message
                    val message = try {
                        Moshi.Builder().build()
                            .adapter(DefaultErrorResponse::class.java)
                            .fromJson(json)?.message
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(DynamicErrorResponse::class.java)
                            .fromJson(json)?.errors?.values?.flatMap { it }?.joinToString(", ")
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(SingleErrorResponse::class.java)
                            .fromJson(json)?.errorMessage
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(JsonApiErrorResponse::class.java)
                            .fromJson(json)?.errorList?.get(0)?.message
                    } catch (ignore: Exception) {
                        null
                    } ?: try {
                        Moshi.Builder().build()
                            .adapter(ErrorMessageResponse::class.java)
                            .fromJson(json)?.errorMessage
                    } catch (ignore: Exception) {
                        null
                    }

                    Result.Failure(
                        message ?: "Internal Server Error",
                        errorCodeOf(json) ?: response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val state: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> {
                    val response = result.body
                    roomRepository.insertFleetList(response?.data!!)
                    ResultState.Success(response.data)
                }
            }
            _fleetListApiLiveData.postValue(Event(state))
        }
    }

    /** The errorCode of an ErrorMessageResponse body, or null when the body has none. */
    private fun errorCodeOf(json: String?): Int? = try {
        // A new Moshi instance is built on each call, as in the parsers above; a parse failure or
        // a missing errorCode gives null, and the caller then uses the HTTP code.
        Moshi.Builder().build()
            .adapter(ErrorMessageResponse::class.java)
            .fromJson(json)?.errorCode
    } catch (ignore: Exception) {
        null
    }
}
