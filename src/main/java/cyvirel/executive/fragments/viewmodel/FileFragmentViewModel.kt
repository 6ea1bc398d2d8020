/*
 * Fetches an order's file list and uploads insurance images or PDF files, reporting each outcome
 * to observers as an Event wrapping a ResultState. getFileNameList stores the order id that both
 * upload methods later read, so it has to run before an upload for that order. Each request runs
 * inside launch and awaits a deferred response. The result is mapped to a Result: a successful
 * body, a ServerResponse whose status is false, an error body parsed against several formats, or a
 * network exception. That Result then becomes a ResultState. File list results go to fileLiveData,
 * and both upload paths post to fileResponseLiveData.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.executive.api.APIRepository
import cyvirel.executive.api.APIRepositoryPhp
import cyvirel.executive.api.ApiRepoLocal
import cyvirel.executive.api.model.JobCardImages
import cyvirel.executive.models.orders.response.FileListResponse
import cyvirel.executive.models.orders.response.InsuranceType
import cyvirel.executive.network.BaseViewModel
import cyvirel.executive.network.Result
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.network.error.DefaultErrorResponse
import cyvirel.executive.network.error.DynamicErrorResponse
import cyvirel.executive.network.error.ErrorMessageResponse
import cyvirel.executive.network.error.JsonApiErrorResponse
import cyvirel.executive.network.error.SingleErrorResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils.createPartFromString
import cyvirel.executive.utils.Event
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody.Part
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

/**
 * Hands the three repositories to BaseViewModel; the methods below reach them through its apiRepo
 * and apiRepoLocal, and apiRepoLocal is treated as nullable.
 */
