/*
 * Fetches the car users for a registration number and saves a user with a car through the API
 * repository. Each request runs inside launch, turns exceptions or the parsed response into a
 * Result, maps that to a ResultState and posts it, wrapped in an Event, to its own LiveData. The
 * LiveData fields are only created by the no-argument getters, so a screen must call a getter
 * before the matching request posts its result. parseResponse reads the status flag of successful
 * replies and tries several error shapes on failed ones.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.SaveUserAndCar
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

import retrofit2.Response

class UserDetailsViewModel(
    app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp
) : BaseViewModel(app, apiRepo, apiPhpRepo) {
    /**
     * Lateinit and created only by getCarUserList() with no arguments; postValue is used because
     * it may be called from any thread.
     */
    private lateinit var userDetailsByCarIdLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var saveUserAndCarLiveData: MutableLiveData<Event<ResultState>>

    //-----------API CALL----------------------------------------------------------
    fun getCarUserList(regNo: String?) {
        launch {
            // The specific catches come before Exception because both are subclasses of it; in the
            // reverse order they would never be reached.
            val result: Result<ServerResponse<List<CarUser>>?> = try {
                parseResponse(apiRepo.getCarUserList(regNo).await())
            } catch (e: UnknownHostException) {
                // Host lookup failures map to code 101, timeouts to 500, and any other exception
                // to an empty message with 500.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure(
                    "",
                    500
                )
            }
            // A Success whose body is null still becomes ResultState.Success, carrying null data.
            val ingredients = when (result) {
                is Result.Failure ->
                    ResultState.Failure(
                        result.errorMessage, result.code
                    )

                is Result.Success -> ResultState.Success(result.body?.data)
            }
            userDetailsByCarIdLiveData.postValue(Event(ingredients))
        }
    }

    /**
     * Creates the LiveData on first call and returns the same instance afterwards, so repeated
     * observers share one stream.
     */
    fun getCarUserList(): LiveData<Event<ResultState>> {
        if (!::userDetailsByCarIdLiveData.isInitialized) {
            userDetailsByCarIdLiveData = MutableLiveData()
        }
        return userDetailsByCarIdLiveData
    }

    /**
     * Same flow as getCarUserList, but the params map is passed unchanged to the repository and
     * the result goes to saveUserAndCarLiveData.
     */
    fun saveUserAndCar(params: HashMap<String, Any?>) {
        launch {
            val result: Result<ServerResponse<SaveUserAndCar>?> = try {
                parseResponse(apiRepo.saveUserAndCar(params).await())
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }
            val ingredients = when (result) {
                is Result.Failure ->
                    ResultState.Failure(
                        result.errorMessage, result.code
                    )

                is Result.Success -> ResultState.Success(result.body?.data)
            }
            saveUserAndCarLiveData.postValue(Event(ingredients))
        }
    }

    /**
     * Must run before saveUserAndCar(params) posts its result, for the same reason as the car user
     * getter.
     */
    fun saveUserAndCar(): LiveData<Event<ResultState>> {
        if (!::saveUserAndCarLiveData.isInitialized) {
            saveUserAndCarLiveData = MutableLiveData()
        }
        return saveUserAndCarLiveData
    }

    //-----------API Response----------------------------------------------------------
    private fun <T> parseResponse(response: Response<ServerResponse<T>>): Result<ServerResponse<T>?> {
        // On a 2xx reply, a body with status false becomes a Failure with an empty message and the
        // HTTP code, and a missing body counts as Success with null.
        if (response.isSuccessful) {
            val data = response.body()
            return if (data != null) {
                if (data.status) {
                    Result.Success(data, response.code())
                } else {
                    Result.Failure("", response.code())
                }
            } else {
                Result.Success(data, response.code())
            }
        } else {
            // The error body is read once into str, and every adapter below parses that same
            // string; a parse that throws just yields null.
            val str = response.errorBody()?.source()?.readUtf8()
            val moshi = Moshi.Builder().build()

            val adapter1 = moshi.adapter(DefaultErrorResponse::class.java)
            val message = try {
                adapter1.fromJson(str)?.message
            } catch (e: Exception) {
                null
            }

            val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
            val errors = try {
                // For example, errors {"email":["taken"],"name":["required"]} gives "taken,
                // required".
                adapter2.fromJson(str)?.errors?.values?.flatten()?.joinToString(", ")
            } catch (e: Exception) {
                null
            }

            val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
            val errMessage = try {
                adapter3.fromJson(str)?.errorMessage
            } catch (e: Exception) {
                null
            }

            val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
            val jsonapierror = try {
                // An empty errorList makes get(0) throw, which is caught here and yields null.
                adapter4.fromJson(str)?.errorList?.get(0)?.message
            } catch (e: Exception) {
                null
            }

            val adapter5 = moshi.adapter(ErrorMessageResponse::class.java)
            val errorM = try {
                adapter5.fromJson(str)?.errorMessage
            } catch (e: Exception) {
                null
            }

            // The failure code comes from the body's errorCode, or the HTTP status when it has none.
            val errorCode = try {
                adapter5.fromJson(str)?.errorCode
            } catch (e: Exception) {
                null
            }

            // The first non-null candidate wins in this order. For example, a 422 reply whose body
            // matches none of the shapes gives "Internal Server Error" with code 422.
            val errorMsg = message ?: errors ?: errMessage ?: jsonapierror ?: errorM ?: "Internal Server Error"
            return Result.Failure(errorMsg, errorCode ?: response.code())
        }
    }
}
