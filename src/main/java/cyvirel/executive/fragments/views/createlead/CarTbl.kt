/*
 * Describes the car record inside a previous-car entry; Gson fills each property from the JSON key
 * named in its annotation.
 */
package cyvirel.executive.fragments.views.createlead

import com.google.gson.annotations.SerializedName
import cyvirel.executive.models.createorder.Brand
import cyvirel.executive.models.createorder.Type

data class CarTbl(
    @SerializedName("brand")
    val brand: Brand,
    @SerializedName("id")
    val id: Int,
    @SerializedName("model")
    val model: Model,
    @SerializedName("type")
    val type: Type
)
