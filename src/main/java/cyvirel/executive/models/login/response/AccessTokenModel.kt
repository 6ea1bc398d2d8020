package cyvirel.executive.models.login.response

import com.google.gson.annotations.SerializedName

/**
 * The access token of a log-in: the password log-in returns it as access_token, the OTP log-in
 * nests it in LoginResponse with the token under token.
 */
data class AccessTokenModel(
    @SerializedName("access_token")
    val accessToken: String? = "",
    @SerializedName("token")
    val token: String? = ""
)
