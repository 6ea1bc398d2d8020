package cyvirel.executive.fragments.viewmodel

import androidx.lifecycle.LiveData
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
 * Sends lead updates and lead status requests through apiRepo and posts each outcome to LiveData
 * as an Event wrapping a ResultState.
 */
class LeadViewModel(val apiRepo : ProductRepository) : BaseViewModel() {



    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateLeadLiveData: MutableLiveData<Event<ResultState>>
    private var leadStatusLiveData = MutableLiveData<Event<ResultState>>()


    fun updateLead(params: HashMap<String, Any>){

        launch {
            val result: Result<*> = try {
                val response = apiRepo.hitUpdateLead(params).await()
                if (response.isSuccessful) {
                    // An HTTP success whose ServerResponse has status false still counts as a
                    // failure, with an empty message and the HTTP code.
                    if (response.body() is ServerResponse<*> && !((response.body() as ServerResponse<*>).status)
                    ) {
                        Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // Null when there is no error body; each parser below then fails or returns
                    // null, and its catch turns that into null.
                    val error = response.errorBody()?.source()?.readUtf8()

                    // Each known error body format is tried in turn for the message
                    val moshi = Moshi.Builder().build().run {
                        // The message comes from the first format that yields a non-null value; if
                        // none does, "Internal Server Error" is used.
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
                                // The code comes only from ErrorMessageResponse. If it is absent,
                                // the catch repeats the same parse, which throws again, so the
                                // outer generic catch turns the whole failure into ("", 500) and
                                // drops the parsed message.
                                this.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                            } catch (e : java.lang.Exception) {
                                this.adapter(ErrorMessageResponse::class.java).fromJson(error)?.errorCode!!
                            }

                        )
                    }
                    moshi
                }
            } catch (e: UnknownHostException) {
                // 101 marks an unreachable host; a timeout is reported as 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            // A success passes on only the data field of the ServerResponse.
            adNewLeadLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)

            }))
        }

    }

    fun getLeadStatus(leadId: String?){

        launch {
            val result: Result<*> = try {
                // leadId may be null; it is passed to the repository unchanged.
                val response = apiRepo.getLeadStatus(leadId).await()
                if (response.isSuccessful) {
                    // Same rule as updateLead: an HTTP success with status false is a failure
                    // carrying the HTTP code.
                    if (response.body() is ServerResponse<*> && !((response.body() as ServerResponse<*>).status)
                    ) {
                        Result.Failure("", response.code())
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val error = response.errorBody()?.source()?.readUtf8()

                    // Each known error body format is tried in turn for the message
                    val moshi = Moshi.Builder().build().run {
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
            // Observers of getLeadStatusLiveData receive this result.
            leadStatusLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)

            }))
        }

    }
    /**
     * Exposed as read-only LiveData so only this view model posts to it.
     */
    fun getLeadStatusLiveData(): LiveData<Event<ResultState>> {
        return leadStatusLiveData
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    fun updateLead(): LiveData<Event<ResultState>> {
        if (!::updateLeadLiveData.isInitialized){
            updateLeadLiveData = MutableLiveData()
        }
        return updateLeadLiveData
    }
}
