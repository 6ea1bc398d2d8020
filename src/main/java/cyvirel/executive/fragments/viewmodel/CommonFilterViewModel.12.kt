package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.database.repository.RoomRepository
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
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
import okio.BufferedSource
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class CommonFilterViewModel(private val roomRepository: RoomRepository) : BaseViewModel() {
    private lateinit var orderStatusListLiveData: MutableLiveData<List<OrderStatusType>>
    private lateinit var orderStatusListListAPItLiveData: MutableLiveData<Event<ResultState>>

    fun getOrderStatusListList() {
        launch {
            // Only the awaited call is inside the try below, so an exception thrown while creating
            // the request is not turned into a Result.Failure.
            val result = getApiRepo().getOrderStatusList(103)
            val res: Result<ServerResponse<List<OrderStatusType>>> = try {
                val response = result.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A ServerResponse whose status is not true counts as a failure with an
                        // empty message, even on HTTP success.
                        if (response.body()?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    var errorMessage: String?
                    val source: BufferedSource? = response.errorBody()?.source()
                    // The error body can be read only once, so it is read into a string that every
                    // adapter below parses again.
                    val error = source?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn; the first message found wins
                    errorMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error)?.message
                    } catch (e: Exception) {
                        null
                    }


                    errorMessage = errorMessage ?: try {
                        // All field error lists are merged into one line, e.g.
                        // {"a":["x"],"b":["y","z"]} gives "x, y, z".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(error)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }


                    errorMessage = errorMessage ?: try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }


                    errorMessage = errorMessage ?: try {
                        // Only the first entry is used; an empty list makes get(0) throw, which
                        // yields null here.
                        moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    errorMessage = errorMessage ?: try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorMessage
                    } catch (e: Exception) {
                        null
                    }

                    // A missing error code fails the whole parse and falls through to the generic failure
                    val errorCode: Int = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                    } catch (e: Exception) {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                    }

                    Result.Failure(
                        errorMessage ?: "Internal Server Error",
                        errorCode
                    )
                }
            } catch (e: UnknownHostException) {
                // Code 101 marks an unreachable host, apart from HTTP status codes.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including a failed error-code parse, becomes an empty
                // message with code 500.
                Result.Failure("", 500)
            }
            // getOrderStatusListListAPItLiveData must have been called before this point,
            // otherwise reading the uninitialized lateinit field throws. Every outcome, success or
            // failure, is posted as a one-shot Event.
            orderStatusListListAPItLiveData.postValue(
                Event(
                    when (res) {
                        is Result.Success -> ResultState.Success(res.body.data)
                        is Result.Failure -> ResultState.Failure(res.errorMessage, res.code)
                    }
                )
            )
        }

    }


    fun getOrderStatusListListAPItLiveData(): LiveData<Event<ResultState>> {
        // Created on first request; later calls return the same instance.
        if (!::orderStatusListListAPItLiveData.isInitialized) {
            orderStatusListListAPItLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderStatusListListAPItLiveData
    }

    fun getOrderStatusListLiveData(): LiveData<List<OrderStatusType>> {
        if (!::orderStatusListLiveData.isInitialized) {
            orderStatusListLiveData = MutableLiveData<List<OrderStatusType>>()
        }
        return orderStatusListLiveData
    }

    fun insertOrderStatusListInDb(orderStatusList: ArrayList<OrderStatusType>) {
        roomRepository.insertOrderStatusList(orderStatusList)
    }


    companion object
}
