/*
 * Subclasses start requests with launch and pass the returned Deferred to safeApiCall to get a
 * Result. They turn that Result into a ResultState, often with getEventData, and post it to a
 * LiveData the screen observes. The preference helpers all pass the Application as context to the
 * single AppStorePreferences taken from apiRepo. hitVerifyCallLiveData follows that whole path
 * inside this class. Only apiRepo and apiPhpRepo are required; the other repositories are null
 * unless a subclass passes them.
 */
package cyvirel.executive.network

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiGarageRepo
import cyvirel.executive.api.ApiIndiaRepo
import cyvirel.executive.api.ApiMalaysiaRepo
import cyvirel.executive.api.ApiRegistrationRepo
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.Event
import cyvirel.executiveutils.AppStorePreferences

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * Base of the app's view models. It holds the repositories it is built with, the stored
 * preferences, and a coroutine scope: launch { } runs on the IO dispatcher (requests and Room
 * queries alike) until the view model is cleared, and results are posted with postValue.
 */
open class BaseViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    val apiGarageRepo: ApiGarageRepo? = null,
    val apiRegistrationRepo: ApiRegistrationRepo? = null,
    val apiMalaysiaRepo: ApiMalaysiaRepo? = null,
    val apiIndiaRepo: ApiIndiaRepo? = null,
    val apiRepoLocal: ApiRepoLocal? = null
) : AndroidViewModel(app), CoroutineScope {

    /**
     * The getter is renamed so it does not clash with the explicit getApiRepo() below, because
     * both would otherwise compile to the same JVM method name.
     */
    @get:JvmName("apiRepository")
    val apiRepo: APIRepository = apiRepo

    /**
     * Renamed for the same reason, to avoid a clash with getApiPhpRepo().
     */
    @get:JvmName("apiPhpRepository")
    val apiPhpRepo: APIRepositoryPhp = apiPhpRepo

    /**
     * This is the parent of every coroutine started with launch here. Cancelling it in onCleared
     * cancels all of them together.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * The mutable holder stays private; screens see it only as the read-only LiveData returned by
     * verifyCall.
     */
    private val verifyCallLiveData = MutableLiveData<Event<ResultState>>()

    fun getApiRepo(): APIRepository = apiRepo

    fun getApiPhpRepo(): APIRepositoryPhp = apiPhpRepo

    /**
     * The app-wide preferences, the same instance the repositories hold.
     */
    @get:JvmName("sharedPreferenceStore")
    val sharedPreference: AppStorePreferences
        get() = apiRepo.getSharedPreferences()

    /**
     * The sharedPreference getter is renamed to sharedPreferenceStore so that this explicit method
     * can keep the JVM name getSharedPreference.
     */
    fun getSharedPreference(): AppStorePreferences = sharedPreference

    fun getStringSharedPreference(key: String): String =
        sharedPreference.getString(getApplication(), key)

    fun putStringSharedPreference(key: String, value: String?) {
        sharedPreference.putString(getApplication(), key, value)
    }

    fun getLongSharedPrefrence(key: String): Long = sharedPreference.getLong(getApplication(), key)

    fun putLongSharedPrefrence(key: String, value: Long) {
        sharedPreference.putLong(getApplication(), key, value)
    }

    fun getIntSharedPreference(key: String): Int = sharedPreference.getInt(getApplication(), key)

    fun putIntSharedPreference(key: String, value: Int) {
        sharedPreference.putInt(getApplication(), key, value)
    }

    fun getBooleanSharedPreference(key: String): Boolean =
        sharedPreference.getBoolean(getApplication(), key)

    fun putBooleanSharedPreference(key: String, value: Boolean) {
        sharedPreference.putBoolean(getApplication(), key, value)
    }

    /**
     * Removes every stored preference (login token, user details, flags), as on logout.
     */
    fun clearData() {
        sharedPreference.clear(getApplication())
    }

    /**
     * The lambda overload below calls its factory only when safeApiCall runs, so the Deferred is
     * created inside the caller's coroutine rather than when the argument is built.
     */
    suspend fun <T> safeApiCall(call: Deferred<Response<T>>): Result<T> = call.awaitAndGet()

    suspend fun <T> safeApiCall(call: suspend () -> Deferred<Response<T>>): Result<T> =
        call().awaitAndGet()

    /**
     * The state screens observe: a ServerResponse body gives its data, any other body itself.
     */
    fun <T> Result<T>.getEventData(): ResultState = when (this) {
        is Result.Success -> ResultState.Success(if (body is ServerResponse<*>) body.data else body)
        is Result.Failure -> ResultState.Failure(errorMessage, code)
    }

    /**
     * Result stream of hitVerifyCallLiveData; the screens place the call once it arrives.
     */
    fun verifyCall(): LiveData<Event<ResultState>> = verifyCallLiveData

    /**
     * Masked-call verification (customer_number, dialer_no). Entries without a value are left
     * out of the form.
     */
    fun hitVerifyCallLiveData(params: Map<String, Any?>) {
        // Null values are dropped because the map only takes non-null values. For example,
        // customer_number set and dialer_no null sends a form with customer_number alone.
        val fields = HashMap<String, Any>()
        params.forEach { (key, value) -> if (value != null) fields[key] = value }
        // This runs on the IO dispatcher, so the result must be published with postValue; setValue
        // may only be called on the main thread.
        launch {
            val result = safeApiCall(apiRepo.hitVerifyCallLiveData(fields))
            // Unlike getEventData, this posts the whole response body without unwrapping a
            // ServerResponse.
            verifyCallLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body)
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    override fun onCleared() {
        // Cancelling the job first stops any request still running, so none posts to LiveData
        // after the view model is cleared.
        job.cancel()
        super.onCleared()
    }
}
