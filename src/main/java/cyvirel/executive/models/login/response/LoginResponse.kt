package cyvirel.executive.models.login.response

import com.google.gson.annotations.SerializedName

/**
 * The user an OTP log-in returns, with the access token for the later requests.
 */
data class LoginResponse(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null,
    @SerializedName("user_type")
    val userType: String? = null,
    @SerializedName("cr_type")
    val crType: String? = null,
    @SerializedName("is_restricted")
    val isRestricted: Int? = null,
    @SerializedName("access_token")
    val accessToken: AccessTokenModel? = null
)
