/*
 * Declares the app's backend HTTP endpoints as one Retrofit interface, where each method pairs an
 * HTTP verb and a relative path with parameters that become query entries, form fields, multipart
 * parts, a path segment or a converter-serialized body. Callers fill a map or pass typed
 * arguments, Retrofit's proxy builds the request against the base URL, and the result comes back
 * as a Deferred that the caller awaits. Most replies are decoded into a ServerResponse envelope
 * around a model type, while file downloads and a few updates return the raw ResponseBody for the
 * caller to read. Because every result is a Response, an HTTP error status does not fail the
 * Deferred by itself, so callers have to check isSuccessful before using the body. Several paths
 * are reached by more than one method, and those differ only in verb, parameter shape or the type
 * the reply is decoded into.
 */
package cyvirel.executive.api

import com.example.example.OrderSummeryData

import cyvirel.executive.api.model.DeActivateObd
import cyvirel.executive.api.model.PaymentDelete
import cyvirel.executive.api.response.SellerAddressModel
import cyvirel.executive.fragments.views.OBDFAQFragment.OBDFAQModel
import cyvirel.executive.fragments.views.QrCodeScanner.obdscan.LocoObdScan
import cyvirel.executive.fragments.views.QrCodeScanner.obdscan.ObdScan
import cyvirel.executive.fragments.views.bottomsheets.DownloadJobCard
import cyvirel.executive.fragments.views.chatesc.ChatEscModel
import cyvirel.executive.fragments.views.createlead.GetPreviousCarModel
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModel
import cyvirel.executive.fragments.views.delayReason.DelayReasonDataModels
import cyvirel.executive.fragments.views.estimateCalculator.CalculateEstimateRequest
import cyvirel.executive.fragments.views.estimateCalculator.EstimateCalculateModel
import cyvirel.executive.fragments.views.incentiveScreen.IncentiveMetricsModel
import cyvirel.executive.fragments.views.lead.CheckLeadExist
import cyvirel.executive.fragments.views.leadsection.customdialog.completeCustomFilter.CompleteBucketFilter
import cyvirel.executive.fragments.views.leadsection.customdialog.deadCustomDialoug.DeadSubCategoryCustomDialog
import cyvirel.executive.fragments.views.leadsection.customdialog.mileservice.MilesCouponDataModel
import cyvirel.executive.fragments.views.leadsection.customdialog.serviceremove.ServiceRemoveReasonModel
import cyvirel.executive.fragments.views.leadsection.leaddetail.UnAnsweredModel
import cyvirel.executive.fragments.views.leadsection.leadslotsection.LeadSlotModel
import cyvirel.executive.fragments.views.login.LoginModel
import cyvirel.executive.fragments.views.mobileorders.MobilOrderModel
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilOrderModelUpdate
import cyvirel.executive.fragments.views.mobileorders.mobileedit.MobilVariantModel
import cyvirel.executive.fragments.views.newdashboard.DashboardCustomMessage
import cyvirel.executive.fragments.views.newdashboard.clustermetrics.ClusterDataMetrics
import cyvirel.executive.fragments.views.nps.NPSMODEL
import cyvirel.executive.fragments.views.potentialescalation.PotentialEscModel
import cyvirel.executive.fragments.views.potentialescalationdetail.PotentialEscStatusModel
import cyvirel.executive.fragments.views.roastermanagement.RoasterManagmentParentKey
import cyvirel.executive.fragments.views.roastermanagement.RoasterModel
import cyvirel.executive.fragments.views.searchorderlist.SearchOrderListModel
import cyvirel.executive.fragments.views.statusupdate.JobCardUpdateModel
import cyvirel.executive.fragments.views.warranty.model.WarrantyModel
import cyvirel.executive.fragments.views.warranty.model.WarrantyModelRoot
import cyvirel.executive.models.createorder.CarSpecsList
import cyvirel.executive.models.createorder.CarUser
import cyvirel.executive.models.createorder.DiscountCouponObj
import cyvirel.executive.models.createorder.Lead
import cyvirel.executive.models.createorder.LeadSource
import cyvirel.executive.models.createorder.OrderLeadListModel
import cyvirel.executive.models.createorder.SaveUserAndCar
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.escalation.EscalationDetailModel
import cyvirel.executive.models.escalation.EscalationListResponseModel
import cyvirel.executive.models.estimateCalculator.response.CarDetailResponse
import cyvirel.executive.models.estimateCalculator.response.PackageDealResponse
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.DashBoardResponseModel
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.FleetInfoByUser
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.home.response.PackageDetails
import cyvirel.executive.models.home.response.PartListResponse
import cyvirel.executive.models.home.response.ServiceAll
import cyvirel.executive.models.home.response.ServiceTypeDetail
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.lead.LeadMessageModel
import cyvirel.executive.models.lead.LeadModel
import cyvirel.executive.models.lead.LeadTimeLineModel
import cyvirel.executive.models.lead.OrderStatus
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.models.login.response.AccessTokenModel
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.models.login.response.LoginResponse
import cyvirel.executive.models.login.response.SignUpResponse
import cyvirel.executive.models.notification.response.NotificationResponse
import cyvirel.executive.models.orders.CartModelData
import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.models.orders.HealthCardParent
import cyvirel.executive.models.orders.OBDQR
import cyvirel.executive.models.orders.addPaymentModes.PaymentModeModel
import cyvirel.executive.models.orders.estimate.EstimateItemsAddedDeletedRequest
import cyvirel.executive.models.orders.estimate.SaveEstimateRequest
import cyvirel.executive.models.orders.jobcard.BrandList
import cyvirel.executive.models.orders.jobcard.CarInfo
import cyvirel.executive.models.orders.jobcard.SaveJobCardRequest
import cyvirel.executive.models.orders.jobcard.WorkDone
import cyvirel.executive.models.orders.obdList.OBDList
import cyvirel.executive.models.orders.orderstatus.OrderStatusType
import cyvirel.executive.models.orders.response.Car
import cyvirel.executive.models.orders.response.CarSpectModel
import cyvirel.executive.models.orders.response.CarVariantListModel
import cyvirel.executive.models.orders.response.ClusterData
import cyvirel.executive.models.orders.response.FileListResponse
import cyvirel.executive.models.orders.response.Inventory
import cyvirel.executive.models.orders.response.JobCardWrapperModel
import cyvirel.executive.models.orders.response.OrderEstimateResponseModel
import cyvirel.executive.models.orders.response.OrderHistoryModel
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.models.orders.response.PackageDetailsModel
import cyvirel.executive.models.orders.response.PaymentDataModel
import cyvirel.executive.models.orders.response.PromoCouponCodeModel
import cyvirel.executive.models.orders.response.SelectedServiceModel
import cyvirel.executive.models.orders.response.ServicePartModel
import cyvirel.executive.models.warranty.WarrantyDescResponse
import cyvirel.executive.network.ServerResponse

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

