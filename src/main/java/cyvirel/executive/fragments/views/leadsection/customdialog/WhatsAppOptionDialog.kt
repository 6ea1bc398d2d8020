/*
 * Shows a small dialog that shares a fixed text through either WhatsApp or WhatsApp Business.
 * onCreate drops the title, inflates the layout full width on a transparent background, allows
 * dismissal by an outside tap, and registers the dialog as click listener for a label and an icon
 * per app. Each pair builds an ACTION_SEND intent restricted to one package, and a toast reports
 * when that app cannot handle it. The dialog closes after every click.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cyvirel.executive.R
import cyvirel.executive.utils.CommonUtils

/**
 * sharingMessageString is sent unchanged as EXTRA_TEXT for both apps.
 */
class WhatsAppOptionDialog(
    context: Context,
    private val sharingMessageString: String
) : Dialog(context), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.whatspp_option_layout)
        // Set after the content view so the dialog spans the screen width instead of wrapping its
        // content.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCanceledOnTouchOutside(true)
        setSafeClickListeners()
    }

    /**
     * The text and icon of each app map to the same branch in onClick.
     */
    private fun setSafeClickListeners() {
        findViewById<TextView>(R.id.tvWhatsApp).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWhatsAppBusiness).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWhatsApp).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivWhatsAppBusiness).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvWhatsApp, R.id.ivWhatsApp -> {
                val whatZapp = Intent(Intent.ACTION_SEND)
                whatZapp.type = context.getString(R.string.text_plain)
                // Restricting the package skips the chooser, so an uninstalled app surfaces as
                // ActivityNotFoundException.
                whatZapp.setPackage("com.whatsapp")
                whatZapp.putExtra(Intent.EXTRA_TEXT, sharingMessageString)
                try {
                    context.startActivity(whatZapp)
                } catch (ex: ActivityNotFoundException) {
                    CommonUtils.showToast(
                        context,
                        context.getString(R.string.whats_not_installed),
                        true
                    )
                }
            }

            R.id.tvWhatsAppBusiness, R.id.ivWhatsAppBusiness -> {
                val whatZappBusiness = Intent(Intent.ACTION_SEND)
                whatZappBusiness.type = context.getString(R.string.text_plain)
                whatZappBusiness.setPackage("com.whatsapp.w4b")
                whatZappBusiness.putExtra(Intent.EXTRA_TEXT, sharingMessageString)


                try {
                    context.startActivity(whatZappBusiness)
                } catch (ex: ActivityNotFoundException) {
                    CommonUtils.showToast(
                        context,
                        context.getString(R.string.whats_business_not_installed),
                        true
                    )
                }
            }
        }
        // Runs after either branch, including after the not-installed toast, and for any other
        // view id.
        dismiss()
    }
}
