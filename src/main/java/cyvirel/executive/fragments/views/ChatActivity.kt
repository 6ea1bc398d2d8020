/*
 * Reads the customer number once in onCreate into phone and shows it in the header. Send checks
 * that number, then hands the trimmed message to openWhatsApp, which builds a send link, pins it
 * to one package and starts it only when that package can handle it.
 */
package cyvirel.executive.fragments.views

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import cyvirel.executive.R
import cyvirel.executive.utils.CommonUtils
import java.net.URLEncoder

/**
 * Chat with the customer whose number comes in the "phone" extra: the message typed here is sent
 * through WhatsApp Business, the app's chat with customers (as the lead list does).
 */
class ChatActivity : AppCompatActivity() {

    /**
     * Empty when the extra is missing, which makes Send show the no-number toast instead of
     * opening a chat.
     */
    private var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        phone = intent.getStringExtra("phone") ?: ""
        findViewById<AppCompatTextView>(R.id.tvChatPhone).text = phone
        findViewById<ImageView>(R.id.ivChatBack).setOnClickListener { finish() }
        findViewById<AppCompatButton>(R.id.btnChatSend).setOnClickListener {
            if (phone.isEmpty()) {
                CommonUtils.showToast(this, getString(R.string.error_mob_no_no_exist))
            } else {
                // An empty message is still passed on, so the chat opens with no text filled in.
                openWhatsApp(findViewById<AppCompatEditText>(R.id.etChatMessage).text.toString().trim())
            }
        }
    }

    private fun openWhatsApp(message: String) {
        val sendIntent = Intent(Intent.ACTION_VIEW)
        sendIntent.`package` = "com.whatsapp.w4b"
        // The country code from mobile_code goes in front of the stored number. The message is
        // form-encoded, with spaces becoming plus signs, so it stays one query value.
        sendIntent.data = Uri.parse(
            "https://api.whatsapp.com/send?phone=${getString(R.string.mobile_code)}$phone&text=" +
                URLEncoder.encode(message, "UTF-8")
        )
        // resolveActivity returns null when no installed app in that package accepts the link.
        // Checking first avoids the exception startActivity would throw.
        if (sendIntent.resolveActivity(packageManager) != null) {
            startActivity(sendIntent)
        } else {
            CommonUtils.showToast(this, getString(R.string.whats_business_not_installed))
        }
    }
}
