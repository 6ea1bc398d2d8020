/*
 * Shows a list of car images in a full-width dialog that pages through them with a ViewPager and
 * opens on the image at `position`. onCreate sets up the window first, then hands `list` to
 * ImageSliderAdapter. When `isPaymentImages` is 1, the heading is replaced with the payment-images
 * text.
 */
package cyvirel.executive.fragments.views.orders.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cyvirel.executive.R
import cyvirel.executive.models.orders.response.CarImage

class ImagePreviewDialog(var list : List<CarImage> , var position : Int, context: Context, var isPaymentImages : Int = 0) :
    Dialog(context),
    View.OnClickListener {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.image_preview_view)
        if (window != null) {
            this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        window?.setBackgroundDrawableResource(R.color.transparent);
        setCanceledOnTouchOutside(true)

        imageSliderImplementation()
    }



    private fun imageSliderImplementation(){
        val adapter = ImageSliderAdapter(list, context)
        findViewById<ViewPager>(R.id.vpInventory).adapter = adapter
        // Set after the adapter is attached, so the pager opens on the image that was tapped; for
        // example, position 2 shows the third image.
        findViewById<ViewPager>(R.id.vpInventory).currentItem = position
        if(isPaymentImages == 1) {
            findViewById<TextView>(R.id.tvInventoryImages).text = context.getString(R.string.text_payment_images)
        }
    }

    override fun onClick(v: View?) {

    }
}
