/*
 * Puts the repository interface on top of a Retrofit service. Nearly every override passes its
 * arguments to a method of api and returns that method's Deferred without awaiting it. So no
 * request is run, retried or read in this class. There are four exceptions. hitUpdateLead and
 * hitDeadData first copy their map without null values. searchInsurance adds a fixed first
 * argument. getSharedPreferences returns the constructor's preferences and makes no call. No state
 * is kept besides the two constructor values, and no method here depends on another having run
 * first.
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
 * [APIRepository] implementation that forwards every call to the Retrofit [API].
 */
class APIRepositoryImpl(
        private val api: API,
        private val sharePref: AppStorePreferences
) : APIRepository {
    /**
     * Passes the caller's map to api unchanged and returns the unawaited Deferred. When the caller
     * awaits it, the Response shows the HTTP outcome, and body() is null when the status is not
     * successful.
     */
    override fun sendBillToCustomer(params: HashMap<String,Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.sendBillToCustomer(params)
    }

    /**
     * The body is typed as a ServerResponse of OrderStatus rather than Any, so the caller gets a
     * typed status object back from this send.
     */
    override fun sendEstimateToCustomerAsync(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderStatus>>> {
        return  api.sendEstimateToCustomerAsync(params)
    }

    /**
     * The payload type is Any, so nothing is typed here, and any field the caller reads from the
     * data needs a cast on its side.
     */
    override fun resendEditNoti(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.resendEditNoti(params)
    }

    /**
     * No key is added to or checked in the map before forwarding. The caller alone decides what
     * the payment-link request carries.
     */
    override fun generatePaymentLink(params : HashMap<String, Any>) : Deferred<Response<ServerResponse<Any>>> {
        return api.generatePaymentLink(params)
    }

    /**
     * orderId is nullable and goes through as null when absent. How a null is sent depends on
     * api's own declaration, not on this class.
     */
    override fun hitEstimateApprovedApi(orderId: String?): Deferred<Response<ServerResponse<OrderStatus>>> {
        return api.hitEstimateApprovedApi(orderId)
    }

    /**
     * platform is a plain Int passed as given. The reply wraps a list of PaymentModeModel in
     * ServerResponse.
     */
    override fun getModes(platform: Int): Deferred<Response<ServerResponse<List<PaymentModeModel>>>> {
        return api.getModes(platform)
    }

    /**
     * Takes no arguments and nothing is cached in this class, so each call asks api anew for the
     * OBDList entries.
     */
    override fun getOBDModes(): Deferred<Response<ServerResponse<List<OBDList>>>> {
        return api.getOBDModes()
    }

    /**
     * The OTP String is forwarded without any length or format check, so validation is left to the
     * caller or the server.
     */
    override fun otpVerify(otp: String): Deferred<Response<ServerResponse<Inventory>>> {
        return api.otpVerify(otp)
    }

    /**
     * The reply wraps a String rather than a model, so success is read from the ServerResponse
     * fields.
     */
    override fun deleteImages(id: String): Deferred<Response<ServerResponse<String>>> {
        return api.deleteImages(id)

    }

    /**
     * Every value in the map is already a RequestBody, so the caller must build each part, with
     * its media type, before calling.
     */
    override fun postInventory(
        params: HashMap<String, RequestBody>,
        initialProblem: String,
        other: String
    ): Deferred<Response<ServerResponse<Inventory>>> {
        return api.postInventory(params)

    }

    /**
     * Uses the same multipart map as postInventory, plus the id of the record to update, which may
     * be null and is passed on as given.
     */
    override fun updateInventory(
        params: HashMap<String, RequestBody>,
        id: String?,
        initialProblem: String,
        other: String
    ): Deferred<Response<ServerResponse<Inventory>>> {
        return api.updateInventory(params, id)
    }


    /**
     * Calls api.getInvetoryDetail, whose spelling differs from this override's name. A rename on
     * either side has to follow the other.
     */
    override fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<Inventory>>> {
        return api.getInvetoryDetail(orderId)
    }


    /**
     * Makes no network call. It returns the single AppStorePreferences held since construction, so
     * all callers share that one object.
     */
    override fun getSharedPreferences(): AppStorePreferences {
        return this.sharePref
    }

    /**
     * Maps to api.getOrderList; the Async suffix exists only on this side.
     */
    override fun getOrderListAsync(params: HashMap<String,Any>): Deferred<Response<ServerResponse<List<OrderModel>>>> {
        return  api.getOrderList(params)
    }

    /**
     * Returns the same List of OrderModel shape as getOrderListAsync, so both replies parse into
     * the same model.
     */
    override fun getAccessiories(params: HashMap<String,Any>): Deferred<Response<ServerResponse<List<OrderModel>>>> {
        return  api.getAccessiories(params)
    }

    /**
     * Also yields OrderModel lists. Which orders come back depends only on the map, which is not
     * inspected here.
     */
    override fun getConfirmedPickup(params: HashMap<String,Any>): Deferred<Response<ServerResponse<List<OrderModel>>>> {
        return  api.getConfirmedPickup(params)
    }

    /**
     * Same map-in, OrderModel-list-out form as the three order list calls above.
     */
    override fun getConfirmedDelayedApi(params: HashMap<String,Any>): Deferred<Response<ServerResponse<List<OrderModel>>>> {
        return  api.getConfirmedDelayedApi(params)
    }

    /**
     * The search input is one String, not a map, so the caller must fold every filter into that
     * single value.
     */
    override fun getSearchOrders(
        params: String
    ): Deferred<Response<ServerResponse<List<SearchOrderListModel>>>> {
        return api.getSearchOrders(params)

    }
    /**
     * The parameter is named params but is a single String, forwarded unchanged, and the reply is
     * one JobCardUpdateModel.
     */
    override fun getJobCardStatus(
        params: String
    ): Deferred<Response<ServerResponse<JobCardUpdateModel>>> {
        return api.getJobCardStatus(params)
    }

    /**
     * A no-argument fetch. The FAQ list arrives as OBDFAQModel items inside the wrapper.
     */
    override fun getOBDFAQ(): Deferred<Response<ServerResponse<List<OBDFAQModel>>>> {
        return  api.getOBDFAQ()
    }

    /**
     * The reply is a list even though one id is given, so callers must handle zero, one or several
     * LeadModel entries.
     */
    override fun getSearchLeadWithId(params: String): Deferred<Response<ServerResponse<List<LeadModel>>>> {
        return api.getSearchLeadWithId(params)
    }

    /**
     * A no-argument fetch returning a single RoasterManagmentParentKey rather than a list.
     */
    override fun getRoasterManagement(): Deferred<Response<ServerResponse<RoasterManagmentParentKey>>> {
        return api.getRoasterManagement()
    }

    /**
     * status is forwarded as a String. The reply is a RoasterModel list, the same type
     * updateStatus returns.
     */
    override fun getGarageOnlineStatus(status: String): Deferred<Response<ServerResponse<List<RoasterModel>>>> {
        return api.getGarageOnlineStatus(status)
    }

    /**
     * id, month and year are passed by position in that order. Month and year are both Int, so
     * swapping them would still compile, and call sites must keep the order.
     */
    override fun getIncentiveScreenData(
        id: Long,
        month: Int,
        year: Int
    ): Deferred<Response<ServerResponse<IncentiveMetricsModel>>> {
        return api.getIncentiveScreenData(id,month,year)
    }

    /**
     * The map is forwarded unchanged, and the pending orders come back as MobilOrderModel items.
     */
    override fun getMobilPendingOrder(params: HashMap<String,Any>): Deferred<Response<ServerResponse<List<MobilOrderModel>>>> {
        return api.getMobilPendingOrder(params)
    }

    /**
     * Whether the order is accepted or rejected travels inside the map. This method never reads
     * it.
     */
    override fun hitAcceptRejectOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.hitAcceptRejectOrder(params)
    }

    /**
     * Takes a typed MobilOrderModelUpdate instead of a map, so the sent fields are whatever that
     * model holds.
     */
    override fun hitUpdateMobilOrder(json: MobilOrderModelUpdate): Deferred<Response<ServerResponse<Any>>> {
        return api.hitUpdateMobilOrder(json)
    }

    /**
     * The map values here are Strings only, not Any, and the map goes to api as given.
     */
    override fun uploadImageToWfServer(params: HashMap<String, String>): Deferred<Response<ServerResponse<Any>>> {
        return api.uploadImageToWfServer(params)
    }

    /**
     * The map itself is nullable, and a null map is handed to api unchanged.
     */
    override fun removeDataFromFirebase(params: HashMap<String, String>?): Deferred<Response<ServerResponse<Any>>> {
        return api.removeDataFromFirebase(params)
    }

    /**
     * Map values may be null and are forwarded with their nulls, unlike hitUpdateLead, which
     * strips them.
     */
    override fun getBrandListData(params: HashMap<String,String?>): Deferred<Response<ServerResponse<List<BrandList>>>> {
        return api.getBrandListData(params)
    }

    /**
     * Forwards the map and returns MobilVariantModel items for the edit screen's variant choices.
     */
    override fun hitMobilEditApi(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<MobilVariantModel>>>> {
        return api.hitMobilEditApi(params)
    }

    /**
     * The result nests ServerResponse twice, so a caller unwraps the outer wrapper's data to reach
     * an inner ServerResponse before it gets to DummyResponse.
     */
    override fun markOnline(markOnline: HashMap<String, String>?): Deferred<Response<ServerResponse<ServerResponse<DummyResponse>>>> {
        return api.markOnline(markOnline)
    }

    /**
     * Sends its payload as one json String. The reply is the refreshed RoasterModel list rather
     * than an acknowledgement.
     */
    override fun updateStatus(json: String): Deferred<Response<ServerResponse<List<RoasterModel>>>> {
        return api.updateStatus(json)
    }

    /**
     * Nullable String map in, DummyResponse out, so only the wrapper's status fields carry
     * meaning.
     */
    override fun updateRosterStatus(json: HashMap<String, String>?): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.updateRosterStatus(json)
    }

    /**
     * Calls api.getCarInfo. regNo may be null and is forwarded as null.
     */
    override fun getCarinfo(regNo: String?): Deferred<Response<ServerResponse<CarInfo>>> {
        return api.getCarInfo(regNo)
    }

    /**
     * All three nullable Strings pass through in the same order. noHttpError is forwarded like the
     * others, and this class does nothing with HTTP errors itself.
     */
    override fun getInsuranceAddress(
        objectId: String?,
        objectType: String?,
        noHttpError: String?
    ): Deferred<Response<ServerResponse<List<SellerAddressModel>>>> {
       return api.getInsuranceAddress(objectId,objectType,noHttpError)
    }

    /**
     * insuranceId then garageId are forwarded by position. The reply is a single LeadModel, not a
     * list.
     */
    override fun getInsuranceOrderCode(
        insuranceId: String?,
        garageId: String?
    ): Deferred<Response<ServerResponse<LeadModel>>> {
       return api.getInsuranceOrderCode(insuranceId,garageId)
    }

    /**
     * The four dashboard calls share DashBoardResponseModel as their result type, so callers parse
     * each reply with that same model.
     */
    override fun getDashboardDetails(params: HashMap<String,Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>> {
        return api.getDashboardDetails(params)
    }

    /**
     * The same map-in, DashBoardResponseModel-out form as getDashboardDetails.
     */
    override fun getInsuranceDashboardDetails(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>> {
        return api.getInsuranceDashboardDetails(params)
    }

    /**
     * The same model again. The map decides what order status data is asked for.
     */
    override fun getDashBoardOrderStatus(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>> {
        return api.getDashBoardOrderStatus(params)
    }

    /**
     * The last of the four DashBoardResponseModel calls.
     */
    override fun getDashBoardEscChat(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DashBoardResponseModel>>> {
        return api. getDashBoardEscChat(params)
    }

    /**
     * A no-argument fetch of one DashboardCustomMessage.
     */
    override fun getCustomMessage(): Deferred<Response<ServerResponse<DashboardCustomMessage>>> {
        return api.getCustomMessage()
    }

    /**
     * The map is nullable and is forwarded even when null. The reply holds an AccessTokenModel.
     */
    override fun getLoginToken(params: HashMap<String,String>?): Deferred<Response<ServerResponse<AccessTokenModel>>> {
        return api.getLoginToken(params)
    }

    /**
     * Different from otpVerify: this takes a nullable String map and returns a LoginResponse,
     * while otpVerify takes a bare String and returns Inventory.
     */
    override fun verifyOtp(params: HashMap<String,String>?): Deferred<Response<ServerResponse<LoginResponse>>> {
        return api.verifyOtp(params)
    }

    /**
     * Maps to api.getSignInUser, whose word order differs from this name.
     */
    override fun getUserSignIn(params: HashMap<String,String>?): Deferred<Response<ServerResponse<LoginModel>>> {
        return api.getSignInUser(params)
    }

    /**
     * Unlike the login calls above, the map here takes Any values and is not nullable.
     */
    override fun userSignUp(params: HashMap<String,Any>): Deferred<Response<ServerResponse<SignUpResponse>>> {
        return api.userSignUp(params)
    }

    /**
     * category is an Int? and passes through as null when the caller has none.
     */
    override fun getOrderNotifications(category: Int?): Deferred<Response<ServerResponse<List<NotificationResponse>>>> {
        return api.getOrderNotifications(category)
    }

    /**
     * carId must be a non-null Long, while retaildealid may be null. Both are passed in that
     * order.
     */
    override fun getPackageDeal(carId: Long,retaildealid:String?): Deferred<Response<ServerResponse<List<PackageDealResponse>>>> {
        return api.getPackageDeal(carId,retaildealid)
    }

    /**
     * A no-argument fetch of CarDetailResponse items.
     */
    override fun getCarDetail(): Deferred<Response<ServerResponse<List<CarDetailResponse>>>> {
        return api.getCarDetail()
    }

    /**
     * Calls api.getFilesName. The reply is one FileListResponse for the order.
     */
    override fun getFileNameList(orderId: String?): Deferred<Response<ServerResponse<FileListResponse>>> {
        return api.getFilesName(orderId)
    }

    /**
     * A no-argument fetch of ClusterCR items.
     */
    override fun getClusterCR(): Deferred<Response<ServerResponse<List<ClusterCR>>>> {
        return api.getClusterCR()
    }

    /**
     * Takes the same Int? as getOrderStatusList but returns OrderDetails items. The two call
     * different api methods.
     */
    override fun getOrderStatus(
                statusType: Int?
    ): Deferred<Response<ServerResponse<List<OrderDetails>>>> {
        return api.getOrderStatus(statusType)
    }

    /**
     * The companion to getOrderStatus. It returns OrderStatusType items for the same kind of
     * statusType argument.
     */
    override fun getOrderStatusList(
        statusType: Int?
    ): Deferred<Response<ServerResponse<List<OrderStatusType>>>> {
        return api.getOrderStatusList(statusType)
    }

    /**
     * A no-argument lookup. Nothing is cached here, so each call asks api anew.
     */
    override fun getServiceTypeAll(): Deferred<Response<ServerResponse<List<ServiceTypeDetail>>>> {
       return api.getServiceTypeAll()
    }

    /**
     * A no-argument lookup of every ServiceAll entry.
     */
    override fun getServiceAll(): Deferred<Response<ServerResponse<List<ServiceAll>>>> {
        return api.getServiceAll()
    }
    /**
     * A no-argument lookup of CarTypeResponse items.
     */
    override fun getAllCarType(): Deferred<Response<ServerResponse<List<CarTypeResponse>>>> {
        return api.getAllCarType()
    }

    /**
     * Calls api.getShopAddresses. objectType may be null.
     */
    override fun getShopAddress(objectType: String?): Deferred<Response<ServerResponse<List<InsuranceCompanyAddress>>>> {
        return api.getShopAddresses(objectType)
    }

    /**
     * A no-argument variant lookup. carTypeId-based variants come from getCarVariantData instead.
     */
    override fun getCarVariant(): Deferred<Response<ServerResponse<List<CarVariant>>>> {
        return api.getCarVariant()
    }

    /**
     * A no-argument lookup of InsuranceBroker items.
     */
    override fun getAllInsuranceBroker(): Deferred<Response<ServerResponse<List<InsuranceBroker>>>> {
        return api.getAllInsuranceBroker()
    }

    /**
     * A no-argument lookup of InsuranceCompany items.
     */
    override fun getInsuranceCompanyList(): Deferred<Response<ServerResponse<List<InsuranceCompany>>>> {
        return api.getInsuranceCompanyList()
    }

    /**
     * Shares OrderHistoryModel with getLeadHistoryList, so both histories parse the same way.
     */
    override fun getOrderHistoryList(orderId: String?): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>> {
        return api.getOrderHistoryList(orderId)
    }

    /**
     * The parameter is still named orderId, but it calls the lead history endpoint on api. The
     * value passes through unchanged.
     */
    override fun getLeadHistoryList(orderId: String?): Deferred<Response<ServerResponse<List<OrderHistoryModel>>>> {
        return api.getLeadHistoryList(orderId)

    }

    /**
     * Returns one PartListResponse object, not a list at this level.
     */
    override fun getPartList(): Deferred<Response<ServerResponse<PartListResponse>>> {
        return api.getPartList()

    }

    /**
     * Map values may be null and are sent with their nulls. Compare hitUpdateLead, which removes
     * them first.
     */
    override fun addNewLead(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Lead>>> {
      return  api.addNewLead(params)
    }

    /**
     * fleetId comes before orderId, and both are nullable. Swapping them would still compile
     * because both are String?.
     */
    override fun getJobCardByOrderId(fleetId:String?,orderId: String?): Deferred<Response<ServerResponse<JobCardWrapperModel>>> {
        return api.getJobCardByOrderId(fleetId,orderId)
    }

    /**
     * value, orderId and orderType are all String? and are forwarded by position.
     */
    override fun getServicePartNames(
        value: String?,
        orderId: String?,
        orderType: String?
    ): Deferred<Response<ServerResponse<ServicePartModel>>> {
       return api.getServicePartNames(value,orderId,orderType)
    }

    /**
     * Puts the fixed String "1" first in the call to api.searchInsurance, so callers can never
     * choose it. value, carId, dealId and packageCarId follow in that order, and only packageCarId
     * is non-null.
     */
    override fun searchInsurance(
        value: String?,
        carId: Int?,
        dealId: Int?,
        packageCarId: String
    ): Deferred<Response<ServerResponse<ServicePartModel>>> {
        return api.searchInsurance("1",value,carId,dealId,packageCarId)
    }

    /**
     * Returns PaymentDataModel for the order. getIndiaPaymentData below returns the same type from
     * a different api method.
     */
    override fun getPaymentData(orderId: String?): Deferred<Response<ServerResponse<PaymentDataModel>>> {
        return api.getPaymentData(orderId)
    }

    /**
     * Same signature and model as getPaymentData, but it goes to api.getIndiaPaymentData.
     */
    override fun getIndiaPaymentData(orderId: String?): Deferred<Response<ServerResponse<PaymentDataModel>>> {
        return api.getIndiaPaymentData(orderId)
    }

    /**
     * Both keys and values in the map may be null. The reply is an ArrayList of
     * ClusterDataMetrics.
     */
    override fun getMetricsData(params : HashMap<String?,Any?>): Deferred<Response<ServerResponse<ArrayList<ClusterDataMetrics>>>> {
        return api.getMetricsData(params)
    }

    /**
     * The no-argument form of getMetricsData, giving the same ArrayList type.
     */
    override fun getMetricsDataDefaultData(): Deferred<Response<ServerResponse<ArrayList<ClusterDataMetrics>>>> {
        return api.getMetricsDataDefaultData()
    }

    /**
     * Calls the api.getPaymentData overload that takes a String map, chosen by Kotlin from the
     * argument type. The String? overload used by getPaymentData above is a separate method.
     */
    override fun updatePaymentData(params:HashMap<String,String>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.getPaymentData(params)
    }

    /**
     * Returns a ChatEscModel, the same type estimateUpdate and updateEstimateUpdate return.
     */
    override fun chatEscalData(orderId: String?): Deferred<Response<ServerResponse<ChatEscModel>>> {
        return api.chatEscalData(orderId)
    }

    /**
     * The parameter is named serviceId but is a nullable-value map, forwarded unchanged.
     */
    override fun hitWarrantyData(serviceId: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<WarrantyModel>>>> {
        return api.hitWarrantyData(serviceId)
    }

    /**
     * Sends a typed WarrantyModelRoot and gets a SelectedServiceModel back, not a warranty type.
     */
    override fun saveWarrantyData(warrantyData: WarrantyModelRoot): Deferred<Response<ServerResponse<SelectedServiceModel>>> {
        return api.saveWarrantyData(warrantyData)
    }

    /**
     * A read by orderId that returns ChatEscModel. updateEstimateUpdate is the write side with a
     * map.
     */
    override fun estimateUpdate(orderId: String?): Deferred<Response<ServerResponse<ChatEscModel>>> {
        return api.estimateUpdate(orderId)
    }

    /**
     * The map-based companion to estimateUpdate, with the same ChatEscModel reply.
     */
    override fun updateEstimateUpdate(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<ChatEscModel>>> {
        return api.updateEstimateUpdate(params)
    }

    /**
     * fleetId may be null and is passed on as is.
     */
    override fun getFleetData(fleetId: String?): Deferred<Response<ServerResponse<FleetDetails>>> {
        return api.getFleetData(fleetId)
    }

    /**
     * Six String? arguments are forwarded by position. Any two can be swapped without a compile
     * error, so the order must match api's declaration.
     */
    override fun getPackageDetails(
        packageId: String?,
        carId: String?,
        version: String?,
        packageCarId: String?,
        garageId: String?,
        dealId: String?
    ): Deferred<Response<ServerResponse<PackageDetailsModel>>> {
        return api.getPackageDetails(packageId,carId,version,packageCarId,garageId,dealId)
    }

    /**
     * limitUser is a String? here but an Int? in getCeList and getGroundInsuranceList.
     */
    override fun getCrList(limitUser: String?): Deferred<Response<ServerResponse<List<UserDetail>>>> {
        return api.getCrList(limitUser)
    }

    /**
     * This no-argument overload of getPackageDetails calls api.getPackageAll. It returns a list of
     * PackageDetails, not the single PackageDetailsModel of the six-argument form.
     */
    override fun getPackageDetails(): Deferred<Response<ServerResponse<List<PackageDetails>>>> {
        return api.getPackageAll()
    }

    /**
     * Calls api.getCustomerExecutiveList. limitUser is an Int? and may be null.
     */
    override fun getCeList(limitUser: Int?): Deferred<Response<ServerResponse<List<UserDetail>>>> {
        return api.getCustomerExecutiveList(limitUser)
    }

    /**
     * Same Int? limit and UserDetail list as getCeList, but a different api method.
     */
    override fun getGroundInsuranceList(limitUser: Int?): Deferred<Response<ServerResponse<List<UserDetail>>>> {
        return api.getGroundInsuranceList(limitUser)
    }

    /**
     * userType is a String? that picks the user kind on api's side. It is not checked here.
     */
    override fun getSalesManList(userType: String?): Deferred<Response<ServerResponse<List<UserDetail>>>> {
        return api.getSalesManList(userType)

    }

    /**
     * A no-argument fetch of GarageDetails.
     */
    override fun getGarageList(): Deferred<Response<ServerResponse<List<GarageDetails>>>> {
        return api.getGarageList()
    }

    /**
     * Map values may be null and are sent as given. The reply type matches getGarageList.
     */
    override fun getGarageFilterList(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<GarageDetails>>>> {
        return api.getGarageFilterList(params)
    }

    /**
     * A String-only map, with DummyResponse as the reply.
     */
    override fun addRemarks(params: HashMap<String, String>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.addRemarks(params)
    }

    /**
     * value may be null. The reply is a GarageDetails list, like the other garage lookups.
     */
    override fun getFilterByNameGarage(value: String?): Deferred<Response<ServerResponse<List<GarageDetails>>>> {
        return api.getFilterByNameGarage(value)

    }

    /**
     * Returns GarageDetails, while getBrandListData returns BrandList. The two call different api
     * methods.
     */
    override fun getBrandList(params: HashMap<String, String?>): Deferred<Response<ServerResponse<List<GarageDetails>>>> {
        return api.getBrandList(params)
    }

    /**
     * mobile and flag may be null, but version must be an Int. All three are forwarded in that
     * order.
     */
    override fun getLeadSearch(
        mobile: String?,
        flag: String?,
        version: Int

    ): Deferred<Response<ServerResponse<List<LeadModel>>>> {
        return api.getLeadSearch(mobile,flag,version)
    }

    /**
     * The map overload of getLeadList. The eight-argument form below calls a different api
     * overload.
     */
    override fun getLeadList(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<LeadModel>>>> {
        return api.getLeadList(params)
    }

    /**
     * Returns the updated OrderModel rather than an acknowledgement.
     */
    override fun updateDeliveredOrder(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.updateDeliveredOrder(params)
    }

    /**
     * Map in, OrderModel out, like updateDeliveredOrder.
     */
    override fun setStatusToWIP(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.setStatusToWIP(params)
    }

    /**
     * The assignment details ride in the map, and the reply is the resulting OrderModel.
     */
    override fun assignedDriverToUser(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.assignedDriverToUser(params)
    }

    /**
     * orderId is a non-null String here, unlike most order lookups in this class.
     */
    override fun checkQrService(orderId: String): Deferred<Response<ServerResponse<OBDQR>>> {
        return api.checkQrService(orderId)
    }

    /**
     * orderId is non-null. The reply is a list of OrderSummeryData.
     */
    override fun getOrderSummery(orderId: String): Deferred<Response<ServerResponse<List<OrderSummeryData>>>> {
        return api.getOrderSummery(orderId)
    }

    /**
     * Returns an OrderModel. The payment details travel only in the map.
     */
    override fun completePayment(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.completePayment(params)
    }

    /**
     * A map in and a DummyResponse out, so only the wrapper shows success.
     */
    override fun sendPaymentLink(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.sendPaymentLink(params)
    }

    /**
     * Same map-to-DummyResponse form as sendPaymentLink.
     */
    override fun refundRazorPay(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.refundRazorPay(params)
    }

    /**
     * Same form again. Nothing in the map is checked before sending.
     */
    override fun sendReviewLink(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.sendReviewLink(params)
    }

    /**
     * Takes a typed DeActivateObd, while deActivateLoconov below takes a map. The two api methods
     * differ.
     */
    override fun deActivate(params: DeActivateObd): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.deActivate(params)
    }

    /**
     * The map-based deactivation. The reply is a DummyResponse.
     */
    override fun deActivateLoconov(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.deActivateLoconov(params)
    }

    /**
     * Returns WorkDone items. getPartDetailInsurance uses a different api method for the same
     * types.
     */
    override fun getPartDetail(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<WorkDone>>>> {
        return api.getPartDetail(params)
    }

    /**
     * The insurance counterpart of getPartDetail, with the same map and WorkDone list.
     */
    override fun getPartDetailInsurance(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<List<WorkDone>>>> {
        return api.getPartDetailInsurance(params)

    }

    /**
     * Map in, DummyResponse out.
     */
    override fun updateRemarkOnOrderPayment(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.updateRemarkOnOrderPayment(params)
    }

    /**
     * A no-argument lookup of ServiceRemoveReasonModel items.
     */
    override fun getServiceRemoveReason(): Deferred<Response<ServerResponse<List<ServiceRemoveReasonModel>>>> {
        return api.getServiceRemoveReason()
    }

    /**
     * Sends a SaveEstimateRequest. The reply is typed as DelayReasonDataModels, the same type
     * getBillPDFJSON returns.
     */
    override fun updateOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<DelayReasonDataModels>>> {
        return api.updateOrderEstimate(params)
    }

    /**
     * Map in, DummyResponse out.
     */
    override fun hitLoconovRegisterApi(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.hitLoconovRegisterApi(params)
    }

    /**
     * The vehicle counterpart of hitLoconovRegisterApi, with the same types.
     */
    override fun hitLoconovVehicleRegisterApi(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.hitLoconovVehicleRegisterApi(params)
    }

    /**
     * Overloaded by parameter type. This form takes a CalculateEstimateRequest and returns an
     * EstimateCalculateModel, while the EstimateItemsAddedDeletedRequest form returns an
     * OrderEstimateResponseModel.
     */
    override fun calculateEstimate(params: CalculateEstimateRequest): Deferred<Response<ServerResponse<EstimateCalculateModel>>> {
        return api.calculateEstimate(params)
    }

    /**
     * Takes the same request type as calculateEstimate, but the reply is a raw ResponseBody that
     * is not parsed into ServerResponse. The caller reads the bytes and must close the body.
     */
    override fun downloadCalculateEstimate(params: CalculateEstimateRequest): Deferred<Response<ResponseBody>> {
        return api.downloadCalculateEstimate(params)
    }

    /**
     * Sends a SaveEstimateRequest and gets only a DummyResponse back.
     */
    override fun generateIvoiceOrderEstimate(params: SaveEstimateRequest): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.generateIvoiceOrderEstimate(params)
    }

    override fun getCouponList(
        modelId: String,
        fuelId: String,
        channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>> {
        // modelId, fuelId and channel are all String and pass through in order.
        return api.getCouponList(modelId,fuelId,channel)
    }

    /**
     * Calls api.getLeadTimeLineDetails with leadId, limit and offset in that order. limit and
     * offset are non-null Ints.
     */
    override fun getLeadDetailTimeLine(
        leadId: String?, limit:Int, offset:Int
    ): Deferred<Response<ServerResponse<List<LeadTimeLineModel>>>> {
        return api.getLeadTimeLineDetails(leadId, limit,offset)
    }

    /**
     * Map in, OrderEstimateResponseModel out, the same model getOrderBill returns.
     */
    override fun getOrderEstimate(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getOrderEstimate(params)
    }

    /**
     * The EstimateItemsAddedDeletedRequest overload of calculateEstimate. Kotlin picks it by
     * argument type.
     */
    override fun calculateEstimate(params: EstimateItemsAddedDeletedRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.calculateEstimate(params)
    }

    /**
     * couponId is a non-null Int.
     */
    override fun getPromoCodeDetail(couponId: Int): Deferred<Response<ServerResponse<PromoCouponCodeModel>>> {
        return api.getPromoCodeDetail(couponId)
    }

    /**
     * Returns an OrderEstimateResponseModel, the same as the estimate and credit note reads.
     */
    override fun getOrderBill(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getOrderBill(params)
    }
    /**
     * A map-based read of the credit note in the shared estimate model.
     */
    override fun getCreditNoteBill(params: HashMap<String,Any>): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getCreditNoteBill(params)
    }

    /**
     * Saves using a SaveEstimateRequest and returns the same model as the reads.
     */
    override fun saveCreditNoteBill(params: SaveEstimateRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.saveCreditNoteBill(params)

    }

    /**
     * Sends a SaveEstimateRequest and gets an OrderEstimateResponseModel back.
     */
    override fun updateBill(params: SaveEstimateRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.updateBill(params)
    }

    /**
     * Takes a SaveJobCardRequest but shares the estimate reply model.
     */
    override fun saveJobCard(params: SaveJobCardRequest): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.saveJobCard(params)
    }

    /**
     * Returns an OrderStatus, like sendEstimateToCustomerAsync.
     */
    override fun sendJobCardToCustomer(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<OrderStatus>>> {
        return api.sendJobCardToCustomer(params)
    }

    /**
     * Map in, DummyResponse out.
     */
    override fun hitVerifyCodeApi(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.hitVerifyCodeApi(params)
    }

    /**
     * Map in, DummyResponse out.
     */
    override fun updateIGSTOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.updateIGSTOrder(params)
    }

    /**
     * Map in, DummyResponse out.
     */
    override fun sendApprovalToCustomer(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DummyResponse>>> {
       return api.sendApprovalToCustomer(params)
    }

    /**
     * Despite the name, the reply is a parsed ServerResponse, not a raw ResponseBody like the
     * other download calls.
     */
    override fun downloadChecklist(params: HashMap<String, Any>): Deferred<Response<ServerResponse<DummyResponse>>> {
        return api.downloadChecklist(params)
    }

    /**
     * Takes a typed PaymentDelete object instead of a map.
     */
    override fun hitPaymentDelete(params: PaymentDelete): Deferred<Response<ServerResponse<DummyResponse>>> {
        return  api.hitPaymentDelete(params)

    }

    /**
     * Returns a parsed DownloadJobCard model, while downloadFirstVersionJobCard returns raw bytes.
     */
    override fun downloadJobCard(
        params: HashMap<String, Any>
    ): Deferred<Response<ServerResponse<DownloadJobCard>>> {
        return api.downloadJobCard(params)
    }

    /**
     * Raw ResponseBody reply. The caller reads the stream and must close the body.
     */
    override fun downloadFirstVersionJobCard(
        params: HashMap<String, Any>
    ): Deferred<Response<ResponseBody>> {
        return api.downloadFirstVersionJobCard(params)
    }

    /**
     * Raw ResponseBody reply, like the other bill downloads.
     */
    override fun downloadGstBill(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadGstBill(params)
    }

    /**
     * The same raw reply as downloadGstBill, but from a different api method.
     */
    override fun downloadGstBillForGarage(
        params: HashMap<String, Any>
    ): Deferred<Response<ResponseBody>> {
        return api.downloadGstBillForGarage(params)
    }

    /**
     * Raw ResponseBody reply.
     */
    override fun downloadBill(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadBill(params)
    }

    /**
     * Returns a raw ResponseBody rather than a parsed model.
     */
    override fun hitVerifyCallLiveData(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.hitVerifyCallLiveData(params)
    }

    /**
     * orderId may be null. The reply is raw bytes, while sendHealthCard returns a DummyResponse.
     */
    override fun downloadHealthCard(orderId: String?): Deferred<Response<ResponseBody>> {
        return api.downloadHealthCard(orderId)
    }

    /**
     * The same orderId as downloadHealthCard, but with a parsed DummyResponse reply.
     */
    override fun sendHealthCard(orderId: String?): Deferred<Response<ServerResponse<DummyResponse>>> {
        return  api.sendHealthCard(orderId)
    }

    /**
     * The parameter is named param, singular, and the reply is a raw body.
     */
    override fun downloadProformaBill(param: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadProformaBill(param)
    }

    /**
     * Raw ResponseBody reply.
     */
    override fun downloadEstimate(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadEstimate(params)
    }

    /**
     * Raw bytes. getBillPDFJSON gets a parsed reply for the same non-null orderId.
     */
    override fun getBillPDF(orderId: String): Deferred<Response<ResponseBody>> {
        return api.getBillPDF(orderId)
    }

    /**
     * The parsed counterpart of getBillPDF, typed as DelayReasonDataModels.
     */
    override fun getBillPDFJSON(orderId: String): Deferred<Response<ServerResponse<DelayReasonDataModels>>> {
        return api.getBillPDFJSON(orderId)
    }

    /**
     * A save whose reply is a raw ResponseBody rather than a ServerResponse.
     */
    override fun saveDelayReasonData(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.saveDelayReasonData(params)
    }

    /**
     * orderId may be null. The reply is one CartModelData.
     */
    override fun getCustomerCartdata(orderId: String?): Deferred<Response<ServerResponse<CartModelData>>> {
        return api.getCustomerCartdata(orderId)
    }

    /**
     * Map in, untyped Any out.
     */
    override fun saveNewCar(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
        return api.saveNewCar(params)
    }

    /**
     * carTypeId and flag are both nullable and are forwarded in that order.
     */
    override fun getCarSpecs(
        carTypeId: String?,
        flag: Int?
    ): Deferred<Response<ServerResponse<CarSpecsList>>> {
        return api.getCarSpecs(carTypeId,flag)
    }

    /**
     * regNo may be null. The reply is one Car, while getRetailCar returns a list.
     */
    override fun hitCarDataWithRegNo(regNo: String?): Deferred<Response<ServerResponse<Car>>> {
        return api.hitCarDataWithRegNo(regNo)
    }

    /**
     * companyId is a Long? and objectType a String?. Their types differ, so the compiler catches a
     * swap.
     */
    override fun getInsuranceCompanyAddress(
        companyId: Long?,
        objectType: String?
    ): Deferred<Response<ServerResponse<List<InsuranceCompanyAddress>>>> {
       return api.getInsuranceCompanyAddress(companyId,objectType)
    }

    /**
     * Map values may be null and are sent as given. The reply is the saved OrderModel.
     */
    override fun saveOrder(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.saveOrder(params)
    }

    /**
     * Map in, untyped Any out.
     */
    override fun postUserActivity(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Any>>> {
        return api.postUserActivity(params)
    }

    /**
     * Map in, untyped Any out.
     */
    override fun hitRegisterDevice(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Any>>> {
        return api.hitRegisterDevice(params)
    }

    /**
     * Takes a typed LocoObdScan. It shares the ObdScan reply type with hitConnectAndSaveData.
     */
    override fun hitLocoNovRegisterDevice(locoObdModel: LocoObdScan): Deferred<Response<ServerResponse<ObdScan>>> {
        return api.hitLocoNovRegisterDevice(locoObdModel)
    }

    /**
     * The map-based call that returns the same ObdScan as hitLocoNovRegisterDevice.
     */
    override fun hitConnectAndSaveData(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<ObdScan>>> {
        return api.hitConnectAndSaveData(params)
    }

    /**
     * Calls api.getSourceList. channel must be non-null.
     */
    override fun getLeadSourceList(
        channel: String
    ): Deferred<Response<ServerResponse<List<LeadSource>>>> {
        return api.getSourceList(channel)
    }

    /**
     * mobile is non-null. The reply is a list of GetPreviousCarModel.
     */
    override fun getPreviousCars(mobile: String): Deferred<Response<ServerResponse<List<GetPreviousCarModel>>>> {
        return api.getPreviousCars(mobile)
    }

    /**
     * Eight arguments are forwarded by position. flag, startDate, endDate, filterType and crId are
     * all String?, so the order must match api's declaration.
     */
    override fun getLeadList(
        flag: String?,
        limit: Int,
        offset: Int,
        startDate: String?,
        endDate: String?,
        filterType: String?,
        crId: String?,
        version: Int

    ): Deferred<Response<ServerResponse<List<LeadModel>>>> {
       return api.getLeadList(flag,limit,offset,startDate,endDate,filterType,crId,version)
    }

    /**
     * This overloads getCouponList above. A call with three null literals matches both and does
     * not compile, so callers need typed values to pick Int? or String?. Both return
     * DiscountCouponObj.
     */
    override fun getCouponList(
        modelId: Int?,
        fuelId: Int?,
        channel: String
    ): Deferred<Response<ServerResponse<List<DiscountCouponObj>>>> {
        return api.getCouponList(modelId,fuelId, channel)
    }

    /**
     * regNo and withOrder may be null. The reply is a list of Car.
     */
    override fun getRetailCar(
        regNo: String?,
        withOrder: Long?
    ): Deferred<Response<ServerResponse<List<Car>>>> {
        return  api.getRetailCar(regNo,withOrder)
    }

    /**
     * id may be null. The reply is a list of CarUser.
     */
    override fun getCarUserList(id: String?): Deferred<Response<ServerResponse<List<CarUser>>>> {
        return  api.getCarUserList(id)

    }

    /**
     * Map values may be null. The reply is one SaveUserAndCar.
     */
    override fun saveUserAndCar(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<SaveUserAndCar>>> {
        return api.saveUserAndCar(params)
    }

    /**
     * Calls api.getAllCities.
     */
    override fun getCityList(): Deferred<Response<ServerResponse<List<CityDetails>>>> {
        return  api.getAllCities()
    }

    /**
     * carTypeId may be null. The reply is a CarVariantListModel list.
     */
    override fun getCarVariantData(carTypeId: String?): Deferred<Response<ServerResponse<List<CarVariantListModel>>>> {
        return api.getCarVariantData(carTypeId)
    }

    /**
     * The reply is typed as a list of CityDetails, the same element type getCityList returns.
     */
    override fun getAssignDriver(carTypeId: String?): Deferred<Response<ServerResponse<List<CityDetails>>>> {
        return  api.getAssignDriver(carTypeId)

    }

    /**
     * fleetId is a non-null Long. The reply is a list of Car.
     */
    override fun getBusinessCar(fleetId: Long): Deferred<Response<ServerResponse<List<Car>>>> {

        return api.getBusinessCar(fleetId)
    }

    /**
     * Sends a map of RequestBody fields together with a list of MultipartBody parts in the same
     * request. The reply is a raw body.
     */
    override fun updateFiles(
        data: HashMap<String, RequestBody>,
        surveyNewImagesParts: ArrayList<MultipartBody.Part>
    ): Deferred<Response<ResponseBody>> {
        return api.updateFiles(data,  surveyNewImagesParts)
    }

    /**
     * Map values may be null. The reply is the added Car.
     */
    override fun addFleetCar(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Car>>> {
        return api.addFleetCar(params)
    }

    /**
     * Map in, untyped Any out.
     */
    override fun recordDashboardSearchEvent(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Any>>> {
       return api.recordDashboardSearchEvent(params)
    }

    /**
     * The map overload of getLeadSearch, separate from the mobile, flag and version form.
     */
    override fun getLeadSearch(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<LeadModel>>>> {
        return api.getLeadSearch(params)
    }

    /**
     * Calls api.getOrderLeadDetail. mobile may be null.
     */
    override fun getOrderLedDerail(mobile: String?): Deferred<Response<ServerResponse<OrderLeadListModel>>> {
        return api.getOrderLeadDetail(mobile)
    }

    /**
     * The reply is the new OrderModel.
     */
    override fun duplicateOrder(params: HashMap<String, Any>): Deferred<Response<ServerResponse<OrderModel>>> {
        return api.duplicateOrder(params)
    }

    /**
     * leadId is non-null. The reply is a single LeadModel, unlike getSearchLeadWithId.
     */
    override fun getLeadWithId(leadId: String): Deferred<Response<ServerResponse<LeadModel>>> {
        return api.getLeadWithId(leadId)
    }

    /**
     * leadId may be null. The reply is a CheckLeadExist.
     */
    override fun getLeadStatus(leadId: String?): Deferred<Response<ServerResponse<CheckLeadExist>>> {
        return  api.getLeadStatus(leadId)
    }

    /**
     * orderId may be null. The reply is a list of HealthCardParent.
     */
    override fun getHealthCardDetail(orderId: String?): Deferred<Response<ServerResponse<List<HealthCardParent>>>> {
        return api.getHealthCardDetail(orderId)
    }

    /**
     * The update's reply is a raw ResponseBody.
     */
    override fun updateHealthCard(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.updateHealthCard(params)
    }

    /**
     * mobileNumber may be null. The reply is one CarUser.
     */
    override fun getCarUserByMobileNumber(
        mobileNumber: String?
    ): Deferred<Response<ServerResponse<CarUser>>> {
        return api.getCarUserByMobileNumber(mobileNumber)
    }

    /**
     * The map is non-null. The reply is the created CarUser.
     */
    override fun createUser(userdata: HashMap<String, Any>): Deferred<Response<ServerResponse<CarUser>>> {
        return  api.createUser(userdata)
    }

    /**
     * The Any-valued map counterpart of addNewLead, whose map allows null values.
     */
    override fun addLead(params: HashMap<String, Any>): Deferred<Response<ServerResponse<Lead>>> {
        return api.addLead(params)
    }

    /**
     * Calls api.getClusturDataAsync. The reply is one ClusterData.
     */
    override fun getClusturStatics(params: HashMap<String, Any>): Deferred<Response<ServerResponse<ClusterData>>> {
        return api.getClusturDataAsync(params)
    }

    /**
     * leadOrderType may be null. The reply is a list of CrData.
     */
    override fun getClusturCRList(leadOrderType: String?): Deferred<Response<ServerResponse<List<CrData>>>> {
        return  api.getClusturCrList(leadOrderType)
    }

    /**
     * Map values may be null and are kept. Only hitUpdateLead and hitDeadData strip nulls.
     */
    override fun getCrListAccordingToFilter(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<List<CrData>>>> {
        return api.getCrListAccordingToFilter(params)

    }

    /**
     * clusterId is non-null.
     */
    override fun getCrListWithSelectedCluster(clusterId: String): Deferred<Response<ServerResponse<List<CrData>>>> {
        return api.getCrListWithSelectedCluster(clusterId)
    }

    /**
     * A no-argument fetch of CrData.
     */
    override fun getClusturList(): Deferred<Response<ServerResponse<List<CrData>>>> {
        return api.getClusturList()
    }

    /**
     * Map values may be null and are kept. The reply is an ArrayList of LeadModel.
     */
    override fun getLeadListing(key: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<LeadModel>>>> {
       return  api.getLeadListing(key)

    }

    /**
     * Map values may be null and are kept. The reply is an ArrayList of LeadSlotModel.
     */
    override fun getLeadSlotData(key: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<LeadSlotModel>>>> {
        return api.getLeadSlotData(key)
    }

    /**
     * For a map holding "a" to 1 and "b" to null, only "a" is sent. filterValues builds a new map,
     * so the caller's own map still holds both entries.
     */
    override fun hitUpdateLead(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<Any>>> {
        // Retrofit refuses a null field value; a value the screen lacks is left out instead
        return api.hitUpdateLead(HashMap(params.filterValues { it != null }))
    }

    /**
     * type is non-null. The reply is one NPSMODEL.
     */
    override fun hitNpsApi(type: String): Deferred<Response<ServerResponse<NPSMODEL>>> {
        return api.hitNpsApi(type)
    }

    /**
     * A no-argument fetch of DelayReasonDataModel items.
     */
    override fun hitReasonData(): Deferred<Response<ServerResponse<List<DelayReasonDataModel>>>> {
        return api.hitReasonData()
    }

    /**
     * startDate and endDate are non-null Strings passed in that order. Swapping them would still
     * compile.
     */
    override fun hitPotentialScreen(
        startDate: String,
        endDate: String
    ): Deferred<Response<ServerResponse<ArrayList<PotentialEscModel>>>> {
        return api.hitPotentialScreen(startDate,endDate)
    }

    /**
     * orderId may be null. The reply is an ArrayList of PotentialEscStatusModel.
     */
    override fun hitPotentialStatusApi(orderId: String?): Deferred<Response<ServerResponse<ArrayList<PotentialEscStatusModel>>>> {
        return api.hitPotentialStatusApi(orderId)
    }

    /**
     * statusId is a non-null Long. The reply is a raw ResponseBody.
     */
    override fun hitMarkResolvedEscalation(orderId: String?, statusId: Long): Deferred<Response<ResponseBody>> {
        return api.hitMarkResolvedEscalation(orderId,statusId)
    }

    /**
     * Drops null values like hitUpdateLead does. If every value is null, an empty map is sent, and
     * the caller's map is left unchanged.
     */
    override fun hitDeadData(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<ArrayList<UnAnsweredModel>>>> {
        return api.hitDeadData(HashMap(params.filterValues { it != null }))
    }

    /**
     * A no-argument fetch of StatusObj items.
     */
    override fun fetchEscalationStatus(): Deferred<Response<ServerResponse<List<StatusObj>>>> {
        return api.fetchEscalationStatus()
    }

    /**
     * leadId may be null. The reply is one LeadMessageModel.
     */
    override fun getLeadSharingDetail(leadId: String?): Deferred<Response<ServerResponse<LeadMessageModel>>> {
        return  api.getLeadSharingDetail(leadId)
    }

    /**
     * A no-argument fetch of CompleteBucketFilter items.
     */
    override fun hitGetCompleteFilter(): Deferred<Response<ServerResponse<List<CompleteBucketFilter>>>> {
        return api.hitGetCompleteFilter()
    }

    /**
     * subId may be null. The reply is a list of DeadSubCategoryCustomDialog.
     */
    override fun getSubData(subId: String?): Deferred<Response<ServerResponse<List<DeadSubCategoryCustomDialog>>>> {
        return api.getSubData(subId)
    }

    /**
     * A no-argument fetch of MilesCouponDataModel items.
     */
    override fun getMilesCouponData(): Deferred<Response<ServerResponse<List<MilesCouponDataModel>>>> {
     return api.getMilesCouponData()
    }

    /**
     * The reply is one EscalationListResponseModel, not a list at this level.
     */
    override fun getEscalationList(params: HashMap<String, Any>): Deferred<Response<ServerResponse<EscalationListResponseModel>>> {
        return api.getEscalationList(params)
    }

    /**
     * Returns a single EscalationDetailModel, while getEscalationHistory returns a list of that
     * same type.
     */
    override fun getEscalationDetail(order_id: String?): Deferred<Response<ServerResponse<EscalationDetailModel>>> {
        return api.getEscalationDetail(order_id)
    }

    /**
     * The list counterpart of getEscalationDetail.
     */
    override fun getEscalationHistory(order_id: String?): Deferred<Response<ServerResponse<List<EscalationDetailModel>>>> {
        return api.getEscalationHistory(order_id)
    }

    /**
     * The reply is a raw ResponseBody.
     */
    override fun updateEscalation(params: HashMap<String, Any>) : Deferred<Response<ResponseBody>> {
        return api.updateEscalation(params)
    }

    /**
     * The surveyor read uses the shared OrderEstimateResponseModel, like the customer read below.
     */
    override fun getInsuranceSurveyorBillItems(order_id: String?): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getInsuranceSurveyorBillItems(order_id)
    }

    /**
     * The write takes a SaveEstimateRequest and gets a raw body back.
     */
    override fun updateInsuranceSurveyorBillItems(params: SaveEstimateRequest) : Deferred<Response<ResponseBody>> {
        return api.updateInsuranceSurveyorBillItems(params)
    }

    /**
     * The customer counterpart of getInsuranceSurveyorBillItems, with the same types.
     */
    override fun getInsuranceCustomerBillItems(order_id: String?): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getInsuranceCustomerBillItems(order_id)
    }

    /**
     * The customer counterpart of updateInsuranceSurveyorBillItems.
     */
    override fun updateInsuranceCustomerBillItems(params: SaveEstimateRequest) : Deferred<Response<ResponseBody>> {
        return api.updateInsuranceCustomerBillItems(params)
    }

    /**
     * Raw ResponseBody reply.
     */
    override fun downloadSurveyorBill(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadSurveyorBill(params)
    }

    /**
     * Raw ResponseBody reply.
     */
    override fun downloadCreditNote(params: HashMap<String, Any>): Deferred<Response<ResponseBody>> {
        return api.downloadCreditNote(params)
    }

    /**
     * Calls api as an ordinary Kotlin method, so the request's shape comes from api's own
     * declaration of getWarrantyDescription.
     */
    override fun getWarrantyDescription(@QueryMap params: HashMap<String, Any>): Deferred<Response<ServerResponse<WarrantyDescResponse>>> {
        return api.getWarrantyDescription(params)
    }

    /**
     * A no-argument call whose reply is typed as OrderEstimateResponseModel.
     */
    override fun getSelfieTrigger(): Deferred<Response<ServerResponse<OrderEstimateResponseModel>>> {
        return api.getSelfieTrigger()
    }
}
