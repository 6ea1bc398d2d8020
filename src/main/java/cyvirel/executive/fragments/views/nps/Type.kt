/*
 * Gson maps one JSON type record onto this class, typing only name as String and leaving icon and
 * both timestamps as untyped Any.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

data class Type(
    @SerializedName("created_at")
    val createdAt: Any,
    @SerializedName("icon")
    val icon: Any,
    @SerializedName("name")
    val name: String,
    @SerializedName("updated_at")
    val updatedAt: Any
)
