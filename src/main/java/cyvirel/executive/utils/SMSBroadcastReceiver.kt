package cyvirel.executive.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import cyvirel.executive.R

/**
 * Hears the SMS Retriever broadcast that OtpFragment registers it for (R.string.SMS_RETRIEVED_API)
 * and hands the 4-digit code found in the message to the listener. A retriever that gave up
 * waiting is reported through onOTPTimeOut.
 */
class SMSBroadcastReceiver(private val otpReceiveListener: OTPReceiveListener?) : BroadcastReceiver() {

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
        fun onOTPTimeOut()
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != context.getString(R.string.SMS_RETRIEVED_API)) {
            return
        }
        val extras = intent.extras ?: return
        val status = extras.get(EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(EXTRA_SMS_MESSAGE) ?: return
                // The OTP view takes 4 digits; a longer number in the text is not a code.
                OTP_REGEX.find(message)?.let { otpReceiveListener?.onOTPReceived(it.value) }
            }
            CommonStatusCodes.TIMEOUT -> otpReceiveListener?.onOTPTimeOut()
        }
    }

    companion object {
        // The extras of the SMS Retriever broadcast (SmsRetriever.EXTRA_STATUS, EXTRA_SMS_MESSAGE).
        private const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
        private const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
        private val OTP_REGEX = Regex("(?<!\\d)\\d{4}(?!\\d)")
    }
}
