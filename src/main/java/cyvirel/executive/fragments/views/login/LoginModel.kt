/*
 * Gson-mapped sign-in response holding the OTP, the session key and the list of user roles.
 */
package cyvirel.executive.fragments.views.login

import com.google.gson.annotations.SerializedName

data class LoginModel(
    @SerializedName("otp")
    val otp: String,
    @SerializedName("session_key")
    val sessionKey: String,
    @SerializedName("user_roles")
    val userRoles: List<String>
)
