/*
 * Supplies ViewPager pages, inflating one image_slider_item per CarImage and loading its picture
 * with Glide. Each page's key object is the inflated View itself. So isViewFromObject compares by
 * identity, and destroyItem removes that same view from the pager.
 */
package cyvirel.executive.fragments.views.orders.CustomDialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.models.orders.response.CarImage
import kotlinx.android.synthetic.main.image_slider_item.view.*

class ImageSliderAdapter(var list: List<CarImage>, private val context: Context) : PagerAdapter() {
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val imageLayout: View = inflater!!.inflate(R.layout.image_slider_item, null)
        val imageItem = list[position]

        // A non-empty imageUri takes priority. Otherwise imageRef is loaded with fitCenter. If
        // both are missing, the page stays blank.
        if (imageItem.imageUri.isNullOrEmpty()) {
            val imageRef = imageItem.imageRef
            if (imageRef != null) {
                Glide.with(imageLayout.ivImage.context).load(imageRef).fitCenter().into(imageLayout.ivImage)
            }
        }
        else {
            Glide.with(imageLayout.ivImage.context).load(imageItem.imageUri).into(imageLayout.ivImage)
        }
        (container as ViewPager).addView(imageLayout, 0)
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
