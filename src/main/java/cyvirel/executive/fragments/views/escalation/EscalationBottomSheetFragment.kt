/*
 * Presents one escalation in a bottom sheet where the user can change its status, add a remark and
 * a follow-up date and time, and attach photos before submitting the update. The escalation comes
 * from the arguments or saved state in onViewCreated, and onActivityCreated then uses its id to
 * list that escalation's existing photos from Firebase Storage. Gallery or camera results arrive
 * in onActivityResult and are uploaded through addImage, and deleteNewPhoto removes a photo from
 * storage and then from the shared imageList. Status choices are fetched lazily through
 * HomeViewModel. updateEscalation turns the view state, statusID and imageList into a parameter
 * map for EscalationViewModel, whose result dismisses the sheet on success.
 */
package cyvirel.executive.fragments.views.escalation

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask
import com.google.firebase.storage.UploadTask

import cyvirel.driver.view.adapter.CarPhotoAdapter
import cyvirel.driver.view.interfaces.NewPhotoListener
import cyvirel.executive.R
import cyvirel.executive.base.BaseBottomSheetFragment
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.fragments.interfaces.ImageViewListener
import cyvirel.executive.fragments.viewmodel.EscalationViewModel
import cyvirel.executive.fragments.viewmodel.HomeViewModel
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.escalation.EscalationDetailModel
import cyvirel.executive.models.eventbus.DateSelectedEvent
import cyvirel.executive.models.eventbus.EscalationStatusEvent
import cyvirel.executive.models.eventbus.EscalationUpdatedEvent
import cyvirel.executive.models.orders.response.CarImage
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.setSafeOnClickListener

import java.io.File
import java.io.FileDescriptor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Bottom-sheet fragment that acts as the photo adapter's NewPhotoListener and ImageViewListener,
 * so CarPhotoAdapter calls back into it to delete a photo.
 */
class EscalationBottomSheetFragment : BaseBottomSheetFragment(), NewPhotoListener, ImageViewListener {

    override fun fragmentLayout(): Int {
        return R.layout.fragment_escalation_bottom_sheet
    }

    /**
     * Both view models are supplied by Koin and scoped to this fragment, so their LiveData are
     * observed in setObserver with the fragment as owner.
     */
    private val escalationViewModel by viewModel<EscalationViewModel>()
    private val homeViewModel by viewModel<HomeViewModel>()

    /**
     * Escalation being edited, read from arguments on first creation and from the saved bundle
     * after recreation; its escalationId names the storage folder and is sent as escalation_id.
     */
    private var escalationModel: EscalationDetailModel? = null
    /**
     * Controls whether the status label and the status value are shown; it is saved and restored
     * together with the model.
     */
    private var showStatus: Boolean = false

    /**
     * Adapter over imageList; it is created in onViewCreated, which must run before any storage
     * callback calls notifyDataSetChanged on it.
     */
    lateinit var imageAdapter: CarPhotoAdapter
    /**
     * Camera target file and its content URI are kept in fields between openCamera and
     * onActivityResult, because the capture result intent does not carry them back.
     */
    protected var photoFile: File? = null
    /**
     * Storage folder for this escalation's photos; listing, upload and the reference for each new
     * image all hang off it, so it is null until onActivityCreated runs.
     */
    private var photosRef: StorageReference? = null
    /**
     * Every photo shown and later sent with the update, both the ones listed from storage and the
     * ones uploaded here; entries are only added after storage confirms the object exists.
     */
    private val imageList: MutableList<CarImage> = mutableListOf()
    protected var photoURI: Uri? = null
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    protected val GALLERY_CODE = 100
    protected val CAMERA_CODE = 101

    /**
     * Parallel lists filled together from the status response, so index i of the names matches
     * index i of the ids when the user picks from the dialog.
     */
    private var statusesToBeShownList = ArrayList<String>()
    private var statusesIdsToBeShownList = ArrayList<Long>()
    /**
     * Status id sent as status_id; it starts as the escalation's current status and is replaced
     * when a status is picked from the list dialog.
     */
    private lateinit var statusID: String

