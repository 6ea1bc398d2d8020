package cyvirel.executive.models.notification.response

import com.google.gson.annotations.SerializedName

/**
 * One announcement or alert of the notification list. date is the day it is grouped under;
 * category 2 marks an announcement.
 */
data class NotificationResponse(
    @SerializedName("created_at")
    val created_at: String? = "",
    @SerializedName("date")
    val date: String? = "",
    @SerializedName("category")
    val category: Int? = 0,
    @SerializedName("notification_data")
    val notificationData: NotificationData? = null
) {
    /**
     * What the notification shows, and the type of screen a tap on it opens (the same type code a
     * push of it carries).
     */
    data class NotificationData(
        @SerializedName("title")
        val title: String? = "",
        @SerializedName("description")
        val description: String? = "",
        @SerializedName("type")
        val type: String? = ""
    )
}
