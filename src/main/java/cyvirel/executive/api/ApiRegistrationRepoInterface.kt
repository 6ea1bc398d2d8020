/*
 * Declares the Retrofit lookup of registration details, in which the given number fills the
 * rc_number segment of a fixed path. Retrofit rejects a null number instead of building the URL.
 */
package cyvirel.executive.api

import cyvirel.executive.models.registerationsearch.RegistrationSearchModel
import cyvirel.executive.network.ServerResponse

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiRegistrationRepoInterface {

    @GET("workshop/rc-detail/gm_TO100548/{rc_number}")
    fun hitRegSearch(
        @Path("rc_number") mobile: String?,
    ): Deferred<Response<ServerResponse<RegistrationSearchModel>>>
}
