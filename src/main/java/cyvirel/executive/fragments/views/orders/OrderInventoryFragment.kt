/*
 * Records a car inventory for one order and keeps its photos in Firebase Storage. When the
 * inventory first loads from the shared InventoryViewModel, setData fills the document, battery
 * and item checklists, the counters, the fuel gauge and the remarks, lists the stored photos under
 * an order-specific Storage path, and downloads a voice recording for playback. The user's taps
 * change the list models in place, and photos picked from the gallery or camera are compressed
 * into byte arrays and counted as pending. saveInventory checks the input and builds the multipart
 * parts. It uploads pending pre-service photos, then post-service ones, and each finished upload
 * appends its path to a comma-joined string. hitApi sends the request only once both upload flags
 * are set, then posts or updates depending on the loaded id.
 */
package cyvirel.executive.fragments.views.orders

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.StorageTask

import cyvirel.driver.fragments.eventbus.SignatureEvent
import cyvirel.driver.view.adapter.CarPhotoAdapter
import cyvirel.driver.view.interfaces.NewPhotoListener
import cyvirel.executive.R
import cyvirel.executive.api.model.InventoryItemsModel
import cyvirel.executive.base.BaseEventBusModel
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.adapters.orders.ClusterPhotoAdapter
import cyvirel.executive.fragments.adapters.orders.ItemsViewAdapter
import cyvirel.executive.fragments.interfaces.ImageViewListener
import cyvirel.executive.fragments.viewmodel.InventoryViewModel
import cyvirel.executive.fragments.views.orders.CustomDialog.ImagePreviewDialog
import cyvirel.executive.models.orders.response.CarImage
import cyvirel.executive.models.orders.response.Inventory
import cyvirel.executive.models.orders.response.OrderModel
import cyvirel.executive.network.ServerResponse
import cyvirel.executive.state.ResultPositionState
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.CommonUtils.createPartFromString
import cyvirel.executive.utils.CommonUtils.showToast
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import cyvirel.executive.utils.FragmentTransactionUtil
import cyvirel.executive.utils.ManagePermissions

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Calendar

import kotlin.math.roundToInt

import okhttp3.RequestBody

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

class OrderInventoryFragment : BaseFragment(), NewPhotoListener, ImageViewListener {

    /**
     * Read from the "order_model" argument; its fleet, car and order ids build the Storage paths
     * and the request parts.
     */
    private var orderModel: OrderModel? = null
    private var oldPhotosRef: StorageReference? = null
    /**
     * Root of this order's job card image folder. oldPhotosRef, newPhotosRef and clusterImageRef
     * are its children, all assigned in setData, so they stay null until the inventory has loaded.
     */
    private var photosRef: StorageReference? = null
    private var newPhotosRef: StorageReference? = null
    /**
     * Single recording file for the order, downloaded in setData into outputFile.
     */
    private var voiceRecordRef: StorageReference? = null
    private var signatureFileRef: StorageReference? = null
    private var clusterImageRef: StorageReference? = null
    /**
     * Comma-joined stored names and paths for pre- and post-service photos. Every append writes
     * "," before the entry, so two photos a.jpg and b.jpg give ",a.jpg,b.jpg", and hitApi drops
     * that first comma before sending.
     */
    private var preImageNames: java.lang.StringBuilder = java.lang.StringBuilder("")
    private var preImageUrls: java.lang.StringBuilder = java.lang.StringBuilder("")
    private var postImageNames: java.lang.StringBuilder = java.lang.StringBuilder("")
    private var postImageUrls: java.lang.StringBuilder = java.lang.StringBuilder("")
    /**
     * Raw battery text from the loaded inventory, compared against each brand name while ignoring
     * case.
     */
    private var batteryInfo: String = ""
    private lateinit var managePermissions: ManagePermissions
    /**
     * Index of the highest lit fuel gauge row. Zero fails checkValidation, and the value is sent
     * as a double such as "6.0".
     */
    private var selectedFuelReading = 0
    /**
     * Backing list of adapterNewPhoto. Entries whose imageRef is null are local photos still
     * waiting for upload.
     */
    private var postServiceCarPhotoList: MutableList<CarImage> = arrayListOf()
    /**
     * Backing list of adapterOldPhoto; pending entries have a null imageRef, as in the
     * post-service list.
     */
    private var preServicePhotoList: MutableList<CarImage> = arrayListOf()
    private lateinit var progressDialog: ProgressDialog
    /**
     * Checklist models shown by the three ItemsViewAdapter grids. Each adapter holds these exact
     * list instances, so the lists are cleared and refilled rather than reassigned.
     */
    private var carDocumentsList: MutableList<InventoryItemsModel> = arrayListOf()
    private var inventoryList: MutableList<InventoryItemsModel> = arrayListOf()
    private var batteryList: ArrayList<InventoryItemsModel> = arrayListOf()

