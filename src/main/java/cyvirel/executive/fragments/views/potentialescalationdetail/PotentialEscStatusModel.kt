/*
 * Gson maps each JSON key to the property named in its SerializedName annotation. The date field
 * is the only one declared nullable.
 */
package cyvirel.executive.fragments.views.potentialescalationdetail

import com.google.gson.annotations.SerializedName

data class PotentialEscStatusModel(
    @SerializedName("color"        ) val color       : Int,
    @SerializedName("date"         ) val date        : String?,
    @SerializedName("delay_in_days") val delayInDays : String,
    @SerializedName("key_name"     ) val keyName     : String,
    @SerializedName("sla_breach"   ) val slaBreach   : Int
)
