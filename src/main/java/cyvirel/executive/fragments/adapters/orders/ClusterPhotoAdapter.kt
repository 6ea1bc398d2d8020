/*
 * Shows car photos in rows, loading each CarImage's imageRef through Glide as a bitmap. The first
 * time an image loads, it also writes the bitmap to a JPEG file and stores the resulting Uri on
 * the CarImage, so later binds skip the write. A tap on a photo reports the current position and
 * oldPhotoAdapter to the ImageViewListener. The context field is assigned only in
 * onCreateViewHolder, so saveImage and getFileToTakePhoto depend on a holder having been created
 * first.
 */
package cyvirel.executive.fragments.adapters.orders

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
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import cyvirel.driver.view.interfaces.NewPhotoListener
import cyvirel.executive.R
import cyvirel.executive.fragments.interfaces.ImageViewListener
import cyvirel.executive.models.orders.response.CarImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClusterPhotoAdapter(
    private val jobCardImagesList: ArrayList<CarImage>,
    internal var mPhotoListener: NewPhotoListener,
    internal var oldPhotoAdapter: Int,
    internal var mImageViewListener: ImageViewListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the parent's context, captured when a holder is inflated, and used for the app files
     * directory and FileProvider.
     */
    lateinit var context: Context
    override fun getItemCount() = jobCardImagesList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.car_photos_item_row, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(jobCardImagesList[position])
    }

    fun scaleBitmap(bm: Bitmap): Bitmap {
        var width = bm.width
        var height = bm.height
        try {
            // Each side is divided by the same whole-number ratio, so the aspect is only
            // approximate: 1200x800 gives ratio 2 and a result of 500x400. A landscape 400x300
            // gives ratio 0, and the division throws, which lands in the catch.
            if (width > height) {
                // landscape
                val ratio = width / 500
                width = 500
                height = height / ratio
            } else if (height > width) {
                // portrait
                val ratio = height / 500
                height = 500
                width = width / ratio
            } else {
                // square
                height = 500
                width = 500
            }
        }catch (e:Exception){
            // fall back to 500x500 when the ratio is 0
            height = 500
            width = 500
        }
        return Bitmap.createScaledBitmap(bm, width, height, true)
    }

    fun saveImage(image: Bitmap, adapterPosition: Int): Uri? {
        var uri:Uri? = null
        // Up to Android Q, the file goes in the external storage root as position + "photo" +
        // timestamp + ".jpg". The returned Uri is parsed from the bare absolute path, so it
        // carries no scheme.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
            val externalStorage =
                Environment.getExternalStorageDirectory().toString()
            val imageFile = File(externalStorage, "${adapterPosition}photo$timeStamp.jpg")
            val fos = FileOutputStream(imageFile)
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            uri = Uri.parse(imageFile.absolutePath)
        } else {
            // On newer versions, the JPEG is first compressed into memory and then written to a
            // file in the app's private images folder.
            val bytes = ByteArrayOutputStream()
            image.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val mediaStorageDir = getFileToTakePhoto(adapterPosition)
            val fo = FileOutputStream(mediaStorageDir)
            fo.write(bytes.toByteArray())
            fo.flush()
            fo.close()

            if (mediaStorageDir!=null && mediaStorageDir.exists()){
                //FileProvider returns an content URI whereas, without it returns an file URI
                uri = FileProvider.getUriForFile(
                    context,
                    context.applicationContext.packageName + ".provider",
                    mediaStorageDir
                )
            }
        }
        // This stays null on the newer path when the file does not exist after writing.
        return uri
    }
    /**
     * Returns a file under filesDir/images, named with the position and the current milliseconds.
     * It returns null if the folder cannot be made or createNewFile reports false. If
     * createNewFile throws, the exception is only printed and the file is still returned.
     */
    private fun getFileToTakePhoto(adapterPosition: Int): File? {
        val directory = File(context.filesDir, "images")
        if (!directory.exists() && !directory.mkdirs()) {
            return null
        }
        val file = File(
            directory,"${adapterPosition}photo${System.currentTimeMillis()}.jpg"
        )
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return null
                }
            } catch (exception:Exception) {
                exception.printStackTrace();
            }
        }
        return file
    }
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The holder keeps its own Glide target so a rebind can cancel the request it started
         * earlier.
         */
        private var imageTarget: CustomTarget<Bitmap?>? = null
        fun bind(clusterImage: CarImage) {
            val img = itemView.findViewById<AppCompatImageView>(R.id.photo_view_iv)
            img.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the row is bound, so it
                // reflects the row's position at that moment.
                mImageViewListener.ImageShow(adapterPosition, oldPhotoAdapter)
            }

            // This adapter never offers deletion, so the delete icon is hidden on every bind.
            itemView.findViewById<ImageView>(R.id.delete).visibility = View.GONE

            // Clearing the previous request stops an image meant for this holder's old item from
            // arriving after it has been recycled for another row.
            Glide.with(img.context).clear(imageTarget)
            imageTarget = Glide.with(img.context)
                .asBitmap()
                .load(clusterImage.imageRef)
                .into(object : CustomTarget<Bitmap?>() {

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {

                        img.setImageBitmap(resource)

                        // The Uri is cached on the CarImage itself, so the file is written once
                        // per image object. The callback runs on the main thread, so the compress
                        // and the write happen there.
                        if (clusterImage.whatsAppImageUri == null){
                            val imageURI = saveImage(resource, adapterPosition)
                            Log.i("images", imageURI.toString() + "")
                            clusterImage.whatsAppImageUri = imageURI
                        }

                    }

                    // Nothing is reset when the request is cleared, so the ImageView keeps the
                    // last bitmap it was given.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                })
        }
    }

}
