package cyvirel.executive.models.orders.response

import com.google.gson.annotations.SerializedName

/**
 * Result of a part/service name search: the matching services.
 */
data class ServicePartModel(
    @SerializedName("services")
    var services: List<Service>? = listOf()
)
