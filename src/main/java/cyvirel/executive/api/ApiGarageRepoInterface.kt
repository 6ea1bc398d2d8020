/*
 * Declares the Retrofit sign-in request: a GET to login/ that sends each params entry as a query
 * parameter and returns a Deferred LoginModel response.
 */
package cyvirel.executive.api

import cyvirel.executive.fragments.views.login.LoginModel
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ApiGarageRepoInterface {

    @GET("login/")
    fun getSignInUser(@QueryMap params: HashMap<String, String>):
            Deferred<Response<ServerResponse<LoginModel>>>

}
