/*
 * Declares the Retrofit endpoints for escalations: listing them, looking up one, creating one with
 * images and fetching the status options. Each returns a Deferred Response that APIPythonOldIml
 * passes back unchanged.
 */
package cyvirel.executive.api

import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.escalation.EscalationDetailModel
import cyvirel.executive.models.escalation.EscalationModel
import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface APIPython {

    /**
     * Each map entry becomes a query parameter, using the value's toString. The non-null Any type
     * keeps out the null values that Retrofit would reject.
     */
    @GET("v1/oauth/support/get_escalation_list")
    fun getEscalationList(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<EscalationModel>>>>

    /**
     * Either id may be null, and then that query parameter is left out of the URL.
     */
    @GET("v1/oauth/support/get_escalation_detail")
    fun getEscalationDetail(
        @Query("order_id") id: String?,
        @Query("escalation_id") escalationId: String?

    ): Deferred<Response<ServerResponse<EscalationDetailModel>>>

    @Multipart
    @POST("v1/oauth/support/add_escalation")
    fun addEscalation(
        @PartMap params: HashMap<String, RequestBody>,
        @Part carImages: List<MultipartBody.Part?>?,

    ): Deferred<Response<ServerResponse<DummyResponse>>>

    @GET("v1/oauth/support/get_escalation_status")
    fun getEscalationStatus(

    ): Deferred<Response<ServerResponse<List<StatusObj>>>>
}
