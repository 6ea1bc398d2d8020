/*
 * Implements APIRepositoryPhp as a thin pass-through over the Retrofit-made APIPhp. It returns
 * each Deferred Response untouched, so callers do their own awaiting and status checks. It also
 * hands out the AppStorePreferences it was built with, so one object gives both network calls and
 * preferences.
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

class APIRepositoryImplPhp(private val api: APIPhp, private val sharePref: AppStorePreferences) :
    APIRepositoryPhp {

    override fun otpVerify(otp: String): Deferred<Response<ServerResponse<Inventory>>> {
        return api.otpVerify(otp)
    }

    override fun deleteImages(id: String): Deferred<Response<ServerResponse<String>>> {
        return api.deleteImages(id)
    }

    /**
     * The signature and the image list are non-null here, so on this path both parts are always
     * attached. Retrofit still skips any null elements inside the list.
     */
    override fun postInventory(
        params: HashMap<String, RequestBody?>,
        signatureImagePart: MultipartBody.Part,
        carImages: ArrayList<MultipartBody.Part?>,
        initialProblem: String,
        other: String,
    ): Deferred<Response<ServerResponse<Inventory>>> {
        return api.postInventory(params, signatureImagePart, carImages)
    }

    override fun updateInventory(
        params: HashMap<String, RequestBody?>,
        signatureImagePart: MultipartBody.Part,
        carImages: ArrayList<MultipartBody.Part?>,
        id: Int,
        initialProblem: String,
        other: String,
    ): Deferred<Response<ServerResponse<Inventory>>> {
        return api.updateInventory(params, signatureImagePart, carImages)
    }

    override fun getInventoryDetail(orderId: String): Deferred<Response<ServerResponse<Inventory>>> {
        return api.getInvetoryDetail(orderId)
    }

    /**
     * This returns the same preferences instance that was given to the constructor, so every
     * holder of this repository shares it.
     */
    override fun getSharedPreferences(): AppStorePreferences {
        return sharePref
    }

    /**
     * A null withoutUser is passed through, so the query parameter is omitted.
     */
    override fun getFleetList(withoutUser: Int?): Deferred<Response<ServerResponse<List<FleetDetails>>>> {
        return api.getFleetList(withoutUser)
    }

    override fun getAssignedLeadCrsList(): Deferred<Response<ServerResponse<List<CrData>>>> {
        return api.getAssignedLeadCrsList()
    }

    /**
     * The map is sent as the request body of device_detail, encoded by the converter of APIPhp's
     * Retrofit instance.
     */
    override fun updateDeviceToken(hashMap: HashMap<String, String>): Deferred<Response<ServerResponse<ResponseBody>>> {
        return api.updateDeviceToken(hashMap)
    }

}
