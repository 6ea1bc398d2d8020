/*
 * Shows the insurance document types for one order and lets the user upload a PDF or an image for
 * each row, or download a listed PDF. On view creation it subscribes to two LiveData streams on a
 * shared view model, reads the order from the arguments, requests the list by order id and binds
 * the adapter to the shared fileList. A row click either downloads the clicked file through
 * DownloadManager, polled on a background thread, or starts an upload. An upload goes through the
 * permission check, a picker, onActivityResult and the view model, and its result comes back
 * through fileResponseLiveData. clickPosition links each click to its later permission result,
 * picker result and upload response.
 */
package cyvirel.executive.fragments.views.orders

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.FileListAdapter
import cyvirel.executive.fragments.viewmodel.FileFragmentViewModel
import cyvirel.executive.interfaces.DialogClick
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.models.orders.response.FileListResponse
import cyvirel.executive.models.orders.response.ImageResponse
import cyvirel.executive.models.orders.response.InsuranceType
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.ManagePermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FileListFragment : BaseFragment(), RecyclerItemClickListener, DialogClick {
    private val viewModel by sharedViewModel<FileFragmentViewModel>()
    private lateinit var fileListAdapter: FileListAdapter
    private var orderModel: OrderModel? = null
    private val fileList: ArrayList<InsuranceType> = ArrayList()
    private lateinit var imageResponse: ImageResponse
    /**
     * Index into fileList of the row being uploaded to. It is set before the permission check so
     * that onRequestPermissionsResult and the upload observers can find the row again.
     */
    private var clickPosition: Int = 0
    /**
     * Name of the picked PDF. It is shown in the upload dialog and stored on the row once the
     * upload succeeds.
     */
    private var displayName: String? = null
    /**
     * Upload dialog. It is only created for PDF uploads, so the upload observer uses its presence
     * to decide whether to update the dialog and the row.
     */
    private var pdfFileAlertDialog: AlertDialog? = null
    /**
     * Shared between the download poll thread and statusMessage; it is reset to 0 when a download
     * fails, succeeds or its row disappears.
     */
    private var downloadId: Long = 0
    private var downloading = false
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    private val permissionsRequestCode = 123

    val list = listOf(
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Manage Permissions
     */
    private lateinit var managePermissions: ManagePermissions

    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, savedInstanceState)
        // Observing creates the LiveData the list request posts to, so it goes first.
        observeLiveData()
        // Arguments must hold an OrderModel under "order_model", otherwise this throws; with no
        // arguments at all no list is requested.
        getIntentData()
        setAdapter()
        // Replaces the ManagePermissions built in getIntentData with one built on the activity.
        initPermission()
    }


    private fun initPermission() {

        managePermissions =
            ManagePermissions(activity ?: throw NullPointerException(), list, permissionsRequestCode)
    }

    private fun getIntentData() {
        managePermissions =
            ManagePermissions(context ?: throw NullPointerException(), list, permissionsRequestCode)
        if (arguments != null) {
            orderModel = arguments?.getParcelable<OrderModel>(
                "order_model"
            )
                ?: throw NullPointerException()
            showLoader()
            viewModel.getFileNameList(orderModel?.orderId)
        }

    }

    private fun setAdapter() {
        // The adapter keeps the same fileList instance, so the observers change the list in place
        // and only notify it.
        fileListAdapter = FileListAdapter(fileList, this)
        requireView().findViewById<RecyclerView>(R.id.rv_file_list).layoutManager =
            LinearLayoutManager(
                activity,
                LinearLayoutManager.VERTICAL,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rv_file_list).adapter = fileListAdapter
    }

    private fun observeLiveData() {
        viewModel.fileLiveData.observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    // The no-data toast appears when data is null, is not a FileListResponse, or
                    // has null insuranceTypes, since the inner let then yields null and falls
                    // through to run. An empty list clears the rows without a toast.
                    it.data?.let {
                        (it as? FileListResponse)?.insuranceTypes?.let {
                            fileList.clear()
                            fileList.addAll(it)
                            fileListAdapter.notifyDataSetChanged()
                        }
                    } ?: run {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // Handles the result of either upload, PDF or image; both paths show the server message as
        // a toast.
        viewModel.fileResponseLiveData.observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    it.data?.let {
                        (it as? ServerResponse<*>)?.let {
                            CommonUtils.showToast(activity, it.message)
                            if (pdfFileAlertDialog != null) {
                                pdfFileAlertDialog?.findViewById<ProgressBar>(R.id.progressBar6)?.visibility =
                                    View.GONE
                                pdfFileAlertDialog?.findViewById<AppCompatTextView>(R.id.tvUploadTitle)?.text =
                                    requireContext().getString(R.string.text_upload_success)
                                // The row's file list is replaced by this single entry, which
                                // dropS any earlier entries. The entry carries the picked name and
                                // the server path returned in the response.
                                val list: ArrayList<ImageResponse> = ArrayList()
                                (ImageResponse()).apply {
                                    this.fileName = displayName
                                    this.fileUrl = "is_pdf"
                                    this.insurance_document_url = it.path
                                    list.add(this)
                                }
                                fileList[clickPosition]?.file = list
                                fileListAdapter.notifyItemChanged(clickPosition)
                            }
                        }
                    }
                }

                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                    pdfFileAlertDialog?.findViewById<ProgressBar>(R.id.progressBar6)?.visibility =
                        View.GONE
                    pdfFileAlertDialog?.findViewById<ImageView>(R.id.ivPdfUpload)?.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_icon_understand_pdf_failure
                        )
                    // An empty error message falls back to the generic error text in the dialog.
                    if (it.errorMessage.count() == 0) {
                        pdfFileAlertDialog?.findViewById<AppCompatTextView>(R.id.tvUploadTitle)?.text =
                            requireContext().getString(R.string.text_some_thing_went_wrong)
                    } else {
                        pdfFileAlertDialog?.findViewById<AppCompatTextView>(R.id.tvUploadTitle)?.text =
                            it.errorMessage
                    }
                }
            }
        })
    }

    /**
     * Layout inflated for this fragment.
     */
    override fun getFragmentLayout() = R.layout.fragment_file_list

    /**
     * Both dialog callbacks are left empty.
     */
    override fun onDialogClickSuccess(view: View?, position: Int, extra: Any?) {
    }

    override fun onDialogClickFailure(view: View?, position: Int, extra: Any?) {

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A denied permission does nothing; a grant resumes the upload for the row stored in
        // clickPosition.
        if (requestCode == permissionsRequestCode) {
            val isPermissionsGranted = managePermissions
                .processPermissionsResult(requestCode, permissions, grantResults)
            if (isPermissionsGranted) {
                // Do the task now
                checkPolicyUploadOrImage(clickPosition)
            }
        }
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

        // A click on a listed file (clView) passes its ImageResponse in extra and downloads it.
        // Any other click starts an upload for that row.
        if (view?.id == R.id.clView) {
            val uploadImageResponse = extra as? ImageResponse
            downloadJobCardFromLink(
                uploadImageResponse?.insurance_document_url,
                uploadImageResponse?.fileName
            )
        } else {
            // On API 23 and above the upload only proceeds at once if checkPermissions returns
            // true. Otherwise onRequestPermissionsResult continues it using clickPosition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                clickPosition = position
                /**
                 * Check Permissions now
                 */
                if (managePermissions.checkPermissions()) {
                    checkPolicyUploadOrImage(position)
                }
            } else {
                clickPosition = position
                checkPolicyUploadOrImage(position)
             }
        }
    }

    /**
     * Downloads a PDF into the public Downloads folder and reports progress with toasts. Examples
     * of the file name: "policy.pdf" becomes "policy" and is saved as policy.pdf. Any name without
     * ".pdf", or a null name, becomes Insurance_Policy followed by the current millis.
     */
    private fun downloadJobCardFromLink(pdfUrl: String?, jobCardName: String?) {
        var msg = ""
        var lastMsg = ""
        val pdfName = if (jobCardName != null) {
            if (jobCardName.contains(".pdf")) jobCardName.replace(".pdf", "") else {
                "Insurance_Policy${System.currentTimeMillis()}"
            }
        } else {
            "Insurance_Policy${System.currentTimeMillis()}"
        }
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "$pdfName.pdf"
        )

        // An older file with the same name is removed first, so the download keeps this exact name
        // and the path passed on to openPdf matches it.
        if (file.exists()) {
            file.delete()
        }

        val manager =
            requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(pdfUrl)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        request.setAllowedNetworkTypes(
            DownloadManager.Request.NETWORK_WIFI
                    or DownloadManager.Request.NETWORK_MOBILE
        )
            .setTitle(getString(R.string.text_download_jobcard))
            .setDescription(getString(R.string.text_file_downloading))
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "$pdfName.pdf"
            )
        request.addRequestHeader("Accept", "application/pdf")


        // The returned id is the only link to this download; the status query below filters on it.
        downloadId = manager.enqueue(request)
        val query: DownloadManager.Query =
            DownloadManager.Query().setFilterById(downloadId)
        // Each pass of the loop reads the download's status. The loop ends on success, on failure
        // (statusMessage clears downloading), or when no row exists for the id. On success the
        // flag is cleared at once, but the same pass still calls statusMessage, so the PDF is
        // opened and the success toast shown before the loop exits.
        Thread {
            downloading = true
            while (downloading) {
                val cursor: Cursor? = manager.query(query)
                if (cursor == null) {
                    continue
                }
                cursor.moveToFirst()
                if (cursor.count > 0) {
                    val status: Int =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        downloading = false
                    }
                } else {
                    // No row for the id ends polling quietly, with no toast.
                    downloadId = 0
                    downloading = false
                    cursor.close()
                    break
                }
                msg = statusMessage(file,
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                )
                // A toast is posted only when the text changes, so a long RUNNING phase shows
                // "Downloading..." once rather than on every pass.
                if (msg != lastMsg) {
                    // With the fragment detached the toast is skipped, but lastMsg is still
                    // updated.
                    activity?.let { act ->
                        act.runOnUiThread {
                            if (msg.isNotEmpty()) {
                                CommonUtils.showToast(act, msg,true)
                            }
                        }
                    }
                    lastMsg = msg
                }

                cursor.close()
            }
        }.start()
    }

    /**
     * Maps a DownloadManager status to toast text, with side effects: FAILED stops the caller's
     * poll loop and SUCCESSFUL opens the downloaded file. The parameter is the target file, not a
     * folder, and this runs on the poll thread. Pending and unknown statuses return an empty
     * string, which the caller does not show.
     */
    private fun statusMessage(directory: File, status: Int): String {
        var msg = ""

        when (status) {
            DownloadManager.STATUS_FAILED -> {
                downloadId = 0
                downloading = false
                msg = "Download has been failed, please try again"
            }
            DownloadManager.STATUS_PAUSED -> msg = "Paused"

            DownloadManager.STATUS_SUCCESSFUL -> {
                downloadId = 0
                msg = "Insurance Pdf downloaded successfully."
                openPdf(directory)
            }

            DownloadManager.STATUS_RUNNING -> {
                msg = "Downloading..."
            }

            else -> {
                msg = ""
            }
        }
        return msg
    }

    private fun checkPolicyUploadOrImage(position: Int) {
        // Rows whose id is 2 take the PDF picker; every other row goes to the gallery/camera path.
        when (fileList[position].id) {
            2 -> {
                getPdf()
            }
            else -> {
                openGalleryAndCamera()
            }
        }
    }

    private fun getPdf() {
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "application/pdf"
        // The chosen document returns in onActivityResult under PDF_CODE.
        startActivityForResult(Intent.createChooser(intent, "Select Pdf"), PDF_CODE)

    }

    /**
     * Routes picker results by request code, and every branch needs RESULT_OK. Gallery results are
     * resolved to a file path through the MediaStore DATA column. Camera results use photoFile and
     * photoURI and do nothing if either is null. A PDF is converted to a File and uploaded with
     * its display name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val uri: Uri = data.data!!
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireContext().contentResolver.query(uri, projection, null, null, null)
            cursor?.moveToFirst()
            val columnIndex = cursor?.getColumnIndex(projection[0])
            columnIndex?.let {
                val filePath =
                    cursor!!.getString(it)
                val bitmap = getBitmapFromUri(uri)
                addImage(bitmap, filePath)
            }
            cursor?.close()
        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            try {
                photoFile?.let { it1 ->
                    photoURI?.let {
                        val bitmap =
                            MediaStore.Images.Media.getBitmap(
                                requireContext().contentResolver,
                                photoURI
                            )
                        addImage(bitmap, it1.path)
                    }
                }
            } catch (e: Exception) {
                // A failed bitmap load is only reported as a toast; nothing is uploaded.
                e.message?.let { CommonUtils.showToast(requireContext(), it,true) }
            }
        } else if (requestCode == PDF_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                var cursor: Cursor? = null
                val uriString = uri.toString()
                val file = File(getFilePathFromURI(requireContext(), uri)!!)
                if (uriString.startsWith("content://")) {
                    try {
                        cursor = requireActivity().contentResolver.query(uri, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        }
                    } finally {
                        cursor?.close()
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = file.name
                }
                // The dialog is shown before the upload starts, so that fileResponseLiveData finds
                // it and updates its progress and title.
                showPolicyUpload()
                viewModel.uploadPDF(file, displayName)
            }
        }
    }

    private fun showPolicyUpload() {
        val promptView: View = LayoutInflater.from(requireContext())
            .inflate(R.layout.policy_upload_popup, null)
        val alertDialogBuilder = AlertDialog.Builder(requireContext()).setView(promptView)
        promptView.findViewById<TextView>(R.id.tvPdfName).text = displayName
        pdfFileAlertDialog = alertDialogBuilder.show()

    }

    /**
     * Compresses the scaled bitmap to JPEG at quality 100 in memory, writes those bytes to disk
     * and uploads the written file. Nothing happens when filePath is null.
     */
    private fun addImage(bitmap: Bitmap, filePath: String?) {
        val imageList: ArrayList<ImageResponse> = ArrayList()
        filePath?.let {
            val file = File(it)
            val bytes = ByteArrayOutputStream()
            val scaled = scaleBitmap(bitmap)
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val byteArray = bytes.toByteArray()
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // On API 29 and below the scaled JPEG overwrites the source image at filePath.
                val fileOutputStream = FileOutputStream(filePath)
                fileOutputStream.write(byteArray)
                fileOutputStream.flush()
                fileOutputStream.close()
                uploadImage(filePath, file, imageList)
            } else {
                // Android 11 and above: write into the app's own files directory
                val otpImageFile = getFileToTakePhoto()
                val stream = FileOutputStream(otpImageFile)
                stream.write(byteArray)
                stream.flush()
                stream.close()
                // Upload only happens if a target file could be obtained.
                otpImageFile?.let {
                    uploadImage(it.path, it, imageList)
                }
            }
        }
    }

    /**
     * Sets the row's fileUri before the upload call, because uploadImages receives the whole row.
     * It then shows a local preview entry right away, replacing the row's file list; the server's
     * answer arrives later through fileResponseLiveData.
     */
    private fun uploadImage(it1: String, file: File, imageList: ArrayList<ImageResponse>) {
        fileList[clickPosition]?.fileUri = it1
        showLoader()
        viewModel.uploadImages(fileList[clickPosition])
        imageResponse = ImageResponse(null, null, null, true).apply {
            this.fileName = System.currentTimeMillis().toString()
            this.fileUrl = file.absolutePath
            imageList.add(this)
        }
        fileList[clickPosition]?.file = imageList
        fileListAdapter.notifyItemChanged(clickPosition)
    }

    /**
     * Returns a fresh file such as files/fileImage/filephoto<millis>.jpeg in app-private storage.
     * It returns null if the folder cannot be created or createNewFile reports false. If creation
     * throws, the stack trace is printed and the File is still returned.
     */
    fun getFileToTakePhoto(): File? {
        val dir = File(requireContext().filesDir, "fileImage")
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null
            }
        }
        val fileName = "filephoto" + System.currentTimeMillis() + ".jpeg"
        val imageFile = File(dir, fileName)
        if (!imageFile.exists()) {
            try {
                if (!imageFile.createNewFile()) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return imageFile
    }
}
