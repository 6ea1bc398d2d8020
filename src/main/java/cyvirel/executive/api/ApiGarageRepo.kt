/*
 * Wraps another IGarageRepo and forwards every call to it with the arguments unchanged, so it can
 * stand wherever an IGarageRepo is expected while the wrapped instance does the work. The calls
 * cover reconciliation data and payments, driver assignment, escalation and take-rate data, car
 * parked areas, retail search, report downloads, bill closing and image upload. Each returns a
 * Deferred Response that callers await. Nothing here retries, caches or inspects the results.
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

/**
 * The wrapped garageRepo must not be this same object, or each call would recurse without end.
 */
class ApiGarageRepo(private val garageRepo: IGarageRepo) :
    IGarageRepo {

    override fun getRaiseReconData(params: HashMap<String, Any>): Deferred<Response<ServerResponse<ReconDataModel>>> {
        return garageRepo.getRaiseReconData(params)
    }

    override fun getRetailReconData(params: HashMap<String, Any>): Deferred<Response<ServerResponse<ReconDataModel>>> {
        return garageRepo.getRetailReconData(params)
    }

    /**
     * Null ids are passed through, and the wrapped repo decides whether they are sent or dropped.
     */
    override fun assignDriverToConfirmedPickup(
        garageId: String?,
        leadId: String?,
        driverId: String?,
    ): Deferred<Response<ServerResponse<OrderModel>>> {
        return garageRepo.assignDriverToConfirmedPickup(garageId, leadId, driverId)
    }

    override fun getReconPayment(params: HashMap<String, String>): Deferred<Response<ServerResponse<ReconPopupData>>> {
        return garageRepo.getReconPayment(params)
    }

    override fun getDriverList(garageId: String?): Deferred<Response<ServerResponse<List<CrData>>>> {
        return garageRepo.getDriverList(garageId)
    }

    override fun getPaymentSummary(params: HashMap<String, String>): Deferred<Response<ServerResponse<ReconPopupData>>> {
        return garageRepo.getPaymentSummary(params)
    }

    override fun sendReq(params: HashMap<String, String>): Deferred<Response<ServerResponse<ReconPopupData>>> {
        return garageRepo.sendReq(params)
    }

    override fun makePaymentReq(params: HashMap<String, String>): Deferred<Response<ServerResponse<ReconPopupData>>> {
        return garageRepo.makePaymentReq(params)
    }

    override fun getEscalationListData(params: HashMap<String, String>): Deferred<Response<ServerResponse<EscalationInvoModel>>> {
        return garageRepo.getEscalationListData(params)
    }

    /**
     * Unlike the other map calls here, params takes nullable values, and the wrapped repo decides
     * how nulls are sent.
     */
    override fun takeRateList(params: HashMap<String, Any?>): Deferred<Response<ServerResponse<EditTakeRateModel>>> {
        return garageRepo.takeRateList(params)
    }

    /**
     * This call takes no arguments, and its list of strings comes straight from the wrapped repo.
     */
    override fun hitcarparkedarea(): Deferred<Response<ServerResponse<List<String>>>> {
        return garageRepo.hitcarparkedarea()
    }

    /**
     * A null model is forwarded as null, and what is then sent depends on the wrapped repo.
     */
    override fun saveTakeRate(editTakeRateModel: EditTakeRateModel?): Deferred<Response<ServerResponse<EditTakeRateModel>>> {
        return garageRepo.saveTakeRate(editTakeRateModel)
    }

    override fun searchByRetail(value: String?): Deferred<Response<ServerResponse<List<GarageDetails>>>> {
        return garageRepo.searchByRetail(value)
    }

    /**
     * Unlike the other calls, the download calls return a raw ResponseBody instead of a
     * ServerResponse, so callers must read and close the body themselves.
     */
    override fun downloadWallet(
        workShopId: String?,
        params: HashMap<String, String>,
    ): Deferred<Response<ResponseBody>> {
        return garageRepo.downloadWallet(workShopId, params)
    }

    override fun downloadOrderHistory(params: HashMap<String, String>): Deferred<Response<ResponseBody>> {
        return garageRepo.downloadOrderHistory(params)
    }

    override fun downloadTransactionHistory(params: HashMap<String, String>): Deferred<Response<ResponseBody>> {
        return garageRepo.downloadTransactionHistory(params)
    }

    override fun downloadCreditHistory(params: HashMap<String, String>): Deferred<Response<ResponseBody>> {
        return garageRepo.downloadCreditHistory(params)
    }

    /**
     * orderId is non-null, so a caller must have an order id before closing a bill.
     */
    override fun closeBill(orderId: String): Deferred<Response<ServerResponse<DummyResponse>>> {
        return garageRepo.closeBill(orderId)
    }

    /**
     * Takes a single prepared multipart file part and a non-null userId, and forwards both as
     * given.
     */
    override fun uploadImage(
        file: MultipartBody.Part,
        userId: String,
    ): Deferred<Response<ServerResponse<MaskImageModel>>> {
        return garageRepo.uploadImage(file, userId)
    }
}
