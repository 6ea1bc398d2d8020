package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * One part or service found by the part/service search. displayName, when set, is shown instead
 * of partName; selIndex orders the results.
 */
data class Service(
    @SerializedName("sel_index")
    var selIndex: Int? = 0,

    @SerializedName("part_name")
    var partName: String? = "",

    @SerializedName("display_name")
    var displayName: String? = "",

    @SerializedName("insurance_name")
    var insuranceName: String? = "",

    @SerializedName("miles_service_dis")
    var miles_service_dis: String? = "",

    @SerializedName("assembly")
    var assembly: String? = "",

    @SerializedName("gm_num")
    var gmNum: String? = "",

    @SerializedName("cpm_id")
    var cpmId: Int? = 0,

    @SerializedName("cat_id")
    var cat_id: Int = 0,

    @SerializedName("sub_cat_id")
    var sub_cat_id: Int = 0
)
