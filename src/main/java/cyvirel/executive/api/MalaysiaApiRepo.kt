/*
 * Declares the sign-in call as a GET to login/ with query parameters, returning LoginModel; a null
 * map makes Retrofit fail the call.
 */
package cyvirel.executive.api

import cyvirel.executive.fragments.views.login.LoginModel
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface MalaysiaApiRepo {

    @GET("login/")
    fun getSignInUser(@QueryMap query_params: HashMap<String, String>?): Deferred<Response<ServerResponse<LoginModel>>>
}
