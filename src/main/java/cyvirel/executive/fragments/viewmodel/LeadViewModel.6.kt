package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.network.ApiRepo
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

class LeadViewModel @ViewModelInject constructor(
    application: Application,
    apiRepo: ApiRepo
) : BaseViewModel(application, apiRepo) {

    /**
     * Both requests post to this one LiveData, so an observer cannot tell which request produced a
     * value. It must be assigned before a result is posted, since reading an unassigned lateinit
     * throws.
     */
    private lateinit var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>


    fun getGarageList() {

        launch {

            var result: Result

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
                            // An HTTP success with status false still counts as a failure,
                            // carrying the 2xx code and no message.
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
                    // Each format is parsed in its own try, so a body that does not fit one shape
                    // yields null instead of aborting the others.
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
                        // Every message list is flattened into one line, e.g. {"name":["is
                        // required"],"phone":["is short","is invalid"]} gives "is required, is
                        // short, is invalid".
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
                        // An empty errorList makes get(0) throw, which the catch below turns into
                        // null.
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
                        // If the body has no errorCode, the same call in the catch throws again,
                        // and the outer handler turns the whole request into a Failure with an
                        // empty message and code 500.
                        errorContentAdapterErrorResponse.fromJson(errorResponse)?.errorCode!!
                    } catch (ex: Exception) {
                        errorContentAdapterErrorResponse.fromJson(errorResponse)?.errorCode!!
                    }

                    Result.Failure(
                        errorMsgDefault ?: errorMsgDynamic ?: errorMsgSingle ?: errorMsgJsonApi
                        ?: errorMsg ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (ex: UnknownHostException) {
                // Both network exceptions are subtypes of Exception, so they must be caught before
                // the generic handler or they would lose their own message and code.
                result = Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (ex: Exception) {
                // Any other failure, including a parse failure thrown from the error branch, ends
                // here with an empty message.
                result = Result.Failure("", 500)
            }
            // postValue can be called from any thread, so the result can be delivered from the
            // launched coroutine without switching to the main thread.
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
     * Builds the same result as getGarageList, but sends params with the request; the error
     * parsing and the failure codes are identical.
     */
    fun getGarageFilterList(params: HashMap<String, Any>) {
        launch {

            var result: Result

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
                        // If the body has no errorCode, this call throws again, so the outer
                        // handler reports the request as a Failure with an empty message and code
                        // 500.
                        errorContentAdapterErrorResponse.fromJson(errorResponse)?.errorCode!!
                    }

                    Result.Failure(
                        errorMsgDefault ?: errorMsgDynamic ?: errorMsgSingle ?: errorMsgJsonApi
                        ?: errorMsg ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (ex: UnknownHostException) {
                // Code 101 marks an unreachable host, separate from the 500 used for a timeout or
                // any other exception.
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

}
