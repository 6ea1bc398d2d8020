/*
 * Runs the sign-up and OTP-verification requests on coroutines and reports each outcome through
 * LiveData as an Event holding a ResultState. Each request method awaits the repository call and
 * turns the response, or a thrown exception, into a Result. It maps that Result to a ResultState
 * and posts it to that request's own MutableLiveData. Those fields are lateinit and created only
 * by their getter methods, so a screen must call userSignUp() or getOtpVerificationStatus() before
 * starting the matching request, or the final postValue hits an uninitialized field.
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

class SignUpViewModel(app: Application, apiRepo: APIRepository, apiPhpRepo: APIRepositoryPhp) :
    BaseViewModel(app, apiRepo, apiPhpRepo) {

    /**
     * Created on the first call to the no-argument userSignUp(), and that same instance is
     * returned on every later call so observers stay attached.
     */
    private lateinit var signUpLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Sends the sign-up parameters and posts exactly one ResultState to signUpLiveData per call,
     * whether the request succeeds, returns an error status or throws.
     */
    fun userSignUp(params: HashMap<String, Any>) {
        launch {
            val result = try {
                val response = apiRepo.userSignUp(params).await()
                if (response.isSuccessful) {
                    // A ServerResponse body counts as success only when its status is true, so an
                    // HTTP 200 whose body has status false becomes Failure("", 200). A body of any
                    // other type is accepted as success without a check.
                    if (response.body() is ServerResponse<*>) {
                        val data = response.body()
                        if (data?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Reads the raw error body once as UTF-8 so each parse attempt below can reuse
                    // the same string; it is null when there is no error body.
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Parses the error body against each error shape in a fixed order, stopping at
                    // the first that yields a message: DefaultErrorResponse, DynamicErrorResponse,
                    // SingleErrorResponse, JsonApiErrorResponse, then ErrorMessageResponse. Any
                    // exception from an attempt counts as no message.
                    var errorMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(
                            errorResponse
                        )?.message
                    } catch (e: Exception) {
                        null
                    }

                    if (errorMessage == null) {
                        val errors = try {
                            // Flattens every field's error list into one string, in map order; for
                            // example, {"email":["taken"],"phone":["invalid"]} gives "taken,
                            // invalid".
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(
                                ", "
                            )
                        } catch (e: Exception) {
                            null
                        }
                        errorMessage = errors
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(
                                errorResponse
                            )?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            val errorResponseString = moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorResponse)?.errorList?.get(0)
                            errorResponseString?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(
                                errorResponse
                            )?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        // Applies only when none of the five formats produced a message, so a
                        // Failure always carries a non-null message here.
                        errorMessage = "Internal Server Error"
                    }

                    // If the body does not parse as ErrorMessageResponse, the HTTP status code of
                    // the response is used instead.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponse)!!.errorCode
                    } catch (e: Exception) {
                        response.code()
                    }

                    // The code may come from the body's errorCode and so can differ from the HTTP
                    // status; the !! also sends a null parse result down the HTTP-status path.
                    Result.Failure(errorMessage, code)
                }
            } catch (e: UnknownHostException) {
                // These codes are fixed values, not HTTP statuses. 101 marks an unresolved host,
                // 500 marks a timeout, and 500 with an empty message covers any other exception.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            // Success keeps only the body's data and drops the HTTP code; a null body gives
            // Success(null).
            val resultState = when (result) {

                is Result.Failure -> {

                    ResultState.Failure(result.errorMessage, result.code)
                }

                is Result.Success -> {
                    ResultState.Success(result.body?.data)
                }
            }

            // postValue rather than setValue lets this run on whatever thread the coroutine uses;
            // LiveData delivers the value to observers on the main thread.
            signUpLiveData.postValue(Event(resultState))
        }
    }


    /**
     * Shares its name with the request method but takes no arguments; it only lazily creates and
     * returns signUpLiveData.
     */
    fun userSignUp(): LiveData<Event<ResultState>> {
        if (!::signUpLiveData.isInitialized) {
            signUpLiveData = MutableLiveData()
        }
        return signUpLiveData
    }

    private lateinit var otpLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Runs the same response and error pipeline as the sign-up request, but calls
     * apiRepo.verifyOtp and posts to otpLiveData. The nullable params map is passed to the
     * repository as is.
     */
    fun verifyOtp(params: HashMap<String, String>?) {
        launch {
            val result = try {
                val response = apiRepo.verifyOtp(params).await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        val data = response.body()
                        if (data?.status == true) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", response.code())
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // Same error-body handling as sign-up: five parse attempts in the same order,
                    // then the literal fallback message.
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    var errorMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(
                            errorResponse
                        )?.message
                    } catch (e: Exception) {
                        null
                    }

                    if (errorMessage == null) {
                        val errors = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(
                                ", "
                            )
                        } catch (e: Exception) {
                            null
                        }
                        errorMessage = errors
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(
                                errorResponse
                            )?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            val errorResponseString = moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(errorResponse)?.errorList?.get(0)
                            errorResponseString?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = try {
                            moshi.adapter(ErrorMessageResponse::class.java).fromJson(
                                errorResponse
                            )?.errorMessage
                        } catch (e: Exception) {
                            null
                        }
                    }

                    if (errorMessage == null) {
                        errorMessage = "Internal Server Error"
                    }

                    // If ErrorMessageResponse cannot be read from the body or comes back null, the
                    // HTTP status code of the response is used.
                    val code = try {
                        moshi.adapter(ErrorMessageResponse::class.java).fromJson(errorResponse)!!.errorCode
                    } catch (e: Exception) {
                        response.code()
                    }

                    Result.Failure(errorMessage, code)
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)
            }

            val resultState = when (result) {

                is Result.Failure -> {

                    ResultState.Failure(result.errorMessage, result.code)
                }

                is Result.Success -> {
                    // As with sign-up, only the data field of the body reaches observers.
                    ResultState.Success(result.body?.data)
                }
            }

            // Requires getOtpVerificationStatus() to have been called first, since that is the
            // only place otpLiveData is created.
            otpLiveData.postValue(Event(resultState))
        }
    }


    fun getOtpVerificationStatus(): LiveData<Event<ResultState>> {
        if (!::otpLiveData.isInitialized) {
            otpLiveData = MutableLiveData()
        }
        return otpLiveData
    }

    private lateinit var cityLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Lazily creates cityLiveData on the first call and returns the same instance on every call.
     */
    fun getCityState(): LiveData<Event<ResultState>> {
        if (!::cityLiveData.isInitialized) {
            cityLiveData = MutableLiveData()
        }
        return cityLiveData
    }
}
