/*
 * Gson-mapped holder for a model's default tyre size string.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class DefaultTyreValues(
    @SerializedName("tyre_size") val tyreSize: String

)
