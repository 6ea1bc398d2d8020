/*
 * Retrofit description of the one multipart POST that uploads PDF files along with their form
 * fields; ApiLocalHitApis prepares the arguments.
 */
package cyvirel.executive

import cyvirel.executive.models.orders.DummyResponse
import cyvirel.executive.network.ServerResponse

import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.Deferred

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Upload API behind ApiRepoLocal. The fields go as form parts ahead of the PDF parts, as in the
 * insurance image upload of API.
 */
interface ApiLocalInterface {

    @Multipart
    @POST("v1/oauth/insurance/insurance_pdf_upload")
    fun uploadPdfFile(
        @PartMap params: HashMap<String, @JvmSuppressWildcards RequestBody>,
        @Part pdfParts: ArrayList<MultipartBody.Part>
    ): Deferred<Response<ServerResponse<DummyResponse>>>
}
