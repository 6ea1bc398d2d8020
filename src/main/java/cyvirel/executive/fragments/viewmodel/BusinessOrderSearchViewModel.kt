/*
 * Fetches the business car list for a fleet and publishes the outcome as a ResultState wrapped in
 * an Event on LiveData. getCarList(fleetId) runs the request in a launched coroutine, turns the
 * response or a thrown exception into a Result, then maps it to ResultState and posts it. The
 * no-argument getCarList() lazily creates the shared MutableLiveData, so it must be called before
 * a fetch finishes, or the lateinit field is still unset when posting.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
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

class BusinessOrderSearchViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
) : BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Created only by getCarList() and shared by both methods.
     */
    private lateinit var carListLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Nothing is returned here; the outcome arrives only through the LiveData from getCarList().
     */
    fun getCarList(fleetId:Long){
        launch {
            val result = try{
                val response = apiRepo.getBusinessCar(fleetId).await()
                if (response.isSuccessful){
                    // A ServerResponse body carries its own status flag, so a 2xx reply with
                    // status false becomes a Failure with an empty message and the HTTP code.
                    if (response.body() is ServerResponse<*>){
                        val value = (response.body() as ServerResponse<*>)
                        if (value.status){
                            Result.Success(response.body(),response.code())
                        }else{
                            Result.Failure("",response.code())
                        }
                    }else{
                        Result.Success(response.body(),response.code())
                    }
                }else{
                    // Try each known error body format in turn
                    val errString :String? = response.errorBody()?.source()?.readUtf8()
                    // Every shape is parsed from the same string; a parse exception just yields
                    // null for that shape.
                    val moshi = Moshi.Builder().build()
                    val adapter1 = moshi.adapter(DefaultErrorResponse::class.java)
                    val error1 = try{
                        adapter1.fromJson(errString)?.message
                    }catch (e:Exception){
                        null
                    }

                    val adapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    val error2 = try{
                        // Joins all messages from all fields, e.g.
                        // {"name":["required"],"email":["invalid"]} gives "required, invalid".
                        adapter2.fromJson(errString)?.errors?.values?.flatten()?.joinToString(", ")
                    }catch (e:Exception){
                        null
                    }

                    val adapter3 = moshi.adapter(SingleErrorResponse::class.java)
                    val error3 = try{
                        adapter3.fromJson(errString)?.errorMessage
                    }catch (e: Exception){
                        null
                    }

                    val adapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                    val error4 = try{
                        // An empty list makes get(0) throw, which is caught and also gives null.
                        adapter4.fromJson(errString)?.errorList?.get(0)?.message
                    }catch (e:Exception){
                        null
                    }

                    val adapter5 = moshi.adapter(ErrorMessageResponse::class.java)
                    val error5 = try{
                        adapter5.fromJson(errString)?.errorMessage
                    }catch (e: Exception){
                        null
                    }

                    // A null errorCode makes !! throw, so the HTTP status is used instead, e.g. a
                    // 404 reply without errorCode gives 404.
                    val error6 = try{
                        adapter5.fromJson(errString)?.errorCode!!
                    }catch (e: Exception){
                        response.code()
                    }

                    // The first non-null message wins in the order tried; if none parse, "Internal
                    // Server Error" is used.
                    Result.Failure(error1 ?: error2 ?: error3 ?: error4 ?: error5 ?: "Internal Server Error" ,error6)
                }
            }catch (e:UnknownHostException){
                Result.Failure("Failed to connect to server", 101)
            }
            catch(e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (e:Exception){
                Result.Failure("",500)
            }

            // Success passes on the data field of the ServerResponse body; Failure keeps message
            // and code.
            carListLiveData.postValue(Event(
                when(result){
                    is Result.Failure -> ResultState.Failure(result.errorMessage,result.code)
                    is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                }
            ))

        }
    }

    fun getCarList() : LiveData<Event<ResultState>> {
        // Only the first call creates the LiveData, so every caller observes the instance that
        // fetches post into.
        if (!::carListLiveData.isInitialized){
            carListLiveData = MutableLiveData()
        }
        return carListLiveData
    }
}
