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

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.launch

class LeadViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp, apiGarageRepo: ApiGarageRepo) :
    BaseViewModel(app, apiRepo, apiPhpRepo, apiGarageRepo) {

    private var crListLiveData: MutableLiveData<Event<ResultState>>? = null
    private var editTakeRateLiveData: MutableLiveData<Event<ResultState>>? = null
    private var getMileCoupondataLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    private var saveEditTakeRateLiveData: MutableLiveData<Event<ResultState>>? = null
    private var updateLeadLiveData: MutableLiveData<Event<ResultState>>? = null
    private var garageListListAPItLiveData: MutableLiveData<Event<ResultState>>? = null
    private lateinit var adNewLeadLiveData: MutableLiveData<Event<ResultState>>
    private var unAnsweredLiveData: MutableLiveData<Event<ResultState>>? = null


    private var leadStatusLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    private var leadSharingLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()
    private var completedFilterListener: MutableLiveData<Event<ResultState>> = MutableLiveData()
    private var subCategoryLiveData: MutableLiveData<Event<ResultState>> = MutableLiveData()




    private lateinit var leadTimeLineLiveData: MutableLiveData<Event<ResultState>>

    /*get lead detail time line*/
    fun getLeadDetailTimeLine(leadId: String, limit: Int, offset: Int) {
        launch {
            val result = try {
                val response = apiRepo.getLeadDetailTimeLine(leadId, limit, offset).await()
                if (response.isSuccessful) {
                    // A 2xx reply can still fail: a ServerResponse whose status flag is false
                    // becomes a Failure. Body types that are not ServerResponse pass through as
                    // Success.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // The app-level failure carries no message, only the HTTP code.
                            val msg = ""
                            val code = response.code()
                            Result.Failure(msg, code)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once into a string, because reading the source
                    // consumes it and every adapter below needs the same text.
                    val errorBodyString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder()
                        .build()
                    // Each parse is wrapped on its own, so a body of a different shape gives null
                    // here instead of ending the whole chain.
                    val default =
                        try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(errorBodyString) ?: null
                        } catch (e: Exception) {
                            null
                        }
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
                    // Error body shapes are tried in a fixed order and the first non-null message
                    // wins. "Internal Server Error" is used when no shape matches or the body is
                    // empty.
                    val msg = default?.message
                        ?: flattened?.errors?.values?.flatten()?.joinToString(", ")
                        ?: singleError?.errorMessage
                        ?: jsonApiErrorResponse?.errorList?.get(0)?.message
                        ?: errorMessageResponse?.errorMessage
                        ?: "Internal Server Error"
                    val code =
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorBodyString)?.errorCode!!

                    Result.Failure(msg, code)
                }
            } catch (t: UnknownHostException) {
                // An unresolvable host is reported with code 101; a timeout and any other
                // exception are reported with 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (t: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (t: Exception) {
                Result.Failure("", 500)
            }
            // leadTimeLineLiveData is lateinit and only created in getLeadDetailTimeLineStates(),
            // so that getter must run before this result is posted. postValue lets the result be
            // delivered from the coroutine's thread.
            leadTimeLineLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(result.body.data)
                        }
                    }
                )
            )
        }

    }

    /* get lead detail time line states */
    fun getLeadDetailTimeLineStates(): LiveData<Event<ResultState>> {
        // Created on first access, so later callers observe the same instance.
        if (!::leadTimeLineLiveData.isInitialized) {
            leadTimeLineLiveData = MutableLiveData()
        }
        return leadTimeLineLiveData
    }


    /* live data for add new lead results, created on first access */
    fun addNewLead(): LiveData<Event<ResultState>> {
        // Created on first access, so later callers observe the same instance.
        if (!::adNewLeadLiveData.isInitialized) {
            adNewLeadLiveData = MutableLiveData()
        }
        return adNewLeadLiveData
    }


}
