// Stand-in for mukesh OtpView (not served here): the app uses it as a plain text field for the OTP digits.
package com.mukesh

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OtpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs)