interface API {

    /**
     * A null argument leaves its key out of the query, so getCarSpecs("7", null) requests
     * car_spects?car_type_id=7 with no flag. getCarSpectDetails reads the same path through a
     * free-form map and decodes the reply as CarSpectModel rather than CarSpecsList.
     */
    @GET("v1/oauth/leads/car_spects")
    fun getCarSpecs(
        @Query("car_type_id")  carId: String?,
        @Query("flag") flag: Int?
    ): Deferred<Response<ServerResponse<CarSpecsList>>>

    /**
     * Each map entry becomes a query parameter whose text is the value's toString(). HashMap fixes
     * no iteration order, so the order of parameters in the URL can change between calls.
     */
    @GET("v1/oauth/leads/car_spects")
    fun getCarSpectDetails(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<CarSpectModel>>>

    @GET("v1/oauth/user/get_user")
    fun getCarUserByMobileNumber(
        @Query("mobile") mobile: String?
    ): Deferred<Response<ServerResponse<CarUser>>>

    @FormUrlEncoded
    @POST("v1/oauth/user/create_user")
    fun createUser(
        @FieldMap userdata: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<CarUser>>>

    @GET("v1/oauth/leads/get_lead_sources")
    fun getSourceList(
        @Query("channel") channel: String
    ): Deferred<Response<ServerResponse<List<LeadSource>>>>

    @GET("v1/oauth/leads_module/lead-sub-category-status")
    fun getSubData(
        @Query("sub_status_id") sub_status_id: String?
    ): Deferred<Response<ServerResponse<List<DeadSubCategoryCustomDialog>>>>

    @GET("get_all_cities")
    fun getAllCities(): Deferred<Response<ServerResponse<List<CityDetails>>>>

    @GET("v1/oauth/car/get_car_variant")
    fun getCarVariant(): Deferred<Response<ServerResponse<List<CarVariant>>>>

    @GET("v1/oauth/admin/get_variant_data")
    fun getCarVariantData(@Query("car_type_id") carTypeId: String?): Deferred<Response<ServerResponse<List<CarVariantListModel>>>>

    @FormUrlEncoded
    @POST("v1/oauth/leads/add_lead")
    fun addLead(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Lead>>>

    /**
     * The value type admits null, yet Retrofit throws while building the request if any entry is
     * null, so callers must remove null entries before calling.
     */
    @FormUrlEncoded
    @POST("v1/oauth/leads/add_new_lead")
    fun addNewLead(
        @FieldMap params: HashMap<String, Any?>
    ): Deferred<Response<ServerResponse<Lead>>>

    @GET("v1/oauth/leads/get_lead_with_id")
    fun getLeadWithId(
        @Query("id") leadId: String
    ): Deferred<Response<ServerResponse<LeadModel>>>

    @GET("v1/oauth/leads/check_lead_converted")
    fun getLeadStatus(
        @Query("id") leadId: String?
    ): Deferred<Response<ServerResponse<CheckLeadExist>>>

    /**
     * Each map key becomes the name of one multipart part, and each RequestBody keeps the content
     * type it was created with. The reply is decoded as a ServerResponse wrapping Inventory.
     */
    @Multipart
    @POST("v1/oauth/admin/create_job_card")
    fun postInventory(
        @PartMap params: HashMap<String, @JvmSuppressWildcards RequestBody>
    ): Deferred<Response<ServerResponse<Inventory>>>

    /**
     * Sends the same kind of part map as postInventory, but the record id goes in the URL query
     * rather than in a part; a null id drops that key.
     */
    @Multipart
    @POST("v1/oauth/admin/update_job_card")
    fun updateInventory(
        @PartMap params: HashMap<String, @JvmSuppressWildcards RequestBody>,
        @Query("id") id: String?
    ): Deferred<Response<ServerResponse<Inventory>>>


    @FormUrlEncoded
    @POST("v1/oauth/admin/update-driver")
    fun assignedDriverToUser(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderModel>>>

    @GET("v1/oauth/cr/get_cluster_cr")
    fun getClusterCR(): Deferred<Response<ServerResponse<List<ClusterCR>>>>

    /**
     * Posts a form to the same v2 update_order path as updateDeliveredOrder and
     * updateRemarkOnOrderPayment. Only the keys the caller puts in the map tell these requests
     * apart.
     */
    @FormUrlEncoded
    @POST("v2/oauth/admin/update_order")
    fun duplicateOrder(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderModel>>>

    @GET("v1/oauth/admin/get_bill")
    @Streaming
    fun downloadBill(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("v1/oauth/admin/complete_order")
    fun completePayment(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderModel>>>

    @GET("v1/oauth/order/download_job_card")
    fun downloadFirstVersionJobCard(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("v2/oauth/order/download_job_card")
    fun downloadJobCard(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DownloadJobCard>>>

    /**
     * The leading slash makes this path resolve from the host root, so it ignores any path segment
     * in the base URL, unlike the v1 paths written without a slash.
     */
    @GET("/v1/oauth/car/get_more_car_info")
    fun getCarInfo(@Query("reg_no") regNo: String?): Deferred<Response<ServerResponse<CarInfo>>>

    @GET("v1/oauth/order/download_estimate")
    @Streaming
    fun downloadEstimate(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @POST("v1/oauth/order/estimate_calculator")
    fun calculateEstimate(@Body params: CalculateEstimateRequest): Deferred<Response<ServerResponse<EstimateCalculateModel>>>

    @POST("v1/oauth/order/estimate_calculator")
    fun downloadCalculateEstimate(@Body params: CalculateEstimateRequest): Deferred<Response<ResponseBody>>

    /**
     * Calls the same download_estimate path as downloadEstimate but decodes the reply as a
     * ServerResponse around DummyResponse, so the result is parsed rather than streamed.
     */
    @GET("v1/oauth/order/download_estimate")
    fun downloadChecklist(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * couponId is a non-null Int, so coupon_id is always sent as its decimal text.
     */
    @GET("v1/oauth/order/get_coupon")
    fun getPromoCodeDetail(@Query("coupon_id") couponId: Int): Deferred<Response<ServerResponse<PromoCouponCodeModel>>>

    /**
     * A null platform omits the key and requests the options without that filter.
     */
    @GET("v1/oauth/order/get_payment_options")
    fun getModes(@Query("platform") platform: Int?): Deferred<Response<ServerResponse<List<PaymentModeModel>>>>

    @GET("v2/oauth/order/payments")
    fun getPaymentData(@Query("order_id") orderID: String?): Deferred<Response<ServerResponse<PaymentDataModel>>>

    /**
     * Reads the v1 payments path with the same query and reply type as getPaymentData, which uses
     * the v2 path.
     */
    @GET("v1/oauth/order/payments")
    fun getIndiaPaymentData(@Query("order_id") orderID: String?): Deferred<Response<ServerResponse<PaymentDataModel>>>

    @GET("v1/oauth/leads/get_lead_call_center_list")
    fun getCustomerExecutiveList(
        @Query("limit_users") limitUser: Int?
    ):
            Deferred<Response<ServerResponse<List<UserDetail>>>>

    /**
     * This overloads the GET getPaymentData by parameter type. Passing a String map selects this
     * form POST to the v1 payments path, and passing an order id selects the v2 GET.
     */
    @FormUrlEncoded
    @POST("v1/oauth/order/payments")
    fun getPaymentData(@FieldMap params: HashMap<String, String>): Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * The order of the two annotations does not matter to Retrofit. The map's nullable value type
     * still cannot carry null at run time.
     */
    @POST("v2/oauth/admin/place_order")
    @FormUrlEncoded
    fun saveOrder(@FieldMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<OrderModel>>>

    @FormUrlEncoded
    @POST("v2/oauth/admin/update_order")
    fun updateDeliveredOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>>

    @FormUrlEncoded
    @POST("v1/oauth/order/update_gst")
    fun updateIGSTOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    @GET("v1/oauth/admin/order_status")
    fun getOrderStatus(@Query("status_type") statusType: Int?): Deferred<Response<ServerResponse<List<OrderDetails>>>>

    /**
     * show_complete defaults to 0, so getOrderStatusList(2) requests
     * order_status?status_type=2&show_complete=0. Passing null explicitly drops the key instead,
     * and the default is applied by Kotlin before Retrofit sees the call.
     */
    @GET("v1/oauth/admin/order_status")
    fun getOrderStatusList(
        @Query("status_type") statusType: Int?,
        @Query("show_complete") show_complete: Int? = 0
    ): Deferred<Response<ServerResponse<List<OrderStatusType>>>>

    @GET("v2/oauth/admin/get_order_by_multiple_attr_with_count")
    fun getOrderList(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<OrderModel>>>>

    @GET("v1/oauth/order/get_customer_cart")
    fun getCustomerCartdata(@Query("order_id") orderId: String?): Deferred<Response<ServerResponse<CartModelData>>>

    @GET("v1/oauth/order/get_new_bill")
    fun getOrderBill(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @FormUrlEncoded
    @POST("v1/oauth/order/change_order_status")
    fun setStatusToWIP(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderModel>>>

    /**
     * This overload sends only mobile, flag and version and omits any that are null. The map
     * overload below hits the same path and lets the caller choose any keys.
     */
    @GET("v1/oauth/leads/get_leads_from_mobile")
    fun getLeadSearch(
        @Query("mobile") mobile: String?,
        @Query("flag") flag: String?,
        @Query("version") version: Int?

    ): Deferred<Response<ServerResponse<List<LeadModel>>>>

    @GET("v1/oauth/leads/get_leads_from_mobile")
    fun getLeadSearch(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * Every argument is nullable and omitted when null, so a call that sets only flag sends just
     * that key. The map overload at the same path allows keys this signature lacks.
     */
    @GET("v1/oauth/leads/get_verified_leads_with_count")
    fun getLeadList(
        @Query("flag") flag: String?,
        @Query("limit") limit: Int?,
        @Query("offset") offset: Int?,
        @Query("start_created_at") startDate: String?,
        @Query("end_created_at") endDate: String?,
        @Query("date_filter_type") filterType: String?,
        @Query("cr_id") crId: String?,
        @Query("version") version: Int?
    ): Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * Decodes the reply into an ArrayList rather than a List, so callers get a mutable list typed
     * as such.
     */
    @GET("v2/oauth/leads_module/cluster-listing")
    fun getLeadListing(
        @QueryMap params: HashMap<String, Any?>
    ): Deferred<Response<ServerResponse<ArrayList<LeadModel>>>>

    @GET("v1/oauth/leads/get_verified_leads_with_count")
    fun getLeadList(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<LeadModel>>>>

    @GET("v1/oauth/cr/retail/get_car_user")
    fun getCarUserList(
        @Query("reg_no") regNo: String?
    ): Deferred<Response<ServerResponse<List<CarUser>>>>

    /**
     * Values may be typed null, but a null entry makes Retrofit throw, as with every field map
     * here.
     */
    @FormUrlEncoded
    @POST("v1/oauth/cr/retail/save_car_and_user")
    fun saveUserAndCar(
        @FieldMap params: HashMap<String, Any?>
    ): Deferred<Response<ServerResponse<SaveUserAndCar>>>

    @GET("v1/oauth/admin/get_users")
    fun getSalesManList(@Query("user_type") userType: String?): Deferred<Response<ServerResponse<List<UserDetail>>>>

    @GET("v1/oauth/order/accessories_order")
    fun getAccessiories(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<OrderModel>>>>

    @GET("v1/oauth/leads_module/lead_search")
    fun getSearchLeadWithId(@Query("search_text") objectId: String): Deferred<Response<ServerResponse<List<LeadModel>>>>

    @GET("v1/oauth/order/order_search")
    fun getSearchOrders(@Query("search_text") objectId: String): Deferred<Response<ServerResponse<List<SearchOrderListModel>>>>

    /**
     * Both keys and values must be Strings, so callers convert numbers before adding them. The
     * data field is declared as Any.
     */
    @FormUrlEncoded
    @POST("v1/oauth/cr/save_cr_info")
    fun uploadImageToWfServer(@FieldMap params: HashMap<String, String>): Deferred<Response<ServerResponse<Any>>>

    @FormUrlEncoded
    @POST("v1/oauth/cr/selfie_pop_up_remove")
    fun removeDataFromFirebase(@FieldMap params: HashMap<String, String>?): Deferred<Response<ServerResponse<Any>>>


    @GET(" v1/oauth/cr/selfie_trigger")
    fun getSelfieTrigger(): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @GET("v1/oauth/support/get_escalation_status")
    fun fetchEscalationStatus(): Deferred<Response<ServerResponse<List<StatusObj>>>>

    @GET("v1/oauth/support/get_escalation_list")
    fun getEscalationList(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<EscalationListResponseModel>>>

    /**
     * A null order_id is omitted and the request is sent with no query. getEscalationHistory reads
     * a sibling path with the same argument but expects a list of the same model.
     */
    @GET("v1/oauth/support/get_escalation_detail")
    fun getEscalationDetail(@Query("order_id") order_id: String?): Deferred<Response<ServerResponse<EscalationDetailModel>>>

    @GET("v1/oauth/support/get_hst_escalation_detail")
    fun getEscalationHistory(@Query("order_id") order_id: String?): Deferred<Response<ServerResponse<List<EscalationDetailModel>>>>

    /**
     * A null value in this map throws when the request is built, even though the declared type
     * allows it.
     */
    @FormUrlEncoded
    @POST("v1/oauth/obd/registration")
    fun hitRegisterDevice(@FieldMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Any>>>

    @FormUrlEncoded
    @POST("v1/oauth/obd/connect_and_save_data")
    fun hitConnectAndSaveData(@FieldMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<ObdScan>>>

    @FormUrlEncoded
    @POST("v1/oauth/loconav/user_register")
    fun hitLoconovRegisterApi(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    @FormUrlEncoded
    @POST("v1/oauth/loconav/vehicle_register")
    fun hitLoconovVehicleRegisterApi(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    @FormUrlEncoded
    @POST("v1/oauth/loconav/delink_device")
    fun deActivateLoconov(@FieldMap params: HashMap<String, Any>):
            Deferred<Response<ServerResponse<DummyResponse>>>


    /**
     * Reads addresses filtered only by object_type. getInsuranceCompanyAddress and
     * getInsuranceAddress add object_id on the get_address path.
     */
    @GET("v1/oauth/customer/address_by_type")
    fun getShopAddresses(@Query("object_type") objectType: String?): Deferred<Response<ServerResponse<List<InsuranceCompanyAddress>>>>

    /**
     * carId is a non-null Long and is always sent, while a null retailDealId leaves retail_deal_id
     * out.
     */
    @GET("v1/oauth/customer/deal_all_packages")
    fun getPackageDeal(
        @Query("car_id") carId: Long,
        @Query("retail_deal_id") retailDealId: String?
    ): Deferred<Response<ServerResponse<List<PackageDealResponse>>>>

    @GET("v1/oauth/fleet/service_type_all")
    fun getServiceTypeAll(): Deferred<Response<ServerResponse<List<ServiceTypeDetail>>>>

    /**
     * A null withOrder or regNo is dropped. getBusinessCar queries the same path by fleet_id alone
     * and decodes the same list of Car.
     */
    @GET("v1/oauth/car/get_car_by_multiple_attr_with_count")
    fun getRetailCar(
        @Query("registration_no") regNo: String?,
        @Query("with_order") withOrder: Long?
    ): Deferred<Response<ServerResponse<List<Car>>>>

    @GET("v1/oauth/car/get_car_by_multiple_attr_with_count")
    fun getBusinessCar(
        @Query("fleet_id") fleetId: Long
    ): Deferred<Response<ServerResponse<List<Car>>>>

    /**
     * Posts to login with no version prefix. Retrofit throws on a null map despite the nullable
     * type.
     */
    @FormUrlEncoded
    @POST("login")
    fun getLoginToken(
        @FieldMap params: HashMap<String, String>?
    ): Deferred<Response<ServerResponse<AccessTokenModel>>>

    /**
     * With the defaults, getBillPDFJSON("55") requests
     * get_bill?order_id=55&estimate_flag=1&is_pdf=0 and decodes the reply as JSON. getBillPDF
     * differs only in the is_pdf default of 1 and in streaming the raw bytes.
     */
    @GET("/v1/oauth/admin/get_bill")
    fun getBillPDFJSON(
        @Query("order_id") orderId: String,
        @Query("estimate_flag") estimateFlag: Int? = 1,
        @Query("is_pdf") is_pdf: Int? = 0
    ): Deferred<Response<ServerResponse<DelayReasonDataModels>>>

    /**
     * Passing null for estimateFlag or is_pdf removes that key rather than sending the default.
     */
    @GET("/v1/oauth/admin/get_bill")
    @Streaming
    fun getBillPDF(
        @Query("order_id") orderId: String,
        @Query("estimate_flag") estimateFlag: Int? = 1,
        @Query("is_pdf") is_pdf: Int? = 1
    ): Deferred<Response<ResponseBody>>

    /**
     * The argument named channel is sent as order_id. A null value drops it and requests the card
     * with no order.
     */
    @GET("v1/oauth/order/download_health_card")
    @Streaming
    fun downloadHealthCard(@Query("order_id") channel: String?): Deferred<Response<ResponseBody>>

    @GET("v1/oauth/order/send_health_card")
    fun sendHealthCard(@Query("order_id") channel: String?): Deferred<Response<ServerResponse<DummyResponse>>>

    @GET("v1/oauth/order/get_health_card")
    fun getHealthCardDetail(@Query("order_id") orderId: String?): Deferred<Response<ServerResponse<List<HealthCardParent>>>>

    @FormUrlEncoded
    @POST("v1/oauth/order/update_health_card")
    fun updateHealthCard(@FieldMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("v1/oauth/order/gst_bill")
    @Streaming
    fun downloadGstBill(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("v1/oauth/order/gst_bill_for_garage")
    @Streaming
    fun downloadGstBillForGarage(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Uses the v2 path and expects a single OrderLeadListModel, not a list.
     */
    @GET("v2/oauth/leads/get_order_lead_detail")
    fun getOrderLeadDetail(
        @Query("mobile") mobile: String?
    ): Deferred<Response<ServerResponse<OrderLeadListModel>>>

    @GET("v1/oauth/admin/proforma")
    @Streaming
    fun downloadProformaBill(@QueryMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("v1/oauth/order/get_new_insurance_bill")
    fun getCreditNoteBill(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    //====================================================
    //Insurance Order
    @GET("v1/oauth/insurance/get_insurance_company_name")
    fun getInsuranceCompanyList(): Deferred<Response<ServerResponse<List<InsuranceCompany>>>>

    /**
     * A null companyId is dropped, and otherwise the Long is written as its decimal text.
     * getInsuranceAddress reads the same path but decodes each entry as SellerAddressModel.
     */
    @GET("v1/oauth/customer/get_address")
    fun getInsuranceCompanyAddress(
        @Query("object_id") companyId: Long?,
        @Query("object_type") objectType: String?
    ): Deferred<Response<ServerResponse<List<InsuranceCompanyAddress>>>>

    @GET("v1/oauth/order/get_order_code?")
    fun getInsuranceOrderCode(
        @Query("insurance_id") insuranceId: String?,
        @Query("garage_id") garageId: String?
    ): Deferred<Response<ServerResponse<LeadModel>>>

    @GET(" v1/oauth/insurance/surveyor_bill")
    fun getInsuranceSurveyorBillItems(
        @Query("order_id") order_id: String?
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @GET(" v1/oauth/insurance/customer_bill")
    fun getInsuranceCustomerBillItems(
        @Query("order_id") order_id: String?
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @POST(" v1/oauth/insurance/surveyor_bill")
    fun updateInsuranceSurveyorBillItems(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ResponseBody>>

    /**
     * The SaveEstimateRequest is serialized by the registered converter. The reply comes back as a
     * raw body that is buffered in memory.
     */
    @POST("v1/oauth/insurance/customer_bill")
    fun updateInsuranceCustomerBillItems(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ResponseBody>>

    /**
     * Text fields travel in the part map, while files go as prebuilt MultipartBody.Part entries
     * that keep the name and filename they were built with. A null list sends only the map parts.
     */
    @Multipart
    @POST("v1/oauth/insurance/insurance_file_upload")
    fun updateFiles(
        @PartMap params: HashMap<String, @JvmSuppressWildcards RequestBody>,
        @Part surveyNewImagesParts: ArrayList<MultipartBody.Part>?
    ): Deferred<Response<ResponseBody>>


    @GET("v1/oauth/insurance/get_insurance_data")
    fun getFilesName(@Query("order_id") orderId: String?): Deferred<Response<ServerResponse<FileListResponse>>>

    @POST("v1/oauth/order/create_estimate_order")
    fun updateOrderEstimate(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ServerResponse<DelayReasonDataModels>>>


    /**
     * The reply type matches getOrderBill and updateBill, so the same estimate model serves
     * reading, calculating and saving.
     */
    @GET("v1/oauth/order/get_estimate_order")
    fun getOrderEstimate(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * This overloads calculateEstimate by body type. An EstimateItemsAddedDeletedRequest goes to
     * calculate_estimate/, while a CalculateEstimateRequest goes to estimate_calculator. The
     * trailing slash is part of the requested path.
     */
    @POST("v1/oauth/order/calculate_estimate/")
    fun calculateEstimate(
        @Body params: EstimateItemsAddedDeletedRequest
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @GET("/v1/oauth/admin/miles_description ")
    fun getMilesCouponData(): Deferred<Response<ServerResponse<List<MilesCouponDataModel>>>>

    @POST("v1/oauth/order/generate_invoice")
    fun generateIvoiceOrderEstimate(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * Pairs with getCreditNoteBill, which reads the bill that this call saves. The reply is
     * decoded as the same OrderEstimateResponseModel.
     */
    @POST("v1/oauth/order/save_new_insurance_bill")
    fun saveCreditNoteBill(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>


    /**
     * Shares SaveEstimateRequest with updateOrderEstimate, generateIvoiceOrderEstimate and
     * saveCreditNoteBill. Only the path and the reply type differ among them.
     */
    @POST("v1/oauth/order/save_new_bill")
    fun updateBill(
        @Body params: SaveEstimateRequest
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @GET("v1/oauth/admin/estimate_removed_reasons")
    fun getServiceRemoveReason(): Deferred<Response<ServerResponse<List<ServiceRemoveReasonModel>>>>

    @GET("v1/oauth/fleet/get_all_car_type")
    fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>>

    /**
     * The map values may be typed null, but a null value makes Retrofit throw rather than skip the
     * key.
     */
    @GET("v1/oauth/insurance/tyre_brand_list_new")
    fun getBrandListData(
        @QueryMap params: HashMap<String, String?>
    ): Deferred<Response<ServerResponse<List<BrandList>>>>

    /**
     * Posting the form here and reading with estimateUpdate both address the same delivery_pop_Up
     * path, and both decode ChatEscModel.
     */
    @FormUrlEncoded
    @POST("v2/oauth/order/delivery_pop_Up")
    fun updateEstimateUpdate(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<ChatEscModel>>>

    @GET("v2/oauth/order/delivery_pop_Up")
    fun estimateUpdate(@Query("order_id") orderID: String?): Deferred<Response<ServerResponse<ChatEscModel>>>

    @GET("oauth/fleet/get_all_car_type")
    fun getCarDetail(): Deferred<Response<ServerResponse<List<CarDetailResponse>>>>

    @GET("v1/oauth/support/get_escalation_order_data")
    fun chatEscalData(@Query("order_id") orderID: String?): Deferred<Response<ServerResponse<ChatEscModel>>>

    /**
     * This POST carries no body. Retrofit puts the map in the URL query and sends an empty request
     * body, unlike duplicateOrder, which posts a form to the same path.
     */
    @POST("v2/oauth/admin/update_order")
    fun updateRemarkOnOrderPayment(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    @FormUrlEncoded
    @POST("v1/oauth/support/update_escalation")
    fun updateEscalation(@FieldMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Values must already be Strings, and the reply is decoded as a DummyResponse envelope.
     */
    @FormUrlEncoded
    @POST("v1/oauth/garage/escalation_remark")
    fun addRemarks(@FieldMap params: HashMap<String, String>): Deferred<Response<ServerResponse<DummyResponse>>>


    /**
     * orderId is non-null, so order_id is always present in the query.
     */
    @GET("v1/oauth/obd/check_obd_service")
    fun checkQrService(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<OBDQR>>>

    @HTTP(method = "DELETE", path = "v1/oauth/obd/deactivate_obd", hasBody = true)
    fun deActivate(@Body params: DeActivateObd): Deferred<Response<ServerResponse<DummyResponse>>>

    @FormUrlEncoded
    @POST("/razorpay_initiate_refund")
    fun refundRazorPay(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    @GET("v1/oauth/order/generate_payment_link")
    fun generatePaymentLink(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    /**
     * Shares the user_activity POST with postUserActivity. Parameters travel in the query string
     * and the request body is empty.
     */
    @POST("v1/oauth/admin/user_activity")
    fun recordDashboardSearchEvent(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    @FormUrlEncoded
    @POST("/v1/oauth/admin/update_overdue_reasons")
    fun saveDelayReasonData(@FieldMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    /**
     * Both overloads read coupons_list. This one takes String ids that are always sent, while the
     * Int? version drops a null model or fuel id. A call with two null literals can only match the
     * Int? overload.
     */
    @GET("v1/oauth/subscription/coupons_list")
    fun getCouponList(
        @Query("model_id") modelId: String,
        @Query("fuel_id") fuelId: String,
        @Query("channel") channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>


    @GET("v1/oauth/subscription/coupons_list")
    fun getCouponList(
        @Query("model_id") modelId: Int?,
        @Query("fuel_id") fuelId: Int?,
        @Query("channel") channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>


    /**
     * The trailing slash stays in the requested path, and no parameters are sent.
     */
    @GET("v1/oauth/leads_module/cluster-names/")
    fun getClusturList(): Deferred<Response<ServerResponse<List<CrData>>>>


    @GET("v1/oauth/leads_module/cluster-crs")
    fun getClusturCrList(@Query("lead_type") leadType: String?): Deferred<Response<ServerResponse<List<CrData>>>>


    /**
     * Sends cluster_id to the same cluster-crs path that getClusturCrList queries by lead_type.
     * getCrListAccordingToFilter accepts any keys through a map.
     */
    @GET("v1/oauth/leads_module/cluster-crs")
    fun getCrListWithSelectedCluster(@Query("cluster_id") clusterId: String): Deferred<Response<ServerResponse<List<CrData>>>>


    @GET("v1/oauth/leads_module/cluster-crs")
    fun getCrListAccordingToFilter(@QueryMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<CrData>>>>


    /**
     * The v1 overload takes a single cr_id. The map overload below addresses the v2 path, and both
     * decode ClusterData.
     */
    @GET("v1/oauth/leads_module/leads-cluster-statistics")
    fun getClusturDataAsync(@Query("cr_id") id: String): Deferred<Response<ServerResponse<ClusterData>>>


    @GET("v2/oauth/leads_module/leads-cluster-statistics")
    fun getClusturDataAsync(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<ClusterData>>>


    /**
     * Null values are refused by Retrofit even though the map is typed to hold them, so unset keys
     * must be left out of the map.
     */
    @FormUrlEncoded
    @POST("v2/oauth/leads_module/update-lead")
    fun hitUpdateLead(@FieldMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Any>>>

    @GET("v1/oauth/loconav/device_list")
    fun getOBDModes(): Deferred<Response<ServerResponse<List<OBDList>>>>


    @GET("v2/oauth/leads_module/cluster-listing-count")
    fun getLeadSlotData(@QueryMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<LeadSlotModel>>>>

    /**
     * limit and offset are non-null Ints and always sent, for example
     * lead_id=9&limit=10&offset=20. A null leadId drops only lead_id.
     */
    @GET("v1/oauth/leads/get_lead_activities")
    fun getLeadTimeLineDetails(
        @Query("lead_id") leadId: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Deferred<Response<ServerResponse<List<LeadTimeLineModel>>>>

    @GET("v1/oauth/admin/get_announcements_alerts")
    fun getOrderNotifications(@Query("category") category: Int?): Deferred<Response<ServerResponse<List<NotificationResponse>>>>

    @GET("v1/oauth/insurance/detail_of_service_part")
    fun getPartDetail(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * This has the same path, query shape and reply type as getPartDetail. Only the keys the
     * caller supplies set the two apart.
     */
    @GET("v1/oauth/insurance/detail_of_service_part")
    fun getPartDetailInsurance(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * value, carId and dealId default to "", 0 and 0, and an empty string is still sent as value=
     * with nothing after it. For example, searchInsurance("2", packageCarId = "15") yields
     * version=2&value=&car_id=0&deal_id=0&package_car_id=15.
     */
    @GET("v1/oauth/insurance/service_part_name")
    fun searchInsurance(
        @Query("version") version: String,
        @Query("value") value: String? = "",
        @Query("car_id") carId: Int? = 0,
        @Query("deal_id") dealId: Int? = 0,
        @Query("package_car_id") packageCarId: String
    ): Deferred<Response<ServerResponse<ServicePartModel>>>


    @GET("/v2/oauth/leads_module/message-data")
    fun getLeadSharingDetail(@Query("lead_id") leadId: String?): Deferred<Response<ServerResponse<LeadMessageModel>>>


    /**
     * The body is typed nullable, but Retrofit throws on a null body, so a LocoObdScan must be
     * supplied.
     */
    @PUT("v1/oauth/loconav/device_assign")
    fun hitLocoNovRegisterDevice(@Body locoObdScan: LocoObdScan?): Deferred<Response<ServerResponse<ObdScan>>>

    /**
     * The argument named orderId is sent as lead_id. Calling with no argument sends lead_id= with
     * an empty value, while only an explicit null drops the key.
     */
    @GET("v1/oauth/leads_module/lead_history")
    fun getLeadHistoryList(
        @Query("lead_id") orderId: String? = ""
    ): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>


    @GET("v1/oauth/order/order_history?")
    fun getOrderHistoryList(
        @Query("order_id") orderId: String? = ""
    ): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>

    @GET("v1/oauth/order/get_order_summary")
    fun getOrderSummery(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<List<OrderSummeryData>>>>


    @GET("v1/oauth/insurance/get_insurance_brokers")
    fun getAllInsuranceBroker(): Deferred<Response<ServerResponse<List<InsuranceBroker>>>>

    @GET("v1/oauth/fleet/service_all")
    fun getServiceAll(): Deferred<Response<ServerResponse<List<ServiceAll>>>>

    @GET("v1/oauth/fleet/package_all")
    fun getPackageAll(): Deferred<Response<ServerResponse<List<PackageDetails>>>>

    /**
     * All six arguments are nullable and each null one is omitted, so the server only sees the
     * keys the caller filled.
     */
    @GET("v1/oauth/insurance/new_package_name")
    fun getPackageDetails(
        @Query("package_id") packageId: String?,
        @Query("car_id") carId: String?,
        @Query("version") version: String?,
        @Query("package_car_id") packageCarId: String?,
        @Query("garage_id") garageId: String?,
        @Query("deal_id") dealId: String?
    ): Deferred<Response<ServerResponse<PackageDetailsModel>>>

    @GET("v1/oauth/insurance/service_brand_list")
    fun getBrandList(@QueryMap params: HashMap<String, String?>): Deferred<Response<ServerResponse<List<GarageDetails>>>>

    /**
     * object_type defaults to "IOBJ" and no_http_error to "1". getInsuranceAddress("3") therefore
     * sends object_id=3&object_type=IOBJ&no_http_error=1.
     */
    @GET("v1/oauth/customer/get_address")
    fun getInsuranceAddress(
        @Query("object_id") objectId: String?,
        @Query("object_type") objectType: String? = "IOBJ",
        @Query("no_http_error") noHttpError: String? = "1"
    ): Deferred<Response<ServerResponse<List<SellerAddressModel>>>>

    @POST("v1/oauth/admin/user_activity")
    fun postUserActivity(
        @QueryMap params: HashMap<String, Any?>
    ): Deferred<Response<ServerResponse<Any>>>


    /**
     * This GET sends the whole map as a query string and fails before sending if the map is null.
     * verifyOtp posts to the same login/ path as a form.
     */
    @GET("login/")
    fun getSignInUser(
        @QueryMap params: HashMap<String, String>?
    ): Deferred<Response<ServerResponse<LoginModel>>>


    @GET("v1/oauth/admin/roaster_management")
    fun getRoasterManagement(
    ): Deferred<Response<ServerResponse<RoasterManagmentParentKey>>>

    @POST("v1/oauth/admin/roaster_management")
    fun updateStatus(
        @Body json: String
    ): Deferred<Response<ServerResponse<List<RoasterModel>>>>


    /**
     * This and the next three dashboard calls take free-form maps and decode the same
     * DashBoardResponseModel. Only the v3 path chooses which section is returned.
     */
    @GET("v3/oauth/cr/dashboard_esc_and_chat")
    fun getDashBoardEscChat(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>>


    @GET("v3/oauth/cr/dashboard_order_status")
    fun getDashBoardOrderStatus(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>>

    @GET("v3/oauth/cr/dashboard_sos_and_obd")
    fun getDashboardDetails(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>>


    @GET("v3/oauth/cr/dashboard")
    fun getInsuranceDashboardDetails(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>>

    /**
     * Keys and values are typed nullable, but Retrofit throws on a null key or a null value in a
     * query map. getMetricsDataDefaultData calls the same path with no parameters.
     */
    @GET("v1/oauth/cr/dashboard/cluster-metrics")
    fun getMetricsData(@QueryMap params: HashMap<String?, Any?>): Deferred<Response<ServerResponse<ArrayList<ClusterDataMetrics>>>>

    @GET("v1/oauth/cr/dashboard/cluster-metrics")
    fun getMetricsDataDefaultData(): Deferred<Response<ServerResponse<ArrayList<ClusterDataMetrics>>>>


    /**
     * With all defaults, the request carries value=, order_id= and order_type= with empty values,
     * not missing keys.
     */
    @GET("v1/oauth/insurance/new_service_part_name")
    fun getServicePartNames(
        @Query("value") value: String? = "",
        @Query("order_id") orderId: String? = "",
        @Query("order_type") orderType: String? = ""
    ): Deferred<Response<ServerResponse<ServicePartModel>>>

    /**
     * The query text is fixed in the annotation, so every call sends the literal value=null and
     * accepts no arguments.
     */
    @GET("v1/oauth/insurance/new_service_part_name?value=null")
    fun getPartList(): Deferred<Response<ServerResponse<PartListResponse>>>


    @GET("v1/oauth/mobil/order/list")
    fun getMobilPendingOrder(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<MobilOrderModel>>>>

    /**
     * Posts a form to mobil/order/update/, while hitUpdateMobilOrder posts a serialized
     * MobilOrderModelUpdate body to the same path.
     */
    @FormUrlEncoded
    @POST("v1/oauth/mobil/order/update/")
    fun hitAcceptRejectOrder(@FieldMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    @GET("v1/oauth/mobil/variant/list")
    fun hitMobilEditApi(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<MobilVariantModel>>>>


    @POST("v1/oauth/mobil/order/update/")
    @Streaming
    fun hitUpdateMobilOrder(
        @Body json: MobilOrderModelUpdate
    ): Deferred<Response<ServerResponse<Any>>>


    @GET("/v2/oauth/admin/send_payment_link")
    fun sendPaymentLink(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>


    @FormUrlEncoded
    @POST("v1/oauth/customer/call_verification")
    fun hitVerifyCallLiveData(@FieldMap params: HashMap<String, Any>): Deferred<Response<ResponseBody>>

    @GET("v1/oauth/leads_module/garage_list")
    fun getGarageList(): Deferred<Response<ServerResponse<List<GarageDetails>>>>


    /**
     * Both this call and getCrList read get_cr with limit_users. This one takes an Int? and
     * getCrList a String?, and either is dropped when null.
     */
    @GET("v1/oauth/cr/get_cr")
    fun getGroundInsuranceList(@Query("limit_users") limitUser: Int?): Deferred<Response<ServerResponse<List<UserDetail>>>>


    @GET("v1/oauth/cr/get_cr")
    fun getCrList(@Query("limit_users") limitUser: String?): Deferred<Response<ServerResponse<List<UserDetail>>>>


    @FormUrlEncoded
    @POST("v1/oauth/insurance/mark_potential_escalation_resolved")
    fun hitMarkResolvedEscalation(
        @Field("order_id") orderId: String?,
        @Field("status_id") statusId: Long
    ): Deferred<Response<ResponseBody>>


    /**
     * Both dates are non-null and sent exactly as the caller formats them.
     */
    @GET("v1/oauth/order/potential_escalation")
    fun hitPotentialScreen(@Query("start_date") startDate: String, @Query("end_date") endDate: String):
            Deferred<Response<ServerResponse<ArrayList<PotentialEscModel>>>>

    @GET("v1/oauth/insurance/insurance_timeline")
    fun hitPotentialStatusApi(
        @Query("order_id") orderId: String?
    ): Deferred<Response<ServerResponse<ArrayList<PotentialEscStatusModel>>>>

    @GET("v1/oauth/admin/warranty_description")
    fun getWarrantyDescription(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<WarrantyDescResponse>>>

    @GET("v1/oauth/admin/broadcast_message")
    fun getCustomMessage(): Deferred<Response<ServerResponse<DashboardCustomMessage>>>


    /**
     * {fleet_id} is replaced by the URL-encoded argument, so getFleetData("42") requests
     * get_fleet/42. A null fleetId makes Retrofit throw because path values must not be null.
     */
    @GET("v1/oauth/admin/get_fleet/{fleet_id}")
    fun getFleetData(@Path("fleet_id") fleetId: String?): Deferred<Response<ServerResponse<FleetDetails>>>

    @GET("v1/oauth/fleet/fleet_by_role")
    fun getFleetInfoByUser(): Deferred<Response<ServerResponse<List<FleetInfoByUser>>>>

    @GET("v1/oauth/admin/overdue_reasons")
    fun hitReasonData():
            Deferred<Response<ServerResponse<List<DelayReasonDataModel>>>>

    @GET("/v1/oauth/obd/obd_faq")
    fun getOBDFAQ(): Deferred<Response<ServerResponse<List<OBDFAQModel>>>>

    @HTTP(method = "DELETE", path = "v1/oauth/order/payments", hasBody = true)
    fun hitPaymentDelete(@Body id: PaymentDelete?): Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * This has the same path and reply type as getAccessiories, and the two differ only in the
     * query keys callers put in the map.
     */
    @GET("v1/oauth/order/accessories_order")
    fun getConfirmedDelayedApi(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<OrderModel>>>>

    @GET("v1/oauth/leads/get_pickup_delay_leads_data")
    fun getConfirmedPickup(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<OrderModel>>>>


    /**
     * The argument named leadId is sent as the type query parameter.
     */
    @GET("/v1/oauth/leads_module/nps_data")
    fun hitNpsApi(@Query("type") leadId: String?): Deferred<Response<ServerResponse<NPSMODEL>>>


    @GET("/v1/oauth/user/get_previous_cars")
    fun getPreviousCars(
        @Query("mobile") mobileNumber: String
    ): Deferred<Response<ServerResponse<List<GetPreviousCarModel>>>>


    @GET("v1/oauth/leads_module/garage_list")
    fun getGarageFilterList(@QueryMap params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<List<GarageDetails>>>>

    @GET("v2/oauth/leads_module/garage_list")
    fun getGarageOnlineStatus(@Query("status") status: String): Deferred<Response<ServerResponse<List<RoasterModel>>>>

    @GET("v1/oauth/leads_module/workshop-user")
    fun getAssignDriver(@Query("garage_id") garageId: String?):
            Deferred<Response<ServerResponse<List<CityDetails>>>>

    /**
     * The data field is decoded as a second ServerResponse envelope wrapping DummyResponse, so
     * callers unwrap two levels. A null map throws.
     */
    @FormUrlEncoded
    @POST("v1/oauth/cr/mark_cr_attendance")
    fun markOnline(@FieldMap params: HashMap<String, String>?):
            Deferred<Response<ServerResponse<ServerResponse<DummyResponse>>>>

    @GET("v1/oauth/garage/get_garage_by_name")
    fun getFilterByNameGarage(@Query("name") value: String?):
            Deferred<Response<ServerResponse<List<GarageDetails>>>>

    /**
     * The car fields travel in the query string of a bodiless POST, and the created Car is decoded
     * from the reply.
     */
    @POST("v1/oauth/admin/add_fleet_car")
    fun addFleetCar(@QueryMap params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<Car>>>


    @GET("v1/oauth/admin/surveyor_bill_pdf")
    @Streaming
    fun downloadSurveyorBill(@QueryMap params: HashMap<String, Any>):
            Deferred<Response<ResponseBody>>

    @GET("v1/oauth/admin/credit_note_pdf")
    @Streaming
    fun downloadCreditNote(@QueryMap params: HashMap<String, Any>):
            Deferred<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("v1/oauth/insurance/code_of_pop_up")
    fun hitVerifyCodeApi(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DummyResponse>>>

    @GET("v1/oauth/car/get_car_by_reg_no")
    fun hitCarDataWithRegNo(@Query("registration_no") regNo: String?): Deferred<Response<ServerResponse<Car>>>

    @GET("v1/oauth/admin/job_card_images")
    fun deleteImages(@Query("id") id: String): Deferred<Response<ServerResponse<String>>>


    /**
     * Reads the questionnaire with a map whose null values make Retrofit throw. saveWarrantyData
     * posts a WarrantyModelRoot body to the same path.
     */
    @GET("v1/oauth/admin/warranty_questionnaire")
    fun hitWarrantyData(@QueryMap params: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<WarrantyModel>>>>

    @POST("v1/oauth/admin/warranty_questionnaire")
    fun saveWarrantyData(@Body params: WarrantyModelRoot): Deferred<Response<ServerResponse<SelectedServiceModel>>>


    /**
     * Posts to the same login path as getLoginToken but decodes the reply as LoginResponse.
     * verifyOtp and getSignInUser use login/ with a trailing slash, which is a different URL.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@FieldMap params: HashMap<String, String>): Deferred<Response<ServerResponse<LoginResponse>>>

    /**
     * The sign-up values go in the URL query of a POST with an empty body.
     */
    @POST("v1/oauth/customer/sign_up")
    fun userSignUp(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<SignUpResponse>>>


    @FormUrlEncoded
    @POST("login/")
    fun verifyOtp(
        @FieldMap params: HashMap<String, String>?
    ): Deferred<Response<ServerResponse<LoginResponse>>>

    /**
     * A null map throws despite the nullable type. The leading slash resolves this path from the
     * host root.
     */
    @FormUrlEncoded
    @POST("/v1/oauth/garage/update_garage_status")
    fun updateRosterStatus(
        @FieldMap params: HashMap<String, String>?
    ): Deferred<Response<ServerResponse<DummyResponse>>>


    @GET("v1/oauth/order/get_order_by_otp")
    fun otpVerify(@Query("otp") otp: String?): Deferred<Response<ServerResponse<Inventory>>>

    @GET("v1/oauth/order/inventory")
    fun getInvetoryDetail(@Query("order_id") orderId: String): Deferred<Response<ServerResponse<Inventory>>>

    /**
     * With no arguments, the request sends fleet_id= and order_id= with empty values. Passing null
     * drops a key instead.
     */
    @GET("v1/oauth/order/job_card")
    fun getJobCardByOrderId(
        @Query("fleet_id") fleetId: String? = "",
        @Query("order_id") orderId: String? = ""
    ): Deferred<Response<ServerResponse<JobCardWrapperModel>>>

    @GET("/v1/oauth/order/get_noti_popup_detail")
    fun getJobCardStatus(@Query("order_id") objectId: String): Deferred<Response<ServerResponse<JobCardUpdateModel>>>

    /**
     * A null request body throws in Retrofit, so a SaveJobCardRequest must be given despite the
     * nullable type.
     */
    @POST("v1/oauth/order/create_job_card")
    @Streaming
    fun saveJobCard(
        @Body params: SaveJobCardRequest?
    ): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    @GET("v1/oauth/order/send_approval_for_checklist")
    @Streaming
    fun sendApprovalToCustomer(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>>

    /**
     * Like sendJobCardToCustomer, the reply is decoded as OrderStatus. This one sends a GET query,
     * while the job-card call posts a form.
     */
    @GET("v1/oauth/admin/send_estimate_to_customer")
    fun sendEstimateToCustomerAsync(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderStatus>>>


    @FormUrlEncoded
    @POST("v1/oauth/order/send_job_card_to_customer")
    fun sendJobCardToCustomer(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderStatus>>>


    @GET("v1/oauth/order/send_review")
    fun sendReviewLink(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DummyResponse>>>


    @GET("v1/oauth/admin/send_bill_to_customer")
    fun sendBillToCustomer(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Any>>>

    @FormUrlEncoded
    @POST("v1/oauth/fleet/save_new_car_id")
    fun saveNewCar(
        @FieldMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Any>>>


    @GET("v1/oauth/leads/resend_edit_estimate_notification")
    fun resendEditNoti(
        @QueryMap params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<Any>>>

    /**
     * crId, month and year are non-null and always sent, for example cr_id=5&month=3&year=2024.
     */
    @GET("v1/oauth/incentives/details")
    fun getIncentiveScreenData(
        @Query("cr_id") crId: Long,
        @Query("month") month: Int,
        @Query("year") year: Int
    ): Deferred<Response<ServerResponse<IncentiveMetricsModel>>>

    @GET("v1/oauth/admin/get_service_filter")
    fun hitGetCompleteFilter(): Deferred<Response<ServerResponse<List<CompleteBucketFilter>>>>

    /**
     * Null values in the map make Retrofit throw, so only set filters should be added.
     */
    @GET("v1/oauth/leads_module/lead-sub-status")
    fun hitDeadData(@QueryMap params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<ArrayList<UnAnsweredModel>>>>

    /**
     * The argument named crId is sent as the order_id form field. A null value leaves the form
     * body empty.
     */
    @FormUrlEncoded
    @POST("v1/oauth/order/estimate_approved")
    fun hitEstimateApprovedApi(@Field("order_id") crId: String?): Deferred<Response<ServerResponse<OrderStatus>>>

}
