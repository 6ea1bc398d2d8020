/*
 * Shared machinery for every screen: view inflation, EventBus registration tied to onStart and
 * onStop, loader and progress dialog handling, closing the screen, the session-expired flow,
 * calling, and picking, scaling and storing images and documents. A screen supplies its layout id,
 * receives the view in onFragmentViewHolderCreated, and overrides onMessageEvent, onClick,
 * handleBackPress and onNetworkConnectionChanged as it needs. Image and document requests start
 * here, but their results arrive in the screen's onActivityResult, keyed by the companion's
 * request codes. openCamera leaves photoFile and photoURI pointing at the capture for that
 * handler. The progress dialog lives until the view is destroyed.
 */
package cyvirel.executive.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import cyvirel.executive.App
import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.utils.AppENUM
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.FragmentTransactionUtil
import cyvirel.executiveutils.AppStorePreferences

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.get

/**
 * Base of the app's screens. Added to a container it is a plain fragment; shown with
 * show(transaction, tag) it is a dialog. It inflates getFragmentLayout() in onCreateView, hands
 * the view to onFragmentViewHolderCreated, and receives EventBus events in onMessageEvent while
 * started.
 */
abstract class BaseFragment : DialogFragment(), View.OnClickListener {

    /**
     * Holds the inflated root view of the screen.
     */
    class BaseFragmentViewHolder(val view: View)

    /**
     * Created on the first showCircularProgressDialog call and reused afterwards; null until then.
     */
    private var circularProgressDialog: ProgressDialog? = null

    /** The file and content URI the camera writes to after openCamera. */
    protected var photoFile: File? = null
    protected var photoURI: Uri? = null

    /** The screen's root view; only valid while the view exists. */
    val mView: View
        get() = requireView()

    @LayoutRes
    abstract fun getFragmentLayout(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getFragmentLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onFragmentViewHolderCreated(BaseFragmentViewHolder(view), savedInstanceState)
    }

    /**
     * Called from onViewCreated with the inflated view. The root consumes touches, so taps on a
     * screen added over another do not reach the one below.
     */
    open fun onFragmentViewHolderCreated(
        viewHolder: BaseFragmentViewHolder,
        savedInstanceState: Bundle?
    ) {
        // A subclass that overrides this method should call super, or its root stops swallowing
        // taps meant for the screen below.
        viewHolder.view.isClickable = true
    }

    override fun onStart() {
        super.onStart()
        // Registration needs at least one @Subscribe method, which the open onMessageEvent gives
        // every subclass; the pairing with onStop means a stopped screen gets no events.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistered before super.onStop, so no event reaches a screen that is stopping.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Events posted while this screen is started; a screen overrides this for the ones it uses
     * and ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: BaseEventBusModel) {
    }

    /**
     * Screens set themselves as click listener and override this; the base closes the keyboard.
     */
    override fun onClick(v: View) {
        CommonUtils.hideKeypad(context, v)
    }

    /**
     * True when the screen consumed the back press itself.
     */
    open fun handleBackPress(): Boolean = false

    /**
     * Told by BaseActivity when connectivity changes; a lost connection is shown to the user.
     */
    open fun onNetworkConnectionChanged(connected: Boolean) {
        // Only a lost connection shows something; a regained one stays silent unless a screen
        // overrides this.
        if (!connected) {
            CommonUtils.showToast(context, getString(R.string.no_internet_connection))
        }
    }

    /** The activity's loader. */
    fun showLoader() {
        (activity as? BaseActivity<*>)?.showLoader(true)
    }

    /**
     * Like showLoader, this does nothing when the host activity is not a BaseActivity.
     */
    fun hideLoader() {
        (activity as? BaseActivity<*>)?.showLoader(false)
    }

    fun showCircularProgressDialog(message: String? = null) {
        // The dialog is built once, indeterminate and not cancellable by the user; later calls
        // only set a new message and show it again.
        if (circularProgressDialog == null) {
            circularProgressDialog = ProgressDialog(requireContext()).apply {
                isIndeterminate = true
                setCancelable(false)
            }
        }
        circularProgressDialog?.run {
            setMessage(message ?: getString(R.string.text_please_wait))
            show()
        }
    }

    fun hideCircularProgressDialog() {
        circularProgressDialog?.dismiss()
    }

    /**
     * Also false before the first show, since the dialog does not exist until then.
     */
    fun isCircularProgressDialogShow(): Boolean = circularProgressDialog?.isShowing == true

    /**
     * True when the default locale is Malay, i.e. the Malaysian app.
     */
    fun checkOtherCountry(): Boolean =
        Locale.getDefault().language.equals(AppENUM.MALAYSIA, ignoreCase = true)

