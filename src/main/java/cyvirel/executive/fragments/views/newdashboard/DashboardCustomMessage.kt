/*
 * Gson target for a dashboard message payload holding a title, a description, referral details,
 * selfie flags and a nested ForceUpdate read from the wf_app_version_info key.
 */
package cyvirel.executive.fragments.views.newdashboard

import com.google.gson.annotations.SerializedName

/**
 * Only title is declared nullable, yet Gson fills fields by reflection and can leave the non-null
 * ones null when a key is missing.
 */
data class DashboardCustomMessage(
    @SerializedName("title")
    var title: String?,
    @SerializedName("description")
    var description: String,
    @SerializedName("referral_code")
    var refrralCode: String,
    @SerializedName("referral_image")
    var referralImage: String,
    @SerializedName("referral_text_wapp")
    var referralText: String,
    @SerializedName("referral_description")
    var referralDescription:String,
    @SerializedName("id")
    var id: String,
    @SerializedName("selfie_on")
    var isSelfieOn: Boolean,
    @SerializedName("selfie_data")
    var selfie_data: Boolean,
    @SerializedName("wf_app_version_info")
    var forceUpdate: ForceUpdate
)
