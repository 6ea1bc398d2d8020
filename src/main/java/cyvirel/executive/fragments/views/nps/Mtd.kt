/*
 * Gson-mapped rating and escalation totals: detractor, passive and promoter rating counts, an nps
 * figure, and car, feedback and escalation counts, all stored as Long.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class Mtd(
    @SerializedName("detractor_ratings") val detractorRatings: Long,
    @SerializedName("nps") val nps: Long,
    @SerializedName("passive_ratings") val passiveRatings: Long,
    @SerializedName("promoter_ratings") val promoterRatings: Long,
    @SerializedName("resolved_escalations") val resolvedEscalations: Long,
    @SerializedName("total_car") val totalCar: Long,
    @SerializedName("total_escalation") val totalEscalation: Long,
    @SerializedName("total_feedback") val totalFeedback: Long
)
