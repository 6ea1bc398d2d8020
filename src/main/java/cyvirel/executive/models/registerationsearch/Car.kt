/*
 * Gson-mapped vehicle record from a registration search; the fields typed Any take whatever JSON
 * shape arrives, such as a String, Double or map.
 */
package cyvirel.executive.models.registerationsearch

import com.google.gson.annotations.SerializedName

data class Car(
    @SerializedName("companyName")
    val companyName: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("imageUrl")
    val imageUrl: Any,
    @SerializedName("key1")
    val key1: Any,
    @SerializedName("key2")
    val key2: Any,
    @SerializedName("modelName")
    val modelName: String,
    @SerializedName("price")
    val price: Any,
    @SerializedName("varientCode")
    val varientCode: Any,
    @SerializedName("varients")
    val varients: String
)
