package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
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
 * Loads garage and brand lists and publishes each outcome as one ResultState wrapped in an Event.
 */
class CommonFilterViewModel : BaseViewModel() {

    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>



    fun getGarageList() {
        launch {
            // Every outcome ends as a Result: non-2xx bodies become parsed failures, and thrown
            // exceptions map to fixed codes (101 no host, 500 timeout or anything else).
            val result = try {
                val response = getApiRepo().getGarageList().await()
                if (response.isSuccessful) {
                    when (val serverResponse = response.body()) {
                        is ServerResponse<*> -> {
                            // A 2xx reply whose ServerResponse has status false still counts as a
                            // failure, with an empty message and the HTTP code, such as 200.
                            if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // 1. Read the error body as a raw string
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()

                    // 2. Build a Moshi instance to handle different JSON structures
                    val moshi = Moshi.Builder().build()

                    // 3. Try each Moshi adapter one by one
                    val errMsg1 = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBodyString)?.message
                    } catch (_: Exception) {
                        null
                    }

                    // Field errors are flattened into one comma-separated message
                    val errMsg2 = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg3 = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorList?.get(0)?.message
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg5 = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    // A second failure here falls through to the generic error result
                    val errorCode = try {
                        // A missing errorCode makes both attempts throw, so the outer catch
                        // returns an empty message with code 500 and drops any message parsed
                        // above.
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode!!
                    }

                    // 4. Use the first message found, or a default fallback
                    val finalMessage =
                        errMsg1 ?: errMsg2 ?: errMsg3 ?: errMsg4 ?: errMsg5 ?: "Internal Server Error"

                    // Return the failure result
                    Result.Failure(finalMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                // Both specific catches must stay above the Exception catch, or they would never
                // be reached.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val resultState =
                when (result) {
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code)
                    }

                    is Result.Success -> {
                        val serverResponse = result.body as ServerResponse<*>
                        ResultState.Success(serverResponse.data)
                    }
                }
            // postValue may run off the main thread, and if several values are posted before the
            // main thread runs, observers see only the last.
            garageListListAPItLiveData.postValue(Event(resultState))
        }
    }

    /**
     * Follows the same flow as getGarageList, with the given params passed to the brand request,
     * and posts to the same LiveData.
     */
    fun getBrandList(params: HashMap<String, String>) {
        launch {
            val result = try {
                val response = getApiRepo().getBrandList(params).await()
                if (response.isSuccessful) {
                    when (val serverResponse = response.body()) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", response.code())
                            }
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // 1. Read the error body as a raw string
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()

                    // 2. Build a Moshi instance to handle different JSON structures
                    val moshi = Moshi.Builder().build()

                    // 3. Try each Moshi adapter one by one
                    val errMsg1 = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBodyString)?.message
                    } catch (_: Exception) {
                        null
                    }

                    // Field errors are flattened into one comma-separated message
                    val errMsg2 = try {
                        moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg3 = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg4 = try {
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBodyString)?.errorList?.get(0)?.message
                    } catch (_: Exception) {
                        null
                    }

                    val errMsg5 = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorMessage
                    } catch (_: Exception) {
                        null
                    }

                    // A second failure here falls through to the generic error result
                    val errorCode = try {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java)
                            .fromJson(errorBodyString)?.errorCode!!
                    }

                    // 4. Use the first message found, or a default fallback
                    val finalMessage =
                        errMsg1 ?: errMsg2 ?: errMsg3 ?: errMsg4 ?: errMsg5 ?: "Internal Server Error"

                    // Return the failure result
                    Result.Failure(finalMessage, errorCode)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val resultState =
                when (result) {
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code)
                    }

                    is Result.Success -> {
                        val serverResponse = result.body as ServerResponse<*>
                        ResultState.Success(serverResponse.data)
                    }
                }
            // Brand results go to the same LiveData as garage results, so observers get both kinds
            // of result on one stream.
            garageListListAPItLiveData.postValue(Event(resultState))
        }
    }

}
