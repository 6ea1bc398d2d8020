/*
 * Implements APIPythonOldRepo by forwarding every call to the Retrofit-made APIPython with the
 * same arguments. It adds no mapping, caching or error handling, so any request shaping or
 * response checks fall to the caller.
 */
package cyvirel.executive.api

import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.escalation.EscalationDetailModel
import cyvirel.executive.models.escalation.EscalationModel
import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.network.ServerResponse
import cyvirel.executiveutils.AppStorePreferences

import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Part
import retrofit2.http.PartMap

class APIPythonOldIml(private val apiPython: APIPython, private val sharePref: AppStorePreferences) :
    APIPythonOldRepo {

    override fun getEscalationList(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<EscalationModel>>>> {
        return apiPython.getEscalationList(params)
    }

    override fun getEscalationDetail(
        id: String?,
        escalationId: String?,
    ): Deferred<Response<ServerResponse<EscalationDetailModel>>> {
        return apiPython.getEscalationDetail(id, escalationId)
    }

    /**
     * Retrofit reads its annotations only from APIPython, so the ones here have no effect. The
     * non-null carImages list goes into a nullable parameter, so images always go out as a list,
     * and Retrofit skips any null elements in it.
     */
    override fun addEscalation(
        @PartMap params: HashMap<String, RequestBody>,
        @Part carImages: List<MultipartBody.Part?>,
    ): Deferred<Response<ServerResponse<DummyResponse>>> {
        return apiPython.addEscalation(params, carImages)
    }

    override fun getEscalationStatus(): Deferred<Response<ServerResponse<List<StatusObj>>>> {
        return apiPython.getEscalationStatus()
    }
}
