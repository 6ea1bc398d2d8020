/*
 * Declares the Retrofit endpoints for job cards, order inventory, fleet lists, lead counts and
 * device tokens, and APIRepositoryImplPhp forwards to them. Each method returns a Deferred
 * wrapping the raw Response, so callers await it and check the HTTP status before reading the
 * ServerResponse body.
 */
package cyvirel.executive.api

import cyvirel.executive.models.orders.response.Inventory
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.network.ServerResponse

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

interface APIPhp {

    /**
     * Every value in params becomes a named part and must be non-null, because Retrofit rejects a
     * null value in a part map. A null signature or a null image list is skipped, and so are null
     * elements inside the list.
     */
    @Multipart
    @POST("v1/oauth/admin/create_job_card")
    fun postInventory(
        @PartMap params: HashMap<String, RequestBody?>,
        @Part signature: MultipartBody.Part?,
        @Part carImages: ArrayList<MultipartBody.Part?>?,
    ): Deferred<Response<ServerResponse<Inventory>>>

    /**
     * This sends the same multipart shape as postInventory, so the same null rules apply.
     */
    @Multipart
    @POST("v1/oauth/admin/update_job_card")
    fun updateInventory(
        @PartMap params: HashMap<String, RequestBody?>,
        @Part signature: MultipartBody.Part?,
        @Part carImages: ArrayList<MultipartBody.Part?>?,
    ): Deferred<Response<ServerResponse<Inventory>>>

    @GET("v1/oauth/order/inventory")
    fun getInvetoryDetail(
        @Query("order_id") orderId: String,
    ): Deferred<Response<ServerResponse<Inventory>>>


    @GET("v1/oauth/admin/job_card_images")
    fun deleteImages(
        @Query("id") id: String,
    ): Deferred<Response<ServerResponse<String>>>

    /**
     *  Hit check order otp against the entered otp
     */
    @GET("v1/oauth/order/get_order_by_otp")
    fun otpVerify(
        @Query("otp") otp: String,
    ): Deferred<Response<ServerResponse<Inventory>>>

    /**
     * A null withoutUser leaves out the without_user query parameter rather than sending an empty
     * value.
     */
    @GET("v1/oauth/admin/get_all_fleet")
    fun getFleetList(
        @Query("without_user") withoutUser: Int?
    ): Deferred<Response<ServerResponse<List<FleetDetails>>>>

    @GET("v1/oauth/leads_module/assigned_lead_count")
    fun getAssignedLeadCrsList(): Deferred<Response<ServerResponse<List<CrData>>>>

    @POST("device_detail")
    fun updateDeviceToken(
        @Body params: HashMap<String, String>,
    ): Deferred<Response<ServerResponse<ResponseBody>>>


}
