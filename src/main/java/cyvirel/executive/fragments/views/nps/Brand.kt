/*
 * Holds one brand record parsed from JSON by Gson. Each @SerializedName fixes the snake_case key
 * that a property reads, so renaming a property does not change its key.
 */
package cyvirel.executive.fragments.views.nps

import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null String, but Gson does not enforce Kotlin nullability, so a key that
 * is missing or null leaves that property null at runtime.
 */
data class Brand(
    @SerializedName("compare_name")
    val compareName: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("image_1")
    val image1: String,
    @SerializedName("image_2")
    val image2: String,
    @SerializedName("image_3")
    val image3: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("slug_id")
    val slugId: String,
    @SerializedName("spare_brand_name")
    val spareBrandName: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
