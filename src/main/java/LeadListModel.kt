import com.google.gson.annotations.SerializedName

/**
 * Wraps the top-level JSON "data" array that Gson maps by the annotation.
 */
data class LeadListModel(
    @SerializedName("data")
    val data: List<LeadSingleData>
)
