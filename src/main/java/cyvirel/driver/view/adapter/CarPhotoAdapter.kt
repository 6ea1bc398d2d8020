/*
 * Binds a list of CarImage entries into a RecyclerView of photo cards, each with a delete button
 * and a tap-to-view handler reported through the two listeners. Items without a local imageUri are
 * fetched from imageRef as a Bitmap through a Glide CustomTarget. On first load, that bitmap is
 * also written to a JPEG file, and the resulting Uri is stored back on the CarImage as
 * whatsAppImageUri. File writing depends on the Context captured in onCreateViewHolder, so
 * saveImage only works after at least one view holder has been created.
 */
package cyvirel.driver.view.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import cyvirel.driver.view.interfaces.NewPhotoListener
import cyvirel.executive.R
import cyvirel.executive.fragments.interfaces.ImageViewListener
import cyvirel.executive.models.orders.response.CarImage

import kotlinx.android.synthetic.main.car_photos_item_row.view.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CarPhotoAdapter(
    private val jobCardImagesList: List<CarImage>,
    internal var mPhotoListener: NewPhotoListener,
    internal var oldPhotoAdapter : Int,
    internal var mImageViewListener : ImageViewListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // when set, every item's card is given the width below
    var restrictWidth:Boolean = false
    /**
     * Assigned directly to the card's layoutParams.width, so it is in pixels; it has no effect
     * while restrictWidth is false.
     */
    var widthToBeSet:Int = 0

    /**
     * Taken from the parent in onCreateViewHolder and used later by saveImage and
     * getFileToTakePhoto for file and FileProvider access.
     */
    lateinit var context : Context

    override fun getItemCount(): Int {
        return jobCardImagesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.car_photos_item_row, parent, false)
        context = parent.context
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(jobCardImagesList[position], position)
    }

    inner class MyViewHolder(val view : View) : RecyclerView.ViewHolder(view) {
        /**
         * Keeps the pending Glide target so that a rebind can clear the earlier request before
         * starting a new one, and a slow old load cannot overwrite a recycled view.
         */
        private var bitmapTarget: CustomTarget<Bitmap>? = null
        fun bind(carImage: CarImage, position : Int) {
            val imageView = view.photo_view_iv
            if(restrictWidth) {
                val cardView = view.box
                val cardLayoutParam = cardView.layoutParams
                cardLayoutParam.width = widthToBeSet
            }
            // Passes the position captured at bind time, together with oldPhotoAdapter, so the
            // listener can tell which adapter the click came from.
            view.delete.setOnClickListener {
                mPhotoListener.deleteNewPhoto(position,oldPhotoAdapter)
            }
            if(carImage.isDelete) {
                view.delete.visibility = View.GONE
            } else {
                view.delete.visibility = View.VISIBLE
            }
            view.photo_view_iv.setOnClickListener {
                mImageViewListener.ImageShow(position,oldPhotoAdapter)
            }
            bitmapTarget?.let { Glide.with(imageView.context).clear(it) }
            bitmapTarget = null
            // With a null or empty imageUri, imageRef is loaded as a Bitmap so it can also be
            // saved to a file; otherwise Glide loads the Uri straight into the view and no file is
            // written.
            if(carImage.imageUri.isNullOrEmpty()) {
                bitmapTarget = Glide.with(imageView.context)
                    .asBitmap()
                    .load(carImage.imageRef)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            imageView.setImageBitmap(resource)
                            // whatsAppImageUri works as a once-only guard: after the first save
                            // sets it, later rebinds of the same CarImage skip writing another
                            // file.
                            if(carImage.whatsAppImageUri == null) {
                                // adapterPosition is read when the load finishes and is used only
                                // in the file name.
                                val imageUri = saveImage(resource, adapterPosition)
                                Log.i("images",imageUri.toString())
                                carImage.whatsAppImageUri = imageUri
                            }
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                            // this is called when imageView is cleared on lifecycle call or for
                            // some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    })
            }else {
                Glide.with(imageView.context)
                    .load(carImage.imageUri)
                    .into(imageView)
            }
        }
    }

    /**
     * On API levels above Q, writes a quality-100 JPEG into filesDir/images and returns a
     * FileProvider content Uri with authority packageName + ".provider". On Q and below, it writes
     * to the external storage root and returns a Uri parsed from the plain path.
     */
    fun saveImage(image: Bitmap, adapterPosition: Int) : Uri? {
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            val byteArrayOutputStream	=	ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            val byteArray	=	byteArrayOutputStream.toByteArray();
            val fileToTakePhoto = getFileToTakePhoto(adapterPosition)
            val fileOutputStream = FileOutputStream(fileToTakePhoto!!)
            fileOutputStream.write(byteArray)
            fileOutputStream.flush()
            fileOutputStream.close()
            // Returns null when the written file is not found on disk.
            if (fileToTakePhoto != null && fileToTakePhoto.exists()) FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".provider",
                fileToTakePhoto
            ) else null
        } else {
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
            val root = Environment.getExternalStorageDirectory().toString()
            // For example, position 2 gives "2photo", then the yyyyMMdd_HHmmss timestamp, then
            // ".jpg".
            val fname = "$adapterPosition" + "photo" + timeStamp + ".jpg"
            val file = File(root, fname)
            val out = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            // Parsing an absolute path yields a Uri with no scheme, only a path.
            Uri.parse(file.absolutePath)
        }
    }

    /**
     * Returns null if the images directory cannot be created or createNewFile returns false. If
     * createNewFile throws, the exception is printed and the File is still returned. Names follow
     * position + "photo" + millis + ".jpg", for example "3photo" followed by the current time in
     * milliseconds.
     */
    private fun getFileToTakePhoto(adapterPosition: Int): File? {
        val directory = File(context.filesDir, "images")
        if (!directory.exists()) {
            if (!directory.mkdirs()) return null
        }
        val fileName = "$adapterPosition" + "photo" + System.currentTimeMillis() + ".jpg"
        val file = File(directory, fileName)
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) return null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return file
    }


}
