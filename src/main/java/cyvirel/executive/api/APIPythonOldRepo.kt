/*
 * Defines the escalation operations that callers depend on. It mirrors APIPython so that an
 * implementation such as APIPythonOldIml can forward to it, and each operation returns a Deferred
 * Response to await.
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
import retrofit2.http.Part
import retrofit2.http.PartMap

interface APIPythonOldRepo {
    fun getEscalationList(params: HashMap<String, Any>): Deferred<Response<ServerResponse<List<EscalationModel>>>>

    fun getEscalationDetail(
        id: String?,
        escalationId: String?,
    ): Deferred<Response<ServerResponse<EscalationDetailModel>>>

    /**
     * Unlike in APIPython, carImages is non-null here, so a caller with no images passes an empty
     * list. Retrofit does not read the annotations on this interface.
     */
    fun addEscalation(
        @PartMap params: HashMap<String, RequestBody>,
        @Part carImages: List<MultipartBody.Part?>,
    ): Deferred<Response<ServerResponse<DummyResponse>>>

    fun getEscalationStatus(): Deferred<Response<ServerResponse<List<StatusObj>>>>

}