    /**
     * The server form ("HH:mm") of a time slot label from AppENUM.timeSlotList, e.g. "01:30 PM"
     * gives "13:30"; any other text is returned as it is.
     */
    fun geValue(value: String?): String {
        // indexOf uses equals, so only an exact label matches; null or unknown text gives -1.
        val index = AppENUM.timeSlotList.indexOf(value)
        // timeSlotPost must stay index-aligned with timeSlotList, because a label's position picks
        // its server form. A null value comes back as an empty string.
        return if (index >= 0) AppENUM.timeSlotPost[index] else value ?: ""
    }

    /**
     * Closes this screen: a dialog is dismissed; a screen on top of the back stack is popped,
     * and one added without a back stack entry is removed.
     */
    fun popBackStack() {
        // A screen shown with show() is a dialog, so dismiss alone closes it.
        if (showsDialog) {
            dismiss()
            return
        }
        val manager = parentFragmentManager
        val count = manager.backStackEntryCount
        // The top entry is popped only when its name equals this class's name. An entry named
        // otherwise, or no entry at all, leads to removing this fragment, so another screen's
        // entry is never popped.
        if (count > 0 && manager.getBackStackEntryAt(count - 1).name == javaClass.name) {
            manager.popBackStack()
        } else {
            // commit is asynchronous; the fragment is removed when the manager next runs its
            // pending transactions.
            manager.beginTransaction().remove(this).commit()
        }
    }

