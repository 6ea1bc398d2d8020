/*
 * Shows a block of lead text as HTML in a dialog with no title and a transparent background. The
 * dialog spans the screen width and closes on a touch outside it. The text is kept from
 * construction, rendered once in onCreate, and any links in it can be tapped.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.text.HtmlCompat

import cyvirel.executive.R

class LeadDetailDialog(context: Context, leadText: String) : Dialog(context), View.OnClickListener {
    private var leadText: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.lead_detail_dialog)
        val window = window
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent)
        }
        setCanceledOnTouchOutside(true)
        val tvLeadText = findViewById<TextView>(R.id.tvLeadText)
        // Every occurrence of the letters null, in any case, becomes N.A before parsing, so a
        // value that was interpolated into the text as null reads N.A to the user.
        tvLeadText.text = HtmlCompat.fromHtml(
            leadText.replace("null", "N.A", ignoreCase = true),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        // Without LinkMovementMethod, anchors in the parsed HTML would show but would not respond
        // to taps.
        tvLeadText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Dismisses the dialog whenever it is called, whatever view is passed.
     */
    override fun onClick(view: View?) {
        dismiss()
    }

    init {
        this.leadText = leadText
    }
}
