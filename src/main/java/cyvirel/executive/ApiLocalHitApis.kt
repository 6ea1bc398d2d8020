/*
 * Adapts the repository upload call to the Retrofit one: the loose parameter map becomes text
 * request bodies, while the PDF parts pass through untouched.
 */
package cyvirel.executive

import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.utils.CommonUtils.createPartFromString

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.Response

/**
 * ApiRepoLocal over the Retrofit ApiLocalInterface. Each value of params is sent as its text in a
 * form part of the same name (an order id 42 as "42").
 */
class ApiLocalHitApis(private val apiLocal: ApiLocalInterface) : ApiRepoLocal {

    override fun uploadPdfFile(
        params: HashMap<String, Any>,
        signatureImagePart: ArrayList<MultipartBody.Part>,
    ): Deferred<Response<ServerResponse<DummyResponse>>> =
        apiLocal.uploadPdfFile(
            params.mapValuesTo(HashMap()) { createPartFromString(it.value.toString()) },
            signatureImagePart
        )
}
