/*
 * Declares the asynchronous remote calls the app makes: one method per request, grouped loosely
 * around leads, orders, estimates, bills, payments, escalations, insurance, OBD devices and
 * rosters. Every member except getSharedPreferences returns a coroutine Deferred that wraps a
 * Retrofit Response. A caller starts the call, awaits the Deferred, then checks the Response's
 * HTTP status before reading the body. On a non-2xx status Retrofit leaves body() null, and if the
 * call itself fails, await rethrows the failure. Most bodies are a ServerResponse around a typed
 * payload, while file-style calls return a raw OkHttp ResponseBody. Inputs arrive as HashMaps of
 * named values, as typed request objects, or as multipart RequestBody parts.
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
import cyvirel.executiveutils.AppStorePreferences

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.QueryMap

/**
 * Default argument values declared on the methods below belong to this interface. Kotlin forbids
 * an overriding implementation from redeclaring them, so every implementation receives the same
 * defaults, applied only when the caller omits an argument.
 */
interface APIRepository {

    /**
     * This call, getUserSignIn, verifyOtp and a few later calls take a nullable map, so the map
     * itself may arrive as null, not just empty. Each of these three returns a different payload:
     * AccessTokenModel, LoginModel and LoginResponse.
     */
    fun   getLoginToken(params: HashMap<String, String>?): Deferred<Response<ServerResponse<AccessTokenModel>>>
    fun  getUserSignIn(params: HashMap<String, String>?): Deferred<Response<ServerResponse<LoginModel>>>
    fun  verifyOtp(params: HashMap<String, String>?): Deferred<Response<ServerResponse<LoginResponse>>>
    /**
     * Values are typed Any, not Any?, so the compiler rejects a null entry here. Calls declared
     * with HashMap<String, Any?>, such as saveOrder, accept null values.
     */
    fun   getOrderListAsync(key:HashMap<String, Any>): Deferred<Response<ServerResponse<List<OrderModel>>>>

    /**
     * Although the argument is a car type id, the payload is a list of CityDetails, the same type
     * getCityList returns.
     */
    fun getAssignDriver(carTypeId: String?): Deferred<
            Response<ServerResponse<List<CityDetails>>>>

