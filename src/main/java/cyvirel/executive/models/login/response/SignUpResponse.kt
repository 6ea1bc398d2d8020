package cyvirel.executive.models.login.response

import com.google.gson.annotations.SerializedName

/**
 * The user a sign-up created.
 */
data class SignUpResponse(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("mobile")
    val mobile: String? = null
)
