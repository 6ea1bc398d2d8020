package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * Lead dashboard counts: the user's own buckets, the team's buckets and an optional warning.
 */
data class ClusterData(
    @SerializedName("my_leads")
    var myLeads: List<MyLead>? = listOf(),

    @SerializedName("my_team_leads")
    var myTeamLeads: List<MyLead>? = listOf(),

    @SerializedName("warning_text")
    var warningText: String? = ""
)