     /**
      * Overloaded by the eight-argument getLeadList further down. Passing a single HashMap selects
      * this one, and both return the same List<LeadModel> wrapper.
      */
     fun getLeadList(key:HashMap<String, Any>):
            Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * Returns the same List<OrderModel> payload as getOrderListAsync, but the map is named params
     * rather than key.
     */
    fun getAccessiories(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<List<OrderModel>>>>

    /**
     * Calling getPackageDetails() with no arguments does not reach this overload. Kotlin prefers
     * the parameterless getPackageDetails, which needs no defaults, and that one returns a
     * List<PackageDetails>. Any argument, for example getPackageDetails(packageId = "12"), selects
     * this overload with the other five parameters set to the empty string. An explicit null is
     * passed through as null.
     */
    fun getPackageDetails(packageId: String? = "", carId: String? = "",version :String? ="", packageCarId:String? ="", garageId: String? = "", dealId: String? = ""): Deferred<Response<ServerResponse<PackageDetailsModel>>>

    fun addRemarks(params: HashMap<String, String>): Deferred<Response<ServerResponse<DummyResponse>>>
    fun getGarageList(): Deferred<Response<ServerResponse<List<GarageDetails>>>>
    /**
     * getCeList and getGroundInsuranceList take the limit as Int?, while getCrList and
     * getSalesManList take it as String?. All four return List<UserDetail>.
     */
    fun getCeList(limitUser: Int?): Deferred<
            Response<ServerResponse<List<UserDetail>>>>

    /**
     * The map carries prebuilt OkHttp RequestBody parts keyed by field name, and initialProblem
     * and other travel beside it as plain strings. updateInventory takes the same three inputs
     * plus a nullable id and returns the same Inventory payload.
     */
    fun postInventory(
        params: HashMap<String, RequestBody>,
        initialProblem: String,
        other: String
    ): Deferred<Response<ServerResponse<Inventory>>>

    /**
     * This call and getLeadSlotData return a mutable ArrayList and accept null map values, unlike
     * getLeadList's read-only List.
     */
    fun getLeadListing(key:HashMap<String, Any?>):
            Deferred<Response<ServerResponse<ArrayList<LeadModel>>>>

    fun getLeadSlotData(key:HashMap<String, Any?>):
            Deferred<Response<ServerResponse<ArrayList<LeadSlotModel>>>>

    fun getPartList(): Deferred<Response<ServerResponse<PartListResponse>>>
    fun getSearchOrders(s: String): Deferred<Response<ServerResponse<List<SearchOrderListModel>>>>
    fun getJobCardStatus(orderId: String): Deferred<Response<ServerResponse<JobCardUpdateModel>>>

        /**
         * All three parameters default to the empty string, so a bare getServicePartNames() sends
         * three empty strings.
         */
        fun getServicePartNames(type:String?="",carId:String?="",gettype:String?=""):
                Deferred<Response<ServerResponse<ServicePartModel>>>

    /**
     * packageCarId is the only parameter without a default, and it comes last. To rely on the
     * defaults, a caller must name it, as in searchInsurance(packageCarId = id). That call sends
     * type "", carId 0 and dealId 0.
     */
    fun searchInsurance(type: String? = "",carId: Int?=0,dealId: Int?=0 ,packageCarId: String):
            Deferred<Response<ServerResponse<ServicePartModel>>>

    fun getServiceTypeAll(): Deferred<Response<ServerResponse<List<ServiceTypeDetail>>>>
    fun getServiceAll(): Deferred<Response<ServerResponse<List<ServiceAll>>>>
    /**
     * getPartDetailInsurance and getPartDetail share this signature and both yield List<WorkDone>.
     * They differ only by which call is made.
     */
    fun getPartDetailInsurance(params: HashMap<String, Any>):
            Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * Sends plain RequestBody fields and a list of file parts in one request. The reply is a raw
     * ResponseBody, so the caller parses it itself and must close the body after reading.
     */
    fun updateFiles(data:HashMap<String,RequestBody> , surveyNewImagesParts: ArrayList<MultipartBody.Part>): Deferred<Response<ResponseBody>>

    /**
     * Shares the ChatEscModel payload with chatEscalData and estimateUpdate, but takes a map
     * rather than a single id.
     */
    fun updateEstimateUpdate(params: HashMap<String, Any>): Deferred<Response<ServerResponse<ChatEscModel>>>

    fun getPartDetail(params: HashMap<String, Any>):
            Deferred<Response<ServerResponse<List<WorkDone>>>>

    /**
     * The payload is typed Any, so a caller must check its runtime type before using it. The same
     * applies to every ServerResponse<Any> call below.
     */
    fun hitUpdateMobilOrder(json: MobilOrderModelUpdate): Deferred<Response<ServerResponse<Any>>>

    /**
     * Map values may be null here, so an unset field can be sent as a null entry rather than
     * omitted.
     */
    fun saveOrder(params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<OrderModel>>>
    /**
     * OrderSummeryData comes from com.example.example, outside the cyvirel model packages.
     */
    fun getOrderSummery(id:String):
            Deferred<Response<ServerResponse<List<OrderSummeryData>>>>

    fun postUserActivity(params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<Any>>>

    fun saveUserAndCar(params: HashMap<String, Any?>): Deferred<
            Response<ServerResponse<SaveUserAndCar>>>
    fun saveNewCar(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>
    /**
     * Takes a typed SaveJobCardRequest rather than a map. The reply carries the same
     * OrderEstimateResponseModel as getOrderEstimate, updateBill and the item-based
     * calculateEstimate.
     */
    fun saveJobCard(params:SaveJobCardRequest ):
            Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    fun getOrderEstimate(params:HashMap<String, Any>):
            Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>
    fun checkQrService(id:String ): Deferred<Response<ServerResponse<OBDQR>>>
    /**
     * Overload choice depends on the argument's static type. An EstimateItemsAddedDeletedRequest
     * selects this one and yields OrderEstimateResponseModel. A CalculateEstimateRequest selects
     * the other overload and yields EstimateCalculateModel.
     */
    fun calculateEstimate(params: EstimateItemsAddedDeletedRequest):
            Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * SaveEstimateRequest also feeds generateIvoiceOrderEstimate, the two insurance bill updates,
     * saveCreditNoteBill and updateOrderEstimate. Each of those returns a different reply type, so
     * the request type alone does not tell what comes back.
     */
    fun updateBill(params:SaveEstimateRequest ):
            Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Takes the whole SaveEstimateRequest despite the parameter name, and returns only a
     * DummyResponse.
     */
    fun generateIvoiceOrderEstimate(txnNumber: SaveEstimateRequest): Deferred<Response<ServerResponse<DummyResponse>>>

    fun createUser(userdata:HashMap<String, Any>): Deferred<Response<ServerResponse<CarUser>>>

    fun userSignUp(params: HashMap<String, Any>): Deferred<Response<ServerResponse<SignUpResponse>>>

    /**
     * This call, duplicateOrder, updateDeliveredOrder, setStatusToWIP and completePayment all
     * return an OrderModel. hitAcceptRejectOrder, by contrast, returns an untyped payload.
     */
    fun assignedDriverToUser(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<OrderModel>>>

    fun hitAcceptRejectOrder(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<Any>>>

    fun duplicateOrder(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<OrderModel>>>
    fun resendEditNoti(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>>

    fun getMobilPendingOrder(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<List<MobilOrderModel>>>>

    fun updateDeliveredOrder(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<OrderModel>>>

    fun setStatusToWIP(params:HashMap<String,Any>):
            Deferred<Response<ServerResponse<OrderModel>>>

        /**
         * limit and offset are non-null ints for paging through the timeline. leadId may be null.
         */
        fun getLeadDetailTimeLine(leadId:String?,limit:Int,offset:Int ):
            Deferred<Response<ServerResponse<List<LeadTimeLineModel>>>>
    /**
     * This call and getLeadHistoryList default the id to the empty string and share the
     * List<OrderHistoryModel> payload.
     */
    fun getOrderHistoryList(orderId: String? = ""):
            Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>

    fun getLeadHistoryList(orderId: String? = ""):
            Deferred<Response<ServerResponse<List<OrderHistoryModel>>>>
    /**
     * The three-argument form takes the mobile and flag as nullable strings and a non-null
     * version. The map overload below takes the same search as named entries. Both return
     * List<LeadModel>.
     */
    fun getLeadSearch(
        mobile:String?, flag: String?, version: Int
    ):  Deferred<Response<ServerResponse<List<LeadModel>>>>

    fun getLeadSearch(
        params: HashMap<String,Any>
    ):  Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * All eight arguments are positional. Only limit, offset and version are non-null, and the
     * dates travel as strings, so their format is whatever the caller builds.
     */
    fun getLeadList(
        mobile:String?,
        limit:Int,
        offset:Int,
        sDate:String?,
        eDate:String?,
        assignTo:String?,
        userId:String?,
        version: Int
    ):  Deferred<Response<ServerResponse<List<LeadModel>>>>

    /**
     * getClusturList, getClusturCRList, getCrListWithSelectedCluster and
     * getCrListAccordingToFilter all return List<CrData>. They differ in how the filter is passed:
     * none, a type string, a cluster id, or a map.
     */
    fun getClusturList():  Deferred<Response<ServerResponse<List<CrData>>>>
    fun getClusturCRList(type:String?):  Deferred<Response<ServerResponse<List<CrData>>>>
    fun getCarDetail():  Deferred<Response<ServerResponse<List<CarDetailResponse>>>>
    /**
     * Omitting fleetCode sends the empty string.
     */
    fun getFleetData(fleetCode: String?=""):
            Deferred<Response<ServerResponse<FleetDetails>>>
    fun getClusturStatics(type:HashMap<String, Any>):   Deferred<Response<ServerResponse<ClusterData>>>
    /**
     * Returns a single CarUser for a mobile number. getCarUserList returns a list for an id.
     */
    fun getCarUserByMobileNumber(mobileNo:String?):Deferred<Response<ServerResponse<CarUser>>>
    fun getCarUserList(id:String?):Deferred<Response<ServerResponse<List<CarUser>>>>
    fun getCarinfo(regNo: String?): Deferred<Response<ServerResponse<CarInfo>>>
    fun getLeadStatus(id: String?): Deferred<Response<ServerResponse<CheckLeadExist>>>
    fun getCarSpecs(carTypeId: String?,brandId : Int?): Deferred<Response<ServerResponse<CarSpecsList>>>
    fun getCarVariantData(modelId: String?): Deferred<Response<ServerResponse<List<CarVariantListModel>>>>
    fun getCarVariant(): Deferred<Response<ServerResponse<List<CarVariant>>>>
    fun getPackageDeal(modelId: Long,fuelType: String?): Deferred<Response<ServerResponse<List<PackageDealResponse>>>>
    /**
     * withOrder is a nullable Long, while getBusinessCar requires a non-null Long fleetId. Both
     * return List<Car>.
     */
    fun getRetailCar(regNo: String?, withOrder: Long?): Deferred<Response<ServerResponse<List<Car>>>>
    fun getBusinessCar(fleetId: Long): Deferred<Response<ServerResponse<List<Car>>>>
    fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>>
    fun getCrListWithSelectedCluster(clusterId:String): Deferred<Response<ServerResponse<List<CrData>>>>
    /**
     * addLead and addNewLead differ only in whether map values may be null. Both return a Lead.
     */
    fun addLead(params: HashMap<String, Any>):
                Deferred<Response<ServerResponse<Lead>>>
    fun addNewLead(params: HashMap<String, Any?>):
                Deferred<Response<ServerResponse<Lead>>>
    fun addFleetCar(params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<Car>>>

    //Escalation API
    fun  getEscalationList(params: HashMap<String, Any>):
            Deferred<Response<ServerResponse<EscalationListResponseModel>>>

    /**
     * The detail call returns one EscalationDetailModel, while getEscalationHistory returns a list
     * of the same type.
     */
    fun  getEscalationDetail(order_id: String?): Deferred<Response<ServerResponse<EscalationDetailModel>>>
    fun  getEscalationHistory(id: String?): Deferred<Response<ServerResponse<List<EscalationDetailModel>>>>
    /**
     * This is the only synchronous member. It hands back the AppStorePreferences instance directly
     * rather than through a Deferred.
     */
    fun getSharedPreferences(): AppStorePreferences
    /**
     * Returns the raw ResponseBody, so the caller reads and closes it rather than getting a parsed
     * ServerResponse.
     */
    fun updateEscalation(params: HashMap<String, Any>): Deferred<Response<ResponseBody>>
    fun fetchEscalationStatus(): Deferred<Response<ServerResponse<List<StatusObj>>>>


    /**
     * See the Int? overload of getCouponList below. Passing plain strings selects this one; it
     * yields the same DiscountCouponObj list.
     */
    fun getCouponList(
        modelId: String,
        fuelId: String,
        channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>

    /**
     * This call and getIndiaPaymentData share the same signature and PaymentDataModel payload.
     */
    fun getPaymentData(orderId: String?): Deferred<
            Response<ServerResponse<PaymentDataModel>>>

    fun getIndiaPaymentData(orderId: String?): Deferred<
            Response<ServerResponse<PaymentDataModel>>>
    fun getPromoCodeDetail(params: Int): Deferred<
            Response<ServerResponse<PromoCouponCodeModel>>>
    fun getCustomerCartdata(params: String?): Deferred<
            Response<ServerResponse<CartModelData>>>
    /**
     * This overloads getCouponList above by parameter types only; both return DiscountCouponObj.
     * String arguments pick the one above.
     * Int or null arguments pick this one, since null cannot match the non-nullable String
     * parameters.
     */
    fun getCouponList(modelId: Int?, fuelId: Int?,channel : String): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>>
    fun getPreviousCars(params: String): Deferred<Response<ServerResponse<List<GetPreviousCarModel>>>>

    fun getModes(platform: Int): Deferred<
            Response<ServerResponse<List<PaymentModeModel>>>>

    fun refundRazorPay(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<DummyResponse>>>
    /**
     * This is the only call here whose payload is a plain String.
     */
    fun deleteImages(params: String): Deferred<
            Response<ServerResponse<String>>>
    fun uploadImageToWfServer(params: HashMap<String, String>): Deferred<
            Response<ServerResponse<Any>>>
    fun removeDataFromFirebase(params: HashMap<String, String>?): Deferred<
            Response<ServerResponse<Any>>>

    /**
     * updatePaymentData restricts map values to String, while updateRemarkOnOrderPayment accepts
     * Any.
     */
    fun updatePaymentData(params: HashMap<String, String>): Deferred<
            Response<ServerResponse<DummyResponse>>>
    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun completePayment(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<OrderModel>>>

    /**
     * Returns one LeadModel, whereas getSearchLeadWithId returns a list for the same kind of
     * string argument.
     */
    fun getLeadWithId(s: String): Deferred<Response<ServerResponse<LeadModel>>>


    fun getCityList(): Deferred<Response<ServerResponse<List<CityDetails>>>>


    /**
     * getBillPDF gives raw bytes to be streamed and closed. getBillPDFJSON takes the same order id
     * and returns a parsed DelayReasonDataModels.
     */
    fun getBillPDF(orderId: String): Deferred<
            Response<ResponseBody>>
    fun getBillPDFJSON(orderId: String): Deferred<
            Response<ServerResponse<DelayReasonDataModels>>>
    fun  saveDelayReasonData(params: HashMap<String, Any>): Deferred<
            Response<ResponseBody>>
    fun  hitReasonData(): Deferred<
            Response<ServerResponse<List<DelayReasonDataModel>>>>

    /**
     * Health card calls split by reply kind. Sending returns DummyResponse and detail returns
     * List<HealthCardParent>, while update and download return raw ResponseBody.
     */
    fun sendHealthCard(orderId: String?): Deferred<
            Response<ServerResponse<DummyResponse>>>
    fun getHealthCardDetail(orderId: String?): Deferred<
            Response<ServerResponse<List<HealthCardParent>>>>
    fun updateHealthCard(params: HashMap<String, Any>): Deferred<
            Response<ResponseBody>>
    fun downloadHealthCard(orderId : String?): Deferred<
            Response<ResponseBody>>

    fun recordDashboardSearchEvent(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<Any>>>

    fun getGarageFilterList(params: HashMap<String, Any?>): Deferred<
            Response<ServerResponse<List<GarageDetails>>>>

    fun getFilterByNameGarage(value: String?): Deferred<
            Response<ServerResponse<List<GarageDetails>>>>

    /**
     * getDashBoardOrderStatus, getDashBoardEscChat, getDashboardDetails and
     * getInsuranceDashboardDetails share one signature and the DashBoardResponseModel payload.
     * Only the call chosen differs.
     */
    fun getDashBoardOrderStatus ( params: HashMap<String,Any>):Deferred<
            Response<ServerResponse<DashBoardResponseModel>>>
    fun getDashBoardEscChat ( params: HashMap<String,Any>):Deferred<
            Response<ServerResponse<DashBoardResponseModel>>>
    fun getDashboardDetails ( params: HashMap<String,Any>):Deferred<
            Response<ServerResponse<DashBoardResponseModel>>>
    /**
     * The payload is itself a ServerResponse, so the caller unwraps two ServerResponse layers to
     * reach the DummyResponse. The map may also be null.
     */
    fun markOnline(markOnline: HashMap<String, String>?): Deferred<Response<ServerResponse<ServerResponse<DummyResponse>>>>
    fun hitRegisterDevice(params: HashMap<String, Any?>):
            Deferred<Response<ServerResponse<Any>>>
    /**
     * Takes a typed LocoObdScan. hitConnectAndSaveData takes a map instead, and both return an
     * ObdScan.
     */
    fun hitLocoNovRegisterDevice(locoObdModel: LocoObdScan):
            Deferred<Response<ServerResponse<ObdScan>>>
    fun getInsuranceDashboardDetails ( params: HashMap<String,Any>):Deferred<
            Response<ServerResponse<DashBoardResponseModel>>>



    fun chatEscalData(id:String?): Deferred<Response<ServerResponse<ChatEscModel>>>

    fun hitLoconovRegisterApi(params: HashMap<String, Any>):Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun hitLoconovVehicleRegisterApi(params: HashMap<String, Any>):Deferred<
            Response<ServerResponse<DummyResponse>>>
    fun hitVerifyCodeApi(params: HashMap<String, Any>):Deferred<
            Response<ServerResponse<DummyResponse>>>
    /**
     * Unlike the other verify and register calls nearby, this one returns a raw ResponseBody.
     */
    fun hitVerifyCallLiveData(params: HashMap<String, Any>):Deferred<
            Response<ResponseBody>>
    fun getOBDModes(): Deferred<Response<ServerResponse<List<OBDList>>>>
    fun getOBDFAQ(): Deferred<Response<ServerResponse<List<OBDFAQModel>>>>

    fun calculateEstimate(params: CalculateEstimateRequest):
            Deferred<Response<ServerResponse<EstimateCalculateModel>>>


    /**
     * Shares CalculateEstimateRequest with the second calculateEstimate overload, but returns raw
     * bytes instead of an EstimateCalculateModel.
     */
    fun downloadCalculateEstimate(params: CalculateEstimateRequest):Deferred<
            Response<ResponseBody>>
    fun getMilesCouponData():
            Deferred<Response<ServerResponse<List<MilesCouponDataModel>>>>
   fun estimateUpdate(id:String?): Deferred<Response<ServerResponse<ChatEscModel>>>
   fun sendApprovalToCustomer(params: HashMap<String,Any>): Deferred<
            Response<ServerResponse<DummyResponse>>>
   /**
    * The request travels as a prebuilt JSON string, and the reply is a roster list, the same
    * List<RoasterModel> as getGarageOnlineStatus.
    */
   fun updateStatus(json: String): Deferred<Response<ServerResponse<List<RoasterModel>>>>
   /**
    * Each download call here returns a raw ResponseBody to stream and close, except
    * downloadChecklist and downloadJobCard. Those two return parsed ServerResponse payloads.
    */
   fun downloadEstimate(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>
    fun downloadGstBillForGarage(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>
    fun downloadGstBill(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>
    fun downloadBill(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>
    fun downloadCreditNote(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>
    /**
     * Yields only a DummyResponse, so no file bytes arrive in this reply.
     */
    fun downloadChecklist(params: HashMap<String,Any>): Deferred<
            Response<ServerResponse<DummyResponse>>>
    fun downloadFirstVersionJobCard(params: HashMap<String,Any>): Deferred<
            Response<ResponseBody>>

    fun hitNpsApi(type: String):
            Deferred<Response<ServerResponse<NPSMODEL>>>

    /**
     * The first argument is a nullable string and the second a required Long. The reply is raw.
     */
    fun hitMarkResolvedEscalation(type: String?, obtainModel :Long):
            Deferred<Response<ResponseBody>>

    /**
     * Zero-argument overload. A bare getPackageDetails() resolves here because it needs no
     * defaults, returning List<PackageDetails>.
     */
    fun getPackageDetails():
            Deferred<Response<ServerResponse<List<PackageDetails>>>>
    fun downloadJobCard(params: HashMap<String,Any>): Deferred<
            Response<ServerResponse<DownloadJobCard>>>

    /**
     * Both ids default to the empty string, so either can be omitted by naming the other.
     */
    fun getJobCardByOrderId(fleetId: String? = "",orderId : String? =""): Deferred<
            Response<ServerResponse<JobCardWrapperModel>>>

    /**
     * getOrderStatusList and getOrderStatus both take a nullable Int but return different
     * payloads: OrderStatusType and OrderDetails.
     */
    fun getOrderStatusList(type: Int?): Deferred<
            Response<ServerResponse<List<OrderStatusType>>>>
    fun getOrderStatus(type: Int?): Deferred<
            Response<ServerResponse<List<OrderDetails>>>>
    fun hitDeadData(params: HashMap<String,Any?>):   Deferred<
            Response<ServerResponse<ArrayList<UnAnsweredModel>>>>

    fun hitUpdateLead(params: HashMap<String,Any?>):   Deferred<
            Response<ServerResponse<Any>>>

    fun hitGetCompleteFilter():   Deferred<
            Response<ServerResponse<List<CompleteBucketFilter>>>>

    fun   getSearchLeadWithId(s: String): Deferred<
            Response<ServerResponse<List<LeadModel>>>>
    fun   getOrderNotifications(type : Int?): Deferred<
            Response<ServerResponse<List<NotificationResponse>>>>

    fun   hitMobilEditApi(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<List<MobilVariantModel>>>>

    fun hitWarrantyData(query: HashMap<String,Any?>) : Deferred<
            Response<ServerResponse<ArrayList<WarrantyModel>>>>

    /**
     * This call, sendEstimateToCustomerAsync and sendJobCardToCustomer all return OrderStatus.
     */
    fun hitEstimateApprovedApi(orderId:String?) : Deferred<
            Response<ServerResponse<OrderStatus>>>

    /**
     * sendPaymentLink and sendReviewLink return DummyResponse, while generatePaymentLink returns
     * an untyped payload.
     */
    fun sendPaymentLink(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun generatePaymentLink(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<Any>>>

    fun sendReviewLink(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun downloadProformaBill(param: HashMap<String,Any>) : Deferred<
            Response<ResponseBody>>

    fun getAllInsuranceBroker()  : Deferred<Response<ServerResponse<List<InsuranceBroker>>>>

    fun getSubData(id  : String?)  : Deferred<Response<ServerResponse<List<DeadSubCategoryCustomDialog>>>>

    fun updateIGSTOrder(param: HashMap<String,Any>)  : Deferred<Response<ServerResponse<DummyResponse>>>

    fun sendBillToCustomer(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<Any>>>

    fun downloadSurveyorBill(params: HashMap<String,Any>) : Deferred<
            Response<ResponseBody>>

    /**
     * insuranceCompanyID is a nullable Long, whereas getShopAddress takes a String. Both return
     * List<InsuranceCompanyAddress>.
     */
    fun getInsuranceCompanyAddress(insuranceCompanyID: Long?, flag: String?) : Deferred<
            Response<ServerResponse<List<InsuranceCompanyAddress>>>>

    fun getShopAddress(shopID: String?) : Deferred<Response<ServerResponse<List<InsuranceCompanyAddress>>>>

    /**
     * getInsuranceSurveyorBillItems and getInsuranceCustomerBillItems read bills as
     * OrderEstimateResponseModel. Their update counterparts send a SaveEstimateRequest and get raw
     * bytes back.
     */
    fun getInsuranceSurveyorBillItems(order_id: String?) : Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    fun getCrList(limitUser:String?): Deferred<Response<ServerResponse<List<UserDetail>>>>

    fun  getSalesManList(limitUser:String?):  Deferred<Response<ServerResponse<List<UserDetail>>>>

    fun  getGroundInsuranceList(limitUser:Int?):  Deferred<Response<ServerResponse<List<UserDetail>>>>
    fun getInsuranceCompanyList() : Deferred<Response<ServerResponse<List<InsuranceCompany>>>>

    fun getInsuranceCustomerBillItems(order_id: String?) : Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Only companyID must be supplied. The other two take fixed string values when omitted, and an
     * explicit null is sent as null. The reply type is SellerAddressModel, not
     * InsuranceCompanyAddress.
     */
    fun getInsuranceAddress(companyID: String?,objectType :String? = "IOBJ",noErrorAllowed : String? ="1")
            : Deferred<Response<ServerResponse<List<SellerAddressModel>>>>

    fun updateInsuranceCustomerBillItems(params:SaveEstimateRequest) :
            Deferred<Response<ResponseBody>>

    fun updateInsuranceSurveyorBillItems(params:SaveEstimateRequest) :
            Deferred<Response<ResponseBody>>

    fun getInsuranceOrderCode(insuranceId : String?, shopId : String?) :    Deferred<Response<ServerResponse<LeadModel>>>

    fun getRoasterManagement() : Deferred<
            Response<ServerResponse<RoasterManagmentParentKey>>>

    fun getLeadSharingDetail(leadId:String?): Deferred<Response<ServerResponse<LeadMessageModel>>>
    fun getCrListAccordingToFilter(params: HashMap<String, Any?>) : Deferred<
            Response<ServerResponse<List<CrData>>>>

    /**
     * getBrandList returns GarageDetails, while getBrandListData returns BrandList. Both take a
     * map with nullable String values.
     */
    fun   getBrandList(params: HashMap<String,String?>) : Deferred<
            Response<ServerResponse<List<GarageDetails>>>>

    fun  getBrandListData(params: HashMap<String, String?>): Deferred<Response<ServerResponse<List<BrandList>>>>

    fun getOrderLedDerail(order_id: String?): Deferred<Response<ServerResponse<OrderLeadListModel>>>

    fun getLeadSourceList(channel : String): Deferred<Response<ServerResponse<List<LeadSource>>>>

    fun sendEstimateToCustomerAsync(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<OrderStatus>>>

    fun sendJobCardToCustomer(params: HashMap<String,Any>) : Deferred<
            Response<ServerResponse<OrderStatus>>>

    /**
     * Takes only the OTP string and returns an Inventory payload.
     */
    fun otpVerify(otp: String):   Deferred<
            Response<ServerResponse<Inventory>>>

    /**
     * Takes the typed WarrantyModelRoot and returns a SelectedServiceModel.
     */
    fun saveWarrantyData(params: WarrantyModelRoot):   Deferred<
            Response<ServerResponse<SelectedServiceModel>>>

    fun getCustomMessage(): Deferred<
            Response<ServerResponse<DashboardCustomMessage>>>

    fun hitPaymentDelete(params: PaymentDelete): Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun hitPotentialScreen(type: String, eDate: String): Deferred<
            Response<ServerResponse<ArrayList<PotentialEscModel>>>>

    /**
     * userId is a Long, and the two Int parameters are positional, so passing them in swapped
     * order still compiles.
     */
    fun getIncentiveScreenData(userId: Long, toInt: Int, toInt1: Int): Deferred<
            Response<ServerResponse<IncentiveMetricsModel>>>

    fun hitPotentialStatusApi(it: String?): Deferred<
            Response<ServerResponse<ArrayList<PotentialEscStatusModel>>>>

    fun hitCarDataWithRegNo(regNo: String?): Deferred<Response<ServerResponse<Car>>>
    /**
     * This is the only parameter in the interface carrying Retrofit's QueryMap annotation.
     */
    fun getWarrantyDescription(@QueryMap params : HashMap<String, Any>) : Deferred<
            Response<ServerResponse<WarrantyDescResponse>>>

    fun getClusterCR(): Deferred<Response<ServerResponse<List<ClusterCR>>>>

    /**
     * deActivate takes a typed DeActivateObd, while deActivateLoconov takes a map. Both return
     * DummyResponse.
     */
    fun deActivate(params: DeActivateObd): Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun deActivateLoconov(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<DummyResponse>>>

    fun hitConnectAndSaveData(params: HashMap<String, Any?>): Deferred<
            Response<ServerResponse<ObdScan>>>

    /**
     * The map may be null. The reply is a DummyResponse, not the roster list that updateStatus
     * returns.
     */
    fun updateRosterStatus(json: HashMap<String,String>?): Deferred<
            Response<ServerResponse<DummyResponse>>>

    /**
     * This is the only map in the interface whose keys are nullable. getMetricsDataDefaultData
     * returns the same payload with no parameters.
     */
    fun getMetricsData(params: HashMap<String?, Any?>): Deferred<
            Response<ServerResponse<ArrayList<ClusterDataMetrics>>>>

    fun getMetricsDataDefaultData(): Deferred<
            Response<ServerResponse<ArrayList<ClusterDataMetrics>>>>

    /**
     * getConfirmedDelayedApi and getConfirmedPickup share this signature and the List<OrderModel>
     * payload.
     */
    fun getConfirmedDelayedApi(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<List<OrderModel>>>>

    fun getGarageOnlineStatus(shopID: String): Deferred<
            Response<ServerResponse<List<RoasterModel>>>>

    fun getConfirmedPickup(params: HashMap<String, Any>): Deferred<
            Response<ServerResponse<List<OrderModel>>>>

    fun getFileNameList(orderId: String?):Deferred<
            Response<ServerResponse<FileListResponse>>>

    /**
     * Takes no parameters yet returns an OrderEstimateResponseModel.
     */
    fun getSelfieTrigger(): Deferred<
            Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * The credit note is read with a map and saved with a SaveEstimateRequest. Both calls return
     * OrderEstimateResponseModel.
     */
    fun getCreditNoteBill(params: HashMap<String,Any>): Deferred<
            Response<ServerResponse<OrderEstimateResponseModel>>>

    fun saveCreditNoteBill(params: SaveEstimateRequest): Deferred<
            Response<ServerResponse<OrderEstimateResponseModel>>>

    fun getServiceRemoveReason(): Deferred<
            Response<ServerResponse<List<ServiceRemoveReasonModel>>>>
    fun getOrderBill(params: HashMap<String,Any>):
            Deferred<Response<ServerResponse<OrderEstimateResponseModel>>>

    /**
     * Returns DelayReasonDataModels, the same payload as getBillPDFJSON, rather than an estimate
     * model.
     */
    fun updateOrderEstimate(params:SaveEstimateRequest ):
            Deferred<Response<ServerResponse<DelayReasonDataModels>>>

    fun getInventoryDetail(id:String):
            Deferred<Response<ServerResponse<Inventory>>>
    /**
     * Takes the same multipart map and two strings as postInventory, plus a nullable id.
     */
    fun updateInventory(params: HashMap<String,RequestBody>,id: String?,initialProblem: String,other: String):
            Deferred<Response<ServerResponse<Inventory>>>
}
