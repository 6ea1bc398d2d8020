/*
 * Carries a name, an integer code and a force_update flag, read by Gson from the JSON keys of the
 * same names; the flag defaults to false.
 */
package cyvirel.executive.fragments.views.newdashboard

import com.google.gson.annotations.SerializedName

data class ForceUpdate(@SerializedName("name") var name: String?,
                       @SerializedName("code") var code: Int,
                       @SerializedName("force_update") var force_update: Boolean = false )
