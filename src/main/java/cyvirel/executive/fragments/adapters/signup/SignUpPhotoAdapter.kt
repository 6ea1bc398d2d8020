/*
 * Shows the sign-up photos as rows, each decoded from a local file path and given a delete button.
 * The list comes from the constructor or from setImageArray. onBindViewHolder passes each item to
 * MyViewHolder.bind, which decodes and shrinks the image. The holder then reports delete taps back
 * to PhotoListener with the row position captured at bind time.
 */
package cyvirel.executive.fragments.adapters.signup

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import cyvirel.executive.R
import cyvirel.executive.models.login.response.SignUpImage
import java.io.File

class SignUpPhotoAdapter(var jobCardImagesList: List<SignUpImage>,
                         internal var mPhotoListener: PhotoListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the screen that owns the photo list; it receives the row index whose delete
     * icon was tapped.
     */
    interface PhotoListener {
        fun deletePhoto(position: Int)
    }

    override fun getItemCount(): Int {
        return this.jobCardImagesList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.signup_photos_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(jobCardImagesList[position], position)
    }

    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(holder: SignUpImage, position: Int) {
            val imageView = view.findViewById<AppCompatImageView>(R.id.photo_view_iv) as ImageView
            var bitmap: Bitmap? = null
            try {
                // The item's uri string is used as a filesystem path and wrapped in a file Uri.
                // Any decode failure is printed and leaves bitmap null, so the image view is not
                // updated.
                bitmap = MediaStore.Images.Media.getBitmap(view.context.contentResolver, Uri.fromFile(File(holder.uri)))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (bitmap != null) {
                // Scales to a fixed 300 by 300 pixels whatever the source aspect ratio, with
                // filtering on.
                val newBitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
                imageView.setImageBitmap(newBitmap)
                bitmap.recycle()
            }

            // The position is captured when the row is bound, so the listener gets the index as of
            // the last bind.
            view.findViewById<AppCompatImageView>(R.id.delete).setOnClickListener { mPhotoListener.deletePhoto(position) }

        }
    }

    /**
     * Replaces the whole list and rebinds every row, which also refreshes the positions captured
     * by the delete listeners.
     */
    fun setImageArray(jobCardImagesList: List<SignUpImage>) {
        this.jobCardImagesList = jobCardImagesList
        notifyDataSetChanged()
    }
}
