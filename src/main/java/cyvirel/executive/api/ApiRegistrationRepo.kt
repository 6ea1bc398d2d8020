/*
 * Forwards the registration search to the wrapped ApiRegistrationRepoInterface with the number
 * unchanged and returns its Deferred response. No validation or caching happens here.
 */
package cyvirel.executive.api

import cyvirel.executive.models.registerationsearch.RegistrationSearchModel
import cyvirel.executive.network.ServerResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response

class ApiRegistrationRepo(private val apiRegistrationRepo: ApiRegistrationRepoInterface) :
    ApiRegistrationRepoInterface {
    override fun hitRegSearch(registrationNo: String?): Deferred<Response<ServerResponse<RegistrationSearchModel>>> {
        return apiRegistrationRepo.hitRegSearch(registrationNo)
    }
}
