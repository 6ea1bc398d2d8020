/*
 * Bundles an order id, a channel, the rejected package and service items, and the job card lines
 * into one Gson-serialised request body.
 */
package cyvirel.executive.models.orders.jobcard

import com.google.gson.annotations.SerializedName

import cyvirel.executive.models.orders.response.EstimateRemoveItems

import java.util.ArrayList

/**
 * The jobCardItems property is serialised under the key job_card_items.
 */
data class SaveJobCardRequest(
        @SerializedName("order_id")
        var order_id: String? = "",
        @SerializedName("channel")
        var channel: String? = "",
        @SerializedName("rejected_package_and_services_list")
        var rejected_package_and_services_list: ArrayList<EstimateRemoveItems>? = ArrayList(),
        @SerializedName("job_card_items")
        var jobCardItems: ArrayList<JobCardServiceModel> = ArrayList()
)
