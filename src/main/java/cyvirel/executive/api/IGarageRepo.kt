/*
 * Declares the garage, reconciliation, escalation and retailer endpoints as a Retrofit service
 * interface, and a Retrofit instance such as NetworkBuilderIndia.create supplies the
 * implementation. Each call returns a Deferred holding a Retrofit Response, so error status codes
 * arrive as a Response to check with isSuccessful rather than as an exception. JSON results come
 * wrapped in ServerResponse, while the four download methods return the raw ResponseBody.
 */
package cyvirel.executive.api

import cyvirel.executive.fragments.escalationinvoice.EditTakeRateModel
import cyvirel.executive.fragments.escalationinvoice.EscalationInvoModel
import cyvirel.executive.fragments.views.cameraselfie.MaskImageModel
import cyvirel.executive.fragments.views.raiserecon.ReconDataModel
import cyvirel.executive.fragments.views.raiserecon.ReconPopupData
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.ServerResponse

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface IGarageRepo {


    /**
     * A null garage_id makes Retrofit reject the call when the request is built, because path
     * values must not be null.
     */
    @GET("workshop/driver/list/{garage_id}/")
    fun getDriverList(
        @Path("garage_id") garage_id :String?
    ): Deferred<Response<ServerResponse<List<CrData>>>>

    /**
     * The three ids fill the path in the order garage, lead, driver, and Retrofit URL-encodes each
     * one.
     */
    @PUT("workshop/driver/assign/{garage_id}/{lead_id}/{driver_id}/")
    fun assignDriverToConfirmedPickup(
        @Path("garage_id") garage_id :String?,
        @Path("lead_id") lead_id :String?,
        @Path("driver_id") driver_id :String?
    ): Deferred<Response<ServerResponse<OrderModel>>>

    @GET("workshop/car-parking-areas/list/")
    fun hitcarparkedarea(
    ): Deferred<Response<ServerResponse<List<String>>>>

    /**
     * The caller builds the part, including its form name and content headers.
     */
    @Multipart
    @POST("workshop/ml/mask_logo/{lead_id}/")
    fun uploadImage(
        @Part image: MultipartBody.Part,
        @Path("lead_id") lead_id : String
    ): Deferred<Response<ServerResponse<MaskImageModel>>>


    @Streaming
    @GET("reconciliation/garage-wise/")
    fun downloadOrderHistory(@QueryMap query_params: HashMap<String, String>): Deferred<Response<ResponseBody>>


    @Streaming
    @GET("retailer/garage/txn-hst/")
    fun downloadTransactionHistory(@QueryMap query_params: HashMap<String, String>): Deferred<Response<ResponseBody>>


    /**
     * A path that starts with a slash resolves from the host root and drops any path in the base
     * URL, while relative paths are appended to it.
     */
    @Streaming
    @GET("/reconciliation/settlement/retailer/advance-credit/")
    fun downloadCreditHistory(@QueryMap query_params: HashMap<String, String>): Deferred<Response<ResponseBody>>

    @Streaming
    @GET("workshop/wallet/download/transaction_history/{workshop_id}/")
    fun downloadWallet(
        @Path("workshop_id") workshop_id: String?,
        @QueryMap query_params: HashMap<String, String>
    ): Deferred<Response<ResponseBody>>

    @GET("/reconciliation/settlement/get-recon-payment")
    fun getReconPayment(@QueryMap query_params: HashMap<String, String>):Deferred<Response<ServerResponse<ReconPopupData>>>

    @GET("/reconciliation/settlement/get-retailer-payment")
    fun getPaymentSummary(@QueryMap query_params: HashMap<String, String>):Deferred<Response<ServerResponse<ReconPopupData>>>

    /**
     * Values are typed Any and sent as their toString text.
     */
    @GET("/reconciliation/settlement/code-wise-summary/")
    fun getRaiseReconData(@QueryMap query_params: HashMap<String, Any>):Deferred<Response<ServerResponse<ReconDataModel>>>

    @GET("/reconciliation/settlement/retailer-recon-summary/")
    fun getRetailReconData(@QueryMap query_params: HashMap<String, Any>):Deferred<Response<ServerResponse<ReconDataModel>>>

    /**
     * The map is sent as a form-encoded body, not as query parameters.
     */
    @FormUrlEncoded
    @POST("/reconciliation/settlement/make-recon-request/")
    fun sendReq(@FieldMap query_params: HashMap<String, String>):Deferred<Response<ServerResponse<ReconPopupData>>>

    @FormUrlEncoded
    @POST("/reconciliation/settlement/retailer/make-payment-request/")
    fun makePaymentReq(@FieldMap query_params: HashMap<String, String>):Deferred<Response<ServerResponse<ReconPopupData>>>

    @GET("/reconciliation/settlement/escalated-orders/")
    fun getEscalationListData(@QueryMap query_params: HashMap<String, String>):Deferred<Response<ServerResponse<EscalationInvoModel>>>

    @PUT("/reconciliation/settlement/escalated-orders/update/{order_id}/")
    fun closeBill(@Path("order_id") order_id: String):Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * A null value in this map makes Retrofit throw while it builds the request.
     */
    @GET("/reconciliation/settlement/escalated-orders/detail/")
    fun takeRateList(@QueryMap query_params: HashMap<String, Any?>):Deferred<Response<ServerResponse<EditTakeRateModel>>>

    /**
     * The Gson converter serialises the model to JSON, and Retrofit rejects a null body.
     */
    @POST("/reconciliation/settlement/escalated-orders/request/")
    fun saveTakeRate(@Body params: EditTakeRateModel?):Deferred<Response<ServerResponse<EditTakeRateModel>>>

    /**
     * A null name leaves the query parameter out entirely.
     */
    @GET("retailer/get_retailer_list/")
    fun searchByRetail(@Query("name") query_param: String?): Deferred<Response<ServerResponse<List<GarageDetails>>>>

}