    /**
     * Tells the user the login has expired; OK clears the stored login and opens the app anew,
     * which shows the login screen.
     */
    fun showSessionDialog() {
        // A detached fragment has no context, so no dialog is shown.
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(R.string.session_expired)
            .setCancelable(false)
            .setPositiveButton(R.string.o_k) { dialog, _ ->
                dialog.dismiss()
                // The stored login is cleared before Koin restarts, because reStartModule builds
                // the repositories from whatever the preferences hold at that moment.
                get<AppStorePreferences>().clear(context)
                (context.applicationContext as? App)?.reStartModule()
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TOP finishes any activities above an existing MainActivity, so going back
                // does not return into the expired session.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            .show()
    }

    /**
     * Calls the number directly, without the masked-call bridge.
     */
    fun callWithoutMask(mobile: String?) {
        try {
            val intent = Intent(Intent.ACTION_CALL).apply {
                // The number is dialled with the mobile_code string resource put in front of it.
                data = Uri.parse("tel:${getString(R.string.mobile_code)}$mobile")
            }
            startActivity(intent)
        } catch (e: Exception) {
            // ACTION_CALL throws a SecurityException without the call permission and an
            // ActivityNotFoundException when no app can place the call; both end up as this toast.
            CommonUtils.showToast(activity, getString(R.string.text_error_call_text))
        }
    }

    /**
     * Lets the user pick an image from the gallery (several when allowMultiple) or take one with
     * the camera; the result comes to onActivityResult with GALLERY_CODE or CAMERA_CODE.
     */
    fun openGalleryAndCamera(allowMultiple: Boolean = false) {
        // The tapped index picks the branch below (0 gallery, 1 camera), so the order of these
        // labels matters.
        val items: Array<String> = arrayOf("Gallery", "Camera")
        AlertDialog.Builder(requireContext())
            .setTitle("Pick Image")
            .setItems(items) { _, item ->
                when (item) {
                    0 -> {
                        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        // EXTRA_ALLOW_MULTIPLE is only a request: the result may carry one URI in
                        // data or several in clipData, depending on the gallery app.
                        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                        startActivityForResult(
                            Intent.createChooser(pick, getString(R.string.chooseFromGallery)),
                            GALLERY_CODE
                        )
                    }
                    1 -> openCamera()
                }
            }
            .show()
    }

    /**
     * Starts the camera writing into a new file under filesDir/images, kept in photoFile and
     * photoURI; the result comes to onActivityResult with CAMERA_CODE.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no camera app installed, nothing happens and no file or URI is set.
        if (takePictureIntent.resolveActivity(requireContext().packageManager) == null) {
            return
        }
        val folder = File(requireContext().filesDir, "images")
        // If the folder cannot be created, the method also stops quietly, leaving the previous
        // photoFile and photoURI in place.
        if (!folder.exists() && !folder.mkdirs()) {
            return
        }
        // The millisecond timestamp gives each capture its own file name.
        val file = File(folder, "photo" + System.currentTimeMillis() + ".jpeg")
        photoFile = file
        // The authority packageName + ".provider" has to match the manifest's FileProvider, and
        // that provider's paths have to cover filesDir/images, or getUriForFile throws.
        photoURI = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            file
        )
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        // Grants the camera app write access to the content URI it is given.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(takePictureIntent, CAMERA_CODE)
        } catch (e: Exception) {
            // After a failed start, photoFile and photoURI still point at a file that was never
            // written.
            e.message?.let { CommonUtils.showToast(context, it) }
        }
    }

    /**
     * Decodes the image behind a content URI.
     */
    fun getBitmapFromUri(uri: Uri): Bitmap {
        // use closes the descriptor after decoding, even when decoding throws.
        requireContext().contentResolver.openFileDescriptor(uri, "r").use { descriptor ->
            return BitmapFactory.decodeFileDescriptor(descriptor?.fileDescriptor)
        }
    }

    /**
     * Scales an image so its longer side is 500 px (a square becomes 500x500), for upload.
     */
    fun scaleBitmap(bm: Bitmap): Bitmap {
        var width = bm.width
        var height = bm.height
        try {
            if (width > height) {
                // Landscape example: 1000x600 gives ratio 2.0, so the result is 500x300.
                val ratio = width / 500f
                width = 500
                height = (height / ratio).toInt()
            } else if (height > width) {
                // Portrait example: 300x900 gives ratio 1.8, so the width is 166 (166.67 cut off
                // by toInt) and the height 500.
                val ratio = height / 500f
                height = 500
                width = (width / ratio).toInt()
            } else {
                height = 500
                width = 500
            }
        } catch (e: Exception) {
            // fall back to a 500x500 square
            height = 500
            width = 500
        }
        // filter = true smooths the result. Images smaller than 500 px are enlarged as well:
        // 200x100 becomes 500x250.
        return Bitmap.createScaledBitmap(bm, width, height, true)
    }

    /**
     * A file path for a picked document: a file URI gives its own path, a content URI is copied
     * into the app's files directory under its display name. Null when it cannot be read.
     */
    fun getFilePathFromURI(context: Context, uri: Uri): String? {
        // A file URI is returned as it is, without copying anything.
        if (uri.scheme == "file") {
            return uri.path
        }
        // The last path segment is a fallback name; DISPLAY_NAME replaces it when the provider
        // reports one.
        var name = uri.lastPathSegment ?: "document"
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) {
                cursor.getString(index)?.let { name = it }
            }
        }
        // A provider that gives no stream ends the call with null before any file is created.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // File(name).name drops any directory part of the name, so the copy always lands directly
        // in filesDir; an existing file with that name is overwritten.
        val file = File(context.filesDir, File(name).name)
        // Both streams close through use even when the copy fails. The exception itself passes on
        // to the caller.
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file.absolutePath
    }

    /**
     * Writes a downloaded body to the file's stream in 4096-byte chunks; both streams are closed
     * afterwards, and a failure is shown as a toast.
     */
    fun writeDataOnFIle(data: ResponseBody, inputStream: InputStream, outPutStream: FileOutputStream) {
        try {
            val buffer = ByteArray(4096)
            while (true) {
                // read returns how many bytes it actually filled, so only that many are written;
                // -1 marks the end of the stream.
                val read = inputStream.read(buffer)
                if (read == -1) {
                    break
                }
                outPutStream.write(buffer, 0, read)
            }
            outPutStream.flush()
        } catch (error: Exception) {
            CommonUtils.showToast(activity, "Sorry, some error occurred!")
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output
            // close.
            try {
                inputStream.close()
            } catch (error: Exception) {
            }
            try {
                outPutStream.close()
            } catch (error: Exception) {
            }
        }
    }

    /**
     * Opens a PDF from the app's files in a viewer, through the app's FileProvider.
     */
    fun openPdf(pdfFile: File) {
        try {
            // Uses the same provider authority as openCamera. A file outside the provider's paths,
            // or no PDF viewer installed, ends in the catch below.
            val uri = FileProvider.getUriForFile(
                requireContext(), requireContext().packageName + ".provider", pdfFile
            )
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, "application/pdf")
            // Grants the viewer app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (error: Exception) {
            // runOnUiThread lets the toast show even when the call comes from another thread.
            activity?.runOnUiThread { CommonUtils.showToast(activity, error.message.toString()) }
        }
    }

    override fun onDestroyView() {
        // The dialog was built on this screen's context, so it is dismissed along with the view
        // instead of being left on screen.
        hideCircularProgressDialog()
        super.onDestroyView()
    }

    companion object {
        /** Request codes of the image, camera, document and call-permission requests. */
        const val GALLERY_CODE = 100
        const val CAMERA_CODE = 101
        const val PDF_CODE = 102
        const val PHONE_CALL = 22

        /**
         * Thin wrappers that let screens open other screens, with the main fragment container and
         * back-stack entry as defaults; FragmentTransactionUtil performs the actual transaction.
         */
        fun addFragmentUtil(
            activity: FragmentActivity?,
            fragment: BaseFragment?,
            addToBackStack: Boolean = true,
            target: Int = R.id.fragment_container
        ) = FragmentTransactionUtil.addFragmentUtil(activity, fragment, addToBackStack, target)

        fun replaceFragmentUtil(
            activity: FragmentActivity?,
            fragment: BaseFragment?,
            addToBackStack: Boolean = true,
            target: Int = R.id.fragment_container
        ) = FragmentTransactionUtil.replaceFragmentUtil(activity, fragment, addToBackStack, target)
    }
}
