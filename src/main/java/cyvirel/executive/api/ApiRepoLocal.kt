/*
 * Declares a single upload operation that takes form values and a list of non-null multipart parts
 * and returns a Deferred response. It has no Retrofit annotations.
 */
package cyvirel.executive.api

import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.network.ServerResponse

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody

import retrofit2.Response

interface ApiRepoLocal {

    fun uploadPdfFile(
        params: HashMap<String, Any>,
        signatureImagePart: ArrayList<MultipartBody.Part>,
    ): Deferred<Response<ServerResponse<DummyResponse>>>

}