    /**
     * Cluster photos found under ClusterSnapshots; they are only listed and shared, never uploaded
     * from here.
     */
    private var clusterImages: ArrayList<CarImage> = arrayListOf()
    private lateinit var adapterOldPhoto: CarPhotoAdapter
    private lateinit var adapterNewPhoto: CarPhotoAdapter
    private lateinit var clusterPhotoAdapter: ClusterPhotoAdapter
    /**
     * Picks the target list in addImage: 1 sends the photo to the pre-service list, and any other
     * value, including the initial -1, sends it to the post-service list.
     */
    private var oldOrNewPicClick: Int = -1
    private lateinit var adapterInventoryItem: ItemsViewAdapter
    private lateinit var adapterInventoryDocument: ItemsViewAdapter
    private lateinit var adapterBattery: ItemsViewAdapter
    private var storage: FirebaseStorage? = null
    private var storageRef: StorageReference? = null
    private var outputFile = ""
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Main-thread handler that drives updateTextTask. It is created before initViews, because play
     * taps post to it.
     */
    lateinit var mainHandler: Handler
    /**
     * Fuel reading from the server, scaled to the gauge's 0 to 10 rows in setData.
     */
    private var fuelMeter: Double = 0.0
    /**
     * Null until the first load succeeds, which is what makes onResume fetch. An id of 0 makes
     * hitApi post a new inventory, and any other id makes it update.
     */
    private var inventoryModel: Inventory? = null
    /**
     * Upload gates: hitApi sends nothing until both Uploaded flags are true, and it resets them
     * after sending. The UpdateList counters hold how many photos are still pending; addImage
     * raises them, and upload success or deleting a local photo lowers them.
     */
    private var isNewCarPhotoUploaded: Boolean = false
    private var isNewCarPhotoUpdateList: Int = 0
    private var isOldCarPhotoUploaded: Boolean = false
    private var isOldCarPhotoUpdateList: Int = 0
    /**
     * Running byte totals for the progress dialog. The fileByteSize values add up every pending
     * compressed photo, and the totalProgress values add up the bytes of finished uploads. The
     * three values reset after a successful save.
     */
    private var fileByteSizePostPics = 0.0
    private var fileByteSizePrePics = 0.0
    private var totalProgressPrePics = 0.0
    private var totalProgressPostPics = 0.0
    /**
     * Photos added locally in this session, in either list, each carrying a FileProvider Uri.
     * Sharing prefers this list over the two photo lists.
     */
    private var carOldNewPics: ArrayList<CarImage> = arrayListOf()
    /**
     * Once per second it moves the seek bar to the player position in whole seconds and posts
     * itself again. It only stops through removeCallbacks on pause, and because it uses
     * mediaPlayer!!, it may only be posted after a player exists.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            val currentPosition = mediaPlayer!!.currentPosition / 1000
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = currentPosition
            mainHandler.postDelayed(this, 1000)
        }
    }
    /**
     * Glide target that keeps the loaded signature bitmap in bitmap and shows it in signatureIV.
     */
    private val signatureRef = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            bitmap = resource
            requireView().findViewById<AppCompatImageView>(R.id.signatureIV).setImageBitmap(bitmap)
        }
    }
    /**
     * Glide target that shows a loaded cluster meter image in ivClusterMeter.
     */
    private val clusterMeterTarget = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            requireView().findViewById<ImageView>(R.id.ivClusterMeter).setImageBitmap(resource)
        }
    }

    companion object {
        /**
         * permissionsRequestCode goes to ManagePermissions. MAX_IMAGES is the per-list photo limit
         * in checkValidation: 30 photos pass and 31 are rejected.
         */
        const val permissionsRequestCode = 123
        const val MAX_IMAGES = 30
    }

    /**
     * Permissions that ManagePermissions checks before the signature screen opens.
     */
    val list = listOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Koin's sharedViewModel gets the activity-scoped instance, so the load, save and parking-area
     * results arrive through a ViewModel shared with the host activity.
     */
    private val inventoryViewModel: InventoryViewModel by sharedViewModel()
    private var signatureFile: File? = null
    private var bitmap: Bitmap? = null
    /**
     * Set-up order matters here. setAdapter must run before setStaticData, which notifies the
     * adapters, and before initViews, which wires clicks on views the grids live beside;
     * initPermission creates progressDialog before any upload can show it.
     */
    override fun onFragmentViewHolderCreated(
        viewHolder: BaseFragment.BaseFragmentViewHolder,
        bundle: Bundle?
    ) {
        super.onFragmentViewHolderCreated(viewHolder, bundle)
        arguments?.let {
            orderModel = it.getParcelable<OrderModel>("order_model") as OrderModel
        }
        setObserver()
        initPermission()
        setAdapter()
        setStaticData()
        setSeekBarListener()
        // The handler must exist before any play tap or onPause call, since both reach
        // mainHandler.
        mainHandler = Handler(Looper.getMainLooper())
        initViews()
    }

    /**
     * Single-choice dialog for the parking area. checkedItem starts at 0, so pressing OK without
     * touching the list writes the first entry into etOtherParkedArea; Cancel leaves the field
     * unchanged.
     */
    private fun showRadioButtonDialog(result: Array<String>) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.text_car_parking_area))
        var checkedItem = 0
        builder.setSingleChoiceItems(result, checkedItem) { _, which ->
            checkedItem = which
        }

        builder.setPositiveButton("OK") { _, _ ->
            requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).text =
                result[checkedItem]
        }

        builder.setNegativeButton("Cancel", null)

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Fixed path in the app's files directory. Each download in setData writes the recording
     * there, over any earlier copy.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        outputFile = "${requireContext().filesDir?.absolutePath}/recording.3gp"
    }

    /**
     * On the first resume no inventory is held yet, so it shows the loader and requests one, and
     * the parking-row visibility is left to setStaticData. On later resumes it only shows or hides
     * the parking rows, hiding them for other countries or arrival mode 2.
     */
    override fun onResume() {
        super.onResume()
        when {
            inventoryModel == null -> {
                showLoader()
                inventoryViewModel.getInventoryDetail(orderModel?.orderId.toString())
            }

            (checkOtherCountry() || orderModel?.arrivalMode == 2) -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCarParkedArea).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).visibility =
                    View.GONE
            }

            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvCarParkedArea).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).visibility =
                    View.VISIBLE
            }
        }

    }


    /**
     * Fills all three checklists with unchecked defaults so the grids are usable before the server
     * reply. The battery brand list depends on checkOtherCountry or arrival mode 2, which also
     * hides the parking rows. setData later rebuilds these lists with the saved selections.
     */
    private fun setStaticData() {
        carDocumentsList.clear()
        batteryList.clear()
        inventoryList.clear()
        for (i in AppENUM.carDocuments) {
            carDocumentsList.add(InventoryItemsModel(i, false))
        }
        adapterInventoryDocument.notifyItemRangeInserted(0, carDocumentsList.size - 1)
        if (checkOtherCountry() || orderModel?.arrivalMode == 2) {
            for (i in AppENUM.malaysiaBattryBrands) {
                batteryList.add(InventoryItemsModel(i, false))
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvCarParkedArea).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).visibility =
                View.GONE
        } else {
            for (i in AppENUM.battryBrands) {
                batteryList.add(InventoryItemsModel(i, false))
            }
        }
        adapterBattery.notifyItemRangeInserted(0, batteryList.size - 1)
        for (i in AppENUM.inventoryItemsInsurance) {
            inventoryList.add(InventoryItemsModel(i, false))
        }
        adapterInventoryItem.notifyItemRangeInserted(0, inventoryList.size - 1)
    }

    /**
     * The runtime permission check runs only from API 23 (M) on, since older releases grant
     * permissions at install.
     */
    private fun initPermission() {
        progressDialog = ProgressDialog(requireContext())
        managePermissions = ManagePermissions(requireContext(), list, permissionsRequestCode)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            managePermissions.checkPermissions()
        }
    }

    /**
     * Takes the Storage instance for the configured bucket and keeps its root in storageRef;
     * setData builds every photo and recording path from that root.
     */
    private fun initViews() {
        // Create a storage reference from our app
        storage = FirebaseStorage.getInstance("gs://app-storage.example")
        storageRef = storage?.reference
        requireView().findViewById<TextView>(R.id.addPic).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.takeSignatureBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvShareCarPhoto).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.play).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addPicOld).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMinusHead)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddHead)
            .setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivMinusfloorMats)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddfloorMats)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMinuswheelCaps)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddwheelCaps)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivMinusmudFlap)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAddmudFlap)
            .setOnClickListener(this)
        setFuelMeterReadingUI()
    }

    /**
     * Rebuilds the screen from a loaded inventory. The counters, checklists, fuel gauge and text
     * fields are set synchronously, while the photo listings and the recording download fill in
     * later through asynchronous Storage callbacks.
     */
    private fun setData(jobCardDetails: Inventory?) {

        var voiceRecordTask: StorageTask<FileDownloadTask.TaskSnapshot>? = null
        jobCardDetails?.apply {
            inventoryCount?.let {
                // inventoryCount holds "label_value" pairs joined by commas, the same format
                // saveInventory writes. A pair whose label equals the head rest string and whose
                // value is "3" sets headRest to "3", and an empty value is shown as "0".
                val data = it.split(",")
                for (item in data) {
                    if (item.isNotEmpty()) {
                        val headRest = item.split("_")
                        val name = headRest[0].trim()
                        val value = headRest[1]
                        if (name.isNotEmpty()) {
                            when (name) {
                                getString(R.string.head_rest) -> requireView().findViewById<TextView>(
                                    R.id.headRest
                                ).text = (if (value.isEmpty()) "0" else value)

                                getString(R.string.floor_mats) -> requireView().findViewById<TextView>(
                                    R.id.floorMats
                                ).text = (if (value.isEmpty()) "0" else value)

                                getString(R.string.wheel_caps) -> requireView().findViewById<TextView>(
                                    R.id.wheelCaps
                                ).text = (if (value.isEmpty()) "0" else value)

                                getString(R.string.mud_flap) -> requireView().findViewById<TextView>(
                                    R.id.mudFlap
                                ).text = (if (value.isEmpty()) "0" else value)
                            }
                        }
                    }
                }
            }
            fuelMeterReading?.let {
                // Brings the stored value onto the gauge's row scale: below 1 it is multiplied by
                // 10 (0.64 becomes 6.4), and above 10 it is divided by 10 (70 becomes 7).
                fuelMeter = it.toDouble()
                if (fuelMeter < 1) {
                    fuelMeter *= 10.0
                } else if (fuelMeter > 10) {
                    fuelMeter /= 10
                }
                // Rounded row index; rows 0 through round, inclusive, are lit. For 6.4 that is 6,
                // which lights seven rows and sets selectedFuelReading to 6, the same index a tap
                // on that row gives in setFuelMeterReadingUI.
                val round = Math.round(fuelMeter.toDouble()).toInt()
                for (i in 0..round) {
                    val row = requireView().findViewById<LinearLayout>(R.id.fuelmeter)
                        .getChildAt(i) as LinearLayout
                    (row.getChildAt(1) as TextView).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.colorAccent
                        )
                    )
                    (row.getChildAt(0) as LinearLayout).setBackgroundColor(ContextCompat.getColor(requireContext(),
                        R.color.colorAccent))
                }
                selectedFuelReading = fuelMeter.roundToInt()
            }
            // Rebuilds the battery grid with only the brand matching the saved text checked.
            // Unlike setStaticData, only checkOtherCountry picks the brand list here.
            batteryInfo?.let { it ->
                batteryList.clear()
                this@OrderInventoryFragment.batteryInfo = it
                if (checkOtherCountry()) {
                    for (i in AppENUM.malaysiaBattryBrands) {
                        batteryList.add(
                            InventoryItemsModel(i,
                                this@OrderInventoryFragment.batteryInfo.equals(
                                    i,
                                    ignoreCase = true
                                )))
                    }
                    requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).visibility =
                        View.GONE
                } else {
                    // Stays true when no listed brand matches the saved text, in which case the
                    // entry at index 6 is checked and the free-text field shows the saved text.
                    var otherBattery = true
                    for (i in AppENUM.battryBrands) {
                        val matched =
                            this@OrderInventoryFragment.batteryInfo.equals(i, ignoreCase = true)

                        if (matched) {
                            otherBattery = false
                        }
                        batteryList.add(
                            InventoryItemsModel(
                                i, matched))

                    }
                    // Index 6 is the entry that onClick and saveInventory treat as the free-text
                    // brand choice.
                    if (batteryList[6].isChecked || otherBattery) {
                        batteryList[6].isChecked = true
                        requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).visibility =
                            View.VISIBLE
                        requireView().findViewById<EditText>(R.id.batteryOtherBrandsET)?.setText(batteryInfo ?: "")
                    } else {
                        requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).visibility =
                            View.GONE
                    }
                }
                adapterBattery.notifyDataSetChanged()
            }

            // Marks each master item as checked when its trimmed name appears in the saved comma
            // list. For "A, B", both A and B are checked, and saved names that are not in the
            // master list are dropped.
            inventoryItems?.let {
                inventoryList.clear()
                val list = it.split(",").map { str -> str.trim() }
                val checkedList = list
                AppENUM.inventoryItemsInsurance.forEach { value ->
                    inventoryList.add(
                        InventoryItemsModel(
                            value, checkedList.contains(value.trim())
                        )
                    )
                }
                adapterInventoryItem.notifyDataSetChanged()
            }
            // Same rebuild for the car document checklist, taken from the saved comma list.
            inventoryDocuments?.let {
                carDocumentsList.clear()
                val list = it.split(",").map { str -> str.trim() }
                val checkedList = list
                AppENUM.carDocuments.forEach { value ->
                    carDocumentsList.add(
                        InventoryItemsModel(
                            value, checkedList.contains(value.trim())
                        )
                    )
                }
                adapterInventoryDocument.notifyDataSetChanged()
            }
            requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET)
                .setText(others)
            requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET)
                .setText(initialProblem)
            val carId = orderModel?.carId
            // Folder path built from the order's ids; a null carId or orderId becomes an empty
            // segment. Photos live in three subfolders of this folder.
            photosRef =
                storageRef?.child("cr_app_data/job_card_images/Fleet-${orderModel?.fleetId}/Car-${carId ?: ""}/Order-${orderModel?.orderId ?: ""}")
            voiceRecordRef =
                storageRef?.child("cr_app_data/driver_recordings/Fleet-${orderModel?.fleetId}/Car-${carId ?: ""}/Order-${orderModel?.orderId ?: ""}/recording.3gp")

            newPhotosRef = photosRef?.child("NewCarSnapshots")
            oldPhotosRef = photosRef?.child("CarSnapshots")
            clusterImageRef = photosRef?.child("ClusterSnapshots")
            // Each stored post-service photo is added with imageRef set, so saveInventory does not
            // upload it again. Its name (after the last "/") and its path (from "cr_" on) are
            // appended to the post strings that hitApi sends. The listener runs after setData has
            // returned.
            newPhotosRef?.listAll()?.addOnSuccessListener { listResult ->
                if (listResult.items.isNotEmpty()) {
                    try {
                        for (item in listResult.items) {
                            val filePath =
                                item.toString().substring(item.toString().lastIndexOf("/") + 1)

                            val fullPath =
                                item.toString().substring(item.toString().indexOf("cr_"))
                            postImageUrls.append(",").append(fullPath)
                            postImageNames.append(",").append(filePath)
                            postServiceCarPhotoList.add(
                                CarImage(item, "",
                                    createTempFile(), null, fullPath, filePath)
                            )
                        }
                        adapterNewPhoto.notifyDataSetChanged()
                    } catch (ignore: Exception) {
                    }
                } else {
                    Timber.tag("FirebaseStorage").d("no new car photos found")
                }
            }?.addOnFailureListener {
                Timber.tag("FirebaseStorage").e(it)
            }
            // Same listing for pre-service photos. These entries land after any sosImages, which
            // are added synchronously below.
            oldPhotosRef?.listAll()?.addOnSuccessListener { listResult ->
                if (listResult.items.isNotEmpty()) {
                    try {
                        for (item in listResult.items) {
                            val filePath =
                                item.toString().substring(item.toString().lastIndexOf("/") + 1)
                            val fullPath =
                                item.toString().substring(item.toString().indexOf("cr_"))
                            preImageUrls.append(",").append(fullPath)
                            preImageNames.append(",").append(filePath)
                            preServicePhotoList.add(
                                CarImage(item, "",
                                    createTempFile(), null, fullPath, filePath))
                        }
                        adapterOldPhoto.notifyDataSetChanged()
                    } catch (ignore: Exception) {
                    }
                } else {
                    Timber.tag("FirebaseStorage").d("no old car photos found")
                }
            }?.addOnFailureListener {
                Timber.tag("FirebaseStorage").e(it)
            }

            // SOS images have only a URL, with no imageRef or bytes, so saveInventory skips them
            // and they never enter the joined strings or the pending counter.
            jobCardDetails.sosImages?.let {
                for (item in it) {
                    preServicePhotoList.add(CarImage(null, item, null, null, "", "", true))
                }
                if (it.isNotEmpty()) {
                    adapterOldPhoto.notifyDataSetChanged()
                }
            }

            // Cluster photos get only their reference; no path is added to any joined string.
            clusterImageRef?.listAll()?.addOnSuccessListener { listResult ->
                if (listResult.items.isNotEmpty()) {
                    try {
                        for (item in listResult.items) {
                            try {
                                clusterImages.add(CarImage(item, "",
                                    null, null, "", ""))
                            } catch (ignore: Exception) {
                            }
                        }
                        clusterPhotoAdapter.notifyItemRangeInserted(0, clusterImages.size)
                    } catch (ignore: Exception) {
                    }
                } else {
                    Timber.tag("FirebaseStorage").d("no old car photos found")
                }
            }?.addOnFailureListener {
                Timber.tag("FirebaseStorage").e(it)
            }


            requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea)
                .setText(jobCardDetails.carParkingArea)

            // Downloads the recording to outputFile. On success, a player is prepared
            // synchronously and the play control and seek bar are shown; if there is no recording,
            // or it cannot be prepared, noRecordUi hides them.
            voiceRecordTask = voiceRecordRef?.getFile(File(outputFile))
                ?.addOnSuccessListener {
                    // The download can finish after the fragment has detached, and the view calls
                    // below need an attached fragment.
                    if (activity != null) {
                        val mediaPlayer = MediaPlayer()
                        try {
                            mediaPlayer.setDataSource(outputFile)
                            mediaPlayer.prepare()
                            requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled =
                                true
                            requireView().findViewById<AppCompatImageView>(R.id.play).alpha =
                                1F
                            requireView().findViewById<AppCompatImageView>(R.id.play).visibility =
                                View.VISIBLE
                            requireView().findViewById<SeekBar>(R.id.seekBar).visibility =
                                View.VISIBLE

                        } catch (ex: IOException) {
                            ex.printStackTrace()
                            noRecordUi()
                        }
                        // Kept even when prepare failed; the play tap then checks only for a
                        // non-null player.
                        this@OrderInventoryFragment.mediaPlayer = mediaPlayer
                        mediaPlayer.setOnPreparedListener {
                            requireView().findViewById<SeekBar>(R.id.seekBar).max =
                                mediaPlayer.duration / 1000
                        }
                    }

                }
                ?.addOnFailureListener {
                    noRecordUi()
                }
        }
        // The task stays null when no inventory was passed or no recording reference existed.
        // Unchecked default items and documents are then appended without notifying the adapters.
        if (voiceRecordTask == null) {
            AppENUM.inventoryItemsInsurance.forEach { value ->
                inventoryList.add(
                    InventoryItemsModel(
                        value, false
                    )
                )
            }

            AppENUM.carDocuments.forEach { value ->
                carDocumentsList.add(
                    InventoryItemsModel(
                        value, false
                    )
                )
            }
        }


    }

    /**
     * Disables, dims and hides the play control and seek bar, and replaces the recording label
     * with the no-voice text.
     */
    private fun noRecordUi() {
        requireView().findViewById<AppCompatImageView>(R.id.play)?.isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.play)?.alpha = 0.4F
        requireView().findViewById<AppCompatImageView>(R.id.play)?.visibility =
            View.GONE
        requireView().findViewById<SeekBar>(R.id.seekBar)?.visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.recordTV)?.text =
            requireContext().getString(R.string.no_voice_found)
    }

    /**
     * Stops the ticker and pauses playback while keeping its position, so the next play tap
     * resumes from the same point.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateTextTask)
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            requireView().findViewById<AppCompatImageView>(R.id.play)
                .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                    R.drawable.ic_play))
        }
    }

    /**
     * Frees the player with the view; the next download in setData creates a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun setSeekBarListener() {
        requireView().findViewById<SeekBar>(R.id.seekBar)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // When progress reaches the maximum, playback counts as finished: the bar returns
                // to 0 and the play icon comes back.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (seekBar.max == progress) {
                        seekBar.progress = 0
                        requireView().findViewById<AppCompatImageView>(R.id.play)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                                R.drawable.ic_play))
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }

            })
    }

    /**
     * All four observers use the fragment as lifecycle owner and hide the loader or spinner before
     * they handle the result.
     */
    private fun setObserver() {
        inventoryViewModel.getInventoryLiveData().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Failure -> {
                    showToast(requireContext(), it.errorMessage, true)
                    // Error code 105 additionally opens showSessionDialog after the toast.
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
                is ResultState.Success -> {
                    (it.data as? Inventory)?.let { inventory ->
                        inventoryModel = inventory
                        setData(inventory)
                    }

                }
                else -> {}
            }
        })
        inventoryViewModel.getCarParkedArea().observe(this, EventObserver {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    (it.data as? ArrayList<String>)?.let { list ->
                        showRadioButtonDialog(list.toTypedArray())
                    }
                }
                is ResultState.Failure -> {
                    showToast(requireContext(), it.errorMessage, true)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
                else -> {}
            }
        })

        // A successful delete removes the reported position from the pre-service list only.
        inventoryViewModel.getDeleteStatus().observe(this, EventObserver {
            hideLoader()
            if (it is ResultPositionState.Success<*>) {
                showToast(requireContext(), requireContext().getString(R.string.delete_image_successfully))
                preServicePhotoList.removeAt(it.position)
                adapterOldPhoto.notifyDataSetChanged()
            }

        })

        inventoryViewModel.getInventorySave().observe(this, EventObserver {
            hideLoader()
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    // On a successful save, the returned id is copied into inventoryModel, so the
                    // next save takes the update path. The host activity, when it is an
                    // OrderWrapperActivity, gets the new order status and refreshes its summary,
                    // and the progress byte totals are reset.
                    val response = it.data as? ServerResponse<*>
                    response?.apply {
                        showToast(requireContext(), message)
                        (data as? Inventory)?.let { inventory ->
                            inventoryModel?.id = inventory.id
                            (activity as? OrderWrapperActivity)?.apply {
                                setStatus(inventory.orderStatus)
                                setRefreshEnable(true)
                                updateOrderSummeryPage()
                            }
                        }
                        fileByteSizePrePics = 0.0
                        fileByteSizePostPics = 0.0
                        totalProgressPrePics = 0.0
                        totalProgressPostPics = 0.0
                    }
                }
                is ResultState.Failure -> {
                    showToast(requireContext(), it.errorMessage)
                    if (it.errorCode == 105) {
                        showSessionDialog()
                    }
                }
                else -> {}
            }

        })
    }

    /**
     * Every grid has three columns. The select codes given to the photo adapters (1 for
     * pre-service, 2 for post-service, 3 for cluster) are the values that ImageShow and
     * deleteNewPhoto switch on.
     */
    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.carPhotosOld)
            .layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapterInventoryDocument = ItemsViewAdapter(
            carDocumentsList, AppENUM.InventoryAdapterENUM.CAR_DOC, this)
        requireView().findViewById<RecyclerView>(R.id.carDoc)
            .apply {
                layoutManager =
                    GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = adapterInventoryDocument
            }

        adapterInventoryItem = ItemsViewAdapter(
            inventoryList, AppENUM.InventoryAdapterENUM.INVETORY, this)
        requireView().findViewById<RecyclerView>(R.id.inventory)
            .apply {
                layoutManager =
                    GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = adapterInventoryItem
            }


        //old photo
        adapterOldPhoto = CarPhotoAdapter(
            preServicePhotoList,
            this, 1, this
        )
        requireView().findViewById<RecyclerView>(R.id.carPhotosOld)
            .apply {
                layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = adapterOldPhoto
            }

        //cluster photo
        clusterPhotoAdapter = ClusterPhotoAdapter(clusterImages, this, 3, this)
        requireView().findViewById<RecyclerView>(R.id.rvCluster)
            .apply {
                layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = clusterPhotoAdapter
            }


        //new photo
        adapterNewPhoto = CarPhotoAdapter(
            postServiceCarPhotoList,
            this, 2, this
        )
        requireView().findViewById<RecyclerView>(R.id.carPhotos)
            .apply {
                layoutManager = GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = adapterNewPhoto
            }
        adapterBattery = ItemsViewAdapter(
            batteryList, AppENUM.InventoryAdapterENUM.BATTTERY, this)
        requireView().findViewById<RecyclerView>(R.id.battery_info)
            .apply {
                layoutManager =
                    GridLayoutManager(requireContext(), 3, RecyclerView.VERTICAL, false)
                adapter = adapterBattery
            }
    }

    /**
     * Each tap on gauge row i lights rows 0 through i in the accent colour, greys the rest and
     * stores i. Tapping the fourth row gives 3, and tapping the first row gives 0, which
     * checkValidation rejects.
     */
    private fun setFuelMeterReadingUI() {
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.fuelmeter).childCount) {
            val row =
                requireView().findViewById<LinearLayout>(R.id.fuelmeter).getChildAt(i) as LinearLayout
            row.setOnClickListener {
                for (j in 0 until requireView().findViewById<LinearLayout>(R.id.fuelmeter).childCount) {
                    val child =
                        requireView().findViewById<LinearLayout>(R.id.fuelmeter)
                            .getChildAt(j) as LinearLayout
                    if (j <= i) {
                        (child.getChildAt(1) as TextView).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorAccent
                            )
                        )
                        (child.getChildAt(0) as LinearLayout).setBackgroundColor(ContextCompat.getColor(requireContext(),
                            R.color.colorAccent))
                    } else {
                        (child.getChildAt(1) as TextView).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.black_trans
                            )
                        )
                        (child.getChildAt(0) as LinearLayout).setBackgroundColor(ContextCompat.getColor(requireContext(),
                            R.color.lighterGrey))
                    }
                }
                selectedFuelReading = i
            }
        }
    }

    /**
     * Asks for confirmation, then deletes from the list chosen by select (2 for post-service, 1
     * for pre-service). The neutral button also reaches this listener, but only BUTTON_POSITIVE
     * acts.
     */
    override fun deleteNewPhoto(position: Int, select: Int) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(requireContext().getString(R.string.delete_image))
        builder.setMessage(getString(R.string.delete_image_dialogue_msg))
        val dialogClickListener =
            DialogInterface.OnClickListener { _: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (select == 2 && position <= postServiceCarPhotoList.size) {
                        // For a stored photo, the Storage delete runs first; apply shows the
                        // loader as soon as the task is created. Only on success are the
                        // joined-string entry, then the list entry, removed.
                        val reference: Task<Void>? = postServiceCarPhotoList[position].imageRef
                            ?.delete()
                            ?.apply {
                                showLoader()
                            }
                            ?.addOnSuccessListener {
                                hideLoader()
                                try {
                                    removePostPhotos(position)
                                    postServiceCarPhotoList.removeAt(position)
                                    adapterNewPhoto.notifyDataSetChanged()
                                } catch (ignore: Exception) {
                                }
                            }
                            ?.addOnFailureListener {
                                hideLoader()
                                Timber.tag("FirebaseStorage").e(it)
                            }
                        // A null task means a local photo that was never uploaded. It is dropped
                        // at once, and the pending counter goes down so saveInventory does not
                        // wait for it.
                        if (reference == null) {
                            isNewCarPhotoUpdateList--
                            postServiceCarPhotoList.removeAt(position)
                            adapterNewPhoto.notifyDataSetChanged()
                        }
                    } else if (select == 1 && position <= preServicePhotoList.size) {
                        val reference: Task<Void>? = preServicePhotoList[position].imageRef
                            ?.delete()
                            ?.apply {
                                showLoader()
                            }
                            ?.addOnSuccessListener {
                                hideLoader()
                                try {
                                    removePrePhotos(position)
                                    preServicePhotoList.removeAt(position)
                                    adapterOldPhoto.notifyDataSetChanged()
                                } catch (ignore: Exception) {
                                }
                            }
                            ?.addOnFailureListener {
                                hideLoader()
                                Timber.tag("FirebaseStorage").e(it)
                            }

                        // For a local pre-service photo, the pending counter and the progress byte
                        // total are also lowered; the check stops the total from going below zero.
                        if (reference == null) {
                            preServicePhotoList[position].byteStreamData?.let {
                                isOldCarPhotoUpdateList--
                                val fileSize = it.size.toDouble()
                                if (fileByteSizePrePics >= fileSize) {
                                    fileByteSizePrePics -= fileSize
                                }
                            }
                            preServicePhotoList.removeAt(position)
                            adapterOldPhoto.notifyDataSetChanged()
                        }
                    }
                }
            }
        builder.setPositiveButton(getString(R.string.delete), dialogClickListener)
        builder.setNeutralButton(getString(R.string.cancel), dialogClickListener)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Removes one stored photo's entry from the post strings, so it must run before the entry
     * leaves the list. Local photos (blank backendImageUrl) are not in the strings, so nothing
     * happens for them.
     */
    private fun removePostPhotos(position: Int) {
        if (postServiceCarPhotoList[position].backendImageUrl.isNotBlank()) {
            // With a single stored photo left, the whole string is that photo's entry, so both
            // strings are reset instead of searched.
            if (postServiceCarPhotoList.count { it.backendImageUrl.isNotBlank() } == 1) {
                postImageUrls = java.lang.StringBuilder("")
                postImageNames = java.lang.StringBuilder("")
            } else {
                // After the leading comma is removed, a path that ends the string is deleted with
                // its preceding comma, and any other path with its following comma. For "a,b,c",
                // removing c deletes ",c" to give "a,b", and removing a deletes "a," to give
                // "b,c".
                if (postImageUrls.startsWith(",")) {
                    postImageUrls = java.lang.StringBuilder(postImageUrls.substring(1))
                }
                val url = postServiceCarPhotoList[position].backendImageUrl
                if (postImageUrls.length - url.length == postImageUrls.lastIndexOf(url)) {
                    val check = "," + url
                    val start = postImageUrls.indexOf(check)
                    if (start != -1) {
                        postImageUrls.delete(start, start + check.length)
                    }
                } else {
                    val check = url + ","
                    val start = postImageUrls.indexOf(check)
                    if (start != -1) {
                        postImageUrls.delete(start, start + check.length)
                    }
                }

                if (postImageNames.startsWith(",")) {
                    postImageNames = java.lang.StringBuilder(postImageNames.substring(1))
                }
                val name = postServiceCarPhotoList[position].backendImageName
                if (postImageNames.length - name.length == postImageNames.lastIndexOf(name)) {
                    val check = "," + name
                    val start = postImageNames.indexOf(check)
                    if (start != -1) {
                        postImageNames.delete(start, start + check.length)
                    }
                } else {
                    val check = name + ","
                    val start = postImageNames.indexOf(check)
                    if (start != -1) {
                        postImageNames.delete(start, start + check.length)
                    }
                }
            }
        }
    }

    /**
     * Same removal for the pre-service strings: reset when only one stored photo remains,
     * otherwise delete the entry together with its adjoining comma.
     */
    private fun removePrePhotos(position: Int) {
        if (preServicePhotoList[position].backendImageUrl.isNotBlank()) {
            if (preServicePhotoList.count { it.backendImageUrl.isNotBlank() } == 1) {
                preImageUrls = java.lang.StringBuilder("")
                preImageNames = java.lang.StringBuilder("")
            } else {
                if (preImageUrls.startsWith(",")) {
                    preImageUrls = java.lang.StringBuilder(preImageUrls.substring(1))
                }
                val url = preServicePhotoList[position].backendImageUrl
                if (preImageUrls.length - url.length == preImageUrls.lastIndexOf(url)) {
                    val check = "," + url
                    val start = preImageUrls.indexOf(check)
                    if (start != -1) {
                        preImageUrls.delete(start, start + check.length)
                    }
                } else {
                    val check = url + ","
                    val start = preImageUrls.indexOf(check)
                    if (start != -1) {
                        preImageUrls.delete(start, start + check.length)
                    }
                }

                if (preImageNames.startsWith(",")) {
                    preImageNames = java.lang.StringBuilder(preImageNames.substring(1))
                }
                val name = preServicePhotoList[position].backendImageName
                if (preImageNames.length - name.length == preImageNames.lastIndexOf(name)) {
                    val check = "," + name
                    val start = preImageNames.indexOf(check)
                    if (start != -1) {
                        preImageNames.delete(start, start + check.length)
                    }
                } else {
                    val check = name + ","
                    val start = preImageNames.indexOf(check)
                    if (start != -1) {
                        preImageNames.delete(start, start + check.length)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Grid cards carry their position and adapter kind as view tags. A card without a
            // position tag is ignored.
            R.id.card -> {
                if (v.getTag(R.id.position) == null) {
                    return
                }
                val position = v.getTag(R.id.position) as Int
                val adapterInfo = v.getTag(R.id.adapterInfo) as Int
                // Battery is single-choice: only the tapped entry stays checked. The free-text
                // field shows only when the tapped entry is the brand at index 6.
                if (adapterInfo == AppENUM.InventoryAdapterENUM.BATTTERY) {
                    for (i in 0 until batteryList.size) {
                        val model = batteryList[i]
                        model.isChecked = i == position
                        batteryList[i] = model
                    }
                    adapterBattery.setList(batteryList)
                    if (batteryList[position].itemName == AppENUM.battryBrands[6]) {
                        requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).visibility =
                            View.GONE
                    }
                } else if (adapterInfo == AppENUM.InventoryAdapterENUM.CAR_DOC) {
                    // Documents toggle, but "No Document" excludes the others. Checking it
                    // unchecks every other document, and checking any other document unchecks it;
                    // unchecking changes nothing else.
                    carDocumentsList[position].isChecked = !carDocumentsList[position].isChecked
                    if (carDocumentsList[position].isChecked) {
                        if (!(carDocumentsList[position].itemName ?: "").equals(
                                "No Document",
                                true)
                        ) {
                            carDocumentsList.find {
                                (it.itemName ?: "").equals("No Document", true)
                            }?.isChecked = false
                        } else {
                            for (i in carDocumentsList) {
                                if (!(i.itemName ?: "").equals("No Document", true)) {
                                    i.isChecked = false
                                }
                            }
                        }
                    }
                    adapterInventoryDocument.notifyDataSetChanged()
                } else {
                    inventoryList[position].isChecked = !inventoryList[position].isChecked
                    adapterInventoryItem.notifyItemChanged(position)
                }
            }
            // Remembers which list the gallery or camera result goes to before the picker opens.
            R.id.addPicOld -> {
                oldOrNewPicClick = 1
                openGalleryAndCamera(true)
            }
            R.id.addPic -> {
                oldOrNewPicClick = 2
                openGalleryAndCamera(true)
            }
            R.id.takeSignatureBtn -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The signature screen opens only when the storage permission check reports it
                    // granted.
                    if (managePermissions.checkPermissions()) {
                        callSignatureFunction()
                    }
                } else {
                    callSignatureFunction()
                }
            }
            R.id.addWarranty -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (managePermissions.checkPermissions()) {
                        callSignatureFunction()
                    }
                } else {
                    callSignatureFunction()
                }
            }
            // The plus and minus buttons change the four item counters shown as numeric text.
            R.id.ivAddHead -> {
                addData(requireView().findViewById(R.id.headRest))
            }
            R.id.ivAddfloorMats -> {
                addData(requireView().findViewById(R.id.floorMats))
            }
            R.id.ivAddwheelCaps -> {
                addData(requireView().findViewById(R.id.wheelCaps))
            }
            R.id.ivAddmudFlap -> {
                addData(requireView().findViewById(R.id.mudFlap))
            }
            R.id.ivMinusHead -> {
                minusData(requireView().findViewById(R.id.headRest))
            }
            R.id.ivMinusfloorMats -> {
                minusData(requireView().findViewById(R.id.floorMats))
            }
            R.id.ivMinuswheelCaps -> {
                minusData(requireView().findViewById(R.id.wheelCaps))
            }
            R.id.ivMinusmudFlap -> {
                minusData(requireView().findViewById(R.id.mudFlap))
            }
            R.id.tvShare -> {
                shareImagesToWhatsApp()
            }
            R.id.tvShareCarPhoto -> {
                 // Sharing needs at least one photo in either list.
                 if (postServiceCarPhotoList.size + preServicePhotoList.size > 0) {
                     shareCarOldNewToWhatsApp()
                 }
            }
            R.id.play -> {
                // Toggles playback, swapping the icon and starting or stopping the once-per-second
                // seek bar ticker.
                if (mediaPlayer != null) {
                    if (mediaPlayer?.isPlaying == true) {
                        mediaPlayer?.pause()
                        requireView().findViewById<AppCompatImageView>(R.id.play)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                                R.drawable.ic_play))
                        mainHandler.removeCallbacks(updateTextTask)
                    } else {
                        mediaPlayer?.start()
                        requireView().findViewById<AppCompatImageView>(R.id.play)
                            .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                                R.drawable.ic_pause))
                        mainHandler.post(updateTextTask)
                    }
                }
            }
            // Fetches the parking-area options; the spinner stays up until the observer shows the
            // choice dialog.
            R.id.etOtherParkedArea -> {
                showCircularProgressDialog()
                inventoryViewModel.hitCarParkedAreaApi()
            }
        }
    }

    /**
     * Collects the non-null Uri (the eighth destructured component) of each cluster photo into one
     * SEND_MULTIPLE intent for the single target package. Nothing is launched when there are no
     * Uris, and a missing app gives a toast. The grant flags let the receiving app read the
     * content Uris.
     */
    private fun shareImagesToWhatsApp() {
        val pathofBmp = ArrayList<Uri>()

        for ((_, _, _, _, _, _, _, newClusterImageUri) in clusterImages) {
            if (newClusterImageUri == null) { continue}

            pathofBmp.add(newClusterImageUri)
        }
        val share = Intent("android.intent.action.SEND_MULTIPLE")
        share.type = "image/*"
        share.setPackage("com.whatsapp.w4b")

        share.putParcelableArrayListExtra("android.intent.extra.STREAM", pathofBmp)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (pathofBmp.size > 0) {
            try {
                startActivity(share)
            } catch (e: ActivityNotFoundException) {
                val message = requireContext().getString(R.string.whats_business_not_installed)
                showToast(requireContext(), message, true)
            }
        }
    }

    /**
     * Photos added in this session are shared when there are any; otherwise the Uris held by the
     * post- and pre-service lists are used, post-service first.
     */
    private fun shareCarOldNewToWhatsApp() {

        val pathofBmp = ArrayList<Uri>()

        if (carOldNewPics.isNotEmpty()) {
            for ((_, _, _, _, _, _, _, carNewImageUri) in carOldNewPics) {
                if (carNewImageUri == null) { continue }
                pathofBmp.add(carNewImageUri)
            }
        } else {

            for ((_, _, _, _, _, _, _, newCarImageUri) in postServiceCarPhotoList) {
                if (newCarImageUri == null) { continue }
                pathofBmp.add(newCarImageUri)
            }

            for ((_, _, _, _, _, _, _, oldCarImageUri) in preServicePhotoList) {
                if (oldCarImageUri == null) { continue }
                pathofBmp.add(oldCarImageUri)
            }
        }


        val share = Intent("android.intent.action.SEND_MULTIPLE")
        share.type = "image/*"
        share.setPackage("com.whatsapp.w4b")

        share.putParcelableArrayListExtra("android.intent.extra.STREAM", pathofBmp)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (pathofBmp.size > 0) {
            try {
                startActivity(share)
            } catch (e: ActivityNotFoundException) {
                val message = requireContext().getString(R.string.whats_business_not_installed)
                showToast(requireContext(), message, true)
            }
        }

    }

    /**
     * Adds one to the counter, reading its current text as an integer.
     */
    private fun addData(headRest: TextView) {
        headRest.text = (headRest.text.toString().toInt() + 1).toString()
    }

    /**
     * Subtracts one, but never takes the counter below zero.
     */
    private fun minusData(headRest: TextView) {
        val num = headRest.text.toString().toInt()
        if (num > 0) {
            headRest.text = (num - 1).toString()
        }
    }

    /**
     * Opens the signature screen in fragmentContainer. The drawn signature comes back through
     * onMessageEvent.
     */
    private fun callSignatureFunction() {
        FragmentTransactionUtil.addFragmentUtil(
            requireActivity(),
            FragmentFactory.fragment("ORDER_INVENTORY_SIGNATURE", null),
            true,
            R.id.fragmentContainer
        )
    }

    /**
     * Joins the names of checked entries with commas and no trailing comma: with A and C checked,
     * the result is "A,C". With nothing checked it is "", which checkValidation treats as a
     * missing selection.
     */
    private fun getList(list: List<InventoryItemsModel>): String {
        var items = ""
        list.forEach {
            if (it.isChecked) {
                items += "${it.itemName},"
            }
        }
        if (items.isNotEmpty()) {
            items = items.substring(0, items.length - 1)
        }
        return items
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // A multi-select gallery result comes as clipData, a single pick as data. Each Uri is
            // resolved to a file path through the MediaStore DATA column, and picks with no path
            // are skipped.
            if (data.clipData != null) {
                for (i in 0 until data.clipData!!.itemCount) {
                    val imageUri: Uri = data.clipData!!.getItemAt(i).uri
                    val filePathColumn: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor: Cursor? =
                        requireContext().contentResolver.query(imageUri, filePathColumn, null, null, null)
                    cursor?.moveToFirst()
                    val columnIndex: Int? = cursor?.getColumnIndex(filePathColumn[0])
                    if (cursor != null && columnIndex != null) {
                        val picturePath: String? = cursor.getString(columnIndex)
                        val bitmap = getBitmapFromUri(imageUri)
                        if (picturePath != null)
                            addImage(bitmap, picturePath)
                    }
                    cursor?.close()
                }
            } else {
                val imageUri: Uri = data.data!!
                val filePathColumn: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
                val cursor: Cursor? =
                    requireContext().contentResolver.query(imageUri, filePathColumn, null, null, null)
                cursor?.moveToFirst()
                val columnIndex: Int? = cursor?.getColumnIndex(filePathColumn[0])
                if (cursor != null && columnIndex != null) {
                    val picturePath: String? = cursor.getString(columnIndex)
                    val bitmap = getBitmapFromUri(imageUri)
                    if (picturePath != null)
                        addImage(bitmap, picturePath)
                }
                cursor?.close()
            }
        } else if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            // The camera result is read from photoURI and photoFile. Any failure while decoding
            // the image is shown as a toast with its message.
            try {
                val fileUri = photoURI ?: return
                val file = photoFile
                if (file != null) {
                    val bitmap =
                        MediaStore.Images.Media.getBitmap(requireContext().contentResolver, fileUri)
                    addImage(bitmap, file.path)
                }
            } catch (e: Exception) {
                e.message?.let { CommonUtils.showToast(requireContext(), it, true) }

            }
        }
    }

    /**
     * Scales the bitmap and compresses it to JPEG at quality 100. The bytes are kept for upload
     * and their size is added to the matching progress total. A copy with a FileProvider Uri goes
     * to carOldNewPics for sharing, and the matching pending counter goes up.
     */
    private fun addImage(bitmap: Bitmap, picturePath: String) {
        val file = File(picturePath)
        val baos = ByteArrayOutputStream()
        scaleBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        if (oldOrNewPicClick == 1) {
            fileByteSizePrePics += data.size
            preServicePhotoList.add(
                CarImage(null, file.absolutePath, file, data, "", "")
            )

            // The authority must match a provider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            val carNewImageUri =
                FileProvider.getUriForFile(requireContext(), "cyvirel.executive.provider", file.absoluteFile)
            carOldNewPics.add(CarImage(null, file.absolutePath, file, data, "", "", whatsAppImageUri = carNewImageUri))

        } else {
            fileByteSizePostPics += data.size
            postServiceCarPhotoList.add(
                CarImage(null, file.absolutePath, file, data, "", "")
            )

            val carNewImageUri =
                FileProvider.getUriForFile(requireContext(), "cyvirel.executive.provider", file.absoluteFile)
            carOldNewPics.add(CarImage(null, file.absolutePath, file, data, "", "", whatsAppImageUri = carNewImageUri))

        }
        if (oldOrNewPicClick == 1) {
            adapterOldPhoto.notifyDataSetChanged()
            isOldCarPhotoUpdateList++
        } else {
            adapterNewPhoto.notifyDataSetChanged()
            isNewCarPhotoUpdateList++
        }
    }

    /**
     * Only a SignatureEvent whose text equals the signature_image string is handled: it relabels
     * the button and shows and stores the bitmap.
     */
    override fun onMessageEvent(event: BaseEventBusModel) {
        super.onMessageEvent(event)
        when (event) {
            is SignatureEvent -> {
                if (event.str == getString(R.string.signature_image)) {
                    requireView().findViewById<AppCompatButton>(R.id.takeSignatureBtn)
                        .text = getString(R.string.text_update_signature)
                    bitmap = event.signature
                    requireView().findViewById<AppCompatImageView>(R.id.signatureIV)
                        .setImageBitmap(event.signature)
                }
            }
        }
    }

    /**
     * Entry point for saving; it does nothing but toast when the fragment is not attached. Request
     * parts are built first, then pending pre-service photos upload, then post-service ones, and
     * hitApi sends once both upload flags are set.
     */
    fun saveInventory() {
        if (isAdded && checkValidation()) {
            val model = orderModel ?: return

            val body = HashMap<String, RequestBody>()
            // The loader is shown here only for insurance orders.
            if (orderModel?.orderType == AppENUM.OrderTypeENUM.INSURANCE) showLoader()
            val fleetId = model.fleetId
            if (fleetId != null) {
                body["fleet_id"] = createPartFromString(fleetId)
            }

            body["car_id"] = createPartFromString("${model.carId}")
            body["car_parking_info"] =
                createPartFromString(requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).text.toString())
            body["order_id"] = createPartFromString("${model.orderId}")
            body["inventory_items"] = createPartFromString(getList(inventoryList))
            body["others"] =
                createPartFromString("${requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET).text}")
            body["initial_problem"] =
                createPartFromString("${requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET).text}")
            // When the checked battery is the brand at index 6, the typed brand name is sent
            // instead, and an empty name stops the save.
            if (getList(batteryList) == AppENUM.battryBrands[6]) {
                val brands =
                    requireView().findViewById<EditText>(R.id.batteryOtherBrandsET).text.toString()
                        .trim()
                if (brands.isEmpty()) {
                    showToast(
                        requireContext(),
                        getString(R.string.please_enter_battery_name)
                    )
                    return
                }
                body["battery_info"] = createPartFromString(brands)
            } else {
                body["battery_info"] = createPartFromString(getList(batteryList))
            }
            body["fuel_meter_reading"] = createPartFromString(selectedFuelReading.toDouble().toString())
            body["inventory_documents"] = createPartFromString(getList(carDocumentsList))


            // Writes the four counters as "label_value" pairs joined by commas, the format setData
            // parses back, for example "label_2,label_0,label_1,label_0".
            val list = ArrayList<String>()
            val headData =
                getString(R.string.head_rest) + "_" + requireView().findViewById<TextView>(R.id.headRest).text
            list.add(headData)

            val floorMats =
                getString(R.string.floor_mats) + "_" + requireView().findViewById<TextView>(R.id.floorMats).text
            list.add(floorMats)
            val wheelCaps =
                getString(R.string.wheel_caps) + "_" + requireView().findViewById<TextView>(R.id.wheelCaps).text
            list.add(wheelCaps)
            val mudflap =
                getString(R.string.mud_flap) + "_" + requireView().findViewById<TextView>(R.id.mudFlap).text
            list.add(mudflap)
            var listItem = ""
            list.forEach { listItem += "$it," }
            listItem = listItem.substring(0, listItem.length - 1)
            body["inventory_count"] = createPartFromString(listItem)

            // Sends nothing unless both upload flags are already true. The branches below decide
            // when they become true.
            hitApi(body)

           // With pending pre-service photos, each photo without a reference is uploaded from its
           // stored bytes. The last success either starts the post-service uploads or, when none
           // are pending, sets both flags and sends.
           if (isOldCarPhotoUpdateList > 0) {
               var index = 0
               val mStorageReference = getString(R.string.text_uploading_exterior_pictures)
               showProgressBar(mStorageReference)
               for (item in preServicePhotoList) {
                   if (item.imageRef == null) {
                       // Adding the loop index keeps names from one pass apart: three photos at
                       // time T become T.jpg, T+1.jpg and T+2.jpg.
                       val name = "${System.currentTimeMillis() + index}.jpg"
                       val reference = oldPhotosRef?.child(name)
                       val uploadTask =
                           if (item.byteStreamData != null && reference != null) reference.putBytes(
                               item.byteStreamData!!
                           ) else null
                       uploadTask
                           ?.addOnSuccessListener {
                               item.imageRef = reference
                               // The reference path with its leading slash dropped, so it has the
                               // same form as the paths taken from listed photos in setData.
                               val url = "${item.imageRef?.path}".substring(1)

                               val path = "${item.imageRef?.path}"
                               val nameOfImage =
                                   path.substring(path.lastIndexOf("/") + 1)

                               item.backendImageUrl = url
                               item.backendImageName = nameOfImage

                               isOldCarPhotoUpdateList--
                               totalProgressPrePics += it.bytesTransferred.toDouble()
                               if (item.imageRef != null && item.imageRef!!.path != null) {
                                   preImageUrls.append(",").append(url)
                                   preImageNames.append(",").append(nameOfImage)
                               }
                               if (isOldCarPhotoUpdateList == 0 && isNewCarPhotoUpdateList > 0) {
                                   isOldCarPhotoUploaded = true
                                   uploadOldPics(body)
                               } else if (isOldCarPhotoUpdateList == 0) {
                                   isOldCarPhotoUploaded = true
                                   isNewCarPhotoUploaded = true
                                   hitApi(body)
                               }
                           }
                           ?.addOnFailureListener { exception ->
                               progressDialog.dismiss()
                               try {
                                   Timber.tag("FirebaseStorage").e(exception)
                                   hideLoader()
                                   showToast(
                                       requireContext(),
                                       getString(R.string.sorry_error_occurred)
                                   )
                               } catch (ignore: Exception) {
                               }

                           }
                           ?.addOnProgressListener {
                               // Combined progress over all pending pre-service bytes. With
                               // 2,000,000 bytes in total, one 800,000-byte upload finished and
                               // 600,000 sent of the next, the bar shows 70.
                               val progress =
                                   ((totalProgressPrePics + it.bytesTransferred.toFloat()) / fileByteSizePrePics.toFloat()) * 100
                               progressDialog.progress = progress.toInt()
                           }
                   }
                   index++
               }
           } else if (isNewCarPhotoUpdateList > 0) {
               isOldCarPhotoUploaded = true
               uploadOldPics(body)
           } else {
               isOldCarPhotoUpdateList = 0
               isOldCarPhotoUploaded = true
               isNewCarPhotoUpdateList = 0
               isNewCarPhotoUploaded = true
               hitApi(body)
           }
        } else if (!isAdded) {
            context?.let { showToast(it, "Something went wrong", true) }
        }
    }

    /**
     * Uploads every post-service photo that has no reference yet. Each image is decoded again from
     * its file, scaled and recompressed, and stored under a millisecond-stamped name. When the
     * last pending photo succeeds, the new-photo flag is set, the dialog closes and hitApi sends.
     */
    private fun uploadOldPics(body: HashMap<String, RequestBody>) {
        showProgressBar(getString(R.string.text_upload_interior))
        for (item in postServiceCarPhotoList) {
            if (item.imageRef == null) {
                val nameOfImage = "${Calendar.getInstance().timeInMillis}.jpg"
                val reference = newPhotosRef?.child(nameOfImage)
                val imagePath = MediaStore.Images.Media.getBitmap(
                    requireContext().contentResolver,
                    Uri.fromFile(item.imageUriFile)
                )
                val baos = ByteArrayOutputStream()
                scaleBitmap(imagePath).compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val data = baos.toByteArray()
                val uploadTask = reference?.putBytes(data)

                uploadTask?.addOnSuccessListener {
                    item.imageRef = reference
                    val url = "${item.imageRef?.path}".substring(1)
                    val path = "${item.imageRef?.path}"
                    val nameOfImage =
                        path.substring(path.lastIndexOf("/") + 1)
                    item.backendImageUrl = url
                    item.backendImageName = nameOfImage

                    isNewCarPhotoUpdateList--
                    totalProgressPostPics += it.bytesTransferred.toDouble()
                    if (item.imageRef != null && item.imageRef!!.path != null) {
                        postImageUrls.append(",").append(url)
                        postImageNames.append(",").append(nameOfImage)
                    }
                    if (isNewCarPhotoUpdateList == 0) {
                        isNewCarPhotoUploaded = true
                        progressDialog.dismiss()
                        hitApi(body)
                    }
                }?.addOnFailureListener { exception ->
                    progressDialog.dismiss()
                    try {
                        Timber.tag("FirebaseStorage").e(exception)
                        hideLoader()
                        showToast(
                            requireContext(),
                            getString(R.string.sorry_error_occurred)
                        )
                    } catch (ignore: Exception) {
                    }
                }?.addOnProgressListener {
                    // Progress is the finished post-service bytes plus this task's sent bytes,
                    // divided by fileByteSizePostPics and scaled to 0 to 100.
                    val progress =
                        ((totalProgressPostPics + it.bytesTransferred.toFloat()) / fileByteSizePostPics.toFloat()) * 100
                    progressDialog.progress = progress.toInt()
                }
            }
        }
    }

    /**
     * Determinate 0 to 100 dialog that the user cannot cancel, titled with the given text.
     */
    private fun showProgressBar(mStorageReference: String) {
        progressDialog.max = 100
        progressDialog.setCancelable(false)
        progressDialog.setTitle(mStorageReference)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.show()
    }

    /**
     * Sends only when both photo sides are marked uploaded, and clears both flags first so later
     * calls do not resend. Each joined string goes in without its leading comma, and an empty
     * string leaves its part out.
     */
    private fun hitApi(body: HashMap<String, RequestBody>) {
        if (isNewCarPhotoUploaded && isOldCarPhotoUploaded) {
            showCircularProgressDialog(getString(R.string.text_loading))
            if (progressDialog.isShowing) {
                if (activity != null) {
                    progressDialog.dismiss()
                }
            }
            isNewCarPhotoUploaded = false
            isOldCarPhotoUploaded = false
            try {
                if (preImageUrls.isNotEmpty()) {
                    if (preImageUrls.startsWith(",")) {
                        body["pre_service_car_image_urls"] =
                            createPartFromString(
                                preImageUrls.toString().substring(1)
                            )
                    } else {

                        body["pre_service_car_image_urls"] =
                            createPartFromString(
                                preImageUrls.toString()
                            )
                    }
                }
                if (preImageNames.isNotEmpty()) {
                    if (preImageNames.startsWith(",")) {
                        body["pre_service_car_image_names"] =
                            createPartFromString(
                                preImageNames.toString().substring(1)
                            )
                    } else {
                        body["pre_service_car_image_names"] =
                            createPartFromString(preImageNames.toString())
                    }
                }
                if (postImageUrls.isNotEmpty()) {
                    if (postImageUrls.startsWith(",")) {
                        body["post_service_car_image_urls"] =
                            createPartFromString(
                                postImageUrls.toString().substring(1)
                            )
                    } else {
                        body["post_service_car_image_urls"] =
                            createPartFromString(postImageUrls.toString())
                    }
                }
                if (postImageNames.isNotEmpty()) {
                    if (postImageNames.startsWith(",")) {
                        body["post_service_car_image_names"] =
                            createPartFromString(postImageNames.toString().substring(1))
                    } else {
                        body["post_service_car_image_names"] =
                            createPartFromString(postImageNames.toString())
                    }
                }

                // An id of 0 means no saved inventory yet, so the request is posted with
                // job_card_created_from; otherwise it is an update carrying the id.
                if (inventoryModel?.id == 0) {
                    body["job_card_created_from"] = createPartFromString(getString(R.string.text_wfapp))

                    inventoryViewModel.postInventory(
                        body,
                        "${requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET).text}",
                        "${requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET).text}"
                    )
                } else {
                    body["id"] = createPartFromString("${inventoryModel?.id}")
                    inventoryViewModel.updateInventory(
                        body,
                        "${inventoryModel?.id}",
                        "${requireView().findViewById<AppCompatEditText>(R.id.otherInventoryET).text}",
                        "${requireView().findViewById<AppCompatEditText>(R.id.otherRemarksET).text}"
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast. The parking area
     * is required only outside other countries with arrival mode 1. Non-insurance orders need at
     * least one photo, while insurance orders with no photos still need a fuel reading. Neither
     * list may go over MAX_IMAGES.
     */
    private fun checkValidation(): Boolean {
        return when {
            getList(batteryList) == "" -> {
                showToast(requireContext(), getString(R.string.please_select_battery))
                false
            }
            getList(inventoryList) == "" -> {
                showToast(requireContext(), getString(R.string.please_select_inventry_first))
                false
            }
            !checkOtherCountry() && requireView().findViewById<AppCompatTextView>(R.id.etOtherParkedArea).text.isNullOrEmpty() &&
                    orderModel?.arrivalMode == 1 -> {
                showToast(requireContext(), getString(R.string.please_select_carParkedArea))
                false
            }
            getList(carDocumentsList) == "" -> {
                showToast(requireContext(), getString(R.string.please_select_carDocument))
                false
            }
            postServiceCarPhotoList.size == 0 && preServicePhotoList.size == 0 -> {
                if (orderModel?.orderType != AppENUM.OrderTypeENUM.INSURANCE) {
                    showToast(requireContext(), getString(R.string.please_add_atleast_one_image))
                    false
                } else {
                    if (postServiceCarPhotoList.size > MAX_IMAGES || preServicePhotoList.size > MAX_IMAGES) {
                        showToast(
                            requireContext(),
                            getString(R.string.please_select_not_more_than_photos)
                        )
                        false
                    } else if (selectedFuelReading == 0) {
                        showToast(requireContext(), getString(R.string.select_fuel_meter))
                        false
                    } else {
                        true
                    }

                }
            }
            postServiceCarPhotoList.size > MAX_IMAGES || preServicePhotoList.size > MAX_IMAGES -> {
                showToast(
                    requireContext(),
                    getString(R.string.please_select_not_more_than_photos)
                )
                false
            }
            selectedFuelReading == 0 -> {
                showToast(requireContext(), getString(R.string.select_fuel_meter))
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * Opens the preview on the list that matches the adapter code (1 for pre-service, 2 for
     * post-service, 3 for cluster), only while attached.
     */
    override fun ImageShow(position: Int, select: Int) {
        when (select) {
            1 -> {
                if (activity != null)
                ImagePreviewDialog(preServicePhotoList, position, requireContext()).show()
            }
            2 -> {
                if (activity != null)
                ImagePreviewDialog(postServiceCarPhotoList, position, requireContext()).show()
            }

            3 -> {
                if (activity != null)
                    ImagePreviewDialog(clusterImages, position, requireContext()).show()
            }

        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.order_inventory
    }
}
