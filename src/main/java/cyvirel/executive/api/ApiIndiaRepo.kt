/*
 * Forwards getSignInUser to the wrapped IndiaApiRepo with params unchanged, null included. It
 * returns that repo's Deferred LoginModel response without awaiting or checking it.
 */
package cyvirel.executive.api

import cyvirel.executive.fragments.views.login.LoginModel
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response

class ApiIndiaRepo(private val indiaApiRepo: IndiaApiRepo) : IndiaApiRepo {
    override fun getSignInUser(params: HashMap<String, String>?): Deferred<Response<ServerResponse<LoginModel>>> {
        return indiaApiRepo.getSignInUser(params)
    }

}
