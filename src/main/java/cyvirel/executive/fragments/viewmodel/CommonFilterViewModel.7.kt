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
import kotlinx.coroutines.launch
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CommonFilterViewModel : BaseViewModel() {

    private lateinit var getReasonListLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var getPendingMobilOrder: MutableLiveData<Event<ResultState>>

    /**
     * Fetches the reason list and posts the outcome to getReasonListLiveData. The post happens
     * inside the coroutine but outside the try, so that property must already be initialised.
     */
    fun hitReasonList() {
        launch {
            val result = try {
                val response = getApiRepo().hitReasonData().await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A successful HTTP reply whose status is false still counts as a failure,
                        // with an empty message and the HTTP code (for example 200).
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else
                    // Try each known error body format in turn; the first message found wins
                    with(response.errorBody()?.source()?.readUtf8()) {
                        val moshi = Moshi.Builder().build()
                        // Each format is parsed separately from the same string, so a body that
                        // doesn't match one format does not stop the others.
                        val s = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(this)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val s2 = try {
                            // All field messages are merged in map order, so
                            // {"a":["x"],"b":["y","z"]} gives "x, y, z".
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(this)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val s3 = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val s4 = try {
                            // Only the first error is used. An empty list makes get(0) throw,
                            // which turns s4 into null.
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(this)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        val s5 = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }

                        // Only ErrorMessageResponse supplies the code. A body without errorCode
                        // throws out of both branches, and the outer catch reports an empty
                        // message with code 500.
                        val code = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        } catch (e: Exception) {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        }
                        // When no format yields a message, including an empty or missing error
                        // body, this fixed text is used.
                        Result.Failure(s ?: s2 ?: s3 ?: s4
                        ?: s5 ?: "Internal Server Error",
                            code
                        )
                    }
            } catch (e: UnknownHostException) {
                // 101 marks an unreachable host. Timeouts and every other exception share 500 and
                // differ only by message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val mState: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            // postValue lets this run off the main thread. If several values are posted before the
            // main thread runs, only the last one is delivered.
            getReasonListLiveData.postValue(Event(mState))
        }
    }


    /**
     * Same flow as hitReasonList, but it sends params to the edit call and posts to
     * getPendingMobilOrder. That property must be initialised first.
     */
    fun hitMobilEditApi(params: HashMap<String, Any>) {
        launch {
            val result = try {
                val response = getApiRepo().hitMobilEditApi(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else
                    // Try each known error body format in turn; the first message found wins
                    with(response.errorBody()?.source()?.readUtf8()) {
                        val moshi = Moshi.Builder().build()
                        val s = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(this)?.message
                        } catch (e: Exception) {
                            null
                        }
                        val s2 = try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(this)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val s3 = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                        val s4 = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(this)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        val s5 = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorMessage
                        } catch (e: Exception) {
                            null
                        }

                        // The message may come from any format, but the code comes only from
                        // errorCode. A missing code falls through to the outer catch as ("", 500).
                        val code = try {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        } catch (e: Exception) {
                            moshi.adapter(ErrorMessageResponse::class.java)
                                .fromJson(this)?.errorCode!!
                        }
                        Result.Failure(s ?: s2 ?: s3 ?: s4
                        ?: s5 ?: "Internal Server Error",
                            code
                        )
                    }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val mState: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(
                    (result.body as ServerResponse<*>).data
                )
            }
            getPendingMobilOrder.postValue(Event(mState))
        }
    }}