    companion object {
        /**
         * Pattern for the date part of the follow-up text; showTimePicker then appends the time,
         * for example 9:30 becomes " 9:30:00" after the date.
         */
        const val DATE_PICKER = "yyyy-MM-dd"
    }
    /**
     * Keeps the model and the status flag across recreation so onViewCreated can restore them
     * without the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("escalation_model", escalationModel)
        outState.putBoolean("SHOW_STATUS", showStatus)
        super.onSaveInstanceState(outState)
    }

    /**
     * Restoration prefers the saved bundle over the arguments, so a recreated sheet keeps its
     * state; with neither, it shows an error and pops the activity's back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        view.findViewById<RecyclerView>(R.id.escalationImageRv).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // imageList is passed in directly, so later changes to the list show once
        // notifyDataSetChanged is called.
        imageAdapter = CarPhotoAdapter(imageList, this, 0, this, )
        imageAdapter.restrictWidth = true
        // Thumbnail width comes from the resource in pixels when the activity's resources are
        // reachable, otherwise 150 is used.
        imageAdapter.widthToBeSet = if(activity?.resources != null) activity?.resources?.getDimensionPixelSize(R.dimen.hundred_twenty_dp)!! else 150
        view.findViewById<RecyclerView>(R.id.escalationImageRv).adapter = imageAdapter
        // Saved state means recreation, so the visibility of the status views is rebuilt from the
        // saved flag instead of the arguments.
        if (savedInstanceState != null) {
            escalationModel = savedInstanceState.getParcelable("escalation_model")
            showStatus = savedInstanceState.getBoolean("SHOW_STATUS", false)
            view.findViewById<AppCompatTextView>(R.id.statusTag).visibility = if (showStatus) View.VISIBLE else View.GONE
            view.findViewById<AppCompatTextView>(R.id.escalationStatus).visibility = if (showStatus) View.VISIBLE else View.GONE
        } else {
            if (arguments != null) {
                escalationModel = arguments?.getParcelable("escalation_model")
                showStatus = arguments?.getBoolean("SHOW_STATUS", false) ?: false
                if (!showStatus) {
                    view.findViewById<AppCompatTextView>(R.id.statusTag).visibility = View.GONE
                    view.findViewById<AppCompatTextView>(R.id.escalationStatus).visibility =
                        View.GONE
                } else {
                    view.findViewById<AppCompatTextView>(R.id.statusTag).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.escalationStatus).visibility =
                        View.VISIBLE
                }
            } else {
                // Without arguments there is no escalation to edit, so the sheet reports an error
                // and removes itself from the back stack.
                val errorMessage: String =
                    getString(R.string.sorry_error_occurred)
                CommonUtils.showToast(activity, errorMessage)
                activity?.supportFragmentManager?.popBackStack()
            }
        }
        view.findViewById<AppCompatTextView>(R.id.escalationStatus).text =
            escalationModel?.statusObj?.name ?: ""
        // Seeds statusID from the current status so an update that keeps the status still sends an
        // id.
        statusID = escalationModel?.statusObj?.id.toString()

        // Listeners and observers are attached only after the model and the views are ready, since
        // their handlers read both.
        setSafeClickListeners()
        setObserver()
    }

    /**
     * Wires the four interactive views; setSafeOnClickListener is used for each of them.
     */
    private fun setSafeClickListeners() {
        requireView().findViewById<AppCompatTextView>(R.id.followupDateTime).setSafeOnClickListener{
            showDatePicker()
        }
        requireView().findViewById<AppCompatImageView>(R.id.add_image).setSafeOnClickListener {
            // imagesLoader stays visible until the initial storage listing finishes, so adding is
            // blocked until the existing photos are in imageList.
            if (requireView().findViewById<ProgressBar>(R.id.imagesLoader).visibility == View.VISIBLE) {
                CommonUtils.showToast(activity, "Please wait till we fetch all images")
            } else {
                openGalleryAndCamera()
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.updateEscalationBtn).setSafeOnClickListener { updateEscalation() }
        // The status list is fetched only on the first tap; the observer fills the lists and opens
        // the dialog, and later taps reuse the cached lists. If no status is marked for display,
        // the lists stay empty and the next tap fetches again.
        requireView().findViewById<AppCompatTextView>(R.id.escalationStatus).setSafeOnClickListener {
            if(statusesToBeShownList.isEmpty()) {
                requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.VISIBLE
                homeViewModel.fetchEscalationStatus()
            }
            else
                showStatusDialogList()
        }
    }

    /**
     * Item index 0 opens the gallery and index 1 the camera, matching the order of the items
     * array.
     */
    fun openGalleryAndCamera(){
        val items: Array<String> = arrayOf("Gallery", "Camera")
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Pick Image")
        builder.setItems(items) { dialog, item ->
            when(item) {
                0 -> openGallery()
                1 -> openCamera()
            }
        }
        builder.show()
    }

    /**
     * Launches the camera only when some app can handle ACTION_IMAGE_CAPTURE; the photo is written
     * to a private file shared through FileProvider.
     */
    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            photoFile = getFileToTakePhoto()
            if (photoFile != null) {
                // Any file already at that path is deleted so the camera app writes to an empty
                // target.
                if (photoFile!!.exists()) photoFile!!.delete()
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider authority the app declares for getUriForFile to succeed.
                photoURI = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().packageName + ".provider",
                    photoFile!!
                )

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The camera app needs write permission on the content URI to save the full-size
                // image into photoFile.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                try {
                    startActivityForResult(takePictureIntent, CAMERA_CODE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Creates a uniquely named file under filesDir/images; it returns null if the folder cannot be
     * created or createNewFile returns false, but still returns the file when createNewFile
     * throws.
     */
    private fun getFileToTakePhoto(): File? {
        val imageFileFolder = File(requireContext().filesDir, "images")
        if (!imageFileFolder.exists() && !imageFileFolder.mkdirs()) {
            return null
        }
        // The name includes the current time in milliseconds, so each capture gets its own file.
        val pictureFileName = "photo" + System.currentTimeMillis() + ".jpeg"
        val pictureFile = File(imageFileFolder, pictureFileName)
        if (!pictureFile.exists()) {
            try {
                if (!pictureFile.createNewFile()) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return pictureFile
    }

    private fun openGallery() {
        startActivityForResult(getPickImageIntent(), GALLERY_CODE)
    }

    /**
     * Wraps an ACTION_PICK over external images in a chooser titled with the chooseFromGallery
     * string.
     */
    private fun getPickImageIntent(): Intent {
        return Intent.createChooser(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            getString(
                R.string.chooseFromGallery
            )
        )
    }

    /**
     * Decodes the picked image through a read-only file descriptor and closes it afterwards; the
     * result is null when BitmapFactory cannot decode the content.
     */
    private fun getBitmapFromUri(uri: Uri): Bitmap? {
        val parcelFileDescriptor: ParcelFileDescriptor? =
            requireActivity().contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor: FileDescriptor? = parcelFileDescriptor?.fileDescriptor
        val image: Bitmap? = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor?.close()
        return image
    }

    /**
     * Copies the picked content into a timestamped cache file and returns its path; it returns
     * null when no input stream opens or any copy step throws, and use closes both streams.
     */
    private fun copyToCacheFile(uri: Uri): String? {
        return try {
            val file = File(requireContext().cacheDir, "gallery" + System.currentTimeMillis() + ".jpg")
            val input = requireContext().contentResolver.openInputStream(uri) ?: return null
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }


    /**
     * Runs after onViewCreated, so escalationModel is already set when its escalationId builds the
     * folder path below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val storage = FirebaseStorage.getInstance("gs://your-project-id.appspot.com")
        val storageRef: StorageReference = storage.reference
        // Every photo of an escalation lives under cr_app_data/escalation_images/ followed by its
        // escalationId, and uploads in addImage go to the same folder.
        photosRef =
            storageRef.child("cr_app_data/escalation_images/" + escalationModel?.escalationId)
        // listAll returns the objects in the folder, and every one found is added to imageList
        // once the listing succeeds.
        val task = photosRef?.listAll()
        task?.addOnSuccessListener { listResult ->
            if (requireView().findViewById<ProgressBar>(R.id.imagesLoader) != null) {
                requireView().findViewById<ProgressBar>(R.id.imagesLoader).visibility = View.GONE
            }
            val items = listResult.items
            // With no objects only a log line is written; imagesLoader was already hidden above,
            // so adding and updating are unblocked either way.
            if (!items.isEmpty()) {
                try {
                    for (ref in items) {
                        imageList.add(CarImage(ref, "", File(""), null))
                        imageList.size
                    }
                    imageAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            } else {
                Timber.tag("FirebaseStorage").d("no escalation photos found")
            }
        }?.addOnFailureListener { exception ->
            requireView().findViewById<ProgressBar>(R.id.imagesLoader).visibility = View.GONE
            Timber.tag("FirebaseStorage").e(exception)
        }
        // With no folder reference no listing runs, so the loader is hidden here to unblock adding
        // and updating.
        if (task == null) {
            requireView().findViewById<ProgressBar>(R.id.imagesLoader).visibility = View.GONE
            Timber.tag("FirebaseStorage").d("task null")
        }
    }

    /**
     * On show, the sheet is forced fully expanded and made hideable, so it opens at full height
     * and can still be swiped away.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener {
            val d = it as BottomSheetDialog
            val bottomSheet: FrameLayout = d.findViewById(R.id.design_bottom_sheet)!!
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            BottomSheetBehavior.from(bottomSheet).isHideable = true
            BottomSheetBehavior.from(bottomSheet)
        }
        return dialog
    }

    /**
     * Handles only RESULT_OK results for the two request codes; cancelled picks and captures leave
     * everything unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The gallery result is resolved to a file path through the DATA column, or to a copy in
        // the cache when that path is missing or unreadable, and that path is what gets uploaded.
        // The bitmap only has to decode.
        if (requestCode == GALLERY_CODE && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            var filePath: String? = null
            // A gallery result with RESULT_OK is expected to carry the picked image URI in data.
            val selectImage = data.data!!
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor? = requireContext().contentResolver.query(
                selectImage,
                filePathColumn, null, null, null
            )
            if (cursor != null) {
                // The cursor must be moved to the first row before getString can read the DATA
                // column.
                cursor.moveToFirst()
            }
            val columnIndex: Int? = cursor?.getColumnIndex(filePathColumn[0])
            // getColumnIndex gives -1 when the provider has no DATA column, and an empty cursor
            // has no row, so in both cases filePath stays null.
            if (columnIndex != null && columnIndex >= 0 && cursor!!.count > 0) filePath = cursor.getString(columnIndex)
            // A missing or unreadable path falls back to a cache copy, so the upload always reads
            // from a plain file.
            if (filePath == null || !File(filePath).canRead()) filePath = copyToCacheFile(selectImage)
            if (filePath != null) {
                // The bitmap is decoded from the original URI; addImage uploads the file at
                // filePath, and the bitmap only gates the upload.
                val bmp: Bitmap? = getBitmapFromUri(selectImage)
                if (bmp != null) {
                    if (filePath != null) {
                        addImage(bmp, filePath)
                    }
                }
            }
            // The cursor is closed after all reads, whether or not a path was found.
            if (cursor != null) {
                cursor.close()
            }
        } else if (requestCode == CAMERA_CODE && resultCode == AppCompatActivity.RESULT_OK) {
            try {
                // photoURI and photoFile were set in openCamera before the capture started; the
                // camera wrote into photoFile through that URI.
                if (photoURI != null) {
                    val file = photoFile
                    if (file != null) {
                        // Decoding checks the captured image is readable, and any exception from
                        // it is shown to the user as a toast with its message.
                        val bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, photoURI)
                        addImage(bitmap, file.path)
                    }
                }

            } catch (e: Exception) {
                e.message?.let { CommonUtils.showToast(requireContext(), it, true) }
            }
        }
    }

    /**
     * Uploads the file to photosRef under a timestamped name such as 1712345678901.jpg and, only
     * after storage confirms, appends the new reference to imageList.
     */
    private fun addImage(bmp: Bitmap, filePath: String) {
        val file = File(filePath)
        requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.VISIBLE
        // The object name is the current time in milliseconds plus ".jpg", so two uploads in the
        // same millisecond would share a name.
        val fileName = Calendar.getInstance().timeInMillis.toString() + ".jpg"
        val photoRef = photosRef?.child(fileName)
        val uploadTask: StorageTask<UploadTask.TaskSnapshot>? = photoRef?.putFile(Uri.fromFile(file))
        // The callbacks can fire after the sheet's view is gone; requireView then throws, and the
        // catch drops the UI update.
        uploadTask?.addOnSuccessListener {
            try {
                requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE
                imageList.add(CarImage(photoRef, "", File(""), null))
                imageList.size
                imageAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }?.addOnFailureListener { exception ->
            try {
                Timber.tag("FirebaseStorage").e(exception)
                requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE

                val errorMessage: String =
                    getString(R.string.sorry_error_occurred)
                CommonUtils.showToast(activity, errorMessage)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Opens a date picker preset to today; choosing a date writes it as yyyy-MM-dd and then opens
     * the time picker, which appends to that text.
     */
    private fun showDatePicker() {
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        activity?.let {
            val datePickerDialog = DatePickerDialog(
                it,
                DatePickerDialog.OnDateSetListener { _, year1, month1, dayOfMonth ->
                    if (requireView().findViewById<AppCompatTextView>(R.id.followupDateTime) != null) {
                        val selectedDate = java.util.Calendar.getInstance()
                        selectedDate.set(java.util.Calendar.YEAR, year1)
                        // The picker's month is zero-based like Calendar.MONTH, so it is stored
                        // without adjustment.
                        selectedDate.set(java.util.Calendar.MONTH, month1)
                        selectedDate.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth)

                        val sdf = SimpleDateFormat(DATE_PICKER, Locale.getDefault())
                        requireView().findViewById<AppCompatTextView>(R.id.followupDateTime).text =
                            sdf.format(selectedDate.time)

                        // after the date, ask for the time of day
                        showTimePicker()
                    }
                }, year, month, day
            )
            datePickerDialog.show()
        }
    }

    /**
     * Appends the chosen 24-hour time to whatever the follow-up view shows, without zero padding:
     * 9:05 is appended as "9:5:00".
     */
    private fun showTimePicker() {
        val calendar: Calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        activity?.let {
            val timePickerDialog = TimePickerDialog(
                it,
                TimePickerDialog.OnTimeSetListener { _, hour1, minute1 ->
                    val stringTime =
                        requireView().findViewById<AppCompatTextView>(R.id.followupDateTime)
                            .text.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.followupDateTime).text =
                        "$stringTime $hour1:$minute1:00"
                },
                hour,
                minute,
                true
            )
            timePickerDialog.setTitle("Select Time")
            timePickerDialog.show()
        }
    }

    /**
     * Both observers hide fragmentMaterialLoader first, because every request that shows it ends
     * in one of these two results.
     */
    private fun setObserver() {
        // A successful update notifies other screens through EventBus with EscalationUpdatedEvent
        // and closes the sheet; a failure keeps the sheet open with the error shown.
        escalationViewModel.postEscalationLiveData().observe(this, EventObserver {
            requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, "Escalation updated successfully")
                    EventBus.getDefault().post(EscalationUpdatedEvent())
                    dismiss()
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })
        // Fills the parallel status lists from the fetched statuses and opens the picker right
        // away, so the user's first tap ends in the dialog.
        homeViewModel.fetchEscalationStatusListLiveData.observe(this, EventObserver{
            requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE
            when (it) {
                is ResultState.Success -> {
                    // The safe cast gives null when the data is not a list, and that case is
                    // reported as a general error.
                    val statusList: List<StatusObj>? = it.data as? List<StatusObj>
                    if (statusList != null) {
                        for (status in statusList) {
                            // Only statuses with isDisplay equal to 1 are offered; a null name
                            // becomes an empty string and a null id becomes 0.
                            if (status.isDisplay == 1) {
                                statusesToBeShownList.add(status.name ?: "")
                                statusesIdsToBeShownList.add(status.id ?: 0L)
                            }
                        }
                        showStatusDialogList()
                    } else {
                        val errorMessage: String =
                            getString(R.string.sorry_error_occurred)
                        CommonUtils.showToast(activity, errorMessage)
                    }
                }
                is ResultState.Failure -> CommonUtils.showToast(activity, it.errorMessage)
            }
        })
    }

    /**
     * Copies the status names into an array for the single-choice dialog; no item is preselected
     * because the checked index is -1.
     */
    private fun showStatusDialogList() {
        if (activity != null) {
            var list = Array(statusesToBeShownList.size){""}
            var index = 0
            for (status in statusesToBeShownList) {
                list[index] = status
                index++
            }
            val builder: android.app.AlertDialog.Builder = android.app.AlertDialog.Builder(activity!!)
            builder.setTitle("Choose a status")
            // The chosen index selects both the id and the name from the parallel lists, so those
            // lists must stay in the same order.
            builder.setSingleChoiceItems(list, -1) { dialog, which ->
                statusID = statusesIdsToBeShownList[which].toString()
                requireView().findViewById<AppCompatTextView>(R.id.escalationStatus).text =
                    statusesToBeShownList[which]
                dialog.dismiss()
            }

            // Cancel closes the dialog and leaves statusID and the shown status unchanged.
            builder.setNegativeButton(
                "Cancel"
            ) { dialog, which -> dialog.cancel() }

            val alertDialog = builder.create()
            alertDialog.show()
        }

    }

    /**
     * Checks the preconditions, builds the request parameters from the views, statusID and
     * imageList, then shows the loader and submits; the observer handles the result.
     */
    private fun updateEscalation() {
            // Submitting while the initial listing is still running would send an incomplete image
            // list, so it is refused.
            if (requireView().findViewById<ProgressBar>(R.id.imagesLoader).visibility == View.VISIBLE) {
                CommonUtils.showToast(activity, "Please wait while we fetch the images")
                return
            }
            // A remark is required; an empty remark stops the update before any request is made.
            if (requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString().toString().isEmpty()) {
                CommonUtils.showToast(activity, "Please enter a remark")
                return
            }
            // Missing escalation or order ids are sent as empty strings.
            val params: HashMap<String, String> = HashMap()
            params["escalation_id"] = escalationModel?.escalationId ?: ""
            params["remark"] =
                requireView().findViewById<AppCompatEditText>(R.id.remark).text.toString()
            params["order_id"] = escalationModel?.orderId ?: ""
            params["status_id"] = statusID
            var profileUrlStr = StringBuilder("")
            var profileNameStr = StringBuilder("")
            // Image paths and names are joined with a leading comma each, and that first comma is
            // removed below. For the path /cr_app_data/escalation_images/42/1712.jpg, the url
            // entry is cr_app_data/escalation_images/42/1712.jpg and the name entry is 1712.jpg.
            if (imageList.size > 0) {
                for (image in imageList) {
                    if(image.imageRef == null) {
                        continue
                    }
                    // Storage paths start with "/", so substring(1) drops it.
                    profileUrlStr.append(",").append(image.imageRef?.path?.substring(1))
                    profileNameStr.append(",")
                        .append(image.imageRef?.path?.substring(image.imageRef?.path?.lastIndexOf("/")!! + 1))
                }
            }
            // With no images, both strings stay empty and are sent as empty values.
            if (profileUrlStr.isNotEmpty()) {
                profileUrlStr.deleteCharAt(0)
            }
            if (profileNameStr.isNotEmpty()) {
                profileNameStr.deleteCharAt(0)
            }
            params["image_urls"] = profileUrlStr.toString()
            params["image_names"] = profileNameStr.toString()
            val followupTime =
                requireView().findViewById<AppCompatTextView>(R.id.followupDateTime).text.toString()
            // The follow-up time is sent only when the user picked one, meaning the text is
            // neither empty nor the follow_up_time placeholder.
            if (followupTime.isNotEmpty() && followupTime != getString(R.string.follow_up_time)) {
                params["followup_time"] = followupTime
            }
            requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility =
                View.VISIBLE
            escalationViewModel.updateEscalation(params)
        }

    /**
     * An EscalationStatusEvent tagged with the status_list string only changes the shown status
     * name, and a DateSelectedEvent opens the time picker.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        if (event is EscalationStatusEvent && event.str == getString(R.string.status_list)) {
            requireView().findViewById<AppCompatTextView>(R.id.escalationStatus).text =
                event.getName()
        } else if (event is DateSelectedEvent) {
            showTimePicker()
        }
    }

    /**
     * Asks for confirmation, then deletes the storage object first and removes the entry from
     * imageList only after the deletion succeeds, so the list matches storage.
     */
    override fun deleteNewPhoto(position: Int, select: Int) {
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialogBuilder.setTitle(getString(R.string.delete_image))
        alertDialogBuilder.setMessage(getString(R.string.delete_image_dialogue_msg))
        // Delete and Cancel share this listener; only -1, the value of
        // DialogInterface.BUTTON_POSITIVE, starts a deletion, and Cancel falls to the early
        // return.
        val listener = DialogInterface.OnClickListener { _, which ->
            if (which == -1 && position <= imageList.size) {
                // Deletion acts on the storage reference held by the entry at the adapter's
                // position.
                val task = imageList[position].imageRef?.delete()
                requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.VISIBLE
                task?.addOnSuccessListener {
                    requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE
                    try {
                        // The entry is removed by position when storage confirms; if the view is
                        // gone the exception is swallowed.
                        imageList.removeAt(position)
                        imageAdapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }?.addOnFailureListener {
                    requireView().findViewById<ProgressBar>(R.id.fragmentMaterialLoader).visibility = View.GONE
                    Timber.tag("FirebaseStorage").e(it)
                }
            } else {
                return@OnClickListener
            }
        }
        // Delete is the positive button, which gives -1 as which, and Cancel is neutral, so the
        // shared listener can tell them apart.
        alertDialogBuilder.setPositiveButton(getString(R.string.delete), listener)
        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), listener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }
    override fun ImageShow(position: Int, oldPhotoAdapter: Int) {
    }
}
