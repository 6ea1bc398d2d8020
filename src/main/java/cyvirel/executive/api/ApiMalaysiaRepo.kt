/*
 * Forwards getSignInUser to the wrapped MalaysiaApiRepo with params unchanged, null included. It
 * returns that repo's Deferred LoginModel response without awaiting or checking it.
 */
package cyvirel.executive.api

import cyvirel.executive.fragments.views.login.LoginModel
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import retrofit2.Response

class ApiMalaysiaRepo(private val malaysiaApiRepo: MalaysiaApiRepo) : MalaysiaApiRepo {
    override fun getSignInUser(params: HashMap<String, String>?): Deferred<Response<ServerResponse<LoginModel>>> {
        return malaysiaApiRepo.getSignInUser(params)
    }

}