class FileFragmentViewModel(
    app: Application,
    apiRepo: APIRepository,
    apiPhpRepo: APIRepositoryPhp,
    apiRepoLocal: ApiRepoLocal
) : BaseViewModel(app, apiRepo, apiPhpRepo = apiPhpRepo, apiRepoLocal = apiRepoLocal) {

    /**
     * Holds the id from the last getFileNameList call. Until then it is empty, and uploadPDF's
     * toLong fails on an empty or non-numeric value.
     */
    private var orderId = ""
    /**
     * Created lazily by the public getter. The coroutines post to this field directly, so
     * fileResponseLiveData must be read before an upload finishes, or the lateinit access throws.
     */
    private lateinit var _fileResponseLiveData: MutableLiveData<Event<ResultState>>
    val fileResponseLiveData: LiveData<Event<ResultState>>
        get() {
            if (!::_fileResponseLiveData.isInitialized) {
                _fileResponseLiveData = MutableLiveData()
            }
            return _fileResponseLiveData
        }
    private lateinit var _fileListLiveData: MutableLiveData<Event<ResultState>>
    val fileLiveData: LiveData<Event<ResultState>>
        get() {
            // The first read creates the holder, and every later read returns the same instance so
            // observers and posts share it.
            if (!::_fileListLiveData.isInitialized) {
                _fileListLiveData = MutableLiveData()
            }
            return _fileListLiveData
        }


    /**
     * Requests the file list for an order and posts the mapped outcome to fileLiveData.
     */
    fun getFileNameList(orderId: String?) {
        // A null id becomes the text "null" here and is stored that way for later uploads.
        this.orderId = orderId.toString()

        launch {
            // The awaited call sits inside the try below, so network exceptions raised while
            // waiting are turned into failures rather than escaping the coroutine.
            val response = apiRepo.getFileNameList(orderId)
            val data = try {
                val r = response.await()
                if (r.isSuccessful) {
                    // A ServerResponse with status true succeeds. One with status false fails with
                    // an empty message and the HTTP code. Any other body type is passed through as
                    // success.
                    if (r.body() is ServerResponse<*> && (r.body() as ServerResponse<*>).status) {
                        Result.Success(r.body(), r.code())
                    } else if (r.body() is ServerResponse<*>) {
                        Result.Failure("", r.code())
                    } else {
                        Result.Success(r.body(), r.code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errorBody = r.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage =
                        moshi.adapter(DefaultErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.message
                        }.getOrNull()
                    val dynamicMessage =
                        moshi.adapter(DynamicErrorResponse::class.java).runCatching {
                            // Flattens every field's message list into one line. For example,
                            // {"name":["required"],"file":["too big"]} gives "required, too big".
                            fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                        }.getOrNull()
                    val singleMessage =
                        moshi.adapter(SingleErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errorMessage
                        }.getOrNull()
                    val jsonApiMessage =
                        moshi.adapter(JsonApiErrorResponse::class.java).runCatching {
                            // An empty error list makes get(0) throw, which runCatching turns into
                            // null so the next format is tried.
                            fromJson(errorBody)?.errorList?.get(0)?.message
                        }.getOrNull()
                    val statusMessage = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorMessage
                    }.getOrNull()
                    // When errorCode is absent or the body doesn't parse, the HTTP status code of
                    // the response is used instead.
                    val statusCode = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorCode!!
                    }.getOrElse { r.code() }
                    // The first non-null message wins, in the order default, dynamic, single,
                    // JSON:API, then status message. If none parses, the fixed fallback text is
                    // used with the code chosen above.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: statusMessage ?: "Internal Server Error", statusCode
                    )
                }
            } catch (e: UnknownHostException) {
                // An unresolvable host is reported with code 101, which lets observers tell it
                // apart from the 500 used for timeouts and other exceptions.
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                // Any other exception, including a failed cast of the body, ends as a failure with
                // an empty message.
                Result.Failure("", 500)

            } as Result<ServerResponse<FileListResponse>>
            // For the list, the success state carries the payload inside the ServerResponse
            // (body.data) rather than the wrapper itself.
            val dataState = when (data) {
                is Result.Success -> ResultState.Success(data.body.data)
                is Result.Failure -> ResultState.Failure(data.errorMessage, data.code)
            }
            // postValue can be called from any thread, unlike setValue.
            _fileListLiveData.postValue(Event(dataState))
        }
    }

    /**
     * Sends the form fields and image parts through apiRepo.updateFiles. It uses the same response
     * mapping as getFileNameList and posts to fileResponseLiveData.
     */
    private fun uploadImages(data: HashMap<String, RequestBody>, images: ArrayList<Part>) {
        launch {
            val response = apiRepo.updateFiles(data, images)
            // This local data shadows the parameter, so from here on the name means the Result,
            // not the form fields.
            val data = try {
                val r = response.await()
                if (r.isSuccessful) {
                    if (r.body() is ServerResponse<*> && (r.body() as ServerResponse<*>).status) {

                        Result.Success(r.body(), r.code())
                    } else if (r.body() is ServerResponse<*>) {
                        Result.Failure("", r.code())
                    } else {
                        Result.Success(r.body(), r.code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errorBody = r.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage =
                        moshi.adapter(DefaultErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.message
                        }.getOrNull()
                    val dynamicMessage =
                        moshi.adapter(DynamicErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                        }.getOrNull()
                    val singleMessage =
                        moshi.adapter(SingleErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errorMessage
                        }.getOrNull()
                    val jsonApiMessage =
                        moshi.adapter(JsonApiErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errorList?.get(0)?.message
                        }.getOrNull()
                    val statusMessage = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorMessage
                    }.getOrNull()
                    // The fallback to the HTTP status also applies when errorCode is missing,
                    // because !! throws and getOrElse catches it.
                    val statusCode = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorCode!!
                    }.getOrElse { r.code() }
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: statusMessage ?: "Internal Server Error", statusCode
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)

            } as Result<ResponseBody>
            val dataState = when (data) {
                is Result.Success -> ResultState.Success(data.body)
                is Result.Failure -> ResultState.Failure(data.errorMessage, data.code)
            }
            _fileResponseLiveData.postValue(Event(dataState))
        }
    }

    /**
     * Sends the PDF through apiRepoLocal with the same response mapping, and shares
     * fileResponseLiveData with the image upload.
     */
    private fun uploadPDFFile(
        data: HashMap<String, Any>,
        pdfFile: ArrayList<Part>
    ) {
        launch {
            // Without a local repository the coroutine returns at once and nothing is posted, so
            // observers receive no result at all.
            val response = apiRepoLocal?.uploadPdfFile(data, pdfFile) ?: return@launch
            val data = try {
                val r = response.await()
                if (r.isSuccessful) {
                    if (r.body() is ServerResponse<*> && (r.body() as ServerResponse<*>).status) {

                        Result.Success(r.body(), r.code())
                    } else if (r.body() is ServerResponse<*>) {
                        Result.Failure("", r.code())
                    } else {
                        Result.Success(r.body(), r.code())
                    }
                } else {
                    // Try each known error body format in turn
                    val errorBody = r.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage =
                        moshi.adapter(DefaultErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.message
                        }.getOrNull()
                    val dynamicMessage =
                        moshi.adapter(DynamicErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                        }.getOrNull()
                    val singleMessage =
                        moshi.adapter(SingleErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errorMessage
                        }.getOrNull()
                    val jsonApiMessage =
                        moshi.adapter(JsonApiErrorResponse::class.java).runCatching {
                            fromJson(errorBody)?.errorList?.get(0)?.message
                        }.getOrNull()
                    val statusMessage = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorMessage
                    }.getOrNull()
                    val statusCode = moshi.adapter(ErrorMessageResponse::class.java).runCatching {
                        fromJson(errorBody)?.errorCode!!
                    }.getOrElse { r.code() }
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: statusMessage ?: "Internal Server Error", statusCode
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure(
                    "Failed to connect to server",
                    101
                )
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: Exception) {
                Result.Failure("", 500)

            } as Result<ServerResponse<*>>
            val dataState = when (data) {
                is Result.Success -> ResultState.Success(data.body)
                is Result.Failure -> ResultState.Failure(data.errorMessage, data.code)
            }
            _fileResponseLiveData.postValue(Event(dataState))
        }
    }

    /**
     * Builds the multipart request for one insurance file and hands it to the private overload.
     */
    fun uploadImages(insuranceType: InsuranceType?) {
        val images = JobCardImages()
        val data = HashMap<String, RequestBody>()
        val fileDataPart = ArrayList<Part>()

        // A missing fileUri leaves the uri null.
        images.uri = if (insuranceType?.fileUri != null) Uri.parse(insuranceType.fileUri) else null

        // A null insuranceType turns these fields into the text "null" via toString. order_id
        // comes from the last getFileNameList call.
        data["file_id"] = createPartFromString(insuranceType?.id.toString())
        data["is_multiple"] = createPartFromString(insuranceType?.isMultiple.toString())
        data["order_id"] = createPartFromString(orderId)

        val body =
            File(images.uri.toString()).asRequestBody("image/*".toMediaTypeOrNull())
        // The current time in milliseconds, as text, serves as the uploaded file name, so two
        // uploads in the same millisecond get the same name.
        val fileName = System.currentTimeMillis().toString()
        fileDataPart.add(Part.createFormData("insuranceFile", fileName, body))
        // The same body is sent twice: as the insuranceFile part and as a plain form field.
        data["insuranceFile"] = body

        uploadImages(data, fileDataPart)
    }

    /**
     * Builds the PDF upload for the stored order. The display name becomes "null" when absent.
     */
    fun uploadPDF(file: File, displayName: String?) {
        val images = JobCardImages()
        val data = HashMap<String, Any>()
        val fileDataPart = ArrayList<Part>()

        images.uri = Uri.fromFile(file)

        // toLong runs before any coroutine starts, so a bad orderId throws straight to the caller
        // of uploadPDF.
        data["order_id"] = orderId.toLong()
        // Every PDF upload sends the fixed flavour value "production".
        data["flavour"] = "production"
        data["display_name"] = displayName.toString()

        val body =
            file.asRequestBody("application/pdf".toMediaTypeOrNull())
        val fileName = System.currentTimeMillis().toString()
        // The PDF goes out under the part name pdf_path, named with a millisecond timestamp like
        // the image upload.
        fileDataPart.add(Part.createFormData("pdf_path", fileName, body))

        uploadPDFFile(data, fileDataPart)

    }

}
