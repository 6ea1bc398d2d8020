/*
 * Fetches an insurance address list and an insurance order code through APIRepository and
 * publishes each outcome as an Event-wrapped ResultState on its own LiveData. Both fetch methods
 * take the same path: await the repository call in a coroutine, turn the HTTP response into a
 * Result, map that to ResultState and post it. Error bodies are parsed against several JSON shapes
 * to find a message and a code, while network exceptions map to fixed messages. The backing
 * MutableLiveData fields are created only by the public getters, so a caller reads the matching
 * getter before starting a fetch.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.response.SellerAddressModel
import cyvirel.executive.models.lead.LeadModel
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

class InsuranceViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
) : BaseViewModel(app, apiRepo, apiPhpRepo){
    /**
     * Created only inside the addressListStatus getter, and that getter has to be read before
     * getInsuranceAddress posts, because reading an uninitialized lateinit field throws.
     */
    private lateinit var addressListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created only inside insuranceOrderCodeLiveData and filled by getInsuranceOrderCode, under
     * the same ordering rule.
     */
    private lateinit var insuranceOrderCode: MutableLiveData<Event<ResultState>>





    /**
     * Loads the address list for object_id, passing object_type and no_http_error to the
     * repository unchanged, with "IOBJ" and "1" as defaults. Nothing is returned, and the outcome
     * arrives only through addressListStatus.
     */
    fun getInsuranceAddress(object_id: String?, object_type: String? = "IOBJ", no_http_error: String? = "1") {
        launch {

        val result: Result<ServerResponse<List<SellerAddressModel>>?> = try {
            // await suspends this coroutine until the call completes, and any exception it throws,
            // including network failures, falls to the catch clauses below.
            val response = apiRepo.getInsuranceAddress(object_id, object_type, no_http_error).await()
            when{
                // A 2xx response with a ServerResponse body succeeds only when status is true, so
                // HTTP 200 with status false becomes a Failure with an empty message and code 200.
                // A null body takes the else branch and succeeds with no data.
                response.isSuccessful-> when(response.body()){
                    is ServerResponse<*> -> if (response.body()?.status == true) Result.Success(response.body(), response.code())
                    else Result.Failure("", response.code())
                    else -> Result.Success(response.body(), response.code())
                }

                else -> {
                    // The error body is read once into a string so that every parse below can
                    // reuse the same text.
                    val body = response.errorBody()?.source()?.readUtf8()

                    // A new Moshi instance is built for each error response, and each adapter
                    // below parses the same string on its own.
                    val moshiBuilder = Moshi.Builder().build()

                    // Try each known error body format in turn; the first message found wins.
                    val errorMessage = try {
                        moshiBuilder.adapter(DefaultErrorResponse::class.java)
                            .fromJson(body)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage2 = try {
                        val p = moshiBuilder.adapter(DynamicErrorResponse::class.java)
                            .fromJson(body)
                        // Messages from all entries of errors are flattened and joined with ", ",
                        // so lists ["a"] and ["b", "c"] give "a, b, c".
                        p?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage3 = try {
                        val p = moshiBuilder.adapter(SingleErrorResponse::class.java)
                            .fromJson(body)
                        p?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }
                    val errorMessage4 = try {
                        val p = moshiBuilder.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(body)
                        // An empty errorList makes get(0) throw, and the catch turns that into
                        // null, letting the next format be tried.
                        p?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage5 = try {
                        moshiBuilder.adapter(ErrorMessageResponse::class.java)
                            .fromJson(body)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // If the body has no errorCode, the HTTP status code of the response is used.
                    val code = try {
                        moshiBuilder.adapter(ErrorMessageResponse::class.java)
                            .fromJson(body)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    // If no format yields a message, the failure reads "Internal Server Error" but
                    // still carries the code chosen above, for example a 404 whose body matches
                    // nothing.
                    val error = errorMessage
                        ?: errorMessage2
                        ?: errorMessage3
                        ?: errorMessage4
                        ?: errorMessage5
                        ?: "Internal Server Error"
                    Result.Failure(error, code)
                }
            }
        }catch (igx: UnknownHostException) {

            // The two network exceptions are caught before the general Exception clause so they
            // match first, and an unreachable host gives code 101.
            Result.Failure("Failed to connect to server", 101)
        } catch (tox: SocketTimeoutException) {

            Result.Failure("Timeout", 500)
        } catch (ex: Exception) {

            // Any other exception ends here with an empty message.
            Result.Failure("", 500)
        }
        // A success exposes only the data field of ServerResponse, which is null when the response
        // body itself was null.
        val resultState = when(result){
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success(result.body?.data)
        }
        // postValue can be called off the main thread, and observers get the value later on the
        // main thread. A second post made before delivery replaces the first.
        addressListLiveData.postValue(Event(resultState))

        }
    }

    /**
     * Follows the same flow as getInsuranceAddress, but the successful data is a LeadModel and the
     * result is posted to insuranceOrderCode.
     */
    fun getInsuranceOrderCode(insuranceId: String?, garageId: String?) {
        launch {

        val result: Result<ServerResponse<LeadModel>?> = try {
            val response = apiRepo.getInsuranceOrderCode(insuranceId, garageId).await()
            when{
                response.isSuccessful-> when(response.body()){
                    is ServerResponse<*> -> if (response.body()?.status == true) Result.Success(response.body(), response.code())
                    else Result.Failure("", response.code())
                    else -> Result.Success(response.body(), response.code())
                }

                else -> {
                    val body = response.errorBody()?.source()?.readUtf8()

                    val moshiBuilder = Moshi.Builder().build()

                    // Try each known error body format in turn; the first message found wins.
                    val errorMessage = try {
                        moshiBuilder.adapter(DefaultErrorResponse::class.java)
                            .fromJson(body)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage2 = try {
                        val p = moshiBuilder.adapter(DynamicErrorResponse::class.java)
                            .fromJson(body)
                        p?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage3 = try {
                        val p = moshiBuilder.adapter(SingleErrorResponse::class.java)
                            .fromJson(body)
                        p?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }
                    val errorMessage4 = try {
                        val p = moshiBuilder.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(body)
                        p?.errorList?.get(0)?.message
                    } catch (ex: Exception) {
                        null
                    }

                    val errorMessage5 = try {
                        moshiBuilder.adapter(ErrorMessageResponse::class.java)
                            .fromJson(body)?.errorMessage
                    } catch (ex: Exception) {
                        null
                    }

                    // As above, a missing errorCode falls back to the HTTP status code.
                    val code = try {
                        moshiBuilder.adapter(ErrorMessageResponse::class.java)
                            .fromJson(body)?.errorCode!!
                    } catch (ex: Exception) {
                        response.code()
                    }

                    val error = errorMessage
                        ?: errorMessage2
                        ?: errorMessage3
                        ?: errorMessage4
                        ?: errorMessage5
                        ?: "Internal Server Error"
                    Result.Failure(error, code)
                }
            }
        }catch (igx: UnknownHostException) {

            Result.Failure("Failed to connect to server", 101)
        } catch (tox: SocketTimeoutException) {

            Result.Failure("Timeout", 500)
        } catch (ex: Exception) {

            Result.Failure("", 500)
        }
        val resultState = when(result){
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success(result.body?.data)
        }
        // This works only once insuranceOrderCodeLiveData has been read, since that getter is what
        // creates the field.
        insuranceOrderCode.postValue(Event(resultState))

        }
    }


    /**
     * Creates the backing MutableLiveData on the first read and exposes it only as LiveData, so
     * every later read returns the same instance.
     */
    val addressListStatus :LiveData<Event<ResultState>> get() {
        if (!::addressListLiveData.isInitialized) {
            addressListLiveData = MutableLiveData()
        }
        return addressListLiveData
    }

    /**
     * Uses the same lazy creation for the order-code result, so observers and
     * getInsuranceOrderCode share one instance.
     */
    val insuranceOrderCodeLiveData :LiveData<Event<ResultState>> get() {
        if (!::insuranceOrderCode.isInitialized) {
            insuranceOrderCode = MutableLiveData()
        }
        return insuranceOrderCode
    }
}
