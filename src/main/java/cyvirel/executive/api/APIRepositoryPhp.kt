/*
 * Defines the operations callers use for job cards, inventory lookup, fleet and lead lists and
 * device tokens, plus access to the shared AppStorePreferences. APIRepositoryImplPhp supplies the
 * behaviour by forwarding to APIPhp.
 */
package cyvirel.executive.api

import cyvirel.executive.models.orders.response.Inventory
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.leadsection.response.CrData
import cyvirel.executive.network.ServerResponse
import cyvirel.executiveutils.AppStorePreferences

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

interface APIRepositoryPhp {

    /**
     * signatureImagePart and carImages are non-null here, although APIPhp accepts null. Callers
     * must therefore always supply a signature part and a list, which may be empty.
     */
    fun postInventory(
        params: HashMap<String, RequestBody?>,
        signatureImagePart: MultipartBody.Part,
        carImages: ArrayList<MultipartBody.Part?>,
        initialProblem: String,
        other: String,
    ): Deferred<Response<ServerResponse<Inventory>>>

    fun updateInventory(
        params: HashMap<String, RequestBody?>,
        signatureImagePart: MultipartBody.Part,
        carImages: ArrayList<MultipartBody.Part?>,
        id: Int,
        initialProblem: String,
        other: String,
    ): Deferred<Response<ServerResponse<Inventory>>>

    fun otpVerify(otp: String): Deferred<Response<ServerResponse<Inventory>>>

    fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<Inventory>>>

    fun deleteImages(id: String): Deferred<Response<ServerResponse<String>>>

    /**
     * Preferences are exposed through the same object that makes the network calls, so a holder
     * needs no second dependency.
     */
    fun getSharedPreferences(): AppStorePreferences

    fun getFleetList(withoutUser: Int?): Deferred<Response<ServerResponse<List<FleetDetails>>>>

    fun getAssignedLeadCrsList(): Deferred<Response<ServerResponse<List<CrData>>>>

    fun updateDeviceToken(hashMap: HashMap<String, String>): Deferred<Response<ServerResponse<ResponseBody>>>

}
