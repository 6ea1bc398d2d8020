package cyvirel.executive.models.home.response

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A staff user (CR, driver and the like) of the user lists; userType tells which list it belongs
 * to.
 */
@Entity(tableName = "user_detail")
data class UserDetail(
    @PrimaryKey
    @SerializedName("id")
    var id: Long = 0,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("user_type")
    var userType: String? = ""
)
