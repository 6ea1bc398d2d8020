/*
 * Runs four network calls for a selfie flow and reports each outcome as an Event-wrapped
 * ResultState on its own LiveData: a multipart image upload, an upload from a string map, a
 * removal request and a trigger fetch. Each action method launches a coroutine and awaits the
 * repository's deferred response. It sorts the response into Result.Success or Result.Failure,
 * then posts the matching ResultState. Error bodies are read once as text and tried against five
 * Moshi error shapes in a fixed order. The action methods write straight into lateinit LiveData
 * fields that only their getters create, so each getter must run before its action method posts.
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
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event

import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The three repositories are handed to BaseViewModel in a different order than they arrive here,
 * with the php repository before the garage repository. The apiRepo and apiGarageRepo used below
 * are the ones BaseViewModel holds.
 */
class SelfieViewModel(
    val app: Application,
    apiRepo: APIRepository,
    apiGarage: ApiGarageRepo,
    apiPhpRepo: APIRepositoryPhp
) :
    BaseViewModel(
        app,
        apiRepo,
        apiPhpRepo,
        apiGarage
    ) {

    /**
     * Backs putSelfieApi and is written only by uploadImage. Like the other three fields, it stays
     * uninitialized until its getter runs, and posting before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var  selfieImageLiveData  : MutableLiveData<Event<ResultState>>
    /**
     * Backs getSelfieTriggerLiveData and receives the outcome of selfieTrigger.
     */
    private lateinit var  selfieTriggerLiveData  : MutableLiveData<Event<ResultState>>
    /**
     * Backs putSelfieApiOwnServer and is written by uploadImageToOwnServer.
     */
    private lateinit var  selfieImageOwnServerLiveData  : MutableLiveData<Event<ResultState>>
    /**
     * Backs putRemoveSelfieLiveData and is written by removeDataFromFirebase.
     */
    private lateinit var  removeSelfieLiveData : MutableLiveData<Event<ResultState>>

    /**
     * Creates the holder on the first call and returns the same instance on every later call, so
     * all observers share one stream of upload results.
     */
    fun putSelfieApi(): LiveData<Event<ResultState>> {
        if (!::selfieImageLiveData.isInitialized)
            selfieImageLiveData = MutableLiveData()
        return selfieImageLiveData
    }

    /**
     * Same lazy creation as putSelfieApi, for results of uploadImageToOwnServer.
     */
    fun putSelfieApiOwnServer(): LiveData<Event<ResultState>> {
        if (!::selfieImageOwnServerLiveData.isInitialized)
            selfieImageOwnServerLiveData = MutableLiveData()
        return selfieImageOwnServerLiveData
    }

    /**
     * Same lazy creation, for results of removeDataFromFirebase.
     */
    fun putRemoveSelfieLiveData(): LiveData<Event<ResultState>> {
        if (!::removeSelfieLiveData.isInitialized)
            removeSelfieLiveData = MutableLiveData()
        return removeSelfieLiveData
    }


    /**
     * Sends the file as multipart form data through the garage repository and posts the outcome to
     * selfieImageLiveData. putSelfieApi must have been called beforehand.
     */
    fun uploadImage(uploadFile: File) {
        launch {
            // The value stored under "id" becomes the suffix of the upload's name: an id of 42
            // gives "cr_selfie_42".
            val id = getLongSharedPrefrence("id")
            // asRequestBody reads the file's bytes when OkHttp writes the request, not here, so
            // the file must still exist until the upload is sent.
            val requestBody: RequestBody = uploadFile.asRequestBody("image/*".toMediaTypeOrNull())
            // Both the form field name and the filename in the part's Content-Disposition header
            // are "mask_image".
            val body: MultipartBody.Part =
                MultipartBody.Part.createFormData("mask_image", "mask_image", requestBody)
            // apiGarageRepo is nullable here, so a missing repository and a null deferred both
            // leave apiResponse null.
            val apiResponse = apiGarageRepo?.uploadImage(body, "cr_selfie_$id")
            // Nothing is posted when no request could be made
            val result = apiResponse?.let { deferred ->
                try {
                    val response = deferred.await()
                    // isSuccessful holds for HTTP codes 200 to 299. A null response does not equal
                    // true, so it falls to the error branch.
                    if (response?.isSuccessful == true) {
                        when (response.body()) {
                            is ServerResponse<*> -> {
                                // A ServerResponse whose status is false counts as a failure even
                                // on a 2xx reply. For example, a 200 with status false becomes
                                // Failure("", 200).
                                if ((response.body() != null) && (response.body() as ServerResponse<*>).status) {
                                    Result.Success(response.body(), response.code())
                                } else {
                                    Result.Failure("", response.code())
                                }
                            }

                            else -> {
                                // Any other body type, including a null body, is taken as success,
                                // because null never matches the ServerResponse branch.
                                Result.Success(response.body(), response.code())
                            }
                        }
                    } else {
                        // The error body is read once into a string so that every adapter below
                        // can parse the same text. The underlying stream can be consumed only
                        // once.
                        val errRes = response?.errorBody()?.source()?.readUtf8()
                        // Each of the five parses sits in its own try. A body that fits none of
                        // the shapes, or a null errRes, leaves that candidate null instead of
                        // aborting the method.
                        val errorMessageResponseModelAdapter =
                            Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                        val errorMessagefromadapter = try {
                            errorMessageResponseModelAdapter.fromJson(errRes)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val dynamicErrorResponse =
                            Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                        val errorMessagefromadapter_5 = try {
                            // Flattens every list in the errors map into one string, in the map's
                            // iteration order. For example, one key holding ["too big", "bad
                            // type"] and another holding ["required"] gives "too big, bad type,
                            // required".
                            dynamicErrorResponse.fromJson(errRes)?.errors?.values?.flatten()
                                ?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                        val singleItemErrorMessageResponseModelAdapter =
                            Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                        val errorMessagefromadapter_2 = try {
                            singleItemErrorMessageResponseModelAdapter.fromJson(errRes)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val errorMessageResponseModelAdapter_3 =
                            Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                        val errorMessagefromadapter_3 = try {
                            // Takes only the first errorList entry. An empty list makes get(0)
                            // throw, and the catch turns that into null.
                            errorMessageResponseModelAdapter_3.fromJson(errRes)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val errorMessageResponseModelAdapter_4 =
                            Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                        val errorMessagefromadapter_4 = try {
                            errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        // A missing or unreadable errorCode falls back to the HTTP status code.
                        val errorCode = try {
                            errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorCode!!
                        } catch (e: Exception) {
                            response.code()
                        }
                        // The first non-null candidate wins in this fixed order. A body that has
                        // both a top-level message and an errors map therefore reports only the
                        // message. If nothing parses, the text is "Internal Server Error".
                        val errorMessage = errorMessagefromadapter ?: errorMessagefromadapter_5
                        ?: errorMessagefromadapter_2
                        ?: errorMessagefromadapter_3
                        ?: errorMessagefromadapter_4
                        ?: "Internal Server Error"
                        // The code here may come from the body instead of the HTTP status, so
                        // observers cannot assume it is an HTTP code.
                        Result.Failure(errorMessage, errorCode)
                    }
                } catch (e: UnknownHostException) {
                    // The catches run from specific to general. Both network exceptions are
                    // IOException subclasses, so putting the plain Exception catch first would
                    // swallow them. An unresolved host is reported as 101 and a timeout as 500.
                    Result.Failure("Failed to connect to server", 101)
                } catch (e: SocketTimeoutException) {
                    Result.Failure("Timeout", 500)
                } catch (e: Exception) {
                    // Any other exception raised inside the try becomes an empty message with code
                    // 500. This includes a failed cast or an error from await.
                    Result.Failure("", 500)
                }
            }
            if (result != null) {
                // postValue can be called from a background thread and delivers on the main
                // thread. If several posts arrive before delivery, only the last one reaches
                // observers. Success exposes only the ServerResponse's data, and a null body gives
                // Success(null).
                selfieImageLiveData.postValue(
                    Event(
                        when (result) {
                            is Result.Success -> ResultState.Success((result.body as ServerResponse<*>?)?.data)
                            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        }
                    )
                )
            }
        }
    }

    /**
     * Same request-and-classify flow as uploadImage, but through apiRepo with a plain string map.
     * Here a missing request is not skipped: it is posted as a failure to
     * selfieImageOwnServerLiveData, so putSelfieApiOwnServer must have been called first.
     */
    fun uploadImageToOwnServer(params: HashMap<String, String>) {
        launch {

            val apiResponse = apiRepo.uploadImageToWfServer(params)
            val result = try {
                // If there was no request, response is null and flow goes to the error branch.
                val response = apiResponse?.await()
                // Only a non-null 2xx response takes the success path. Every other case, including
                // a null response, is decoded as an error.
                if (response?.isSuccessful == true) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            if ((response.body() != null) && (response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    // When response is null, errRes is null and every adapter yields null. The
                    // message then falls back to "Internal Server Error".
                    val errRes = response?.errorBody()?.source()?.readUtf8()
                    val errorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                    val errorMessagefromadapter = try {
                        errorMessageResponseModelAdapter.fromJson(errRes)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicErrorResponse =
                        Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                    val errorMessagefromadapter_5 = try {
                        dynamicErrorResponse.fromJson(errRes)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleItemErrorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                    val errorMessagefromadapter_2 = try {
                        singleItemErrorMessageResponseModelAdapter.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageResponseModelAdapter_3 =
                        Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                    val errorMessagefromadapter_3 = try {
                        errorMessageResponseModelAdapter_3.fromJson(errRes)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageResponseModelAdapter_4 =
                        Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                    val errorMessagefromadapter_4 = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    val errorMessage = errorMessagefromadapter ?: errorMessagefromadapter_5
                    ?: errorMessagefromadapter_2
                    ?: errorMessagefromadapter_3
                    ?: errorMessagefromadapter_4
                    ?: "Internal Server Error"
                    // The failure keeps whichever message won the precedence chain, paired with
                    // the parsed or HTTP code.
                    Result.Failure(errorMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // Maps to ResultState the same way as uploadImage: Success carries the
            // ServerResponse's data, and Failure keeps the message and code.
            selfieImageOwnServerLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>?)?.data)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Passes the optional map, null included, to apiRepo.removeDataFromFirebase and posts the
     * classified outcome to removeSelfieLiveData. putRemoveSelfieLiveData must have been called
     * first.
     */
    fun removeDataFromFirebase(loginParams: HashMap<String, String>?) {
        launch {

            // The map goes to the repository unchanged. This method adds no stored id and does no
            // other preparation.
            val apiResponse = apiRepo.removeDataFromFirebase(loginParams)
            val result = try {
                // A null request leads to the error branch.
                val response = apiResponse?.await()
                if (response?.isSuccessful == true) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            if ((response.body() != null) && (response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    // Uses the same five-shape parse in the same order as the upload methods, so a
                    // given server error body yields the same message whichever call produced it.
                    val errRes = response?.errorBody()?.source()?.readUtf8()
                    val errorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)
                    val errorMessagefromadapter = try {
                        errorMessageResponseModelAdapter.fromJson(errRes)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicErrorResponse =
                        Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)
                    val errorMessagefromadapter_5 = try {
                        dynamicErrorResponse.fromJson(errRes)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleItemErrorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                    val errorMessagefromadapter_2 = try {
                        singleItemErrorMessageResponseModelAdapter.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageResponseModelAdapter_3 =
                        Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                    val errorMessagefromadapter_3 = try {
                        errorMessageResponseModelAdapter_3.fromJson(errRes)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessageResponseModelAdapter_4 =
                        Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                    val errorMessagefromadapter_4 = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    val errorMessage = errorMessagefromadapter ?: errorMessagefromadapter_5
                    ?: errorMessagefromadapter_2
                    ?: errorMessagefromadapter_3
                    ?: errorMessagefromadapter_4
                    ?: "Internal Server Error"
                    Result.Failure(errorMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // A successful removal whose body was null reaches observers as Success with null
            // data.
            removeSelfieLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>?)?.data)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Lazy getter like the others. It must run before selfieTrigger posts, or writing the lateinit
     * field throws.
     */
    fun getSelfieTriggerLiveData(): LiveData<Event<ResultState>> {
        if (!::selfieTriggerLiveData.isInitialized)
            selfieTriggerLiveData = MutableLiveData()
        return selfieTriggerLiveData
    }

    /**
     * Fetches the trigger without parameters. Classification and error fallbacks match the upload
     * methods, so a 2xx ServerResponse with status false still reaches observers as Failure("",
     * code).
     */
    fun selfieTrigger() {
        launch {
            // A null deferred leads to a null response and then to the error branch.
            val apiResponse = apiRepo.getSelfieTrigger()
            val result = try {
                // A null request leads to the error branch.
                val response = apiResponse?.await()
                if (response?.isSuccessful == true) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            if ((response.body() != null) && (response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    val errRes = response?.errorBody()?.source()?.readUtf8()
                    val errorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(DefaultErrorResponse::class.java)

                    val errorMessagefromadapter = try {
                        errorMessageResponseModelAdapter.fromJson(errRes)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponse =
                        Moshi.Builder().build().adapter(DynamicErrorResponse::class.java)

                    val errorMessagefromadapter_5 = try {
                        dynamicErrorResponse.fromJson(errRes)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleItemErrorMessageResponseModelAdapter =
                        Moshi.Builder().build().adapter(SingleErrorResponse::class.java)
                    val errorMessagefromadapter_2 = try {
                        singleItemErrorMessageResponseModelAdapter.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseModelAdapter_3 =
                        Moshi.Builder().build().adapter(JsonApiErrorResponse::class.java)
                    val errorMessagefromadapter_3 = try {
                        errorMessageResponseModelAdapter_3.fromJson(errRes)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val errorMessageResponseModelAdapter_4 = Moshi.Builder().build().adapter(ErrorMessageResponse::class.java)
                    val errorMessagefromadapter_4 = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }
                    // A missing or unreadable errorCode falls back to the HTTP status code.
                    val errorCode = try {
                        errorMessageResponseModelAdapter_4.fromJson(errRes)?.errorCode!!
                    } catch (e: Exception) {
                        response.code()
                    }
                    // Same precedence as in the other methods, written on one line: message,
                    // joined errors map, single errorMessage, first errorList entry,
                    // ErrorMessageResponse's errorMessage, then the fixed text.
                    val errorMessage = errorMessagefromadapter ?: errorMessagefromadapter_5 ?: errorMessagefromadapter_2 ?: errorMessagefromadapter_3 ?: errorMessagefromadapter_4 ?: "Internal Server Error"
                    Result.Failure(errorMessage, errorCode)

                }
            } catch (e: UnknownHostException) {
                Result.Failure( // server offline
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure(
                    "Timeout", 500
                )
            } catch (e: java.lang.Exception) {
                // java.lang.Exception is the same type as Exception in the other methods, so this
                // catch behaves identically and yields code 500 with an empty message.
                Result.Failure(
                    "", 500
                )
            }

            // Posts even when the request was never made, so observers always see either trigger
            // data or a Failure carrying a message and code.
            selfieTriggerLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>?)?.data)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )
        }
    }

}
