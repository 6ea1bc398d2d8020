/*
 * A Gson target that pairs an OBD entry's name with its numeric id.
 */
package cyvirel.executive.models.orders.obdList

import com.google.gson.annotations.SerializedName

data class OBDList(
    @SerializedName("name")
    val name: String,
    @SerializedName("id")
    val id: Int
)
